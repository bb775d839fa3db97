// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryDragEvent (called members only, plus what the compiler needs).
package org.bukkit.event.inventory;

import java.util.*;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps only the view, where Bukkit also stores cursors and slots.
 */
public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, boolean right, Map<Integer, ItemStack> slots) {
        super(what);
    }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
