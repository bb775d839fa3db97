// Stand-in for the Bukkit API type org.bukkit.event.world.ChunkLoadEvent (called members only).
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.HandlerList;

/**
 * Drops newChunk, which Bukkit keeps for isNewChunk.
 */
public class ChunkLoadEvent extends ChunkEvent {
    public ChunkLoadEvent(Chunk chunk, boolean newChunk) { super(chunk); }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
