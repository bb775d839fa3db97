// Stand-in for the Bukkit API type org.bukkit.entity.Damageable (called members only).
package org.bukkit.entity;

public interface Damageable extends Entity {
    void damage(double amount);
    void damage(double amount, Entity source);
    double getHealth();
    void setHealth(double health);
}
