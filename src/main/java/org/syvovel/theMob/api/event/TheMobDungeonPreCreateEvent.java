/*
 * Lets Bukkit listeners veto the creation of a dungeon region. The event holds the command sender,
 * the planned region and its style. The cancelled flag is the only mutable state, so whatever
 * value the last listener sets is the value read after dispatch.
 */
package org.syvovel.theMob.api.event;

import java.util.Objects;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.syvovel.theMob.api.DungeonRegion;

/** Cancellable event fired before a dungeon region is created. */
public final class TheMobDungeonPreCreateEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final CommandSender sender;
    private final DungeonRegion region;
    private final String style;
    /**
     * Starts false, so creation goes ahead unless a listener cancels it, and a later listener can
     * set it back to false.
     */
    private boolean cancelled;

    public TheMobDungeonPreCreateEvent(CommandSender sender, DungeonRegion region, String style) {
        this.sender = Objects.requireNonNull(sender);
        this.region = Objects.requireNonNull(region);
        this.style = Objects.requireNonNull(style);
    }
    /**
     * Returns null when the sender is not a player, such as the console. Use getSender for the raw
     * sender.
     */
    public Player getPlayer() { return sender instanceof Player p ? p : null; }
    public CommandSender getSender() { return sender; }
    public DungeonRegion getRegion() { return region; }
    public String getStyle() { return style; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
