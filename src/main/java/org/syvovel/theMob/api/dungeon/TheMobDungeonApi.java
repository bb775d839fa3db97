package org.syvovel.theMob.api.dungeon;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.syvovel.theMob.api.DungeonRegion;

public interface TheMobDungeonApi {
    /**
     * This is the version this interface declares; apiVersion() is the one the implementation
     * reports.
     */
    int API_VERSION = 1;
    int apiVersion();

    Optional<DungeonRegion> at(Location location);
    Collection<DungeonRegion> regions();
    /**
     * The bounds cover X and Z only; no Y range is taken.
     */
    Collection<DungeonRegion> intersecting(UUID worldId, double minX, double minZ, double maxX, double maxZ);
    boolean blocksClaim(Location location, double inflation);

    /** Marks the given dungeon run as complete for the given players. */
    boolean complete(String dungeonId, UUID runId, Collection<UUID> playerIds);

    /** Returns false unless the implementation supports exit altars. */
    default boolean supportsExitAltars() { return false; }

    /** Whether the player is at an exit altar of the given dungeon; false by default. */
    default boolean atExitAltar(Player player, String dungeonId) { return false; }
}
