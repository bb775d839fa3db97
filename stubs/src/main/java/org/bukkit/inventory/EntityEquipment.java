// Stand-in for the Bukkit API type org.bukkit.inventory.EntityEquipment (called members only).
package org.bukkit.inventory;

import org.bukkit.entity.Entity;

public interface EntityEquipment {
    void setItem(EquipmentSlot slot, ItemStack item);
    void setItem(EquipmentSlot slot, ItemStack item, boolean silent);
    ItemStack getItem(EquipmentSlot slot);
    ItemStack getItemInMainHand();
    void setItemInMainHand(ItemStack item);
    void setItemInMainHand(ItemStack item, boolean silent);
    ItemStack getItemInOffHand();
    void setItemInOffHand(ItemStack item);
    void setItemInOffHand(ItemStack item, boolean silent);
    ItemStack getHelmet();
    void setHelmet(ItemStack helmet);
    void setHelmet(ItemStack helmet, boolean silent);
    ItemStack getChestplate();
    void setChestplate(ItemStack chestplate);
    void setChestplate(ItemStack chestplate, boolean silent);
    ItemStack getLeggings();
    void setLeggings(ItemStack leggings);
    void setLeggings(ItemStack leggings, boolean silent);
    ItemStack getBoots();
    void setBoots(ItemStack boots);
    void setBoots(ItemStack boots, boolean silent);
    ItemStack[] getArmorContents();
    void setArmorContents(ItemStack[] items);
    void clear();
    float getItemInMainHandDropChance();
    void setItemInMainHandDropChance(float chance);
    float getItemInOffHandDropChance();
    void setItemInOffHandDropChance(float chance);
    float getHelmetDropChance();
    void setHelmetDropChance(float chance);
    float getChestplateDropChance();
    void setChestplateDropChance(float chance);
    float getLeggingsDropChance();
    void setLeggingsDropChance(float chance);
    float getBootsDropChance();
    void setBootsDropChance(float chance);
    float getDropChance(EquipmentSlot slot);
    void setDropChance(EquipmentSlot slot, float chance);
    Entity getHolder();
}
