// Stand-in for the Bukkit API type org.bukkit.command.PluginIdentifiableCommand.
package org.bukkit.command;

public interface PluginIdentifiableCommand {
}
