// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryAction (called members only).
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING, PICKUP_ALL, PLACE_ALL, SWAP_WITH_CURSOR, DROP_ALL_CURSOR, MOVE_TO_OTHER_INVENTORY
}
