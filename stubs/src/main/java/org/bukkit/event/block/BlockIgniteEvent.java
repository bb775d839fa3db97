// Stand-in for the Bukkit API type org.bukkit.event.block.BlockIgniteEvent (called members only, plus what the compiler needs).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockIgniteEvent extends BlockEvent implements Cancellable {
    private final Entity ignitingEntity;
    private boolean cancel;
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
    /**
     * The cause is not kept here and IgniteCause has no constants, unlike Bukkit, whose getCause
     * returns it.
     */
    public BlockIgniteEvent(Block theBlock, IgniteCause cause, Entity ignitingEntity) { super(theBlock); this.ignitingEntity = ignitingEntity; }
    public Player getPlayer() { return ignitingEntity instanceof Player p ? p : null; }
    public enum IgniteCause { }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
