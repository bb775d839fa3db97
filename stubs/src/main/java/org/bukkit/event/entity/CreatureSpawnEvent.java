// Stand-in for the Bukkit API type org.bukkit.event.entity.CreatureSpawnEvent (called members only).
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.HandlerList;

public class CreatureSpawnEvent extends EntitySpawnEvent {
    private final SpawnReason spawnReason;
    public CreatureSpawnEvent(LivingEntity spawnee, SpawnReason spawnReason) { super(spawnee); this.spawnReason = spawnReason; }
    @Override public LivingEntity getEntity() { return (LivingEntity) entity; }
    public SpawnReason getSpawnReason() { return spawnReason; }
    /**
     * Only some of Bukkit's spawn reasons are listed here.
     */
    public enum SpawnReason {
        NATURAL, CHUNK_GEN, SPAWNER, VILLAGE_DEFENSE, VILLAGE_INVASION, REINFORCEMENTS, RAID, PATROL, CUSTOM
    }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
