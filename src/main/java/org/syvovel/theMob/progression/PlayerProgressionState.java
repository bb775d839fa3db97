/*
 * Tracks which item ids a player has equipped, without duplicates. equip and unequip change the
 * set, and readers receive a separate unmodifiable copy.
 */
package org.syvovel.theMob.progression;

import java.util.LinkedHashSet;
import java.util.Set;

public final class PlayerProgressionState {
    /**
     * Adding an id that is already present leaves a single entry, and removing an absent id does
     * nothing.
     */
    private final Set<String> equipped = new LinkedHashSet<>();

    public void equip(String itemId) {
        equipped.add(itemId);
    }

    public void unequip(String itemId) {
        equipped.remove(itemId);
    }

    /**
     * A copy, so callers may unequip while iterating.
     */
    public Set<String> getEquippedItems() {
        // Set.copyOf returns an unmodifiable set, so later equip or unequip calls do not show up
        // in a copy already handed out.
        return Set.copyOf(equipped);
    }
}
