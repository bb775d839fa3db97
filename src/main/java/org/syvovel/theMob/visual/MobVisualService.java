/*
 * Manages the item display entity that shows a helmet on a custom mob. attachVisual first strips
 * earlier marked displays, resolves the helmet material from the mob's definition section, spawns
 * a display through ModernItemVisual and mounts it on the mob as a passenger. removeVisual removes
 * every passenger that carries the VISUAL_HEAD integer marker.
 */
package org.syvovel.theMob.visual;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.persistence.PersistentDataType;
import org.syvovel.theMob.TheMob;
import org.syvovel.theMob.compat.ModernItemVisual;
import org.syvovel.theMob.core.KeyRegistry;

/** The helmet item display that rides on a custom mob's head. */
public final class MobVisualService {
    private MobVisualService() { }

    /**
     * Replaces any helmet visual of the entity with one showing visual.helmet.type. An unknown material
     * attaches nothing.
     */
    public static void attachVisual(TheMob plugin, LivingEntity entity, ConfigurationSection definition, KeyRegistry keys) {
        // Earlier marked displays are removed before the material is checked, so an unknown
        // material leaves the mob with no helmet visual at all.
        removeVisual(entity, keys);
        Material material = Material.matchMaterial(definition.getString("visual.helmet.type", ""));
        // Air is treated like an unknown name, since a display of air would show nothing. Both
        // cases log a warning and return without spawning.
        if (material == null || material.isAir()) {
            plugin.getLogger().warning("Unbekanntes Helm-Material fuer " + entity.getType() + ": "
                    + definition.getString("visual.helmet.type"));
            return;
        }
        Entity display = ModernItemVisual.spawn(entity, material, keys);
        // As a passenger the display follows the mob's head without a per-tick teleport.
        entity.addPassenger(display);
    }

    /** Removes the entity's helmet visuals; called whenever the mob dies or is removed. */
    public static void removeVisual(LivingEntity entity, KeyRegistry keys) {
        for (Entity passenger : entity.getPassengers()) {
            // Only passengers carrying the VISUAL_HEAD integer tag are removed, so other riders
            // stay mounted.
            if (passenger.getPersistentDataContainer().has(keys.VISUAL_HEAD, PersistentDataType.INTEGER)) {
                passenger.remove();
            }
        }
    }
}
