/*
 * Cancels a dungeon build before creation when its footprint meets land protected by the
 * "worldguard", "griefprevention", "towny" or "lands" providers, or by banner territories of the
 * "PKPlugin" plugin. Which providers are checked is fixed once from the config in the constructor.
 * The event handler walks the providers in a fixed order, resolves each installed one, and asks
 * blocked for a yes or no through Reflect calls against classes loaded from that provider. The PK
 * territory check runs last. A hit, an incompatible provider or any failed check cancels the event
 * and tells the sender why, so the guard fails closed.
 */
package org.syvovel.theMob.integration;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.api.DungeonRegion;
import org.syvovel.theMob.api.IntegrationStatus;
import org.syvovel.theMob.api.event.TheMobDungeonPreCreateEvent;
import org.syvovel.theMob.compat.Numbers;

final class DungeonClaimGuard implements Listener {
  private final TheMob plugin;
  private final IntegrationManager integrations;
  /**
   * Provider ids whose checks run; a provider needs both its "enabled" and "protect-dungeons"
   * keys, each defaulting to true, so a missing config section keeps protection on.
   */
  private final Set<String> protectedProviders;
  private final boolean protectPk;

  DungeonClaimGuard(TheMob plugin, IntegrationManager integrations) {
    this.plugin = plugin;
    this.integrations = integrations;
    this.protectPk = plugin.getConfig().getBoolean("integrations.pkplugin.protect-dungeons", true);
    this.protectedProviders =
        Set.copyOf(
            List.of("worldguard", "griefprevention", "towny", "lands").stream()
                .filter(
                    id ->
                        plugin.getConfig().getBoolean("integrations." + id + ".enabled", true)
                            && plugin
                                .getConfig()
                                .getBoolean("integrations." + id + ".protect-dungeons", true))
                .toList());
  }

  /**
   * Runs at HIGH priority and is skipped for already cancelled events; it returns at the first
   * rejection, so the sender gets at most one message.
   */
  @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
  public void beforeCreate(TheMobDungeonPreCreateEvent event) {
    for (String id : List.of("worldguard", "griefprevention", "towny", "lands")) {
      // Each of these four ids has a catalog entry, so orElseThrow does not fire here; the lookup
      // also supplies the display name used in status matching and messages.
      IntegrationCatalog.Target target = IntegrationCatalog.find(id).orElseThrow();
      if (!this.protectedProviders.contains(id)) {
        continue;
      }
      // Uses the first listed plugin name that is loaded and enabled; a provider that is not
      // installed is skipped rather than counted as a block.
      Plugin provider =
          target.pluginNames().stream()
              .map(Bukkit.getPluginManager()::getPlugin)
              .filter(Objects::nonNull)
              .filter(Plugin::isEnabled)
              .findFirst()
              .orElse(null);
      if (provider == null) {
        continue;
      }
      // An incompatible provider rejects the build instead of being skipped, so its protection is
      // never silently ignored.
      if (this.integrations.statuses().stream()
          .anyMatch(
              s ->
                  s.plugin().equals(target.name())
                      && s.state() == IntegrationStatus.State.INCOMPATIBLE)) {
        reject(event, target.name() + "-Anbindung nicht kompatibel; Schutzpruefung nicht umgehen");
        return;
      }
      try {
        if (blocked(id, provider, event.getRegion())) {
          reject(event, "Baufeld ueberschneidet ein geschuetztes Gebiet von " + target.name());
          return;
        }
      } catch (Exception | LinkageError failure) {
        this.integrations.failed(target.name(), failure);
        reject(event, "Schutzpruefung von " + target.name() + " fehlgeschlagen. Bau blockiert.");
        return;
      }
    }
    Plugin pk = Bukkit.getPluginManager().getPlugin("PKPlugin");
    if (this.protectPk && pk != null && pk.isEnabled()) {
      try {
        // PK banner territories are circles; any invalid marker blocks the build.
        Object territories = Reflect.call(pk, "territories");
        for (Object marker : (Collection<?>) Reflect.call(territories, "all")) {
          UUID world = (UUID) Reflect.call(marker, "world");
          double x = ((Number) Reflect.call(marker, "centerX")).doubleValue();
          double z = ((Number) Reflect.call(marker, "centerZ")).doubleValue();
          double radius = ((Number) Reflect.call(marker, "radius")).doubleValue();
          // NaN, infinite or negative values would make the distance test meaningless, so such a
          // marker throws into the catch below.
          if (!Double.isFinite(x)
              || !Double.isFinite(z)
              || !Double.isFinite(radius)
              || radius < 0) {
            throw new IllegalStateException("Ungueltige PK-Markierung");
          }
          if (circleOverlaps(event.getRegion(), world, x, z, radius)) {
            reject(event, "Baufeld ueberschneidet ein PK-Bannergebiet");
            return;
          }
        }
      } catch (Exception | LinkageError failure) {
        // Only the exception class name is logged, not its message or stack trace.
        plugin
            .getLogger()
            .warning("PK-Dungeonbaupruefung fehlgeschlagen: " + failure.getClass().getSimpleName());
        reject(event, "PK-Schutzpruefung fehlgeschlagen. Bau blockiert.");
      }
    }
  }

