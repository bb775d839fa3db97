// Stand-in for the Bukkit API type org.bukkit.event.block.BlockSpreadEvent (called members only, plus what the compiler needs).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockSpreadEvent extends BlockEvent implements Cancellable {
    private final Block source;
    private boolean cancel;
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
    /**
     * The newState is dropped here, unlike Bukkit, whose getNewState returns it.
     */
    public BlockSpreadEvent(Block block, Block source, BlockState newState) { super(block); this.source = source; }
    public Block getSource() { return source; }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
