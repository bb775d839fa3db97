// Stand-in implementation of org.bukkit.Server: worlds, players, plug-in loading, commands, scheduler, services.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.jar.JarFile;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.*;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import standin.block.StandInBlockData;
import standin.entity.StandInPlayer;
import standin.inventory.StandInInventory;
import standin.plugin.StandInPluginManager;
import standin.plugin.StandInScheduler;
import standin.plugin.StandInServicesManager;
import standin.world.StandInWorld;

public final class StandInServer implements Server {
    private final Path root;
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInServicesManager services = new StandInServicesManager();
    private final StandInConsole console = new StandInConsole();
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final Map<UUID, StandInPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, OfflinePlayer> known = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private volatile Thread primary = Thread.currentThread();
    private volatile boolean stopped;
    private String resourcePack = "", resourcePackHash = "";

    public StandInServer(Path root) {
        this.root = root;
        if (Bukkit.getServer() instanceof StandInServer old && !old.stopped) old.shutdown();
        HandlerList.unregisterAll();
        // The public Bukkit.setServer throws once a server is set; here a new StandInServer
        // instead replaces the old one, after shutting it down and dropping every registered
        // listener.
        Bukkit.setServer(this);
    }

    // ---- worlds, players, ticks
    public World createWorld(String name) {
        World world = new StandInWorld(name);
        worlds.add(world);
        return world;
    }

    /** Joins a player (at the world's spawn): registers it online, then fires PlayerJoinEvent. */
    public StandInPlayer addPlayer(String name, World world) {
        StandInPlayer player = new StandInPlayer((StandInWorld) world, name);
        online.put(player.getUniqueId(), player);
        known.put(player.getUniqueId(), player);
        PlayerJoinEvent join = new PlayerJoinEvent(player, "§e" + name + " joined the game");
        pluginManager.callEvent(join);
        if (join.getJoinMessage() != null) broadcastMessage(join.getJoinMessage());
        return player;
    }

    /** One server tick on the calling thread (which becomes the primary thread): due sync tasks, then every world. */
    public void tick() {
        primary = Thread.currentThread();
        scheduler.tick();
        for (World w : worlds) ((StandInWorld) w).tick();
    }
    public void tick(int n) { for (int i = 0; i < n; i++) tick(); }

    // ---- plug-ins
    /** Reads plugin.yml from the jar or classes directory, creates the main class in its own class loader and calls onLoad. */
    public Plugin loadPlugin(Path jarOrClassesDir) {
        PluginDescriptionFile description;
        try (InputStream in = descriptionStream(jarOrClassesDir)) {
            description = new PluginDescriptionFile(in);
        } catch (IOException | InvalidDescriptionException e) {
            throw new IllegalArgumentException("Cannot read plugin.yml of " + jarOrClassesDir, e);
        }
        try {
            URLClassLoader loader = new URLClassLoader(new java.net.URL[] {jarOrClassesDir.toUri().toURL()}, StandInServer.class.getClassLoader());
            return construct(description, jarOrClassesDir.toFile(), loader, () -> {
                try {
                    return Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Cannot create main class " + description.getMain(), e);
                }
            });
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Registers a plug-in made in code (another plug-in's stand-in): data folder plugins/<name>/, onLoad called, not enabled. */
    public <T extends JavaPlugin> T addPlugin(PluginDescriptionFile description, Supplier<T> factory) {
        return construct(description, root.resolve("plugins").resolve(description.getName() + ".jar").toFile(), null, factory);
    }

    private <T extends JavaPlugin> T construct(PluginDescriptionFile description, File file, ClassLoader loader, Supplier<T> factory) {
        File dataFolder = root.resolve("plugins").resolve(description.getName()).toFile();
        StandInPluginManager.INIT.set(new StandInPluginManager.Init(this, description, dataFolder, file, loader));
        T plugin;
        try { plugin = factory.get(); } finally { StandInPluginManager.INIT.remove(); }
        pluginManager.add(plugin);
        plugin.getLogger().info("Loading " + description.getFullName());
        try { plugin.onLoad(); }
        catch (Throwable ex) { plugin.getLogger().log(Level.SEVERE, "Error initializing " + description.getFullName(), ex); }
        return plugin;
    }

    private static InputStream descriptionStream(Path path) throws IOException {
        // A classes directory holding plugin.yml is accepted too, which Bukkit's jar-only plug-in
        // loader does not do.
        if (Files.isDirectory(path)) return Files.newInputStream(path.resolve("plugin.yml"));
        JarFile jar = new JarFile(path.toFile());
        var entry = jar.getJarEntry("plugin.yml");
        if (entry == null) { jar.close(); throw new IOException("Jar does not contain plugin.yml"); }
        byte[] bytes; try (jar; InputStream in = jar.getInputStream(entry)) { bytes = in.readAllBytes(); }
        return new java.io.ByteArrayInputStream(bytes);
    }

    /** Adds the plugin.yml permissions and commands, then enables the plug-in (onEnable). */
    @SuppressWarnings("unchecked")
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        String prefix = plugin.getName().toLowerCase(Locale.ROOT) + ":";
        plugin.getDescription().getCommands().forEach((name, data) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            if (data.get("usage") != null) command.setUsage(String.valueOf(data.get("usage")));
            Object aliases = data.get("aliases");
            List<String> list = new ArrayList<>();
            if (aliases instanceof List<?> l) l.forEach(a -> list.add(String.valueOf(a))); else if (aliases != null) list.add(String.valueOf(aliases));
            if (data.get("permission") != null) command.setPermission(String.valueOf(data.get("permission")));
            if (data.get("permission-message") != null) command.setPermissionMessage(String.valueOf(data.get("permission-message")));
            String key = name.toLowerCase(Locale.ROOT);
            // The bare label keeps whichever plug-in claimed it first, whether by name or alias,
            // while the prefixed label always maps here; Bukkit instead lets a command name take a
            // bare label from another plug-in's alias.
            commands.putIfAbsent(key, command); commands.put(prefix + key, command);
            for (String alias : list) { commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command); commands.put(prefix + alias.toLowerCase(Locale.ROOT), command); }
        });
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        pluginManager.enablePlugin(plugin);
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        pluginManager.disablePlugin(plugin);
        commands.values().removeIf(c -> c.getPlugin() == plugin);
    }

