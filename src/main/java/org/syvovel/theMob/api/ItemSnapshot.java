/*
 * Immutable record whose constructor rejects null id, material or rarity, a blank id, air, stars
 * outside 0..5 and an amount below 1.
 */
package org.syvovel.theMob.api;

import java.util.Objects;

import org.bukkit.Material;

/** Read-only item information. */
public record ItemSnapshot(String id, Material material, String rarity,
                           int stars, int amount, boolean custom) {
    public ItemSnapshot {
        Objects.requireNonNull(id);
        Objects.requireNonNull(material);
        Objects.requireNonNull(rarity);
        if (id.isBlank() || material.isAir() || stars < 0 || stars > 5 || amount < 1)
            throw new IllegalArgumentException("Invalid item snapshot");
    }
}
