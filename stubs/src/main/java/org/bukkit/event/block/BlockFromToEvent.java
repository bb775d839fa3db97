// Stand-in for the Bukkit API type org.bukkit.event.block.BlockFromToEvent (called members only).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockFromToEvent extends BlockEvent implements Cancellable {
    protected Block to;
    protected BlockFace face;
    protected boolean cancel;
    public BlockFromToEvent(Block block, Block toBlock) { super(block); this.to = toBlock; this.face = BlockFace.SELF; }
    public Block getToBlock() { if (to == null) to = block.getRelative(face); return to; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
