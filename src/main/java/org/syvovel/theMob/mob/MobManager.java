/*
 * Keeps the table of mob definitions, spawns custom mobs from it, holds the registry of tracked
 * live mobs and handles their deaths. load fills definitions from MobCatalog and then the mobs
 * folder; reload first removes every tracked mob and clears the boss cooldowns. spawnCustomMob
 * asks the API event, the automation budgets and the cooldown map, in that order, before it spawns
 * and tags the entity. death uses the same tags, MOB_ID, the minion byte and BOSS_DEATH_HANDLED,
 * to decide drops and to report the death once. The boss phase service is optional and is checked
 * for null wherever it is used.
 */
package org.syvovel.theMob.mob;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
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
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.api.SpawnReason;
import org.syvovel.theMob.boss.behavior.ZombieBossProfiles;
import org.syvovel.theMob.compat.BukkitTypes;
import org.syvovel.theMob.content.MobCatalog;
import org.syvovel.theMob.mob.spawn.AutoSpawnManager;
import org.syvovel.theMob.visual.MobVisualService;

/**
 * Mob definitions (catalog plus mobs/**.yml), spawning, the registry of live mobs and their death
 * handling. The constructor registers the death listener and loads the definitions.
 */
public final class MobManager implements Listener {
    private final TheMob plugin;
    /**
     * Persistent-data key; a BYTE value of 1 marks a summoned minion.
     */
    private final NamespacedKey minionKey;
    /**
     * Stores the plug-in's runtime session on each spawned mob, which marks the run that created
     * it.
     */
    private final NamespacedKey sessionKey;
    /** Definitions by lower-case id, catalog first, then files in path order. */
    private final Map<String, FileConfiguration> definitions = new LinkedHashMap<>();
    /**
     * Live mobs by UUID, in the order they were tracked; filled only through track and emptied
     * through untrack.
     */
    private final Map<UUID, LivingEntity> tracked = new LinkedHashMap<>();
    /** Tick of the last spawn of each boss id, for boss-cooldown-seconds. */
    private final Map<String, Long> bossSpawns = new HashMap<>();

    public MobManager(TheMob plugin) {
        this.plugin = plugin;
        this.minionKey = new NamespacedKey(plugin, "minion");
        this.sessionKey = new NamespacedKey(plugin, "spawn_session");
        Bukkit.getPluginManager().registerEvents(this, plugin);
        load();
    }

