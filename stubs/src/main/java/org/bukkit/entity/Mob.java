// Stand-in for the Bukkit API type org.bukkit.entity.Mob (called members only).
package org.bukkit.entity;

public interface Mob extends LivingEntity {
    void setTarget(LivingEntity target);
    LivingEntity getTarget();
    void setAware(boolean aware);
    boolean isAware();
}
