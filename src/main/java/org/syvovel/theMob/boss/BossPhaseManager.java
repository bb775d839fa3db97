/*
 * Tracks every boss in a map keyed by its UUID, from start until death, close or reload. The
 * 1-tick timer drops dead bosses and expired minions and suspends bosses the activity service
 * calls inactive. For active bosses it re-selects the phase from current health, ticks that
 * phase's behaviour and runs its minion summons. A phase change exits the old behaviour, applies
 * physics, enters the new one and either stores the first phase on the boss or reports the change
 * to the API. Minions are marked with their parent's id and this run's session.
 */
package org.syvovel.theMob.boss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.api.SpawnReason;
import org.syvovel.theMob.boss.behavior.BossBehavior;
import org.syvovel.theMob.boss.behavior.core.TacticalBehavior;
import org.syvovel.theMob.boss.behavior.core.VanillaBehavior;
import org.syvovel.theMob.boss.behavior.core.ZombieKingBehavior;
import org.syvovel.theMob.compat.BukkitTypes;
import org.syvovel.theMob.compat.Numbers;

/**
 * Runs the phases of every boss template mob: picks the phase by health, switches behaviours,
 * applies phase physics and summons minions. The constructor registers the zombie king listener
 * and a 1-tick timer; close() ends every boss and undoes both.
 */
public final class BossPhaseManager implements AutoCloseable {
    private final TheMob plugin;
    /**
     * Persistent keys written onto summoned minions, plus the key on the boss that remembers its
     * last phase across restarts.
     */
    private final NamespacedKey minionKey, parentKey, sessionKey, phaseKey;
    private final VanillaBehavior vanilla = new VanillaBehavior();
    private final ZombieKingBehavior zombieKing;
    /**
     * One tactical behaviour per mode string, created on first use and shared by all bosses using
     * that mode.
     */
    private final Map<String, TacticalBehavior> tactical = new HashMap<>();
    /**
     * Insertion order is kept, so bosses are ticked in the order they were started.
     */
    private final Map<UUID, Active> active = new LinkedHashMap<>();
    private final BukkitTask task;

    private record Minion(LivingEntity entity, long until) { }

    /** Runtime state of one boss; until is the tick a minion is removed, 0 for never. */
    private static final class Active {
        /**
         * phase is null until some range covers the boss's health; behavior is set whenever phase
         * is. suspended makes onSuspend fire once per sleep, and summoned with nextSummon limits
         * summoning within a phase.
         */
        final LivingEntity boss;
        final String id;
        final List<BossPhase> phases;
        final Map<UUID, Minion> minions = new LinkedHashMap<>();
        BossPhase phase;
        BossBehavior behavior;
        boolean suspended, summoned;
        long nextSummon;

        Active(LivingEntity boss, String id, List<BossPhase> phases) { this.boss = boss; this.id = id; this.phases = phases; }
    }

