/*
 * Keeps a per-world grid of online players, bucketed into 64-block cells and rebuilt every second,
 * and uses it both for radius queries and to decide whether tracked plugin mobs should keep their
 * AI. Tracked ids circulate in a round-robin queue. Every two ticks a bounded number of them are
 * checked for nearby players or pets, then either woken or, after a grace period with nobody near,
 * put to sleep by switching off AI and awareness. The prior AI and awareness flags are stored in
 * each entity's persistent data so wake can restore them. Damage gives combatants a keepalive
 * window that forces them awake.
 */
package org.syvovel.theMob.control;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.boss.behavior.BossTargets;
import org.syvovel.theMob.compat.Numbers;
import org.syvovel.theMob.content.MobCatalog;

/** Player-spatial index and AI-throttling scheduler for plugin-owned mobs. */
public final class MobActivityService implements Listener, AutoCloseable {
    /**
     * Column of 64 by 64 blocks, indexed by block X and Z divided by 64.
     */
    private record Cell(int x, int z) {}
    /**
     * Location is captured when the grid is rebuilt, so distance tests in nearby can lag the
     * player's live position by up to a second.
     */
    private record Viewer(Player player, Location location) {}
    /**
     * The generation ties a queue entry to one tracking of the id, so entries left over from an
     * earlier tracking can be recognised.
     */
    private record Work(UUID id, long generation) {}

    private final TheMob plugin;
    /**
     * World UID to cell to players standing in that cell.
     */
    private final Map<UUID, Map<Cell, List<Viewer>>> viewers = new HashMap<>();
    private final ArrayDeque<Work> queue = new ArrayDeque<>();
    /**
     * Ids currently tracked; the queue may still hold entries for ids removed from here.
     */
    private final Set<UUID> queued = new HashSet<>();
    private final Map<UUID, Long> generations = new HashMap<>();
    private long nextGeneration;
    /**
     * Tick up to which an entity is held awake after combat.
     */
    private final Map<UUID, Long> combatUntil = new HashMap<>();
    /**
     * Tick of the first check that found nobody near; cleared whenever someone is found.
     */
    private final Map<UUID, Long> coldSince = new HashMap<>();
    private final Set<UUID> cold = new HashSet<>();
    /**
     * While this key is present, the entity's AI was turned off by sleep and the stored byte is
     * its earlier AI flag.
     */
    private final NamespacedKey originalAi;
    private final NamespacedKey originalAware;
    private final int budget;
    private final double hotRadius;
    private final double coldRadius;
    private final long graceTicks;
    private final long combatTicks;
    private final boolean enabled;

    private final BukkitTask playerTask;
    private final BukkitTask activityTask;

