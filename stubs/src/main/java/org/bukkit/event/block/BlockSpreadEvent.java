// Stand-in for the Bukkit API type org.bukkit.event.block.BlockSpreadEvent (called members only).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.HandlerList;

public class BlockSpreadEvent extends BlockFormEvent {
    private final Block source;
    public BlockSpreadEvent(Block block, Block source, BlockState newState) { super(block, newState); this.source = source; }
    public Block getSource() { return source; }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
