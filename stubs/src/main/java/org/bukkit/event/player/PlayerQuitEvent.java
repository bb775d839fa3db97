// Stand-in for the Bukkit API type org.bukkit.event.player.PlayerQuitEvent (called members only, plus what the compiler needs).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Drops quitMessage, which Bukkit keeps for getQuitMessage.
 */
public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player who, String quitMessage) { super(who); }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