    /**
     * The listener and the timer start right away, so every instance must be closed; hardReload
     * closes the old one before creating the next.
     */
    public BossPhaseManager(TheMob plugin) {
        this.plugin = plugin;
        minionKey = new NamespacedKey(plugin, "minion");
        parentKey = new NamespacedKey(plugin, "api_parent_mob");
        sessionKey = new NamespacedKey(plugin, "spawn_session");
        phaseKey = new NamespacedKey(plugin, "api_phase");
        zombieKing = new ZombieKingBehavior(plugin);
        Bukkit.getPluginManager().registerEvents(zombieKing, plugin);
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 1L, 1L);
    }

    /** Takes over a boss template mob (spawned or restored) and enters its current phase. */
    public void start(LivingEntity boss) {
        // Starting the same boss twice is ignored.
        if (active.containsKey(boss.getUniqueId())) return;
        // Mobs without a config or without a phases section are never tracked.
        FileConfiguration cfg = plugin.mobs().mobConfigOf(boss);
        ConfigurationSection section = cfg == null ? null : cfg.getConfigurationSection("phases");
        if (section == null) return;
        List<BossPhase> phases = new ArrayList<>();
        // Only direct children count; entries that are not sections or have a bad hp-range are
        // dropped without notice.
        for (String key : section.getKeys(false)) {
            ConfigurationSection phase = section.getConfigurationSection(key);
            BossPhase parsed = phase == null ? null : BossPhase.of(key, phase);
            if (parsed != null) phases.add(parsed);
        }
        if (phases.isEmpty()) return;
        Active state = new Active(boss, plugin.mobs().mobIdOf(boss), phases);
        active.put(boss.getUniqueId(), state);
        // The first phase is chosen at once. If no range covers the current health, the boss stays
        // tracked with no phase until its health enters one.
        update(state);
    }

    /** Ends a boss's phases (death, unload or removal): exits its behaviour and removes its minions. */
    public void onBossDeath(LivingEntity boss) {
        // Removing first makes later calls for the same boss do nothing.
        Active state = active.remove(boss.getUniqueId());
        if (state == null) return;
        // onExit runs only when a phase was entered.
        if (state.phase != null) state.behavior.onExit(boss, state.phase);
        for (Minion minion : state.minions.values()) {
            // Minions that are still alive are removed without rewards.
            if (minion.entity.isValid() && !minion.entity.isDead()) plugin.mobs().removeWithoutRewards(minion.entity);
        }
    }

    @Override
    public void close() {
        task.cancel();
        // A copy is iterated because onBossDeath removes entries from the map.
        for (Active state : List.copyOf(active.values())) onBossDeath(state.boss);
        HandlerList.unregisterAll(zombieKing);
    }

    /**
     * The phase covering the health percentage; where two ranges meet, the phase with the higher
     * upper bound wins, so a phase is left only below its lower bound. Null when none covers it.
     */
    static BossPhase select(List<BossPhase> phases, double percent) {
        // With phases 100-65 and 65-30, a health of 65 picks 100-65 and 64.9 picks 65-30.
        BossPhase best = null;
        for (BossPhase phase : phases) {
            if (phase.covers(percent) && (best == null || phase.max() > best.max())) best = phase;
        }
        return best;
    }

    /** vanilla and zombie_king are shared instances; every other mode is a tactical behaviour. */
    BossBehavior behavior(String mode) {
        // The caller lowercases the mode. Any unknown string becomes a tactical behaviour keyed by
        // that string.
        return switch (mode) {
            case "vanilla" -> vanilla;
            case "zombie_king" -> zombieKing;
            default -> tactical.computeIfAbsent(mode, key -> new TacticalBehavior(plugin, key));
        };
    }

    private void tick() {
        // Time is measured in server ticks from the automation service, so minion lifetimes and
        // cooldowns use the same clock.
        long now = plugin.automation().tps().currentTick();
        // Zombie king movement advances once per tick, regardless of how many bosses are tracked.
        zombieKing.tickMovement();
        for (Active state : List.copyOf(active.values())) {
            if (!state.boss.isValid() || state.boss.isDead()) { onBossDeath(state.boss); continue; }
            // Dead minions leave the map and free a max-alive slot; a lifetime of 0 keeps the
            // minion; an expired one is removed without rewards.
            state.minions.values().removeIf(minion -> {
                if (!minion.entity.isValid() || minion.entity.isDead()) return true;
                if (minion.until <= 0 || now < minion.until) return false;
                plugin.mobs().removeWithoutRewards(minion.entity);
                return true;
            });
            // Inactive (cold) bosses are suspended once and not ticked until they wake up.
            if (!plugin.activity().active(state.boss)) {
                // onSuspend fires only on the first inactive tick, and only when a phase was
                // entered.
                if (!state.suspended && state.phase != null) state.behavior.onSuspend(state.boss, state.phase);
                state.suspended = true;
                continue;
            }
            state.suspended = false;
            // Waking bosses go through update first, so health lost while asleep can change the
            // phase before the behaviour ticks.
            update(state);
            if (state.phase == null) continue;
            state.behavior.tick(state.boss, state.phase);
            // Summoning is skipped if the boss is no longer tracked under this same state after
            // its behaviour tick.
            if (active.get(state.boss.getUniqueId()) == state) summon(state, now);
        }
    }

    private void update(Active state) {
        LivingEntity boss = state.boss;
        AttributeInstance max = BukkitTypes.instance(boss, "MAX_HEALTH");
        // A boss with 30 health and a maximum of 40 is at 75.0 percent. A missing or zero maximum
        // counts as 100 percent.
        double percent = max == null || max.getValue() <= 0 ? 100.0 : boss.getHealth() / max.getValue() * 100.0;
        BossPhase next = select(state.phases, percent);
        // With no covering phase the old phase stays, so a boss whose health falls between ranges
        // keeps its last one.
        if (next == null || next == state.phase) return;
        BossPhase old = state.phase;
        if (old != null) state.behavior.onExit(boss, old);
        state.phase = next;
        state.behavior = behavior(next.cfg().getString("behavior.mode", "vanilla").toLowerCase(Locale.ROOT));
        // Both summon limits reset, so a newly entered phase may summon on its first active tick.
        state.summoned = false;
        state.nextSummon = 0L;
        physics(boss, next.cfg());
        state.behavior.onEnter(boss, next);
        // On the first entry after a restore, previous is the id stored on the boss, or null for a
        // brand-new boss.
        String previous = old == null ? boss.getPersistentDataContainer().get(phaseKey, PersistentDataType.STRING) : old.id();
        // A boss restored in the phase it had stored re-enters it silently.
        if (old == null && next.id().equals(previous)) return;
        // Every real phase change is announced, including the first phase of a new boss.
        announce(boss, next);
        // A new boss: its spawn event carries the first phase, and spawned() fires null>phase.
        if (previous == null) boss.getPersistentDataContainer().set(phaseKey, PersistentDataType.STRING, next.id());
        // A tick later, so the hit that moved the boss is recorded as a participant first.
        else Bukkit.getScheduler().runTask(plugin, () -> plugin.api().phase(boss, previous, next.id()));
    }

    private void physics(LivingEntity boss, ConfigurationSection cfg) {
        // Only keys that are set take effect, so a later phase must set gravity to true explicitly
        // to restore it.
        if (cfg.isSet("physics.gravity")) boss.setGravity(cfg.getBoolean("physics.gravity"));
        if (cfg.isSet("physics.levitation")) effect(boss, BukkitTypes.potion("LEVITATION"), cfg.getInt("physics.levitation"));
        if (cfg.isSet("physics.slow-falling")) effect(boss, BukkitTypes.potion("SLOW_FALLING"), cfg.getBoolean("physics.slow-falling") ? 1 : 0);
    }

    /** Level 0 removes the effect; level n gives it with amplifier n-1 for as long as the phase lasts. */
    private static void effect(LivingEntity boss, PotionEffectType type, int level) {
        // Effect types the server does not know resolve to null and are skipped.
        if (type == null) return;
        // The old effect is removed first, so the new amplifier always replaces it. Level 3
        // becomes amplifier 2, with no ambient flag and no particles.
        boss.removePotionEffect(type);
        if (level > 0) boss.addPotionEffect(new PotionEffect(type, Integer.MAX_VALUE, level - 1, false, false));
    }

    /** The phase title as title and chat line to players in the boss's arena radius (16 blocks per chunk, 1-8). */
    private void announce(LivingEntity boss, BossPhase phase) {
        String title = phase.cfg().getString("title", "");
        // A blank or missing title means the phase change is silent.
        if (title.isBlank()) return;
        String text = ChatColor.translateAlternateColorCodes('&', title);
        FileConfiguration cfg = plugin.mobs().mobConfigOf(boss);
        // radius-chunks 3 gives 48 blocks; 20 is clamped to 8, giving 128.
        double radius = 16.0 * Numbers.clamp(cfg == null ? 3 : cfg.getInt("arena.radius-chunks", 3), 1, 8);
        Location at = boss.getLocation();
        for (Player player : boss.getWorld().getPlayers()) {
            // Squared distances are compared, so no square root is needed.
            if (player.getLocation().distanceSquared(at) > radius * radius) continue;
            // The subtitle is the boss's custom name; the title fades in over 10 ticks, stays 50
            // ticks and fades out over 10.
            player.sendTitle(text, boss.getCustomName(), 10, 50, 10);
            player.sendMessage(text);
        }
    }

    /**
     * actions.summon-minions of the current phase: up to amount per cooldown, never more than
     * max-alive of this boss's minions alive, once per phase unless repeat.
     */
    private void summon(Active state, long now) {
        ConfigurationSection action = state.phase.cfg().getConfigurationSection("actions.summon-minions");
        // This returns when summoning is disabled, during the cooldown, or once per phase when
        // repeat is false.
        if (action == null || !action.getBoolean("enabled", false) || now < state.nextSummon
                || state.summoned && !action.getBoolean("repeat", true)) return;
        // amount 3 with max-alive 4 and 2 minions alive gives min(3, 2) = 2 summons.
        int count = Math.min(action.getInt("amount", 1), action.getInt("max-alive", 4) - state.minions.size());
        if (count <= 0) return;
        EntityType type;
        try {
            type = EntityType.valueOf(action.getString("type", "ZOMBIE").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return;
        }
        // A negative radius counts as 0.
        double radius = Math.max(0.0, action.getDouble("radius", 3));
        // The lifetime is in seconds, so 30 becomes 600 ticks; 0 means the minion never expires.
        long lifetime = Math.max(0L, action.getLong("lifetime", 30)) * 20L;
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // The budget is asked before every spawn, so a batch can stop partway.
        for (int i = 0; i < count && plugin.automation().budgets().allows(false, true); i++) {
            // nextDouble(origin, bound) requires bound > origin, so the tiny addition keeps a
            // radius of 0 valid. The offset applies to X and Z only, at the boss's height.
            Location at = state.boss.getLocation().add(random.nextDouble(-radius, radius + 1e-9), 0, random.nextDouble(-radius, radius + 1e-9));
            Entity raw = at.getWorld().spawnEntity(at, type);
            if (!(raw instanceof LivingEntity minion)) { raw.remove(); return; }
            PersistentDataContainer data = minion.getPersistentDataContainer();
            // These markers tie the minion to its boss template and to this run's session.
            data.set(minionKey, PersistentDataType.BYTE, (byte) 1);
            data.set(parentKey, PersistentDataType.STRING, state.id);
            data.set(sessionKey, PersistentDataType.STRING, plugin.runtimeSession());
            // The NO_DROPS flag is written only when no-drops is true.
            if (action.getBoolean("no-drops", false)) data.set(plugin.keys().NO_DROPS, PersistentDataType.INTEGER, 1);
            state.minions.put(minion.getUniqueId(), new Minion(minion, lifetime > 0 ? now + lifetime : 0L));
            plugin.api().spawned(minion, SpawnReason.MINION);
        }
        state.summoned = true;
        // cooldown 10 waits 200 ticks, and at least 1 second always passes between summons.
        state.nextSummon = now + Math.max(1L, action.getLong("cooldown", 10)) * 20L;
    }
}
