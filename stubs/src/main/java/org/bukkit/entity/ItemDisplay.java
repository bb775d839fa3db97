// Stand-in for the Bukkit API type org.bukkit.entity.ItemDisplay (called members only).
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ItemDisplay extends Display {
    ItemStack getItemStack();
    void setItemStack(ItemStack item);
}
