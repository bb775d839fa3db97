/*
 * Reads the item id stored on an item stack's persistent data under the key that ItemKeyRegistry
 * supplies.
 */
package org.syvovel.theMob.progression;

import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public final class CustomItemFactory {
    private final ItemKeyRegistry keys;

    public CustomItemFactory(ItemKeyRegistry keys) {
        this.keys = keys;
    }

    /**
     * The item's TheMob id, or null for null, air and items without meta or id.
     */
    public String getItemId(ItemStack stack) {
        // The air and meta checks come first, so getItemMeta is reached only for stacks that have
        // meta. Each of these cases returns null.
        if (stack == null || stack.getType().isAir() || !stack.hasItemMeta()) return null;
        return stack.getItemMeta().getPersistentDataContainer().get(keys.itemId(), PersistentDataType.STRING);
    }
}
