/*
 * Describes one live mob by entity, definition, name, role, phase and spawn reason.
 */
package org.syvovel.theMob.api;

import java.util.UUID;

public record MobSnapshot(UUID entityId, String definitionId, String displayName,
                          boolean boss, boolean minion, String phaseId,
                          SpawnReason spawnReason) {}
