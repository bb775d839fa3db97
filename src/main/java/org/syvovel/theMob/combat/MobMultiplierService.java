/*
 * Looks up a damage multiplier for a living target in the "mob-multipliers" subsection of the
 * given section. The lookup tries up to three keys in order and stops at the first one present.
 * The keys are the TheMob id (only when byId is set and a mob registry exists), then the
 * upper-case entity type name, then its lower-case form.
 */
package org.syvovel.theMob.combat;

import java.util.Locale;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.syvovel.theMob.TheMob;

/**
 * Reads "mob-multipliers" of a section (e.g. config.yml combat): keys are TheMob ids or entity
 * type names, values the damage multiplier.
 */
public final class MobMultiplierService {
    private final TheMob plugin;

    public MobMultiplierService(TheMob plugin) {
        this.plugin = plugin;
    }

    /**
     * The TheMob id is tried first when byId is set, then the entity type; 1 when none is set or
     * the value is not a positive finite number.
     */
    public double multiplierFor(LivingEntity target, ConfigurationSection section, boolean byId) {
        ConfigurationSection multipliers = section == null ? null : section.getConfigurationSection("mob-multipliers");
        if (multipliers == null || target == null) return 1.0;
        String id = byId && plugin.mobs() != null ? plugin.mobs().mobIdOf(target) : null;
        // Example: a zombie with id "brute" is looked up as "brute", then "ZOMBIE", then "zombie".
        // A null id is skipped.
        for (String key : new String[] {id, target.getType().name(), target.getType().name().toLowerCase(Locale.ROOT)}) {
            if (key == null || !multipliers.contains(key)) continue;
            double value = multipliers.getDouble(key, 1.0);
            // A present key ends the search even when its value is 0, negative, NaN or infinite.
            // In that case 1.0 is returned and later keys are not tried.
            return Double.isFinite(value) && value > 0 ? value : 1.0;
        }
        return 1.0;
    }
}
