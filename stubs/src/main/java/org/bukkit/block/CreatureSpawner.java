// Stand-in for the Bukkit API type org.bukkit.block.CreatureSpawner (called members only).
package org.bukkit.block;

import org.bukkit.entity.EntityType;

public interface CreatureSpawner extends TileState {
    void setSpawnedType(EntityType type);
}
