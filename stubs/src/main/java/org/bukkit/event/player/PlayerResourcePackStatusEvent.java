// Stand-in for the Bukkit API type org.bukkit.event.player.PlayerResourcePackStatusEvent (called members only).
package org.bukkit.event.player;

import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerResourcePackStatusEvent extends PlayerEvent {
    private final UUID id;
    private final Status status;
    public PlayerResourcePackStatusEvent(Player who, UUID id, Status resourcePackStatus) { super(who); this.id = id; this.status = resourcePackStatus; }
    public UUID getID() { return id; }
    public Status getStatus() { return status; }
    public enum Status {
        SUCCESSFULLY_LOADED, DECLINED, ACCEPTED, DOWNLOADED;
    }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
