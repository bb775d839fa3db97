// Stand-in for the Bukkit API type org.bukkit.event.entity.SpawnerSpawnEvent (called members only).
package org.bukkit.event.entity;

import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;

public class SpawnerSpawnEvent extends EntitySpawnEvent {
    private final CreatureSpawner spawner;
    public SpawnerSpawnEvent(Entity spawnee, CreatureSpawner spawner) { super(spawnee); this.spawner = spawner; }
    public CreatureSpawner getSpawner() { return spawner; }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
