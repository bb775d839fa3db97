/*
 * Starts and stops the plug-in's services. onLoad builds the IntegrationManager early so quests
 * can be prepared before any plugin enables. onEnable writes default files, builds the services in
 * a fixed order and pushes a closer for each onto a stack. It then registers listeners, the two
 * Bukkit services and the /mob executor. onDisable pops that stack, closing services in reverse
 * order of creation, and then withdraws the services. hardReload rebuilds the config-driven parts
 * in place, and the getters let every other class reach the current instances through the plugin.
 */
package org.syvovel.theMob;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.syvovel.theMob.admin.AdminMenus;
import org.syvovel.theMob.api.TheMobApi;
import org.syvovel.theMob.api.dungeon.TheMobDungeonApi;
import org.syvovel.theMob.api.internal.TheMobApiService;
import org.syvovel.theMob.boss.BossPhaseManager;
import org.syvovel.theMob.combat.CombatListener;
import org.syvovel.theMob.content.CatalogCombatListener;
import org.syvovel.theMob.content.EquipmentCatalog;
import org.syvovel.theMob.control.MobActivityService;
import org.syvovel.theMob.core.KeyRegistry;
import org.syvovel.theMob.core.TheMobSkills;
import org.syvovel.theMob.dungeon.DungeonApiService;
import org.syvovel.theMob.dungeon.DungeonService;
import org.syvovel.theMob.hud.NaviHudListener;
import org.syvovel.theMob.hud.NaviHudService;
import org.syvovel.theMob.hud.compass.CompassService;
import org.syvovel.theMob.integration.IntegrationManager;
import org.syvovel.theMob.integration.ObjectiveEventService;
import org.syvovel.theMob.mob.MobAutomation;
import org.syvovel.theMob.mob.MobEntityLifecycle;
import org.syvovel.theMob.mob.MobManager;
import org.syvovel.theMob.mob.spawn.AutoSpawnManager;
import org.syvovel.theMob.player.stats.PlayerEquipListener;
import org.syvovel.theMob.player.stats.PlayerStatCache;
import org.syvovel.theMob.player.stats.menu.StatsMenu;
import org.syvovel.theMob.player.stats.menu.StatsMenuListener;
import org.syvovel.theMob.progression.PlayerProgressionManager;
import org.syvovel.theMob.progression.ProgressionBootstrap;

/** Plug-in start: creates the services in dependency order and closes them in reverse. */
public final class TheMob extends JavaPlugin {
    /** Bundled files the config editor lists that no service saves itself. */
    private static final List<String> BUNDLED = List.of("battlepass.yml");
    /**
     * A fresh random id for each plugin run; boss minions are stamped with it so entities from
     * this run can be told from older ones.
     */
    private final String session = UUID.randomUUID().toString();
    /**
     * Used as a stack: push puts each closer on top, and pop in onDisable therefore takes the most
     * recently created service first.
     */
    private final Deque<AutoCloseable> closing = new ArrayDeque<>();
    private KeyRegistry keys;
    private MobManager mobs;
    private TheMobApiService api;
    private TheMobSkills skills;
    private MobAutomation automation;
    private MobActivityService activity;
    private EquipmentCatalog gear;
    private ObjectiveEventService objectives;
    private BossPhaseManager bossPhases;
    private AutoSpawnManager spawns;
    private DungeonService dungeons;
    private IntegrationManager integrations;
    private AdminMenus adminMenus;

    @Override
    public void onLoad() {
        // Built in onLoad, before any plugin enables; onEnable reuses this instance instead of
        // creating a new one.
        integrations = new IntegrationManager(this);
        integrations.prepareQuests();
    }

