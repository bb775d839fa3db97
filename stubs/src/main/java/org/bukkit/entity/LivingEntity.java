// Stand-in for the Bukkit API type org.bukkit.entity.LivingEntity (called members only).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attributable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Attributable, Damageable, ProjectileSource {
    Location getEyeLocation();
    boolean hasLineOfSight(Entity other);
    Player getKiller();
    boolean addPotionEffect(PotionEffect effect);
    PotionEffect getPotionEffect(PotionEffectType type);
    void removePotionEffect(PotionEffectType type);
    void setAI(boolean ai);
    boolean hasAI();
    void swingMainHand();
}
