// Stand-in for the Bukkit API type org.bukkit.event.block.BlockPistonEvent (called members only).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Cancellable;

public abstract class BlockPistonEvent extends BlockEvent implements Cancellable {
    private final BlockFace direction;
    private boolean cancel;
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
    public BlockPistonEvent(Block block, BlockFace direction) { super(block); this.direction = direction; }
    public BlockFace getDirection() { return direction; }
}