  /**
   * Compares the squared distance from the circle centre to its nearest point on the region
   * footprint with the squared radius. Example: a footprint with x 0..10 and z 0..10, centre (13,
   * 5) and radius 3 give dx 3 and dz 0, so 9 <= 9 + 1e-8 and it overlaps. The tolerance keeps
   * exact touches counted despite rounding; a different world always yields false.
   */
  static boolean circleOverlaps(
      DungeonRegion region, java.util.UUID world, double x, double z, double radius) {
    double dx = x - Numbers.clamp(x, region.minX(), region.maxX());
    double dz = z - Numbers.clamp(z, region.minZ(), region.maxZ());
    return world.equals(region.worldId()) && (dx * dx + dz * dz) <= radius * radius + 1.0E-8;
  }

  private void reject(TheMobDungeonPreCreateEvent event, String reason) {
    event.setCancelled(true);
    // "§c" is the Minecraft colour code for red chat text.
    event.getSender().sendMessage("§c" + reason);
  }

  /**
   * Claim corners form an inclusive block box, while the region's max is exclusive. Example: a
   * region with minX 0 and maxX 10 and a claim spanning x 10..20 fail on 10 > 10, so they do not
   * overlap. Null corners or a null world give false.
   */
  static boolean overlaps(DungeonRegion region, Location first, Location second) {
    return first != null
        && second != null
        && first.getWorld() != null
        && first.getWorld().getUID().equals(region.worldId())
        && region.minX() <= Math.max(first.getBlockX(), second.getBlockX())
        && region.maxX() > Math.min(first.getBlockX(), second.getBlockX())
        && region.minZ() <= Math.max(first.getBlockZ(), second.getBlockZ())
        && region.maxZ() > Math.min(first.getBlockZ(), second.getBlockZ());
  }

