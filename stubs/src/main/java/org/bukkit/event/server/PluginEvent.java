// Stand-in for the Bukkit API type org.bukkit.event.server.PluginEvent (called members only).
package org.bukkit.event.server;

import org.bukkit.plugin.Plugin;

/**
 * Drops plugin, unlike Bukkit.
 */
public abstract class PluginEvent extends ServerEvent {
    public PluginEvent(Plugin plugin) { }
}
