// Stand-in for the Bukkit API type org.bukkit.event.entity.EntityTargetEvent (called members only).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Drops the reason and has no setTarget, while Bukkit's event keeps and exposes both.
 */
public class EntityTargetEvent extends EntityEvent implements Cancellable {
    private Entity target;
    private boolean cancel;
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
    public EntityTargetEvent(Entity entity, Entity target, TargetReason reason) { super(entity); this.target = target; }
    public Entity getTarget() { return target; }
    public enum TargetReason {
        FORGOT_TARGET, CUSTOM
    }
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
