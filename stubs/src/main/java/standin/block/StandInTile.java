// Stand-in helper: the tile data of a placed block (persistent data, spawner settings, container inventory) kept by StandInWorld.
package standin.block;

import org.bukkit.entity.EntityType;
import standin.persistence.StandInDataContainer;

public final class StandInTile {
    public StandInDataContainer data = new StandInDataContainer();
    public EntityType spawnedType;
    public int delay = 20, minSpawnDelay = 200, maxSpawnDelay = 800, spawnCount = 4, maxNearbyEntities = 6, requiredPlayerRange = 16, spawnRange = 4;
    public String customName;

    /** Copies the spawner settings and persistent data from another tile. */
    void copyFrom(StandInTile o) {
        data = o.data.copy();
        spawnedType = o.spawnedType; delay = o.delay; minSpawnDelay = o.minSpawnDelay; maxSpawnDelay = o.maxSpawnDelay;
        spawnCount = o.spawnCount; maxNearbyEntities = o.maxNearbyEntities; requiredPlayerRange = o.requiredPlayerRange;
        spawnRange = o.spawnRange; customName = o.customName;
    }
}
