/*
 * Reports a player damaging a mob to Bukkit listeners, with the player, the entity that was hit,
 * its MobSnapshot and the damage amount.
 */
package org.syvovel.theMob.api.event;

import java.util.Objects;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.syvovel.theMob.api.MobSnapshot;

/** Carries positive, finite damage dealt by a player to a mob. */
public final class TheMobDamageEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player; private final LivingEntity entity; private final MobSnapshot mob; private final double damage;
    /**
     * The check runs before the assignment, so getDamage always returns a value above zero. For
     * example, 0.0, -2.5, Double.NaN and Double.POSITIVE_INFINITY each throw
     * IllegalArgumentException.
     */
    public TheMobDamageEvent(Player player, LivingEntity entity, MobSnapshot mob, double damage){this.player=Objects.requireNonNull(player);this.entity=Objects.requireNonNull(entity);this.mob=Objects.requireNonNull(mob);if(!Double.isFinite(damage)||damage<=0)throw new IllegalArgumentException("Invalid damage");this.damage=damage;}
    public Player getPlayer(){return player;} public LivingEntity getEntity(){return entity;} public MobSnapshot getMob(){return mob;} public double getDamage(){return damage;}
    @Override public HandlerList getHandlers(){return HANDLERS;} public static HandlerList getHandlerList(){return HANDLERS;}
}
