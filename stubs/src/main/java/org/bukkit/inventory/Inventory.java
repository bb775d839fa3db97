// Stand-in for the Bukkit API type org.bukkit.inventory.Inventory (called members only).
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.Material;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    HashMap<Integer, ItemStack> addItem(ItemStack... items) throws IllegalArgumentException;
    ItemStack[] getContents();
    ItemStack[] getStorageContents();
    HashMap<Integer, ? extends ItemStack> all(Material material) throws IllegalArgumentException;
    int firstEmpty();
    void clear();
    InventoryHolder getHolder();
}
