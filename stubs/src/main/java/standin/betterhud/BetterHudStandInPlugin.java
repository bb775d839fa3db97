// Stand-in for the BetterHud plug-in: builds HUD objects and a resource pack from its data folder.
package standin.betterhud;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Stream;

import kr.toxicity.hud.api.BetterHud;
import kr.toxicity.hud.api.BetterHudAPI;
import kr.toxicity.hud.api.bukkit.event.HudPlayerJoinEvent;
import kr.toxicity.hud.api.compass.Compass;
import kr.toxicity.hud.api.configuration.HudComponentSupplier;
import kr.toxicity.hud.api.configuration.HudObject;
import kr.toxicity.hud.api.hud.Hud;
import kr.toxicity.hud.api.manager.CompassManager;
import kr.toxicity.hud.api.manager.HudManager;
import kr.toxicity.hud.api.manager.PlayerManager;
import kr.toxicity.hud.api.player.HudPlayer;
import kr.toxicity.hud.api.plugin.ReloadState;
import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import standin.StandInServer;

/**
 * Plug-in "BetterHud". Objects come from compasses/*.yml and huds/*.yml (each top-level key is one
 * object; "default: true" shows it on join); "default_compass" always exists and is shown on join.
 */
public final class BetterHudStandInPlugin extends JavaPlugin implements BetterHud, Listener {
    /** A player's live object map. */
    record StandInHudPlayer(UUID uuid, Map<HudObject.Identifier, HudComponentSupplier<?>> getHudObjects) implements HudPlayer { }

    private final Map<String, StandInHudObject> compasses = new ConcurrentHashMap<>(), huds = new ConcurrentHashMap<>();
    private final Map<UUID, HudPlayer> players = new ConcurrentHashMap<>();
    private final List<Runnable> startTasks = new CopyOnWriteArrayList<>();
    private final List<Consumer<ReloadState>> endTasks = new CopyOnWriteArrayList<>();
    private volatile boolean onReload;

    /** Registers this plug-in as "BetterHud" with the server and enables it. */
    public static BetterHudStandInPlugin install(StandInServer server) {
        BetterHudStandInPlugin plugin = server.addPlugin(new PluginDescriptionFile("BetterHud", "2.2.0-SNAPSHOT-449", BetterHudStandInPlugin.class.getName()), BetterHudStandInPlugin::new);
        server.enablePlugin(plugin);
        return plugin;
    }

    @Override public void onEnable() {
        BetterHudAPI.inst(this);
        try { build(); } catch (IOException e) { throw new UncheckedIOException(e); }
        Bukkit.getPluginManager().registerEvents(this, this);
        for (Player player : Bukkit.getOnlinePlayers()) join(player.getUniqueId());
    }

    @Override public void onDisable() {
        players.clear();
        if (BetterHudAPI.isInstance(this)) BetterHudAPI.inst(null);
    }

    @EventHandler public void onJoin(PlayerJoinEvent event) { join(event.getPlayer().getUniqueId()); }
    @EventHandler public void onQuit(PlayerQuitEvent event) { players.remove(event.getPlayer().getUniqueId()); }

    private void join(UUID id) {
        HudPlayer player = new StandInHudPlayer(id, new ConcurrentHashMap<>());
        players.put(id, player);
        Stream.concat(compasses.values().stream(), huds.values().stream()).filter(o -> o.byDefault).forEach(o -> o.add(player));
        Bukkit.getPluginManager().callEvent(new HudPlayerJoinEvent(player));
    }

    @Override public PlayerManager getPlayerManager() {
        return new PlayerManager() {
            @Override public HudPlayer getHudPlayer(UUID uuid) { return players.get(uuid); }
            @Override public Collection<HudPlayer> getAllHudPlayer() { return List.copyOf(players.values()); }
        };
    }
    @Override public HudManager getHudManager() { return name -> (Hud) huds.get(name); }
    @Override public CompassManager getCompassManager() { return name -> (Compass) compasses.get(name); }
    @Override public boolean isOnReload() { return onReload; }
    @Override public void addReloadStartTask(Runnable runnable) { startTasks.add(runnable); }
    @Override public void addReloadEndTask(Consumer<ReloadState> runnable) { endTasks.add(runnable); }

