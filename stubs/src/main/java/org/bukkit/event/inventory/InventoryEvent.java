// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryEvent (called members only, plus what the compiler needs).
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public class InventoryEvent extends Event {
    protected InventoryView transaction;
    public InventoryEvent(InventoryView transaction) { this.transaction = transaction; }
    public InventoryView getView() { return transaction; }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
