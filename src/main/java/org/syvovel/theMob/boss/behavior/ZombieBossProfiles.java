/*
 * Copies stage defaults from zombie-boss.yml into the phase sections of already loaded mob
 * configs, then forces the zombie_king mode and normal gravity on those phases. The public apply
 * writes the bundled file into the data folder only when it is absent, so edits made there are
 * kept, and it stops early when enabled is false. It maps the template's four phases to stages
 * and, unless include-warlords is false, each warlord level's three phases. The private overload
 * skips missing configs, configs whose base-type is not ZOMBIE, and configs that set
 * zombie-behavior-disabled.
 */
package org.syvovel.theMob.boss.behavior;

import java.io.File;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** Fills zombie_king behavior defaults into the phases of the zombie boss and the warlord bosses. */
public final class ZombieBossProfiles {
    private ZombieBossProfiles() { }

    public static void apply(JavaPlugin plugin, Map<String, FileConfiguration> mobs) {
        File file = new File(plugin.getDataFolder(), "zombie-boss.yml");
        if (!file.exists()) plugin.saveResource("zombie-boss.yml", false);
        YamlConfiguration settings = YamlConfiguration.loadConfiguration(file);
        if (!settings.getBoolean("enabled", true)) return;
        apply(mobs.get("zombie_boss_template"), settings, Map.of(
                "phase1", "royal", "phase2", "hunt", "phase3", "frenzy", "phase4", "desperate"));
        if (settings.getBoolean("include-warlords", true)) {
            for (int level = 1; level <= 5; level++) {
                apply(mobs.get("tm_boss_warlord_lvl_" + level), settings,
                        Map.of("guard", "royal", "pressure", "hunt", "rage", "frenzy"));
            }
        }
    }

    private static void apply(FileConfiguration mob, FileConfiguration settings,
                              Map<String, String> stages) {
        if (mob == null || !"ZOMBIE".equalsIgnoreCase(mob.getString("base-type", ""))
                || mob.getBoolean("zombie-behavior-disabled", false)) return;
        stages.forEach((phase, stage) -> {
            ConfigurationSection cfg = mob.getConfigurationSection("phases." + phase);
            ConfigurationSection defaults = settings.getConfigurationSection("stages." + stage);
            if (cfg == null || defaults == null) return;
            for (String key : defaults.getKeys(false)) {
                // Only unset keys are filled, so a value the mob file already gives under behavior
                // wins over the stage default.
                if (!cfg.isSet("behavior." + key)) cfg.set("behavior." + key, defaults.get(key));
            }
            // Unlike the defaults above, mode, stage and the three physics keys are overwritten on
            // every matched phase, whatever the mob file says.
            cfg.set("behavior.mode", "zombie_king");
            cfg.set("behavior.zombie-stage", stage);
            cfg.set("physics.gravity", true);
            cfg.set("physics.levitation", 0);
            cfg.set("physics.slow-falling", false);
        });
    }
}
