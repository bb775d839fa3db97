/*
 * Describes the mob behind a loot drop; the constructor rejects a null or blank definition id or
 * world name, a null spawn reason and a level outside 1..1,000,000, while phase and killer may be
 * null.
 */
package org.syvovel.theMob.api;

import java.util.Objects;
import java.util.UUID;

public record LootSource(String definitionId, String phaseId, SpawnReason spawnReason,
                         boolean boss, boolean minion, int mobLevel,
                         String worldName, UUID killerId) {
    public LootSource {
        Objects.requireNonNull(definitionId);
        Objects.requireNonNull(spawnReason);
        Objects.requireNonNull(worldName);
        if (definitionId.isBlank() || worldName.isBlank() || mobLevel < 1 || mobLevel > 1_000_000)
            throw new IllegalArgumentException("Invalid loot source");
    }
}
