/*
 * Describes one travel destination shown to a player. The compact constructor rejects null or
 * blank ids and names, and null or air icons.
 */
package org.syvovel.theMob.api.dungeon;

import java.util.List;
import java.util.Objects;

import org.bukkit.Material;

/** A travel destination with its display name, icon and lore. */
public record DungeonTravelTarget(String id, String name, Material icon, List<String> lore) {
    public DungeonTravelTarget {
        Objects.requireNonNull(id);
        Objects.requireNonNull(name);
        Objects.requireNonNull(icon);
        if (id.isBlank() || name.isBlank() || icon == Material.AIR || icon == Material.CAVE_AIR
                || icon == Material.VOID_AIR) {
            throw new IllegalArgumentException("Invalid travel target");
        }
        // Reassigning the parameter in a compact constructor sets the field. List.copyOf throws on
        // null lore or a null line.
        lore = List.copyOf(lore);
    }
}
