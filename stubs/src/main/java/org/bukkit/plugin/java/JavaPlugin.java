// Stand-in for the Bukkit API type org.bukkit.plugin.java.JavaPlugin (called members only).
package org.bukkit.plugin.java;

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import standin.plugin.StandInPluginManager;

public abstract class JavaPlugin implements Plugin {
    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder, file, configFile;
    private final ClassLoader classLoader;
    private final Logger logger;
    private volatile boolean enabled;
    private FileConfiguration newConfig;

    /** Takes server, description, folders and loader from the stand-in loader (as the real plug-in class loader does). */
    public JavaPlugin() {
        StandInPluginManager.Init init = StandInPluginManager.INIT.get();
        if (init == null) throw new IllegalStateException("JavaPlugin requires the stand-in plugin loader");
        server = init.server(); description = init.description(); dataFolder = init.dataFolder(); file = init.file();
        classLoader = init.loader(); // null for a plug-in made in code: it has no jar, so no resources
        configFile = new File(dataFolder, "config.yml");
        logger = StandInPluginManager.logger(description.getName());
    }

    public final File getDataFolder() { return dataFolder; }
    public final PluginDescriptionFile getDescription() { return description; }
    public final Server getServer() { return server; }
    public final boolean isEnabled() { return enabled; }
    public final Logger getLogger() { return logger; }
    public final String getName() { return description.getName(); }

    /** Enables or disables: the flag changes first, then onEnable/onDisable runs (as in the real loader). */
    public final void setEnabled(boolean value) {
        if (enabled == value) return;
        enabled = value;
        if (value) onEnable(); else onDisable();
    }

    public FileConfiguration getConfig() { if (newConfig == null) reloadConfig(); return newConfig; }
    public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = getResource("config.yml");
        if (defaults != null) newConfig.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
    }
    public void saveDefaultConfig() { if (!configFile.exists()) saveResource("config.yml", false); }

    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + file);
        File outFile = new File(dataFolder, resourcePath);
        try (in) {
            outFile.getParentFile().mkdirs();
            if (!outFile.exists() || replace) Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            else logger.log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, ex);
        }
    }

    public InputStream getResource(String filename) {
        if (filename == null) throw new IllegalArgumentException("Filename cannot be null");
        try {
            // Only the plug-in's own jar/directory is searched (not the parent class path).
            URL url = classLoader instanceof URLClassLoader u ? u.findResource(filename) : null;
            if (url == null) return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException ex) { return null; }
    }

    public PluginCommand getCommand(String name) {
        String alias = name.toLowerCase(java.util.Locale.ROOT);
        PluginCommand command = server.getPluginCommand(alias);
        if (command == null || command.getPlugin() != this) command = server.getPluginCommand(description.getName().toLowerCase(java.util.Locale.ROOT) + ":" + alias);
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    public void onLoad() {}
    public void onEnable() {}
    public void onDisable() {}

    @Override public String toString() { return description.getFullName(); }
}