  /**
   * True when any named protection intersects the region footprint over the full world height. An
   * unloaded world makes requireNonNull throw, which the caller turns into a rejection.
   */
  boolean blocked(String id, Plugin provider, DungeonRegion region) throws Exception {
    World world = java.util.Objects.requireNonNull(Bukkit.getWorld(region.worldId()));
    return switch (id) {
      case "worldguard" -> {
        Object api = Reflect.call(Reflect.type(provider, "com.sk89q.worldguard.WorldGuard"), "getInstance");
        Object container =
            Reflect.call(Reflect.call(api, "getPlatform"), "getRegionContainer");
        Object wrapped =
            Reflect.call(Reflect.type(provider, "com.sk89q.worldedit.bukkit.BukkitAdapter"), "adapt", world);
        Object manager = Reflect.call(container, "get", wrapped);
        // No region manager for this world means no region data, so nothing blocks.
        if (manager == null) yield false;
        Class<?> vector = Reflect.type(provider, "com.sk89q.worldedit.math.BlockVector3");
        // Region maxima are exclusive, so the query cuboid ends one block short of them and one
        // below the world's max height.
        Object min =
            Reflect.call(vector, "at", region.minX(), world.getMinHeight(), region.minZ());
        Object max =
            Reflect.call(
                vector, "at", region.maxX() - 1, world.getMaxHeight() - 1, region.maxZ() - 1);
        Object query =
            Reflect.type(provider, "com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion")
                .getConstructor(String.class, vector, vector)
                .newInstance("themob_build_query", min, max);
        Object result = Reflect.call(manager, "getApplicableRegions", query);
        // The global region covers every world and is not a named protection.
        for (Object r : (Collection<?>) Reflect.call(result, "getRegions")) {
          if (!String.valueOf(Reflect.call(r, "getId")).equals("__global__")) yield true;
        }
        yield false;
      }
      case "griefprevention" -> {
        Object store = provider.getClass().getField("dataStore").get(provider);
        Collection<?> claims;
        try {
          Method getter =
              store.getClass().getMethod("getClaims", int.class, int.class);
          // An identity-based set drops claims returned again for neighbouring chunks without
          // relying on their equals.
          Set<Object> candidates = Collections.newSetFromMap(new IdentityHashMap<>());
          // ">> 4" gives 16-block chunk coordinates and rounds negatives down. Example: minX -20
          // and maxX 10 scan chunks -2 through 0.
          for (int x = region.minX() >> 4; x <= (region.maxX() - 1) >> 4; x++) {
            for (int z = region.minZ() >> 4; z <= (region.maxZ() - 1) >> 4; z++) {
              candidates.addAll((Collection<?>) getter.invoke(store, x, z));
            }
          }
          claims = candidates;
        } catch (NoSuchMethodException legacy) {
          claims = (Collection<?>) Reflect.call(store, "getClaims");
        }
        for (Object c : claims) {
          if (overlaps(
              region,
              (Location) Reflect.call(c, "getLesserBoundaryCorner"),
              (Location) Reflect.call(c, "getGreaterBoundaryCorner"))) {
            yield true;
          }
        }
        yield false;
      }
      case "towny" -> {
        Object api = Reflect.call(Reflect.type(provider, "com.palmergames.bukkit.towny.TownyAPI"), "getInstance");
        int size =
            ((Number)
                    Reflect.call(
                        Reflect.type(provider, "com.palmergames.bukkit.towny.TownySettings"),
                        "getTownBlockSize"))
                .intValue();
        // The bounds rule out division by zero in floorDiv and keep the cell loops small.
        if (size < 1 || size > 1024) throw new IllegalStateException("Ungueltige Townblockgroesse");
        // floorDiv rounds toward negative infinity. Example: minX -5 with size 16 starts at cell
        // -1, whose corner is block -16.
        for (int x = Math.floorDiv(region.minX(), size);
            x <= Math.floorDiv(region.maxX() - 1, size);
            x++) {
          for (int z = Math.floorDiv(region.minZ(), size);
              z <= Math.floorDiv(region.maxZ() - 1, size);
              z++) {
            // Each cell is probed at its lowest corner, at the world's min height; any town block
            // found there blocks the build.
            if (Reflect.call(api, "getTownBlock", new Location(world, x * size, world.getMinHeight(), z * size))
                != null) {
              yield true;
            }
          }
        }
        yield false;
      }
      case "lands" -> {
        Object api =
            Reflect.call(
                Reflect.type(provider, "me.angeschossen.lands.api.LandsIntegration"), "of", plugin);
        // Same 16-block chunk grid as the claim scan above; a land found in any covered chunk
        // blocks the build.
        for (int x = region.minX() >> 4; x <= (region.maxX() - 1) >> 4; x++) {
          for (int z = region.minZ() >> 4; z <= (region.maxZ() - 1) >> 4; z++) {
            if (Reflect.call(api, "getLandByUnloadedChunk", world, x, z) != null) yield true;
          }
        }
        yield false;
      }
      // Only the four ids above are handled; any other id throws, which the caller reports as a
      // failed check.
      default -> throw new IllegalArgumentException(id);
    };
  }
}
