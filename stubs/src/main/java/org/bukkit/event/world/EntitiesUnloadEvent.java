// Stand-in for the Bukkit API type org.bukkit.event.world.EntitiesUnloadEvent (called members only).
package org.bukkit.event.world;

import java.util.List;
import org.bukkit.Chunk;
import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;

public class EntitiesUnloadEvent extends ChunkEvent {
    private final List<Entity> entities;
    public EntitiesUnloadEvent(Chunk chunk, List<Entity> entities) { super(chunk); this.entities = entities; }
    public List<Entity> getEntities() { return entities; }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
