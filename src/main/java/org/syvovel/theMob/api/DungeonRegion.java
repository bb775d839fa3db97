package org.syvovel.theMob.api;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Location;

/**
 * Immutable public view of one dungeon footprint. Coordinates are the half-open rectangle
 * [minX, maxX) x [minZ, maxZ).
 */
public record DungeonRegion(String id, UUID worldId, int minX, int minZ,
                            int maxX, int maxZ, boolean ready) {

    /**
     * id and worldId must be non-null and id non-blank; min < max makes each extent at least one
     * block.
     */
    public DungeonRegion {
        Objects.requireNonNull(id);
        Objects.requireNonNull(worldId);
        if (id.isBlank() || minX >= maxX || minZ >= maxZ)
            throw new IllegalArgumentException("Invalid dungeon footprint");
    }

    /** Null-safe check whether a location lies in this footprint, including its world. */
    public boolean contains(Location at) {
        // Non-finite coordinates never match. With minX 0 and maxX 16, x 15.9 is inside but x 16
        // is not.
        return at != null && at.getWorld() != null && worldId.equals(at.getWorld().getUID())
                && Double.isFinite(at.getX()) && Double.isFinite(at.getZ())
                && at.getX() >= minX && at.getX() < maxX
                && at.getZ() >= minZ && at.getZ() < maxZ;
    }
}
