// Stand-in for the Bukkit API type org.bukkit.event.entity.EntityChangeBlockEvent (called members only, plus what the compiler needs).
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityChangeBlockEvent extends EntityEvent implements Cancellable {
    private final Block block;
    private boolean cancel;
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
    /**
     * The new BlockData is dropped here, unlike Bukkit, whose getBlockData returns it.
     */
    public EntityChangeBlockEvent(Entity what, Block block, BlockData to) { super(what); this.block = block; }
    public Block getBlock() { return block; }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
