// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryType (called members only).
package org.bukkit.event.inventory;

public enum InventoryType {
    ;
    public enum SlotType { CONTAINER, OUTSIDE }
}
