// Stand-in for the Bukkit API type org.bukkit.event.inventory.DragType (called members only).
package org.bukkit.event.inventory;

public enum DragType { SINGLE, EVEN }
