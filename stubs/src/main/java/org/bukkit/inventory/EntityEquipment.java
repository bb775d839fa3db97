// Stand-in for the Bukkit API type org.bukkit.inventory.EntityEquipment (called members only).
package org.bukkit.inventory;

import org.bukkit.entity.Entity;

public interface EntityEquipment {
    void setItem(EquipmentSlot slot, ItemStack item);
    ItemStack getItem(EquipmentSlot slot);
    ItemStack getItemInMainHand();
    void setItemInMainHand(ItemStack item);
    ItemStack getItemInOffHand();
    void setItemInOffHand(ItemStack item);
    ItemStack getHelmet();
    void setHelmet(ItemStack helmet);
    ItemStack getChestplate();
    void setChestplate(ItemStack chestplate);
    ItemStack getLeggings();
    void setLeggings(ItemStack leggings);
    ItemStack getBoots();
    void setBoots(ItemStack boots);
    ItemStack[] getArmorContents();
    void clear();
    Entity getHolder();
}