    /** Disables every plug-in (reverse load order) and stops the async workers. */
    public void shutdown() {
        if (stopped) return;
        stopped = true;
        primary = Thread.currentThread();
        List<Plugin> all = new ArrayList<>(Arrays.asList(pluginManager.getPlugins()));
        Collections.reverse(all);
        for (Plugin p : all) disablePlugin(p);
        scheduler.shutdown();
    }

    @Override public Collection<? extends Player> getOnlinePlayers() { synchronized (online) { return List.copyOf(online.values()); } }
    @Override public Player getPlayerExact(String name) { for (Player p : getOnlinePlayers()) if (p.getName().equalsIgnoreCase(name)) return p; return null; }
    @Override public Player getPlayer(UUID id) { return online.get(id); }
    /**
     * Only players added to this server instance appear here; Bukkit also lists players known from
     * the world's saved player data.
     */
    @Override public OfflinePlayer[] getOfflinePlayers() { return known.values().toArray(new OfflinePlayer[0]); }
    @Override public StandInPluginManager getPluginManager() { return pluginManager; }
    @Override public StandInScheduler getScheduler() { return scheduler; }
    @Override public ServicesManager getServicesManager() { return services; }
    @Override public World getWorld(String name) { for (World w : worlds) if (w.getName().equalsIgnoreCase(name)) return w; return null; }
    @Override public World getWorld(UUID uid) { for (World w : worlds) if (w.getUID().equals(uid)) return w; return null; }
    @Override public Entity getEntity(UUID uuid) {
        for (World w : worlds) for (Entity e : w.getEntities()) if (e.getUniqueId().equals(uuid)) return e;
        return null;
    }
    @Override public boolean isPrimaryThread() { return Thread.currentThread() == primary; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) throws CommandException {
        String[] parts = commandLine.split(" ");
        if (parts.length == 0 || parts[0].isEmpty()) return false;
        String label = parts[0].toLowerCase(Locale.ROOT);
        PluginCommand target = commands.get(label);
        if (target == null) { sender.sendMessage("Unknown command. Type \"/help\" for help."); return false; }
        try { target.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length)); }
        catch (CommandException ex) { throw ex; }
        catch (Throwable ex) { throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + target, ex); }
        return true;
    }
    public int broadcastMessage(String message) {
        int count = 0;
        // Every online player gets the message regardless of permissions, whereas Bukkit sends
        // broadcasts only to holders of bukkit.broadcast.user.
        for (Player p : getOnlinePlayers()) { p.sendMessage(message); count++; }
        console.sendMessage(message);
        return count;
    }
    @Override public StandInConsole getConsoleSender() { return console; }
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) { return new StandInInventory(owner, size, title); }
    @Override public BlockData createBlockData(Material material) { return StandInBlockData.of(material); }
    @Override public BlockData createBlockData(String data) { return StandInBlockData.parse(data); }
    @Override public org.bukkit.profile.PlayerProfile createPlayerProfile(UUID uniqueId, String name) { return new standin.profile.StandInProfile(uniqueId, name); }
    @Override public String getResourcePack() { return resourcePack; }
    @Override public String getResourcePackHash() { return resourcePackHash; }
}
