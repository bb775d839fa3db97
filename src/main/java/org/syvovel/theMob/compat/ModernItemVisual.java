/*
 * Spawns an item display at the owner's location that shows one item of the given material. It
 * tags the display with the registry's VISUAL_HEAD key set to 1 and returns it to the caller.
 */
package org.syvovel.theMob.compat;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.syvovel.theMob.core.KeyRegistry;

public final class ModernItemVisual {

    private ModernItemVisual() {}

    public static Entity spawn(LivingEntity owner, Material material, KeyRegistry keys) {
        ItemDisplay display = (ItemDisplay) owner.getWorld().spawnEntity(owner.getLocation(), EntityType.ITEM_DISPLAY);
        display.setItemStack(new ItemStack(material));
        display.getPersistentDataContainer()
                .set(keys.VISUAL_HEAD, PersistentDataType.INTEGER, 1);
        return display;
    }
}
