// Stand-in for the Bukkit API type org.bukkit.entity.LivingEntity (called members only).
package org.bukkit.entity;

import java.util.Collection;
import org.bukkit.Location;
import org.bukkit.attribute.Attributable;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Attributable, Damageable, ProjectileSource {
    double getEyeHeight();
    Location getEyeLocation();
    boolean hasLineOfSight(Entity other);
    int getMaximumNoDamageTicks();
    void setMaximumNoDamageTicks(int ticks);
    int getNoDamageTicks();
    void setNoDamageTicks(int ticks);
    double getLastDamage();
    void setLastDamage(double damage);
    Player getKiller();
    void setKiller(Player killer);
    boolean addPotionEffect(PotionEffect effect);
    boolean addPotionEffects(Collection<PotionEffect> effects);
    boolean hasPotionEffect(PotionEffectType type);
    PotionEffect getPotionEffect(PotionEffectType type);
    void removePotionEffect(PotionEffectType type);
    Collection<PotionEffect> getActivePotionEffects();
    boolean getRemoveWhenFarAway();
    void setRemoveWhenFarAway(boolean remove);
    EntityEquipment getEquipment();
    void setCanPickupItems(boolean pickup);
    boolean getCanPickupItems();
    void setAI(boolean ai);
    boolean hasAI();
    void swingMainHand();
    void swingOffHand();
    void setCollidable(boolean collidable);
    boolean isCollidable();
}
