// Stand-in for the Bukkit API type org.bukkit.projectiles.ProjectileSource (called members only).
package org.bukkit.projectiles;

import org.bukkit.entity.Projectile;
import org.bukkit.util.Vector;

public interface ProjectileSource {
    <T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity);
}
