// Stand-in for the Bukkit API type org.bukkit.event.block.BlockBurnEvent (called members only, plus what the compiler needs).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockBurnEvent extends BlockEvent implements Cancellable {
    private boolean cancel;
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
    /**
     * The ignitingBlock is dropped here, unlike Bukkit, whose getIgnitingBlock returns it.
     */
    public BlockBurnEvent(Block block, Block ignitingBlock) { super(block); }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
