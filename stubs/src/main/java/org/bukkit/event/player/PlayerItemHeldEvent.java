// Stand-in for the Bukkit API type org.bukkit.event.player.PlayerItemHeldEvent (called members only).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Drops both slot numbers, which Bukkit keeps for getPreviousSlot and getNewSlot.
 */
public class PlayerItemHeldEvent extends PlayerEvent implements Cancellable {
    private boolean cancel;
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
    public PlayerItemHeldEvent(Player player, int previous, int current) { super(player); }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
