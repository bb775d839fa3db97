/*
 * Keeps one progression state per player UUID in memory and creates it on the first lookup.
 * Nothing in this class ever removes an entry.
 */
package org.syvovel.theMob.progression;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PlayerProgressionManager {
    private final Map<UUID, PlayerProgressionState> states = new HashMap<>();

    /**
     * Creates the state on first use.
     */
    public PlayerProgressionState get(UUID player) {
        return states.computeIfAbsent(player, id -> new PlayerProgressionState());
    }
}
