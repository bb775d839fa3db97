// Stand-in for the Bukkit API enum org.bukkit.inventory.EquipmentSlot (called members only).
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD, BODY
}
