// Stand-in for the Bukkit API type org.bukkit.inventory.InventoryView (an interface, as in 1.21; called members only).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    int OUTSIDE = -999;
    Inventory getTopInventory();
    HumanEntity getPlayer();
    void setItem(int slot, ItemStack item);
    ItemStack getItem(int slot);
    void setCursor(ItemStack item);
    ItemStack getCursor();
    String getTitle();
}
