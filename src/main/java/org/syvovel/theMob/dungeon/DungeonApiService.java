/*
 * Implements the public dungeon API by forwarding calls to the plugin's DungeonService. Any call
 * that goes through service() requires the server thread and an enabled plugin with dungeons
 * loaded, and throws IllegalStateException otherwise. Query and claim arguments are validated
 * first and rejected with IllegalArgumentException.
 */
package org.syvovel.theMob.dungeon;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.api.DungeonRegion;
import org.syvovel.theMob.api.dungeon.TheMobDungeonApi;

public final class DungeonApiService implements TheMobDungeonApi {
    private final TheMob plugin;

    public DungeonApiService(TheMob plugin) {
        this.plugin = plugin;
    }

    /**
     * The service is looked up on each call, so callers get an error rather than a stale service
     * once dungeons are unavailable.
     */
    private DungeonService service() {
        if (!Bukkit.isPrimaryThread())
            throw new IllegalStateException("Dungeon API requires the server thread");
        if (!plugin.isEnabled() || plugin.dungeons() == null)
            throw new IllegalStateException("TheMob dungeons unavailable");
        return plugin.dungeons();
    }

    @Override
    public int apiVersion() {
        return 1;
    }

    @Override
    public Optional<DungeonRegion> at(Location l) {
        return service().regionAt(l);
    }

    @Override
    public Collection<DungeonRegion> regions() {
        return service().regions();
    }

    @Override
    public Collection<DungeonRegion> intersecting(UUID world, double minX, double minZ, double maxX, double maxZ) {
        // Rejects a null world, non-finite bounds and reversed ranges.
        if (world == null || !Double.isFinite(minX) || !Double.isFinite(minZ)
                || !Double.isFinite(maxX) || !Double.isFinite(maxZ)
                || minX > maxX || minZ > maxZ)
            throw new IllegalArgumentException("Invalid query bounds");
        return service().intersecting(world, minX, minZ, maxX, maxZ);
    }

    @Override
    public boolean blocksClaim(Location center, double radius) {
        if (center == null || center.getWorld() == null || !Double.isFinite(center.getX())
                || !Double.isFinite(center.getZ()) || !Double.isFinite(radius)
                || radius < 0)
            throw new IllegalArgumentException("Invalid claim");
        // Queries the square around the circle, then tests the exact circle. dx and dz are the
        // distances from the centre to the region's rectangle on each axis, 0 inside its span. For
        // a region spanning x 10 to 20 and a centre at x 5, dx is 5; with dz 0 and radius 5 the
        // squared distance 25 equals the squared radius, so touching counts as blocking.
        for (DungeonRegion r : intersecting(center.getWorld().getUID(),
                center.getX() - radius, center.getZ() - radius,
                center.getX() + radius, center.getZ() + radius)) {
            double dx = Math.max(r.minX() - center.getX(), Math.max(0, center.getX() - r.maxX()));
            double dz = Math.max(r.minZ() - center.getZ(), Math.max(0, center.getZ() - r.maxZ()));
            if (dx * dx + dz * dz <= radius * radius) return true;
        }
        return false;
    }

    @Override
    public boolean complete(String id, UUID run, Collection<UUID> participants) {
        return service().complete(id, run, participants, "api");
    }

    @Override
    public boolean supportsExitAltars() {
        // Called only for its thread and availability checks.
        service();
        return true;
    }

    @Override
    public boolean atExitAltar(Player player, String id) {
        return service().atExitAltar(player, id);
    }
}