    /**
     * Catalog mobs first, then every mobs/**.yml (depth 9, no symbolic links, nothing below a
     * ".installed" path); a file with a catalog id replaces that entry. Zombie king defaults last.
     */
    private void load() {
        definitions.clear();
        // Catalog ids are lower-cased here too, so a file may override them in any case.
        MobCatalog.generate(plugin).forEach((id, cfg) -> definitions.put(id.toLowerCase(Locale.ROOT), cfg));
        Path folder = plugin.getDataFolder().toPath().resolve("mobs");
        // The bundled template is installed on the first start only, so deleting it sticks.
        if (!Files.exists(folder)) plugin.saveResource("mobs/zombie_boss_template.yml", false);
        try (var stream = Files.walk(folder, 9)) {
            // The paths are sorted before loading, so when two files share an id the later path
            // always wins.
            for (Path file : stream.filter(Files::isRegularFile).filter(f -> f.toString().endsWith(".yml")).sorted().toList()) {
                String relative = folder.relativize(file).toString();
                // Anything whose relative path contains ".installed" is skipped, in a folder or
                // file name alike.
                if (Files.isSymbolicLink(file) || relative.contains(".installed")) continue;
                YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file.toFile());
                // Without mob-id, the relative path gives the id: "bosses/king.yml" becomes
                // "bosses_king".
                String fallback = relative.replace('\\', '_').replace('/', '_').replaceFirst("\\.yml$", "");
                definitions.put(cfg.getString("mob-id", fallback).toLowerCase(Locale.ROOT), cfg);
            }
        } catch (IOException e) {
            // On a read error, the catalog entries and the files already read stay loaded.
            plugin.getLogger().warning("Mobdateien konnten nicht gelesen werden: " + e.getMessage());
        }
        // Runs after the files, so it sees the final definitions, including file overrides.
        ZombieBossProfiles.apply(plugin, definitions);
        plugin.getLogger().info(definitions.size() + " Mobdefinitionen geladen.");
    }

    /** The mob part of /mob reload: removes every active mob without rewards, then reloads the definitions. */
    public void reload() {
        // The copy is needed because removeWithoutRewards untracks, which changes the map during
        // the loop.
        for (LivingEntity entity : List.copyOf(tracked.values())) removeWithoutRewards(entity);
        // Clearing the map also ends every boss cooldown at once.
        bossSpawns.clear();
        load();
    }

    public Collection<String> registeredIds() { return Collections.unmodifiableSet(definitions.keySet()); }

    public boolean mobExists(String id) { return mobConfigById(id) != null; }

    public FileConfiguration mobConfigById(String id) {
        return id == null ? null : definitions.get(id.toLowerCase(Locale.ROOT));
    }

    /** A definition with a phases section is a boss template. */
    public boolean hasBossTemplate(String id) {
        FileConfiguration cfg = mobConfigById(id);
        return cfg != null && cfg.isConfigurationSection("phases");
    }

    public String mobIdOf(LivingEntity entity) {
        return entity.getPersistentDataContainer().get(plugin.keys().MOB_ID, PersistentDataType.STRING);
    }

    public FileConfiguration mobConfigOf(LivingEntity entity) { return mobConfigById(mobIdOf(entity)); }

    public boolean isCustomMob(LivingEntity entity) { return mobIdOf(entity) != null; }

    /** A mob of a boss template that is not a minion. */
    public boolean isBoss(LivingEntity entity) { return !isMinion(entity) && hasBossTemplate(mobIdOf(entity)); }

    /** A summoned boss minion (minion BYTE 1). */
    boolean isMinion(LivingEntity entity) {
        return entity.getPersistentDataContainer().getOrDefault(minionKey, PersistentDataType.BYTE, (byte) 0) == 1;
    }

    /**
     * Null when the id is unknown, the pre-spawn event is cancelled, a spawn budget is full, the
     * boss id is still in its cooldown or the type cannot be spawned.
     */
    public LivingEntity spawnCustomMob(String id, String source, Location location) {
        FileConfiguration cfg = mobConfigById(id);
        // Unknown ids, a null location and a location without a world are refused before any event
        // is fired.
        if (cfg == null || location == null || location.getWorld() == null) return null;
        id = id.toLowerCase(Locale.ROOT);
        SpawnReason reason = plugin.api().reason(source);
        // The pre-spawn API event runs before the budget and cooldown checks, so listeners also
        // see spawns that are refused later.
        if (!plugin.api().beforeSpawn(id, location, reason)) return null;
        boolean boss = hasBossTemplate(id);
        // Only the total and boss budgets apply here, because minion is always passed as false.
        if (!plugin.automation().budgets().allows(boss, false)) return null;
        long now = plugin.automation().tps().currentTick();
        // The cooldown is counted in plugin ticks: 30 seconds is 600 ticks, and a lagging server
        // stretches it in real time. A per-definition value replaces the config default.
        long cooldown = cfg.getLong("boss-cooldown-seconds", plugin.getConfig().getLong("spawn-limits.boss-cooldown-seconds", 0)) * 20L;
        Long last = bossSpawns.get(id);
        // Example: last spawn at tick 1000 with 600 ticks of cooldown, now 1500: 500 is below 600,
        // so null. With cooldown 0 the check never blocks.
        if (boss && last != null && now - last < cooldown) return null;
        EntityType type;
        try {
            // base-type is preferred over type, and the default is ZOMBIE; an unknown name returns
            // null without spawning.
            type = EntityType.valueOf(cfg.getString("base-type", cfg.getString("type", "ZOMBIE")).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
        Entity raw = location.getWorld().spawnEntity(location, type);
        if (!(raw instanceof LivingEntity entity)) {
            // A type that is not living is removed at once so that no untagged entity stays in the
            // world.
            raw.remove();
            return null;
        }
        String name = ChatColor.translateAlternateColorCodes('&', cfg.getString("name", id));
        entity.setCustomName(name);
        entity.setCustomNameVisible(true);
        AttributeInstance health = BukkitTypes.instance(entity, "MAX_HEALTH");
        if (health != null && cfg.isSet("stats.health.max")) {
            // The maximum is at least 1, and current health is clamped between 1 and the
            // attribute's resulting value, which defaults to the maximum.
            double max = Math.max(1.0, cfg.getDouble("stats.health.max"));
            health.setBaseValue(max);
            // The server caps the attribute (spigot.yml attribute.maxHealth.max), so health stays within its value.
            entity.setHealth(Math.max(1.0, Math.min(health.getValue(), cfg.getDouble("stats.health.current", max))));
        }
        AttributeInstance attack = BukkitTypes.instance(entity, "ATTACK_DAMAGE");
        if (attack != null && cfg.isSet("stats.attack-damage")) attack.setBaseValue(cfg.getDouble("stats.attack-damage"));
        PersistentDataContainer data = entity.getPersistentDataContainer();
        data.set(plugin.keys().MOB_ID, PersistentDataType.STRING, id);
        data.set(plugin.keys().BASE_NAME, PersistentDataType.STRING, name);
        // The entity is tagged here but not added to the registry; track is a separate call.
        data.set(sessionKey, PersistentDataType.STRING, plugin.runtimeSession());
        if (cfg.contains("visual.helmet.type")) MobVisualService.attachVisual(plugin, entity, cfg, plugin.keys());
        // The cooldown starts only after a successful spawn, so a refused spawn does not use it
        // up.
        if (boss) bossSpawns.put(id, now);
        if (boss && plugin.bossPhases() != null) plugin.bossPhases().start(entity);
        plugin.api().spawned(entity, reason);
        return entity;
    }

    /** Adds a live mob to the registry and to the activity throttling. */
    public void track(LivingEntity entity) {
        tracked.put(entity.getUniqueId(), entity);
        if (plugin.activity() != null) plugin.activity().track(entity);
    }

    public void untrack(UUID id) {
        tracked.remove(id);
        if (plugin.activity() != null) plugin.activity().forget(id);
    }

    public LivingEntity tracked(UUID id) { return tracked.get(id); }

    /** Valid, living tracked mobs (a copy). */
    public List<LivingEntity> getAllLivingMobs() {
        return tracked.values().stream().filter(e -> e.isValid() && !e.isDead()).toList();
    }

    /** A mob of this run loaded with its chunk: tracked again, and a boss goes back to its phases. */
    public void restoreLoaded(LivingEntity entity) {
        track(entity);
        if (isBoss(entity) && plugin.bossPhases() != null) plugin.bossPhases().start(entity);
    }

    public AutoSpawnManager getAutoSpawnManager() { return plugin.spawns(); }

    /** No death event, drops or rewards: ends boss phases, untracks and removes the entity. */
    public void removeWithoutRewards(LivingEntity entity) {
        if (isBoss(entity) && plugin.bossPhases() != null) plugin.bossPhases().onBossDeath(entity);
        untrack(entity.getUniqueId());
        MobVisualService.removeVisual(entity, plugin.keys());
        entity.remove();
    }

    /**
     * Drops of a custom mob: vanilla drops only with vanilla-drops, plus the definition's drops,
     * the equipment/essence roll and the xp; nothing with NO_DROPS. Minions are announced by the
     * integration manager, so only their drops are handled here.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void death(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        PersistentDataContainer data = entity.getPersistentDataContainer();
        boolean isMinion = isMinion(entity);
        // Minions are let through even without a mob id; a mob already marked as handled is
        // skipped entirely.
        if (!isMinion && !isCustomMob(entity)
                || data.getOrDefault(plugin.keys().BOSS_DEATH_HANDLED, PersistentDataType.INTEGER, 0) == 1) return;
        FileConfiguration cfg = mobConfigOf(entity);
        MobVisualService.removeVisual(entity, plugin.keys());
        // NO_DROPS clears vanilla drops and xp and takes precedence over every drop setting of the
        // definition.
        if (data.getOrDefault(plugin.keys().NO_DROPS, PersistentDataType.INTEGER, 0) == 1) {
            event.getDrops().clear();
            event.setDroppedExp(0);
        } else if (cfg != null && !isMinion) {
            // Vanilla drops are cleared unless vanilla-drops is true.
            if (!cfg.getBoolean("vanilla-drops", false)) event.getDrops().clear();
            ThreadLocalRandom random = ThreadLocalRandom.current();
            for (Map<?, ?> drop : cfg.getMapList("drops")) {
                Object item = drop.get("item");
                double chance = drop.get("chance") instanceof Number n ? n.doubleValue() : 1.0;
                int amount = drop.get("amount") instanceof Number n ? n.intValue() : 1;
                // nextDouble lies in [0, 1), so chance 1.0 always drops and 0 never does; missing
                // chance and amount default to 1.
                if (item == null || amount < 1 || random.nextDouble() >= chance) continue;
                plugin.api().createItem(item.toString()).ifPresent(stack -> {
                    // Amounts above the stack size drop as several stacks (2 helmets are 2 items).
                    for (int left = amount; left > 0; left -= stack.getAmount()) {
                        // Example: amount 70 with a stack size of 64 adds a stack of 64 and one of
                        // 6. Max(1, ...) keeps the loop going forward even for a stack size of 0.
                        stack.setAmount(Math.min(left, Math.max(1, stack.getMaxStackSize())));
                        event.getDrops().add(stack.clone());
                    }
                });
            }
            // isBoss, from the definition already read (this branch has no minions).
            boolean boss = cfg.isConfigurationSection("phases");
            // The level for the gear roll defaults to 5 for bosses and 1 for other mobs.
            List<ItemStack> loot = plugin.gear().roll(entity, cfg.getInt("level", boss ? 5 : 1), boss, random);
            event.getDrops().addAll(loot);
            // Negative xp is clamped to 0; without an xp key the event's own xp stays.
            if (cfg.isSet("xp")) event.setDroppedExp(Math.max(0, cfg.getInt("xp")));
        }
        // Minions leave here, so they are never marked as handled and never reported through the
        // API.
        if (isMinion) return;
        // The mark is set before the API call and the phase service, so a second death event for
        // the same entity returns early.
        data.set(plugin.keys().BOSS_DEATH_HANDLED, PersistentDataType.INTEGER, 1);
        plugin.api().died(entity);
        if (plugin.bossPhases() != null) plugin.bossPhases().onBossDeath(entity);
    }

    /** /mob spawn &lt;id&gt; (at the player) and /mob killall. */
    public boolean command(CommandSender sender, String[] args) {
        // args[0] must exist; any first word other than "killall" is treated as a spawn.
        if (args[0].equalsIgnoreCase("killall")) {
            if (!sender.hasPermission("themob.killall")) { sender.sendMessage("§cDazu fehlt dir die Berechtigung."); return true; }
            // Copied because removeWithoutRewards changes tracked.
            List<LivingEntity> all = List.copyOf(tracked.values());
            all.forEach(this::removeWithoutRewards);
            sender.sendMessage("§a" + all.size() + " TheMob-Mobs ohne Belohnung entfernt.");
            return true;
        }
        // Spawning needs themob.admin; killall checks only themob.killall.
        if (!sender.hasPermission("themob.admin")) { sender.sendMessage("§cDazu fehlt dir die Berechtigung."); return true; }
        if (!(sender instanceof Player player)) { sender.sendMessage("§cNur Spieler koennen Mobs spawnen."); return true; }
        if (args.length < 2) { sender.sendMessage("§cNutzung: /mob spawn <id>"); return true; }
        if (!mobExists(args[1])) { sender.sendMessage("§cUnbekannte Mob-ID: " + args[1]); return true; }
        // A null source is passed on to plugin.api().reason as the spawn reason source.
        LivingEntity entity = spawnCustomMob(args[1], null, player.getLocation());
        sender.sendMessage(entity == null
                ? "§cSpawn abgelehnt (Schutzgebiet, Limit oder Boss-Cooldown)."
                : "§aMob " + args[1].toLowerCase(Locale.ROOT) + " gespawnt.");
        return true;
    }
}
