/*
 * Connects the mob plugin to optional server plugins. register() checks each integration's config
 * switch and whether that plugin is installed, records a status for it, and binds reflective
 * listeners or hook objects for the active ones. Mob deaths, damage, phases, drops, loot and
 * dungeon completions are passed to Quests, BattlePass, Vault and the extended adapters, and a
 * hook that throws is marked INCOMPATIBLE. Jobs payouts are scaled per mob, Citizens NPC clicks
 * can spawn mobs, and WorldGuard can veto spawns. Kill counts and a cached map feed placeholders,
 * and close() drops the listeners, hooks and expansion.
 */
package org.syvovel.theMob.integration;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.api.IntegrationStatus;
import org.syvovel.theMob.api.MobSnapshot;
import org.syvovel.theMob.api.SpawnReason;
import org.syvovel.theMob.api.dungeon.DungeonCompletedEvent;
import org.syvovel.theMob.api.event.TheMobDamageEvent;
import org.syvovel.theMob.api.event.TheMobDeathEvent;
import org.syvovel.theMob.api.event.TheMobDropEvent;
import org.syvovel.theMob.api.event.TheMobLootEvent;
import org.syvovel.theMob.api.event.TheMobPhaseChangeEvent;
import org.syvovel.theMob.api.event.TheMobPreSpawnEvent;
import org.syvovel.theMob.boss.behavior.BossTargets;
import org.syvovel.theMob.compat.Numbers;
import org.syvovel.theMob.integration.placeholder.TheMobExpansion;

public final class IntegrationManager implements Listener, AutoCloseable {
    private final TheMob plugin;
    /**
     * A LinkedHashMap, so statuses() lists integrations in the order they were first recorded; a
     * later state() for the same name replaces the entry without moving it.
     */
    private final Map<String, IntegrationStatus> states = new LinkedHashMap<>();
    /**
     * Per-player counts behind kills_session and boss_kills_session, raised only by killed(); a
     * player with no entry reads as 0 in placeholder().
     */
    private final Map<UUID, Long> kills = new ConcurrentHashMap<>(); private final Map<UUID, Long> bossKills = new ConcurrentHashMap<>();
    /**
     * npcClicks maps "playerUuid:npcId" to the System.nanoTime() of that pair's last successful
     * spawn. placeholders is volatile and replaced as a whole map, so a reader sees either the old
     * set of values or the new one, never a mix.
     */
    private final Map<String, Long> npcClicks = new HashMap<>(); private volatile Map<String, String> placeholders = Map.of();
    /** Owns the reflective Jobs, Citizens and EconomyShopGUI bindings, so close() and a repeated register() can drop them with the guard. */
    private final Listener hooks = new Listener() {}; private DungeonClaimGuard guard;
    /**
     * A null plugin handle means disabled, absent, or dropped after a failure (citizens,
     * worldguard and vault are nulled in their catch blocks). battlePassObjectives stays empty
     * until register() loads it.
     */
    private Plugin citizens; private Plugin worldguard; private Plugin jobs; private Plugin vault; private QuestsHook quests; private ServerPluginAdapters extended; private BattlePassHook battlepass; private BattlePassObjectives battlePassObjectives = new BattlePassObjectives(List.of(), List.of()); private TheMobExpansion expansion;
    public IntegrationManager(TheMob plugin) { this.plugin = plugin; }
    public Collection<IntegrationStatus> statuses() { return List.copyOf(states.values()); }
    public BattlePassObjectives battlePassObjectives() { return battlePassObjectives; }
    /**
     * Null before register() and while suspendExtended() has the adapters closed.
     */
    public ProviderItems items() { return extended == null ? null : extended.items(); }
    /**
     * Nulling the field after close() also stops killed() from passing deaths to the closed
     * adapters.
     */
    public void suspendExtended() { if (extended != null) { extended.close(); extended = null; } }

