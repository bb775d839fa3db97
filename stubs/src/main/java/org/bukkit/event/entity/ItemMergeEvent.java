// Stand-in for the Bukkit API type org.bukkit.event.entity.ItemMergeEvent (called members only, plus what the compiler needs).
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class ItemMergeEvent extends EntityEvent implements Cancellable {
    private final Item target;
    private boolean cancel;
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
    public ItemMergeEvent(Item item, Item target) { super(item); this.target = target; }
    @Override public Item getEntity() { return (Item) entity; }
    public Item getTarget() { return target; }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
