// Stand-in implementation of org.bukkit.entity.Mob: target (through EntityTargetLivingEntityEvent), awareness, taming.
package standin.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import standin.world.StandInWorld;

public class StandInMob extends StandInLivingEntity implements Mob {
    private LivingEntity target;
    private boolean aware = true;

    public StandInMob(StandInWorld world, Location location, EntityType type) { super(world, location, type); }

    @Override public void setTarget(LivingEntity newTarget) {
        if (newTarget == target) return;
        EntityTargetLivingEntityEvent event = new EntityTargetLivingEntityEvent(this, newTarget,
                newTarget == null ? EntityTargetEvent.TargetReason.FORGOT_TARGET : EntityTargetEvent.TargetReason.CUSTOM);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        target = event.getTarget();
    }
    @Override public LivingEntity getTarget() {
        if (target != null && (target.isDead() || !target.isValid() && !(target instanceof org.bukkit.entity.Player))) target = null;
        return target;
    }
    @Override public void setAware(boolean aware) { this.aware = aware; }
    @Override public boolean isAware() { return aware; }

    // Tameable members, used by the kind that implements that interface; nothing tames a mob in the stand-in.
    public boolean isTamed() { return false; }
    public AnimalTamer getOwner() { return null; }
}
