// Stand-in implementation of org.bukkit.command.ConsoleCommandSender: holds every permission, prints what it is sent.
package standin;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;

public final class StandInConsole implements ConsoleCommandSender {
    @Override public void sendMessage(String message) {
        System.out.println("[console] " + ChatColor.stripColor(message));
    }
    /**
     * Unlike Bukkit's operator console, this is also true for permissions whose default is false.
     */
    @Override public boolean hasPermission(String name) { return true; }
}
