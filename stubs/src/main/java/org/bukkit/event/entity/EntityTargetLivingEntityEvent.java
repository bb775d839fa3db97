// Stand-in for the Bukkit API type org.bukkit.event.entity.EntityTargetLivingEntityEvent (called members only).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class EntityTargetLivingEntityEvent extends EntityTargetEvent {
    public EntityTargetLivingEntityEvent(Entity entity, LivingEntity target, TargetReason reason) { super(entity, target, reason); }
    @Override public LivingEntity getTarget() { return (LivingEntity) super.getTarget(); }
}