    @Override
    public void onEnable() {
        // Neither call overwrites a file that already exists, so edits made on the server survive
        // a restart.
        saveDefaultConfig();
        for (String name : BUNDLED) saveBundled(name);
        keys = new KeyRegistry(this);
        // Each closeLater call returns the service it was given, so the field is assigned and its
        // closer is queued in one step; the creation order here is the reverse of the shutdown
        // order.
        mobs = closeLater(new MobManager(this), () -> mobs);
        // api, keys and gear get no closer, so onDisable leaves them alone.
        api = new TheMobApiService(this);
        skills = closeLater(new TheMobSkills(this), () -> skills);
        automation = closeLater(new MobAutomation(this), () -> automation);
        activity = closeLater(new MobActivityService(this), () -> activity);
        gear = new EquipmentCatalog(this);
        objectives = closeLater(new ObjectiveEventService(this), () -> objectives);
        bossPhases = closeLater(new BossPhaseManager(this), () -> bossPhases);
        spawns = closeLater(new AutoSpawnManager(this), () -> spawns);
        dungeons = closeLater(new DungeonService(this), () -> dungeons);
        // integrations comes from onLoad; its closer is queued at this point in the order, and
        // only then does it register.
        closeLater(integrations, () -> integrations);
        integrations.register();
        adminMenus = closeLater(new AdminMenus(this), () -> adminMenus);
        // Stays null when the compass settings cannot be read, and the HUD is then built without a
        // compass.
        CompassService compass = null;
        try {
            compass = new CompassService(this);
            // Pushed directly rather than through closeLater, because the local variable is never
            // replaced by a reload.
            closing.push(compass);
        } catch (IOException failure) {
            getLogger().log(Level.WARNING, "Kompass-Einstellungen nicht lesbar; nur Textkompass aktiv.", failure);
        }
        NaviHudService hud = new NaviHudService(this, compass);
        closing.push(hud);

        // One stat cache is shared by the equip listener and the combat listener, so both see the
        // same sums.
        PlayerStatCache stats = new PlayerStatCache(this);
        PlayerEquipListener equip = new PlayerEquipListener(this, stats);
        // The method reference serves as the AutoCloseable, so shutdown runs when this entry is
        // popped.
        closing.push(equip::shutdown);
        CombatListener combat = new CombatListener(this, stats);
        for (Listener listener : List.of(new MobEntityLifecycle(this, mobs), new CatalogCombatListener(this),
                new NaviHudListener(hud), new StatsMenuListener(this), equip, combat))
            getServer().getPluginManager().registerEvents(listener, this);
        new ProgressionBootstrap(this, new PlayerProgressionManager());

        // Registered through the ServicesManager so other plugins can look up the APIs; onDisable
        // withdraws both again with unregisterAll.
        Bukkit.getServicesManager().register(TheMobApi.class, api, this, ServicePriority.Normal);
        Bukkit.getServicesManager().register(TheMobDungeonApi.class, new DungeonApiService(this), this, ServicePriority.Normal);
        // The command gets the local combat, stats-menu and HUD instances, because only the plugin
        // holds references to them.
        TheMobCommand command = new TheMobCommand(this, combat, new StatsMenu(this, stats), hud);
        getCommand("mob").setExecutor(command);
        getLogger().info("Dienste registriert: TheMobApi, TheMobDungeonApi; Befehle /mob und /mobkompass bereit.");
    }

    /** Copies a bundled file to the data folder unless it is there already or the jar lacks it. */
    private void saveBundled(String name) {
        // An existing file is left as it is, so server edits are never replaced.
        if (new File(getDataFolder(), name).exists()) return;
        try (InputStream bundled = getResource(name)) {
            // getResource returns null when the jar does not contain the file; the false flag
            // tells Bukkit not to replace a file.
            if (bundled != null) saveResource(name, false);
        } catch (IOException ignored) {
            // closing the resource stream failed; the file was copied already
        }
    }

    /** Closes on disable whatever the field holds then, so services replaced by a reload are covered. */
    private <T> T closeLater(T service, Supplier<?> current) {
        // A null field, or a value that is not AutoCloseable, is simply passed over. Only the
        // field's value at disable time counts, not the instance passed in here.
        closing.push(() -> { if (current.get() instanceof AutoCloseable open) open.close(); });
        return service;
    }

    @Override
    public void onDisable() {
        // Each entry is closed on its own, so a failing service is logged and the remaining ones
        // still close.
        while (!closing.isEmpty()) {
            try {
                closing.pop().close();
            } catch (Exception | LinkageError failure) {
                getLogger().log(Level.WARNING, "Dienst konnte nicht sauber beendet werden.", failure);
            }
        }
        // Runs after every closer, so the APIs stay registered while services shut down.
        Bukkit.getServicesManager().unregisterAll(this);
    }

    /** {@code /mob reload}: new config, mob definitions, boss phases, spawn points and admin menus. */
    public void hardReload() {
        // The menus close first and the config is reloaded before anything is rebuilt, so the
        // mobs, boss phases, spawns and new menus all read the new values.
        adminMenus.close();
        reloadConfig();
        mobs.reload();
        // Closing ends every tracked boss and removes its minions. The new manager starts with no
        // bosses and registers its own listener and timer. The closeLater supplier reads the
        // field, so onDisable closes this replacement.
        bossPhases.close();
        bossPhases = new BossPhaseManager(this);
        spawns.reload();
        adminMenus = new AdminMenus(this);
    }

    public MobManager mobs() { return mobs; }
    public KeyRegistry keys() { return keys; }
    public TheMobApiService api() { return api; }
    public IntegrationManager integrations() { return integrations; }
    public AdminMenus adminMenus() { return adminMenus; }
    public EquipmentCatalog gear() { return gear; }
    public DungeonService dungeons() { return dungeons; }
    public ObjectiveEventService objectives() { return objectives; }
    public BossPhaseManager bossPhases() { return bossPhases; }
    public MobAutomation automation() { return automation; }
    public MobActivityService activity() { return activity; }
    public TheMobSkills skills() { return skills; }
    public AutoSpawnManager spawns() { return spawns; }
    /**
     * The same value for the whole run; BossPhaseManager writes it onto every minion.
     */
    public String runtimeSession() { return session; }

    /** Identity, not PluginBase's name comparison: services key maps by this instance. */
    @Override public boolean equals(Object other) { return this == other; }
    @Override public int hashCode() { return System.identityHashCode(this); }
}