    /**
     * Checks the config switch first (true when the key is missing), then presence and enabled
     * state. It records DISABLED, ABSENT or ACTIVE, using the plugin version as the ACTIVE detail,
     * and returns the plugin only for ACTIVE. A later call overwrites an earlier INCOMPATIBLE
     * status.
     */
    private Plugin enabled(String pluginName, String key) {
        if (!plugin.getConfig().getBoolean("integrations." + key + ".enabled", true)) {
            state(pluginName, IntegrationStatus.State.DISABLED, "In config.yml deaktiviert"); return null;
        }
        Plugin external = Bukkit.getPluginManager().getPlugin(pluginName);
        if (external == null || !external.isEnabled()) {
            state(pluginName, IntegrationStatus.State.ABSENT, "Nicht installiert/aktiv"); return null;
        }
        state(pluginName, IntegrationStatus.State.ACTIVE, external.getDescription().getVersion()); return external;
    }

    void state(String name, IntegrationStatus.State state, String detail) {
        states.put(name, new IntegrationStatus(name, state, detail));
    }

    /**
     * The detail is the exception's simple class name and message, for example
     * "NoSuchMethodException: null" when the message is null. Each caller decides for itself
     * whether to also drop its handle.
     */
    void failed(String name, Throwable failure) {
        state(name, IntegrationStatus.State.INCOMPATIBLE, failure.getClass().getSimpleName() + ": " + failure.getMessage());
        plugin.getLogger().log(Level.WARNING, name + "-Anbindung deaktiviert: API passt nicht zum installierten Plugin.", failure);
    }

    /**
     * Unlike enabled(), this needs the Quests plugin to be loaded, not enabled, and it records a
     * status only when building the hook fails. It is public and idempotent, so it can run before
     * register().
     */
    public void prepareQuests() {
        if (quests != null || !plugin.getConfig().getBoolean("integrations.quests.enabled", true)) return;
        Plugin external = Bukkit.getPluginManager().getPlugin("Quests");
        if (external == null) return;
        try { quests = new QuestsHook(external); } catch (Exception | LinkageError failure) { failed("Quests", failure); }
    }

    public void register() {
        // A repeated register() first drops the listeners of the previous one, so no event is handled twice.
        unregisterListeners();
        Bukkit.getPluginManager().registerEvents(this, plugin);
        battlePassObjectives = BattlePassObjectives.load(plugin);
        for (String problem : battlePassObjectives.problems()) {
            plugin.getLogger().warning("BattlePass-Aufgabe deaktiviert: " + problem);
        }
        citizens = enabled("Citizens", "citizens"); worldguard = enabled("WorldGuard", "worldguard");
        vault = enabled("Vault", "vault"); jobs = enabled("Jobs", "jobs");
        if (jobs != null) {
            // HIGH priority lets the multipliers change the payment before later priorities,
            // including MONITOR, see it.
            bind(jobs, "com.gamingmesh.jobs.api.JobsPrePaymentEvent", EventPriority.HIGH, this::jobsMoney);
            bind(jobs, "com.gamingmesh.jobs.api.JobsExpGainEvent", EventPriority.HIGH, this::jobsExperience);
        }
        Plugin questPlugin = enabled("Quests", "quests");
        // If Quests is now disabled or gone, the old hook is closed and dropped, so killed() has
        // nothing to pass kills to.
        if (questPlugin == null && quests != null) { quests.close(); quests = null; }
        if (questPlugin != null && quests == null) prepareQuests();
        if (questPlugin != null && quests != null) {
            // Runs on every register(); a failure marks Quests INCOMPATIBLE, and killed() then
            // skips Quests because active("Quests") is false.
            try { quests.ensureRegistered(); } catch (Exception | LinkageError failure) { failed("Quests", failure); }
        }
        Plugin pass = enabled("BattlePass", "battlepass");
        // The BattlePass hook is built once and kept across register() calls; each handler
        // forwards to it only while active("BattlePass") holds.
        if (pass != null && battlepass == null) {
            try { battlepass = new BattlePassHook(plugin, pass); }
            catch (Exception | LinkageError failure) { failed("BattlePass", failure); }
        }
        if (citizens != null) bind(citizens, "net.citizensnpcs.api.event.NPCRightClickEvent", EventPriority.MONITOR, this::npcClick);
        Plugin placeholderProvider = enabled("PlaceholderAPI", "placeholderapi");
        if (placeholderProvider == null && expansion != null) { expansion.unregister(); expansion = null; }
        if (placeholderProvider != null && expansion == null) {
            try {
                expansion = new TheMobExpansion(plugin, this);
                // register() returning false means another expansion already holds the identifier.
                // The exception routes that case into the catch, which clears expansion and marks
                // PlaceholderAPI INCOMPATIBLE.
                if (!expansion.register()) throw new IllegalStateException("Placeholder %themob_...% bereits registriert");
            } catch (Exception | LinkageError failure) {
                expansion = null; failed("PlaceholderAPI", failure);
            }
        }
        // Filled at once so placeholders have values before the first timer run.
        updatePlaceholders();
        // The previous adapters are closed before new ones are built, so only one set receives
        // deaths from killed().
        suspendExtended();
        extended = new ServerPluginAdapters(plugin, this);
        extended.register();
        // Stored in the field so the next unregisterListeners() can find and remove this guard.
        guard = new DungeonClaimGuard(plugin, this);
        Bukkit.getPluginManager().registerEvents(guard, plugin);
        // Refreshes the placeholder cache every 20 ticks after a 20-tick delay, which is once a
        // second at the normal 20 ticks per second.
        Bukkit.getScheduler().runTaskTimer(plugin, this::updatePlaceholders, 20L, 20L);
    }

