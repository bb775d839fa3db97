// Stand-in for the Bukkit API type org.bukkit.event.entity.EntityRegainHealthEvent (called members only).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Drops the regain reason and has no setAmount, unlike Bukkit, which keeps both.
 */
public class EntityRegainHealthEvent extends EntityEvent implements Cancellable {
    private final double amount;
    private boolean cancel;
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
    public EntityRegainHealthEvent(Entity entity, double amount, RegainReason regainReason) { super(entity); this.amount = amount; }
    public double getAmount() { return amount; }
    public enum RegainReason { CUSTOM }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
