// Stand-in for the Bukkit API type org.bukkit.event.block.BlockPistonRetractEvent (called members only, plus what the compiler needs).
package org.bukkit.event.block;

import java.util.Collections;
import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.HandlerList;

public class BlockPistonRetractEvent extends BlockPistonEvent {
    private final List<Block> blocks;
    public BlockPistonRetractEvent(Block block, List<Block> blocks, BlockFace direction) { super(block, direction); this.blocks = blocks; }
    public List<Block> getBlocks() { return Collections.unmodifiableList(blocks); }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