    public MobActivityService(TheMob plugin) {
        this.plugin = plugin;
        var config = plugin.getConfig();
        this.enabled = config.getBoolean("performance.activity.enabled", true);
        this.hotRadius = MobCatalog.number(config, "performance.activity.hot-radius", 64.0, 16.0, 192.0);
        // The cold radius is never below the hot radius, which gives hysteresis: with 64 and 96, a
        // sleeping mob wakes only when a player comes within 64 blocks, but an awake mob stays
        // awake until nobody is within 96.
        this.coldRadius = MobCatalog.number(config, "performance.activity.cold-radius", Math.max(hotRadius, 96.0), hotRadius, 256.0);
        this.budget = Numbers.clamp(config.getInt("performance.activity.entities-per-cycle", 64), 8, 512);
        // Seconds become ticks at 20 per second, so the default of 10 gives 200 ticks.
        this.graceTicks = Numbers.clamp(config.getLong("performance.activity.cold-grace-seconds", 10L), 0, 300) * 20L;
        this.combatTicks = Numbers.clamp(config.getLong("performance.activity.combat-keepalive-seconds", 20L), 1, 300) * 20L;
        this.originalAi = new NamespacedKey(plugin, "activity_original_ai");
        this.originalAware = new NamespacedKey(plugin, "activity_original_aware");
        // Filling the grid once here lets nearby answer before the first timer run.
        refreshPlayers();
        Bukkit.getPluginManager().registerEvents(this, plugin);
        playerTask = Bukkit.getScheduler().runTaskTimer(plugin, this::refreshPlayers, 20L, 20L);
        // With a budget of 64 and 640 tracked mobs, each mob is checked once every 10 cycles, that
        // is every 20 ticks.
        activityTask = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 2L, 2L);
    }

    private static Cell cell(Location l) {
        // floorDiv keeps negative coordinates in the right cell: block -1 maps to cell -1, not 0.
        return new Cell(Math.floorDiv(l.getBlockX(), 64), Math.floorDiv(l.getBlockZ(), 64));
    }

    public void refreshPlayers() {
        viewers.clear();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.isValid() || player.isDead() || player.getGameMode() == GameMode.SPECTATOR
                    || player.hasMetadata("NPC")) continue;
            var location = player.getLocation();
            viewers.computeIfAbsent(player.getWorld().getUID(), ignored -> new HashMap<>())
                    .computeIfAbsent(cell(location), ignored -> new ArrayList<>())
                    .add(new Viewer(player, location));
        }
    }

    /** Returns alive, non-NPC, non-spectator players within the given radius. */
    public List<Player> nearby(Location at, double radius, boolean combatTargets) {
        if (at.getWorld() == null) return List.of();
        var world = viewers.get(at.getWorld().getUID());
        if (world == null) return List.of();
        var center = cell(at);
        // Cells to scan on each side of the centre, plus one ring of margin; radius 64 gives
        // ceil(1) + 1 = 2, so a 5 by 5 block of cells is scanned. Only the scan width is capped at
        // 512; the distance test still uses the full radius.
        int cells = (int) Math.ceil(Math.min(radius, 512.0) / 64.0) + 1;
        double range = radius * radius;
        var result = new ArrayList<Player>();
        for (int x = center.x - cells; x <= center.x + cells; x++) {
            for (int z = center.z - cells; z <= center.z + cells; z++) {
                for (var viewer : world.getOrDefault(new Cell(x, z), List.of())) {
                    var p = viewer.player;
                    // Online, death, world and game mode are checked again live because the
                    // snapshot can be up to a second old.
                    if (p.isOnline() && !p.isDead() && p.getWorld().equals(at.getWorld())
                            && !p.hasMetadata("NPC")
                            && p.getGameMode() != GameMode.SPECTATOR
                            && (!combatTargets || BossTargets.valid(p))
                            && viewer.location.distanceSquared(at) <= range) result.add(p);
                }
            }
        }
        return result;
    }

    /** Nearest valid combat target player within radius. */
    public Player nearest(LivingEntity entity, double radius) {
        var at = entity.getLocation();
        Player best = null;
        // Starting from the squared radius with a strict comparison means a player exactly on the
        // radius is never chosen, and null is returned when nobody is strictly inside.
        double distance = radius * radius;
        for (var player : nearby(at, radius, true)) {
            // Candidates are ranked by their live location rather than the snapshot used in
            // nearby.
            double candidate = player.getLocation().distanceSquared(at);
            if (candidate < distance) {
                best = player;
                distance = candidate;
            }
        }
        return best;
    }

    public void track(LivingEntity entity) {
        var id = entity.getUniqueId();
        // Tracking an id that is already tracked does nothing, so the queue never holds two live
        // entries for one id.
        if (queued.add(id)) {
            long generation = ++nextGeneration;
            generations.put(id, generation);
            queue.addLast(new Work(id, generation));
            // A marker surviving from an earlier sleep means the entity still has AI off, so it
            // counts as cold until the next wake restores it.
            if (entity.getPersistentDataContainer().has(originalAi, PersistentDataType.BYTE)) cold.add(id);
        }
    }

    /**
     * The queue entry is left in place; tick discards it later through the queued and generation
     * checks.
     */
    public void forget(UUID id) {
        queued.remove(id);
        generations.remove(id);
        combatUntil.remove(id);
        coldSince.remove(id);
        cold.remove(id);
    }

    public boolean active(LivingEntity entity) {
        if (!enabled) return true;
        if (combatUntil.getOrDefault(entity.getUniqueId(), 0L) > plugin.automation().tps().currentTick()) return true;
        return !cold.contains(entity.getUniqueId());
    }

    public int coldCount() { return cold.size(); }

    public int trackedCount() { return queued.size(); }

    public void tick() {
        // The count is fixed before the loop, and live entries go back to the tail, so each entry
        // is handled at most once per call.
        int work = Math.min(budget, queue.size());
        long now = plugin.automation().tps().currentTick();
        for (int i = 0; i < work; i++) {
            var entry = queue.removeFirst();
            var id = entry.id;
            // Stale queue entries from a previous tracking of the same entity are dropped.
            if (!queued.contains(id) || !Objects.equals(generations.get(id), entry.generation)) continue;
            var entity = plugin.mobs().tracked(id);
            if (entity == null || !entity.isValid() || entity.isDead()) { forget(id); continue; }
            // The entry is re-queued before any decision so the entity stays in rotation whether
            // it wakes or sleeps.
            queue.addLast(entry);
            if (!enabled) { wake(entity); continue; }

            // Cold mobs need a player within the hot radius to wake; awake mobs stay up while
            // anyone is within the cold radius.
            boolean near = !nearby(entity.getLocation(), cold.contains(id) ? hotRadius : coldRadius, false).isEmpty();
            if (!near) near = !BossTargets.petsNear(entity.getLocation(), cold.contains(id) ? hotRadius : coldRadius).isEmpty();
            if (near || combatUntil.getOrDefault(id, 0L) > now) {
                coldSince.remove(id);
                wake(entity);
                continue;
            }
            // The first quiet check stores now. With grace 200, sleep happens on the first quiet
            // check at least 200 ticks later; with grace 0, it happens on this same check.
            long since = coldSince.computeIfAbsent(id, ignored -> now);
            if (now - since >= graceTicks) sleep(entity);
        }
    }

    private void sleep(LivingEntity entity) {
        var data = entity.getPersistentDataContainer();
        // Already asleep with a stored original, so nothing changes.
        if (cold.contains(entity.getUniqueId()) && data.has(originalAi, PersistentDataType.BYTE)) return;
        // The original flags are recorded only once, so sleeping again can never overwrite them
        // with the already disabled state.
        if (!data.has(originalAi, PersistentDataType.BYTE)) {
            data.set(originalAi, PersistentDataType.BYTE, (byte) (entity.hasAI() ? 1 : 0));
            if (entity instanceof Mob mob) data.set(originalAware, PersistentDataType.BYTE, (byte) (mob.isAware() ? 1 : 0));
        }
        if (entity instanceof Mob mob) {
            mob.setTarget(null);
            mob.setAware(false);
        }
        entity.setAI(false);
        cold.add(entity.getUniqueId());
    }

    public void wake(LivingEntity entity) {
        var data = entity.getPersistentDataContainer();
        Byte ai = data.get(originalAi, PersistentDataType.BYTE);
        // Without a marker the entity was not put to sleep here, so only the cold flag is cleared.
        if (ai != null) {
            entity.setAI(ai == 1);
            var aware = data.get(originalAware, PersistentDataType.BYTE);
            if (entity instanceof Mob mob && aware != null) mob.setAware(aware == 1);
            // Dropping the markers lets a later sleep record fresh original values.
            data.remove(originalAi);
            data.remove(originalAware);
        }
        cold.remove(entity.getUniqueId());
    }

    /** Immediately wakes a plugin mob involved in combat and keeps it simulated for the keepalive period. */
    public void engage(LivingEntity entity) {
        // Only mobs known to the plugin API get a keepalive window.
        if (plugin.api().mob(entity).isEmpty()) return;
        combatUntil.put(entity.getUniqueId(), plugin.automation().tps().currentTick() + combatTicks);
        coldSince.remove(entity.getUniqueId());
        wake(entity);
    }

    /**
     * MONITOR with ignoreCancelled reacts only to damage that survived every other handler.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void damage(EntityDamageEvent event) {
        // Damage whose final amount is zero or below does not count as combat.
        if (event.getFinalDamage() <= 0) return;
        if (event.getEntity() instanceof LivingEntity entity) engage(entity);
        if (event instanceof EntityDamageByEntityEvent hit) {
            var source = hit.getDamager();
            // A projectile's living shooter is engaged instead of the projectile itself.
            if (source instanceof Projectile projectile && projectile.getShooter() instanceof LivingEntity living) engage(living);
            else if (source instanceof LivingEntity living) engage(living);
        }
    }

    @Override
    public void close() {
        playerTask.cancel();
        activityTask.cancel();
        // Every living plugin mob is woken before the state is cleared, which restores its stored
        // AI and awareness flags and removes the markers.
        for (var entity : plugin.mobs().getAllLivingMobs()) wake(entity);
        HandlerList.unregisterAll(this);
        queue.clear();
        queued.clear();
        generations.clear();
        viewers.clear();
        combatUntil.clear();
        cold.clear();
        coldSince.clear();
    }
}
