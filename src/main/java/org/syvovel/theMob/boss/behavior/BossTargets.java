package org.syvovel.theMob.boss.behavior;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.core.CosmeticEntities;

/** Target and spatial helpers shared by every boss behavior. */
public final class BossTargets {
    private BossTargets() { }

    /** Players must pass valid(); any other entity must be a live, vulnerable pet. */
    public static boolean combatValid(LivingEntity entity) {
        // Players take the stricter valid() check; any other entity counts only if it is a live,
        // vulnerable pet.
        if (entity instanceof Player player) return valid(player);
        return entity != null && entity.isValid() && !entity.isDead() && !entity.isInvulnerable()
                && CosmeticEntities.isPet(entity);
    }

    /** Resolves a stored target id to an online player or a living entity. */
    public static LivingEntity combatResolve(UUID id) {
        if (id == null) return null;
        Player player = Bukkit.getPlayer(id);
        if (player != null) return player;
        // A non-living entity, or an id that matches nothing loaded, yields null.
        return Bukkit.getEntity(id) instanceof LivingEntity pet ? pet : null;
    }

    /** Non-player combat targets (pets) within the given radius. */
    public static List<LivingEntity> petsNear(Location at, double radius) {
        // A location without a world gives an empty list rather than failing.
        if (at.getWorld() == null) return List.of();
        // getNearbyEntities searches a box, so the distance filter below cuts the corners to a
        // sphere: with radius 4, a pet at (4, 0, 4) is in the box but is √32 ≈ 5.7 away and is
        // dropped.
        return at.getWorld().getNearbyEntities(at, radius, radius, radius).stream()
                .filter(entity -> entity instanceof LivingEntity living && !(living instanceof Player)
                        && combatValid(living))
                .map(LivingEntity.class::cast)
                .filter(pet -> pet.getLocation().distanceSquared(at) <= radius * radius)
                .toList();
    }

    /** Players from the activity tracker plus nearby pets. */
    public static List<LivingEntity> combatNearby(TheMob plugin, Location at, double radius) {
        // Copied into a new list so pets can be appended without changing the tracker's result.
        ArrayList<LivingEntity> targets = new ArrayList<>(plugin.activity().nearby(at, radius, true));
        targets.addAll(petsNear(at, radius));
        return targets;
    }

    /** Nearest combat target, with players winning exact distance ties. */
    public static LivingEntity combatNearest(LivingEntity boss, double radius) {
        LivingEntity best = nearest(boss, radius);
        // With no player, the search starts at radius², so a pet exactly on the edge is not
        // chosen.
        double distance = best == null ? radius * radius
                : best.getLocation().distanceSquared(boss.getLocation());
        for (LivingEntity pet : petsNear(boss.getLocation(), radius)) {
            double candidate = pet.getLocation().distanceSquared(boss.getLocation());
            // The strict comparison keeps the player when a pet is at exactly the same distance.
            if (candidate < distance) { best = pet; distance = candidate; }
        }
        return best;
    }

    /** Delegates to the plugin's activity tracker when available; otherwise scans the boss's world. */
    public static Player nearest(LivingEntity boss, double radius) {
        // Looked up by name, so the world scan below runs when the plugin is not found under
        // "TheMob" or has no activity tracker yet.
        Plugin plugin = Bukkit.getPluginManager().getPlugin("TheMob");
        if (plugin instanceof TheMob owner && owner.activity() != null)
            return owner.activity().nearest(boss, radius);
        Player best = null; double range = radius * radius;
        Location at = boss.getLocation();
        for (Player player : boss.getWorld().getPlayers()) {
            if (!valid(player)) continue;
            double distance = player.getLocation().distanceSquared(at);
            // The strict comparison excludes players exactly on the radius, and on equal distance
            // the first player listed wins.
            if (distance < range) { best = player; range = distance; }
        }
        return best;
    }

    /** Online, alive, non-NPC, non-vanished players outside creative and spectator mode. */
    public static boolean valid(Player player) {
        return player != null && player.isOnline() && !player.isDead()
                && !player.hasMetadata("NPC")
                && player.getMetadata("vanished").stream().noneMatch(MetadataValue::asBoolean)
                && player.getGameMode() != GameMode.CREATIVE
                && player.getGameMode() != GameMode.SPECTATOR;
    }
}
