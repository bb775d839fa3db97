// Stand-in for the Bukkit API type org.bukkit.event.player.PlayerRespawnEvent (called members only, plus what the compiler needs).
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * setRespawnLocation accepts null here, whereas Bukkit rejects a null location or world.
 */
public class PlayerRespawnEvent extends PlayerEvent {
    private Location respawnLocation;
    public PlayerRespawnEvent(Player respawnPlayer, Location respawnLocation, boolean isBedSpawn, boolean isAnchorSpawn, RespawnReason respawnReason) {
        super(respawnPlayer); this.respawnLocation = respawnLocation;
    }
    public Location getRespawnLocation() { return respawnLocation; }
    public void setRespawnLocation(Location respawnLocation) { this.respawnLocation = respawnLocation; }
    public enum RespawnReason { }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
