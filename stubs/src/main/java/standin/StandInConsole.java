// Stand-in implementation of org.bukkit.command.ConsoleCommandSender: holds every permission, prints what it is sent.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

public final class StandInConsole implements ConsoleCommandSender {
    private final Server server;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    StandInConsole(Server server) { this.server = server; }

    /** Every message sent to the console, colour codes removed. */
    public List<String> messages() { return messages; }
    @Override public void sendMessage(String message) {
        String plain = ChatColor.stripColor(message);
        messages.add(plain);
        System.out.println("[console] " + plain);
    }
    @Override public Server getServer() { return server; }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean isOp() { return true; }
    @Override public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of server console"); }
}