    /**
     * Registers against the hooks listener with ignoreCancelled set. The isInstance check skips
     * events that share the handler list but are not of the requested type.
     */
    void bind(Plugin provider, String eventName, EventPriority priority, Consumer<Event> action) {
        try {
            // asSubclass throws ClassCastException if the named class is not a Bukkit Event. The
            // catch reports that as a failure of the providing plugin.
            Class<? extends Event> type = Reflect.type(provider, eventName).asSubclass(Event.class);
            Bukkit.getPluginManager().registerEvent(type, hooks, priority, (listener, event) -> {
                if (type.isInstance(event)) action.accept(event);
            }, plugin, true);
        } catch (Exception | LinkageError failure) { failed(provider.getName(), failure); }
    }

    /**
     * The "NPC" metadata check needs no Citizens, so it works when Citizens is absent. If the
     * reflective registry call fails, Citizens is marked INCOMPATIBLE and citizens is nulled, so
     * later calls skip the reflection.
     */
    public boolean isNpc(Entity entity) {
        if (entity == null) return false; if (entity.hasMetadata("NPC")) return true;
        if (citizens == null) return false;
        try {
            Object registry = Reflect.call(Reflect.type(citizens, "net.citizensnpcs.api.CitizensAPI"), "getNPCRegistry");
            return Boolean.TRUE.equals(Reflect.call(registry, "isNPC", entity));
        } catch (Exception | LinkageError failure) { failed("Citizens", failure); citizens = null; return entity.hasMetadata("NPC"); }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void protectNpcTarget(EntityTargetLivingEntityEvent event) {
        // Cancels only when a mob tracked by plugin.api() targets an NPC; other creatures may
        // still target NPCs.
        if (event.getTarget() == null || !isNpc(event.getTarget()) || !(event.getEntity() instanceof LivingEntity living)) return;
        if (plugin.api().mob(living).isPresent()) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void beforeSpawn(TheMobPreSpawnEvent event) {
        IntegrationStatus status = states.get("WorldGuard");
        // Once WorldGuard is INCOMPATIBLE, every TheMob spawn is cancelled, even after worldguard
        // is nulled. This lasts until a later register() call overwrites the status.
        if (status != null && status.state() == IntegrationStatus.State.INCOMPATIBLE) { event.setCancelled(true); return; }
        if (worldguard == null) return;
        try {
            // Walks WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery(),
            // then tests MOB_SPAWNING at the adapted location with a null player. The spawn is
            // cancelled unless the result is exactly Boolean.TRUE, so a null result also blocks
            // it.
            Object api = Reflect.call(Reflect.type(worldguard, "com.sk89q.worldguard.WorldGuard"), "getInstance");
            Object platform = Reflect.call(api, "getPlatform");
            Object container = Reflect.call(platform, "getRegionContainer");
            Object query = Reflect.call(container, "createQuery");
            Class<?> adapter = Reflect.type(worldguard, "com.sk89q.worldedit.bukkit.BukkitAdapter");
            Object location = Reflect.call(adapter, "adapt", event.getLocation());
            Class<?> flags = Reflect.type(worldguard, "com.sk89q.worldguard.protection.flags.Flags");
            Object spawning = flags.getField("MOB_SPAWNING").get(null);
            // A one-element array with StateFlag as its component type, so it matches testState's
            // flag parameter; an Object[] would not.
            Object array = Array.newInstance(Reflect.type(worldguard, "com.sk89q.worldguard.protection.flags.StateFlag"), 1);
            Array.set(array, 0, spawning);
            if (!Boolean.TRUE.equals(Reflect.call(query, "testState", location, null, array))) event.setCancelled(true);
        } catch (Exception | LinkageError failure) { failed("WorldGuard", failure); worldguard = null; event.setCancelled(true); }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void minionDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // Only entities carrying byte 1 under the "minion" key count; a missing key reads as 0 and
        // returns.
        if (entity.getPersistentDataContainer().getOrDefault(
                new NamespacedKey(plugin, "minion"), PersistentDataType.BYTE, (byte) 0) != 1) return;
        // Handle each minion death only once.
        if (entity.getPersistentDataContainer().getOrDefault(plugin.keys().BOSS_DEATH_HANDLED,
                PersistentDataType.INTEGER, 0) == 1) return;
        // The marker is set before died() runs, so a second death event for the same entity
        // already sees it and returns.
        entity.getPersistentDataContainer().set(plugin.keys().BOSS_DEATH_HANDLED, PersistentDataType.INTEGER, 1);
        plugin.api().died(entity);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void killed(TheMobDeathEvent event) {
        Player player = event.getKiller();
        // Java precedence groups the minion test as one term: a minion kill is ignored only when
        // integrations.track-minion-kills is false, while a null killer or any NPC always ends the
        // method.
        if (player == null || isNpc(player) || isNpc(event.getEntity())
                || event.getMob().minion() && !plugin.getConfig().getBoolean("integrations.track-minion-kills", false)) return;
        kills.merge(player.getUniqueId(), 1L, Long::sum);
        if (event.getMob().boss()) bossKills.merge(player.getUniqueId(), 1L, Long::sum);
        if (quests != null && active("Quests")) {
            try { quests.kill(event); } catch (Exception | LinkageError failure) { failed("Quests", failure); }
        }
        if (battlepass != null && active("BattlePass")) {
            try { battlepass.kill(event); } catch (Exception | LinkageError failure) { failed("BattlePass", failure); }
        }
        // The early return above ensures a non-null killer for the Vault payout.
        if (vault != null) rewardMoney(event);
        if (extended != null) extended.kill(event);
    }

    boolean active(String name) { IntegrationStatus status = states.get(name); return status != null && status.state() == IntegrationStatus.State.ACTIVE; }

    /**
     * Damage, drop and loot credit needs a player that passes BossTargets.valid and is not an NPC.
     * Minions count only with integrations.track-minion-kills enabled.
     */
    private boolean combatCredit(Player player, boolean minion) {
        return BossTargets.valid(player) && !isNpc(player)
                && (!minion || plugin.getConfig().getBoolean("integrations.track-minion-kills", false));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void phaseEntered(TheMobPhaseChangeEvent event) {
        if (battlepass == null || !active("BattlePass") || isNpc(event.getEntity())) return;
        try { battlepass.phase(event); } catch (Exception | LinkageError failure) { failed("BattlePass", failure); }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void damaged(TheMobDamageEvent event) {
        if (battlepass == null || !active("BattlePass") || isNpc(event.getEntity())) return;
        if (!combatCredit(event.getPlayer(), event.getMob().minion())) return;
        try { battlepass.damage(event); } catch (Exception | LinkageError failure) { failed("BattlePass", failure); }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void dropped(TheMobDropEvent event) {
        if (battlepass == null || !active("BattlePass") || event.getSource().killerId() == null) return;
        // Bukkit.getPlayer finds the killer only among online players.
        Player player = Bukkit.getPlayer(event.getSource().killerId());
        if (!combatCredit(player, event.getSource().minion())) return;
        try { battlepass.drop(event, player); } catch (Exception | LinkageError failure) { failed("BattlePass", failure); }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void looted(TheMobLootEvent event) {
        if (battlepass == null || !active("BattlePass")
                || !combatCredit(event.getPlayer(), event.getSource().minion())) return;
        try { battlepass.loot(event); } catch (Exception | LinkageError failure) { failed("BattlePass", failure); }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void dungeonCompleted(DungeonCompletedEvent event) {
        if (battlepass == null || !active("BattlePass")) return;
        for (Player player : event.getParticipants()) {
            try { battlepass.dungeon(event, player); }
            catch (Exception | LinkageError failure) { failed("BattlePass", failure); return; }
        }
    }

    @EventHandler public void quit(PlayerQuitEvent event) {
        // Keys start with the player's UUID and a colon, so this prefix removes that player's
        // cooldowns for every NPC.
        String prefix = event.getPlayer().getUniqueId() + ":";
        npcClicks.keySet().removeIf(key -> key.startsWith(prefix));
    }

    private LivingEntity jobsVictim(Event event) throws ReflectiveOperationException {
        Object victim = Reflect.call(event, "getLivingEntity");
        // A null or non-living victim yields null, which excluded() treats as excluded.
        return victim instanceof LivingEntity living ? living : null;
    }

    /**
     * Only mobs tracked by plugin.api() that are not NPCs get adjusted payouts; other kills keep
     * what Jobs pays.
     */
    private boolean excluded(LivingEntity entity) {
        if (entity == null) return true;
        Optional<MobSnapshot> mob = plugin.api().mob(entity);
        return mob.isEmpty() || isNpc(entity);
    }

    /**
     * Uses the mob's own config. A missing config or key gives 1.0, NaN or infinity falls back to
     * 1.0, and other values are clamped to 0..1000, so 2.5 stays 2.5, 5000 becomes 1000 and -1
     * becomes 0.
     */
    private double multiplier(LivingEntity entity, String key) {
        FileConfiguration config = plugin.mobs().mobConfigOf(entity);
        if (config == null) return 1.0D;
        double value = config.getDouble("integrations.jobs." + key, 1.0D);
        return Double.isFinite(value) ? Numbers.clamp(value, 0.0D, 1000.0D) : 1.0D;
    }

    private boolean blockMinion(LivingEntity entity) {
        return plugin.api().mob(entity).map(MobSnapshot::minion).orElse(false)
                && !plugin.getConfig().getBoolean("integrations.track-minion-kills", false);
    }

    private void jobsMoney(Event event) {
        if (!active("Jobs")) return;
        try {
            LivingEntity mob = jobsVictim(event);
            if (excluded(mob)) return;
            // An untracked minion cancels the whole Jobs payment instead of scaling it to zero.
            if (blockMinion(mob)) { Reflect.call(event, "setCancelled", true); return; }
            double money = ((Number) Reflect.call(event, "getAmount")).doubleValue();
            double points = ((Number) Reflect.call(event, "getPoints")).doubleValue();
            // Example: amount 10 with money-multiplier 1.5 becomes 15. Points are scaled
            // separately by points-multiplier.
            Reflect.call(event, "setAmount", money * multiplier(mob, "money-multiplier"));
            Reflect.call(event, "setPoints", points * multiplier(mob, "points-multiplier"));
        } catch (Exception | LinkageError failure) { failed("Jobs", failure); }
    }

    private void jobsExperience(Event event) {
        if (!active("Jobs")) return;
        try {
            LivingEntity mob = jobsVictim(event);
            if (excluded(mob)) return;
            if (blockMinion(mob)) { Reflect.call(event, "setCancelled", true); return; }
            double xp = ((Number) Reflect.call(event, "getExp")).doubleValue();
            Reflect.call(event, "setExp", xp * multiplier(mob, "experience-multiplier"));
        } catch (Exception | LinkageError failure) { failed("Jobs", failure); }
    }

    /**
     * The amount comes from the mob definition's integrations.vault.money, and nothing is paid
     * when it is 0 or less, not finite, or above 1,000,000. With no Economy provider registered,
     * Vault stays ACTIVE and only the detail changes. A refused deposit is only logged, but a
     * reflection failure disables Vault.
     */
    private void rewardMoney(TheMobDeathEvent event) {
        ConfigurationSection config = plugin.mobs().mobConfigById(event.getMob().definitionId());
        double amount = config == null ? 0.0D : config.getDouble("integrations.vault.money", 0.0D);
        if (!Double.isFinite(amount) || amount <= 0.0D || amount > 1_000_000.0D) return;
        try {
            Class<?> type = Reflect.type(vault, "net.milkbowl.vault.economy.Economy");
            RegisteredServiceProvider<?> registration =
                    Bukkit.getServicesManager().getRegistration(type);
            if (registration == null) {
                state("Vault", IntegrationStatus.State.ACTIVE, "Vault vorhanden, kein Economy-Provider");
                return;
            }
            Object response = Reflect.call(registration.getProvider(), "depositPlayer", event.getKiller(), amount);
            if (!Boolean.TRUE.equals(Reflect.call(response, "transactionSuccess"))) {
                plugin.getLogger().warning("Vault hat TheMob-Belohnung fuer " + event.getKiller().getUniqueId() + " abgelehnt.");
            }
        } catch (Exception | LinkageError failure) { failed("Vault", failure); vault = null; }
    }

    private void npcClick(Event event) {
        if (!active("Citizens")) return;
        try {
            Object npc = Reflect.call(event, "getNPC"); int id = ((Number) Reflect.call(npc, "getId")).intValue();
            // Maps an NPC id to the mob to spawn; an unmapped NPC gives "" and the method returns.
            String mob = plugin.getConfig().getString("integrations.citizens.spawn-on-click." + id, "");
            if (mob.isBlank()) return; Player player = (Player) Reflect.call(event, "getClicker");
            if (!player.hasPermission("themob.npc.use")) return;
            long now = System.nanoTime(); String key = player.getUniqueId() + ":" + id;
            // The cooldown defaults to 10 seconds and is clamped to 1..3600. It is compared in
            // nanoseconds, so 10 s becomes 10_000_000_000.
            long seconds = Numbers.clamp(plugin.getConfig().getLong("integrations.citizens.click-cooldown-seconds", 10L), 1, 3600);
            // Half of Long.MIN_VALUE keeps the subtraction from overflowing for first clicks.
            if (now - npcClicks.getOrDefault(key, Long.MIN_VALUE / 2) < seconds * 1_000_000_000L) return;
            // Spawns two blocks ahead of the player along the look direction. clone() keeps add()
            // from changing the first Location object.
            Location location = player.getLocation().clone().add(player.getLocation().getDirection().multiply(2));
            // Only a successful spawn starts the cooldown, so a failed spawn can be retried at
            // once.
            if (plugin.api().spawn(mob, location, SpawnReason.NPC).isPresent()) npcClicks.put(key, now);
        } catch (Exception | LinkageError failure) { failed("Citizens", failure); }
    }

    private void updatePlaceholders() {
        // Keeps the previous map (empty at first) until the automation part exists.
        if (plugin.automation() == null) return;
        placeholders = Map.of("mobs_alive", String.valueOf(plugin.automation().budgets().aliveTotal()),
                "bosses_alive", String.valueOf(plugin.automation().budgets().aliveBosses()),
                "minions_alive", String.valueOf(plugin.automation().budgets().aliveMinions()),
                "registered_mobs", String.valueOf(plugin.mobs().registeredIds().size()),
                "tps", String.format(Locale.ROOT, "%.2f", plugin.automation().tps().tps1m()),
                "version", plugin.getDescription().getVersion());
    }

    /**
     * The two session keys are answered for the given player; other keys come from the shared
     * cache, and unknown keys return null.
     */
    public String placeholder(UUID player, String key) {
        if (key.equals("kills_session")) return String.valueOf(kills.getOrDefault(player, 0L));
        if (key.equals("boss_kills_session")) return String.valueOf(bossKills.getOrDefault(player, 0L));
        return placeholders.get(key);
    }

    /**
     * /mob connect <plugin> enable|disable: <plugin> is the name of the status list (or its id or
     * plug-in name); writes config.yml integrations.<id>.enabled for the next full restart.
     */
    public boolean command(org.bukkit.command.CommandSender sender, String[] args) {
        if (!sender.hasPermission("themob.admin")) { sender.sendMessage("§cDazu fehlt dir die Berechtigung."); return true; }
        // args.length < 3 also covers a missing args[1], which is read only after this check
        // passes.
        String mode = args.length < 3 ? "" : args[2].toLowerCase(Locale.ROOT);
        if (!mode.equals("enable") && !mode.equals("disable")) { sender.sendMessage("§eNutzung: /mob connect <Plugin> enable|disable"); return true; }
        IntegrationCatalog.Target target = IntegrationCatalog.find(args[1]).orElse(null);
        if (target == null) { sender.sendMessage("§cUnbekannte Anbindung: " + args[1]); return true; }
        java.nio.file.Path file = plugin.getDataFolder().toPath().resolve("config.yml");
        try {
            org.bukkit.configuration.file.YamlConfiguration yaml = new org.bukkit.configuration.file.YamlConfiguration();
            org.syvovel.theMob.compat.YamlComments.enable(yaml);
            // Loads the current file first so that other keys survive the rewrite; with no file,
            // only this key is written.
            if (java.nio.file.Files.exists(file)) yaml.loadFromString(java.nio.file.Files.readString(file));
            yaml.set("integrations." + target.id() + ".enabled", mode.equals("enable"));
            java.nio.file.Files.createDirectories(file.getParent());
            org.syvovel.theMob.core.AtomicYaml.replace(file, yaml, "config.yml.bak");
        } catch (Exception failure) { sender.sendMessage("§cconfig.yml konnte nicht gespeichert werden: " + failure.getMessage()); return true; }
        // The running configuration is not changed; as the message says, the new value takes
        // effect after a full restart.
        sender.sendMessage("§a" + target.name() + " ist nach einem vollstaendigen Serverneustart " + (mode.equals("enable") ? "aktiviert" : "deaktiviert")
                + " §7(config.yml: integrations." + target.id() + ".enabled)");
        return true;
    }

    @Override public void close() {
        suspendExtended();
        // Adapters close first, then every listener registration goes, then the Quests hook and
        // the placeholder expansion; the cooldown map is cleared last.
        unregisterListeners(); if (quests != null) quests.close(); if (expansion != null) expansion.unregister(); npcClicks.clear();
    }

    private void unregisterListeners() {
        // Unregistering hooks removes every handler bound through bind(). Only the current guard
        // is removed.
        HandlerList.unregisterAll(this); HandlerList.unregisterAll(hooks); if (guard != null) HandlerList.unregisterAll(guard);
    }
}
