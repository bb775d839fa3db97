// Stand-in for the Bukkit API type org.bukkit.entity.AbstractArrow (called members only).
package org.bukkit.entity;

public interface AbstractArrow extends Projectile {
    void setDamage(double damage);
    void setPickupStatus(PickupStatus status);

    enum PickupStatus { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}
