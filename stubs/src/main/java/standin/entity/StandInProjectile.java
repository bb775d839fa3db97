// Stand-in implementation of org.bukkit.entity.Projectile (and the AbstractArrow members used by arrow kinds).
package standin.entity;

import org.bukkit.Location;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Projectile;
import org.bukkit.projectiles.ProjectileSource;
import standin.world.StandInWorld;

public class StandInProjectile extends StandInEntity implements Projectile {
    private ProjectileSource shooter;
    private AbstractArrow.PickupStatus pickup = AbstractArrow.PickupStatus.ALLOWED;

    public StandInProjectile(StandInWorld world, Location location, EntityType type) { super(world, location, type); }

    @Override public ProjectileSource getShooter() { return shooter; }
    @Override public void setShooter(ProjectileSource source) {
        shooter = source;
        if (source instanceof org.bukkit.entity.Player p && p.getGameMode() == org.bukkit.GameMode.CREATIVE) pickup = AbstractArrow.PickupStatus.CREATIVE_ONLY;
    }
    /**
     * The damage is checked but not kept here. The server's arrow stores it and uses it when it
     * hits.
     */
    public void setDamage(double damage) {
        if (damage < 0) throw new IllegalArgumentException("Damage value (" + damage + ") must be positive");
    }
    public void setPickupStatus(AbstractArrow.PickupStatus status) { pickup = status; }

}
