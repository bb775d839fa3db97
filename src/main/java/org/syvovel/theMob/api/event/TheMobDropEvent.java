/*
 * Describes one mob drop for Bukkit listeners: the dropped Item entity, the MobSnapshot, the loot
 * source, the item stack and an ItemSnapshot.
 */
package org.syvovel.theMob.api.event;

import java.util.Objects;

import org.bukkit.entity.Item;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.syvovel.theMob.api.ItemSnapshot;
import org.syvovel.theMob.api.LootSource;
import org.syvovel.theMob.api.MobSnapshot;

/** Fired for an item dropped by a mob; the ItemStack is copied on the way in and out. */
public final class TheMobDropEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Item entity; private final MobSnapshot mob; private final LootSource source; private final ItemStack item; private final ItemSnapshot snapshot;
    /**
     * A null item fails on the clone call with NullPointerException, just as the other arguments
     * fail in requireNonNull.
     */
    public TheMobDropEvent(Item entity,MobSnapshot mob,LootSource source,ItemStack item,ItemSnapshot snapshot){this.entity=Objects.requireNonNull(entity);this.mob=Objects.requireNonNull(mob);this.source=Objects.requireNonNull(source);this.item=item.clone();this.snapshot=Objects.requireNonNull(snapshot);}
    /**
     * Because each call clones, two getItem calls return distinct but equal stacks, and a
     * listener's edits never reach the stored one.
     */
    public Item getEntity(){return entity;} public MobSnapshot getMob(){return mob;} public LootSource getSource(){return source;} public ItemStack getItem(){return item.clone();} public ItemSnapshot getItemSnapshot(){return snapshot;}
    @Override public HandlerList getHandlers(){return HANDLERS;} public static HandlerList getHandlerList(){return HANDLERS;}
}
