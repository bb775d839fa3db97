// Stand-in for the PlaceholderAPI plug-in itself (plug-in name "PlaceholderAPI"); expansions live in PlaceholderAPI.
package standin.placeholderapi;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import standin.StandInServer;

public final class PlaceholderApiStandInPlugin extends JavaPlugin {
    /** Registers this plug-in as "PlaceholderAPI" with the server and enables it. */
    public static PlaceholderApiStandInPlugin install(StandInServer server) {
        PlaceholderApiStandInPlugin plugin = server.addPlugin(new PluginDescriptionFile("PlaceholderAPI", "2.11.6", PlaceholderApiStandInPlugin.class.getName()), PlaceholderApiStandInPlugin::new);
        server.enablePlugin(plugin);
        return plugin;
    }

    @Override public void onDisable() { PlaceholderAPI.unregisterAll(); }
}
