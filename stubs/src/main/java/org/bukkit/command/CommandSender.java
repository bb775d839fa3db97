// Stand-in for the Bukkit API type org.bukkit.command.CommandSender (called members only).
package org.bukkit.command;

import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
    void sendMessage(String message);
}
