/*
 * Generates mob definitions in memory for every spawnable Mob species at levels 1 to 5, plus
 * optional boss variants, all driven by catalog.yml. Each definition is a YamlConfiguration that
 * starts from definition() and is then overridden for bosses. phases() adds three health-keyed
 * boss phases to bosses and to the Wither and Ender Dragon. The number() and title() helpers are
 * shared with the equipment catalog and the combat listener.
 */
package org.syvovel.theMob.content;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.plugin.java.JavaPlugin;
import org.syvovel.theMob.compat.BukkitTypes;
import org.syvovel.theMob.compat.Numbers;

public final class MobCatalog {
    private MobCatalog() {
    }

    public static List<EntityType> species() {
        // Keeps types that are alive, spawnable and have an entity class assignable to Mob, then
        // sorts them by enum name so generation order is stable.
        return Arrays.stream(EntityType.values())
                .filter(type -> type.isAlive()
                        && type.isSpawnable()
                        && type.getEntityClass() != null
                        && Mob.class.isAssignableFrom(type.getEntityClass()))
                .sorted(Comparator.comparing(Enum::name))
                .toList();
    }

    public static FileConfiguration settings(JavaPlugin plugin) {
        // The file is reloaded from disk on every call, and the bundled copy is saved only if none
        // exists.
        File file = new File(plugin.getDataFolder(), "catalog.yml");
        if (!file.exists()) {
            plugin.saveResource("catalog.yml", false);
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    public static Map<String, FileConfiguration> generate(JavaPlugin plugin) {
        FileConfiguration settings = settings(plugin);
        if (!settings.getBoolean("enabled", true)) {
            // When disabled, an immutable empty map is returned and no definitions are built.
            return Map.of();
        }
        LinkedHashMap<String, FileConfiguration> results = new LinkedHashMap<>();
        for (EntityType type : species()) {
            for (int level = 1; level <= 5; level++) {
                // For example, a level 3 zombie gets the id "tm_zombie_lvl_3".
                String id = "tm_" + type.name().toLowerCase(Locale.ROOT) + "_lvl_" + level;
                YamlConfiguration configuration = definition(type, id, level, settings);
                if (type == EntityType.WITHER || type == EntityType.ENDER_DRAGON) {
                    // The Wither and Ender Dragon keep "vanilla" behaviour mode in every phase and
                    // never summon.
                    phases(configuration, "vanilla", false);
                }
                results.put(id, configuration);
            }
        }
        if (settings.getBoolean("bosses.enabled", true)) {
            // Map.of has no defined iteration order, so boss ids follow all species in an
            // unspecified order.
            Map<String, EntityType> bosses = Map.of(
                    "warlord", EntityType.ZOMBIE,
                    "marksman", EntityType.SKELETON,
                    "broodmother", EntityType.SPIDER,
                    "guardian", EntityType.IRON_GOLEM
            );
            for (Map.Entry<String, EntityType> entry : bosses.entrySet()) {
                for (int level = 1; level <= 5; level++) {
                    String id = "tm_boss_" + entry.getKey() + "_lvl_" + level;
                    YamlConfiguration configuration = definition(entry.getValue(), id, level, settings);
                    configuration.set("name", "&6" + title(entry.getKey()) + " &e[Lv. " + level + "]");
                    // This replaces the species-based health; at level 3 it is (100 + 135) × 1.0 =
                    // 235 by default, with the multiplier clamped to 0.1..20.
                    configuration.set("stats.health.max", (100 + level * 45)
                            * number(settings, "bosses.health-multiplier", 1.0, 0.1, 20.0));
                    // A flat 4 + level overrides the scaled value, and also gives attack damage to
                    // the non-hostile iron golem.
                    configuration.set("stats.attack-damage", 4 + level);
                    configuration.set("xp", 15 * level);
                    configuration.set("boss-cooldown-seconds", 120);
                    // The warlord and the broodmother both use bruiser, but only the broodmother
                    // gets summons.
                    String mode = switch (entry.getKey()) {
                        case "marksman" -> "ranged";
                        case "guardian" -> "guardian";
                        default -> "bruiser";
                    };
                    phases(configuration, mode, entry.getKey().equals("broodmother"));
                    results.put(id, configuration);
                }
            }
        }
        return results;
    }

    private static YamlConfiguration definition(EntityType type, String id, int level,
                                                FileConfiguration settings) {
        YamlConfiguration configuration = new YamlConfiguration();
        configuration.set("mob-id", id);
        configuration.set("base-type", type.name());
        configuration.set("name", "&f" + title(type.name()) + " &7[Lv. " + level + "]");
        configuration.set("level", level);
        configuration.set("catalog-generated", true);
        configuration.set("vanilla-drops", true);
        // Health is baseHealth times a per-level factor; for a zombie at level 3 that is 20 × (1 +
        // 0.35 × 2) = 34, held to 1..100000.
        double health = baseHealth(type)
                * number(settings, "levels." + level + ".health", 1 + 0.35 * (level - 1), 0.1, 20.0);
        configuration.set("stats.health.max", Numbers.clamp(health, 1.0, 100_000.0));
        boolean hostile = BukkitTypes.hostile(type.getEntityClass(), type.name());
        // The per-level factor defaults to 1 + 0.2 × (level − 1), so 1.4 at level 3, clamped to
        // 0.1..10.
        double damage = number(settings, "levels." + level + ".damage", 1 + 0.2 * (level - 1), 0.1, 10.0);
        if (hostile) {
            // Only hostile types get melee damage, e.g. 3.0 × 1.4 = 4.2 at level 3.
            configuration.set("stats.attack-damage", 3.0 * damage);
        }
        // Stored for every type, and read back by the combat listener to scale projectile damage.
        configuration.set("projectile-damage-multiplier", damage);
        // Hostile types give 3 × level xp and others give just the level, e.g. 9 or 3 at level 3.
        configuration.set("xp", (hostile ? 3 : 1) * level);
        configuration.set("drops", List.of());
        return configuration;
    }

    // Adds the three boss phases (guard, pressure, rage) keyed by remaining health.
    private static void phases(YamlConfiguration configuration, String mode, boolean summons) {
        configuration.set("arena.radius-chunks", 3);
        // Reads the level written by definition(), so phases must run after it.
        int level = configuration.getInt("level", 1);
        String[] names = {"guard", "pressure", "rage"};
        String[] ranges = {"100-65", "65-30", "30-0"};
        for (int index = 0; index < names.length; index++) {
            String base = "phases." + names[index] + ".";
            configuration.set(base + "hp-range", ranges[index]);
            configuration.set(base + "title", "&6" + title(names[index]));
            configuration.set(base + "behavior.mode",
                    index == 2 && mode.equals("bruiser") ? "berserker" : mode);
            configuration.set(base + "behavior.range", 24);
            configuration.set(base + "behavior.leash-radius", 48);
            configuration.set(base + "behavior.attack-damage", 2.0 + level * 0.6);
            // The cooldown shortens with level and phase: level 1 guard gets 150 ticks and level 5
            // rage gets 160 − 50 − 30 = 80.
            configuration.set(base + "behavior.cooldown-ticks", Math.max(60, 160 - level * 10 - index * 15));
            configuration.set(base + "behavior.windup-ticks", 20);
            // Minion summoning is added only in the pressure and rage phases, never in guard.
            if (summons && index > 0) {
                String action = base + "actions.summon-minions.";
                configuration.set(action + "enabled", true);
                configuration.set(action + "type", "CAVE_SPIDER");
                // Batch size and alive cap grow with level: 1 and 2 at level 1, and 3 and 6 at
                // level 5.
                configuration.set(action + "amount", Math.min(3, level));
                configuration.set(action + "max-alive", Math.min(6, level + 1));
                configuration.set(action + "cooldown", 20);
                configuration.set(action + "repeat", true);
                configuration.set(action + "lifetime", 30);
                configuration.set(action + "no-drops", true);
                configuration.set(action + "radius", 3);
            }
        }
    }

    public static double baseHealth(EntityType type) {
        // Matches on the enum name; any unlisted type falls to 20.
        return switch (type.name()) {
            case "ENDER_DRAGON" -> 200.0;
            case "WITHER" -> 300.0;
            case "WARDEN" -> 500.0;
            case "IRON_GOLEM", "RAVAGER" -> 100.0;
            case "ELDER_GUARDIAN" -> 80.0;
            case "GHAST", "COW", "PIG", "SHEEP", "BEE", "CHICKEN" -> 10.0;
            case "BAT", "COD", "SALMON", "TROPICAL_FISH", "PUFFERFISH", "TADPOLE", "RABBIT",
                    "SILVERFISH", "ENDERMITE" -> 6.0;
            case "ENDERMAN", "HOGLIN", "ZOGLIN", "POLAR_BEAR" -> 40.0;
            default -> 20.0;
        };
    }

    public static double number(FileConfiguration configuration, String path, double fallback,
                                double min, double max) {
        double value = configuration.getDouble(path, fallback);
        // A non-finite value such as NaN returns the fallback unclamped, while finite values are
        // clamped to min..max.
        return Double.isFinite(value) ? Numbers.clamp(value, min, max) : fallback;
    }

    public static String title(String text) {
        // Lower-cases the text, then capitalises each underscore-separated word, so "ENDER_DRAGON"
        // becomes "Ender Dragon".
        return Arrays.stream(text.toLowerCase(Locale.ROOT).split("_"))
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1))
                .reduce((a, b) -> a + " " + b).orElse(text);
    }
}
