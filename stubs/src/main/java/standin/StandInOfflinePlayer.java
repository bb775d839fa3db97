// Stand-in implementation of org.bukkit.OfflinePlayer for a player who never joined this stand-in server.
package standin;

import java.util.UUID;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

record StandInOfflinePlayer(UUID id, String name) implements OfflinePlayer {
    @Override public boolean isOnline() { return false; }
    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public Player getPlayer() { return null; }
    @Override public boolean isOp() { return false; }
    @Override public void setOp(boolean value) {}
}