    /** Start tasks, rebuild objects and pack, end tasks with the result; STILL_ON_RELOAD while one runs. */
    @Override public ReloadState reload() {
        synchronized (this) {
            if (onReload) return ReloadState.STILL_ON_RELOAD;
            onReload = true;
        }
        ReloadState result;
        try {
            startTasks.forEach(Runnable::run);
            Map<String, byte[]> pack = build();
            result = new ReloadState.Success(pack);
        } catch (Exception | LinkageError failure) {
            result = new ReloadState.Failure(failure);
        } finally {
            onReload = false;
        }
        for (Consumer<ReloadState> task : endTasks) task.accept(result);
        return result;
    }

    /** Reads the object files, drops objects that are gone (also from players) and returns the pack. */
    private Map<String, byte[]> build() throws IOException {
        Path folder = getDataFolder().toPath();
        Map<String, byte[]> pack = new TreeMap<>();
        pack.put("pack.mcmeta", "{\"pack\":{\"pack_format\":34,\"description\":\"BetterHud\"}}".getBytes(StandardCharsets.UTF_8));
        Map<String, StandInHudObject> newCompasses = new TreeMap<>(), newHuds = new TreeMap<>();
        newCompasses.put("default_compass", new StandInHudObject.CompassObject("default_compass", true));
        read(folder.resolve("compasses"), "compass", newCompasses, pack);
        read(folder.resolve("huds"), "hud", newHuds, pack);
        Path assets = folder.resolve("assets");
        if (Files.isDirectory(assets)) try (Stream<Path> files = Files.walk(assets)) {
            for (Path file : files.filter(Files::isRegularFile).toList())
                pack.put("assets/betterhud/textures/" + assets.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
        }
        replace(compasses, newCompasses);
        replace(huds, newHuds);
        return pack;
    }

    private void replace(Map<String, StandInHudObject> current, Map<String, StandInHudObject> fresh) {
        for (String gone : new ArrayList<>(current.keySet())) if (!fresh.containsKey(gone)) {
            StandInHudObject old = current.remove(gone);
            players.values().forEach(old::remove);
        }
        fresh.forEach(current::putIfAbsent);
    }

    /** One object per top-level key; the pack gets a font file per object whose ascent is -pixel.y. */
    private static void read(Path dir, String type, Map<String, StandInHudObject> into, Map<String, byte[]> pack) throws IOException {
        if (!Files.isDirectory(dir)) return;
        List<Path> files;
        try (Stream<Path> list = Files.list(dir)) { files = list.filter(p -> p.toString().endsWith(".yml")).sorted().toList(); }
        for (Path file : files) {
            YamlConfiguration yaml = new YamlConfiguration();
            try { yaml.loadFromString(Files.readString(file, StandardCharsets.UTF_8)); }
            catch (org.bukkit.configuration.InvalidConfigurationException e) { throw new IOException("Invalid " + file, e); }
            for (String name : yaml.getKeys(false)) {
                ConfigurationSection section = yaml.getConfigurationSection(name);
                if (section == null) continue;
                boolean byDefault = section.getBoolean("default", false);
                into.put(name, type.equals("compass") ? new StandInHudObject.CompassObject(name, byDefault) : new StandInHudObject.HudObj(name, byDefault));
                int y = section.getInt("pixel.y", 0);
                ConfigurationSection layouts = section.getConfigurationSection("layouts");
                if (layouts != null) for (String layout : layouts.getKeys(false)) { y = layouts.getInt(layout + ".pixel.y", y); break; }
                pack.put("assets/betterhud/font/" + type + "/" + name + ".json", ("{\"providers\":[{\"type\":\"bitmap\",\"file\":\"betterhud:"
                    + type + "/" + name + ".png\",\"ascent\": " + (-y) + ",\"height\":8,\"chars\":[\"\\udb00\\udc00\"]}]}").getBytes(StandardCharsets.UTF_8));
            }
        }
    }
}
