// Stand-in for the Bukkit API type org.bukkit.block.CreatureSpawner (called members only).
package org.bukkit.block;

import org.bukkit.entity.EntityType;

public interface CreatureSpawner extends TileState {
    EntityType getSpawnedType();
    void setSpawnedType(EntityType creatureType);
    int getDelay();
    void setDelay(int delay);
    int getMinSpawnDelay();
    void setMinSpawnDelay(int delay);
    int getMaxSpawnDelay();
    void setMaxSpawnDelay(int delay);
    int getSpawnCount();
    void setSpawnCount(int spawnCount);
    int getMaxNearbyEntities();
    void setMaxNearbyEntities(int maxNearbyEntities);
    int getRequiredPlayerRange();
    void setRequiredPlayerRange(int requiredPlayerRange);
    int getSpawnRange();
    void setSpawnRange(int spawnRange);
}
