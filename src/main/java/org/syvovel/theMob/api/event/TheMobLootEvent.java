/*
 * Reports loot handed to a player, with the player, the loot source, the item stack and an
 * ItemSnapshot.
 */
package org.syvovel.theMob.api.event;

import java.util.Objects;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.syvovel.theMob.api.ItemSnapshot;
import org.syvovel.theMob.api.LootSource;

/** Fired when a player receives loot; the ItemStack is copied on the way in and out. */
public final class TheMobLootEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player; private final LootSource source; private final ItemStack item; private final ItemSnapshot snapshot;
    /**
     * item.clone() both copies the stack and rejects a null item with NullPointerException. The
     * other three arguments are rejected through requireNonNull.
     */
    public TheMobLootEvent(Player player,LootSource source,ItemStack item,ItemSnapshot snapshot){this.player=Objects.requireNonNull(player);this.source=Objects.requireNonNull(source);this.item=item.clone();this.snapshot=Objects.requireNonNull(snapshot);}
    /**
     * Each getItem call yields a new clone, so a listener can modify its copy without changing the
     * stored stack or another listener's copy.
     */
    public Player getPlayer(){return player;} public LootSource getSource(){return source;} public ItemStack getItem(){return item.clone();} public ItemSnapshot getItemSnapshot(){return snapshot;}
    @Override public HandlerList getHandlers(){return HANDLERS;} public static HandlerList getHandlerList(){return HANDLERS;}
}
