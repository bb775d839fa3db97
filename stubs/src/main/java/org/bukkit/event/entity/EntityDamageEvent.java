// Stand-in for the Bukkit API type org.bukkit.event.entity.EntityDamageEvent (called members only).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private double damage;
    private boolean cancel;
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
    /**
     * The cause is dropped here, unlike Bukkit, whose getCause returns it, and DamageCause has
     * only three constants.
     */
    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) { super(damagee); this.damage = damage; }
    public double getDamage() { return damage; }
    public void setDamage(double damage) { this.damage = damage; }
    /** The stand-in applies no armour/resistance modifiers: the final damage is the (possibly changed) damage. */
    public final double getFinalDamage() { return Math.max(0, damage); }
    public enum DamageCause {
        ENTITY_ATTACK, PROJECTILE, CUSTOM
    }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
