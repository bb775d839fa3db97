// Stand-in for the Bukkit API type org.bukkit.inventory.EntityEquipment (called members only).
package org.bukkit.inventory;

public interface EntityEquipment {
    ItemStack getItemInMainHand();
}
