/*
 * Scales damage from projectiles fired by catalog-generated mobs. When a living shooter's mob
 * config has catalog-generated set, the damage is multiplied by that config's
 * projectile-damage-multiplier.
 */
package org.syvovel.theMob.content;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.persistence.PersistentDataType;
import org.syvovel.theMob.TheMob;

public final class CatalogCombatListener implements Listener {
    private final TheMob plugin;
    private final NamespacedKey skill;

    public CatalogCombatListener(TheMob plugin) {
        this.plugin = plugin;
        this.skill = new NamespacedKey(plugin, "catalog_skill");
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void damage(EntityDamageByEntityEvent event) {
        // Projectiles tagged as catalog skills keep their damage unscaled.
        if (!event.isCancelled()
                && event.getDamager() instanceof Projectile projectile
                && projectile.getShooter() instanceof LivingEntity shooter
                && !projectile.getPersistentDataContainer().has(skill, PersistentDataType.BYTE)) {
            // The shooter's mob config comes from the plugin's mob registry; a null result means
            // the shooter is not a known plugin mob.
            FileConfiguration config = plugin.mobs().mobConfigOf(shooter);
            if (config == null || !config.getBoolean("catalog-generated", false)) {
                return;
            }
            // The multiplier falls back to 1 and is clamped to 0.1..10; for example, a level 3
            // catalog mob stores 1.4, so 6 damage becomes 8.4.
            event.setDamage(event.getDamage() * MobCatalog.number(config,
                    "projectile-damage-multiplier", 1, 0.1, 10));
        }
    }
}
