// Stand-in for the Bukkit API type org.bukkit.event.block.BlockExpEvent (called members only, plus what the compiler needs).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

public class BlockExpEvent extends BlockEvent {
    /**
     * The exp value is ignored here; Bukkit keeps it for getExpToDrop.
     */
    public BlockExpEvent(Block block, int exp) { super(block); }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
