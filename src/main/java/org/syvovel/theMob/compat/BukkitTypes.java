/*
 * Resolves attributes, potion effects, particles, item flags and sounds by name across server
 * versions. Most lookups try candidate constant names as public static fields by reflection, while
 * sounds are found by scanning the sound registry. Attribute, particle and sound results sit in
 * thread-safe static caches keyed by name. hostile classifies entity classes through the Enemy
 * interface where it exists.
 */
package org.syvovel.theMob.compat;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Keyed;
import org.bukkit.Particle;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.potion.PotionEffectType;

public final class BukkitTypes {

    private BukkitTypes() {}

    /**
     * The attribute and sound caches hold Optional values, so a name that resolves to nothing is
     * remembered too and not searched again. The particle cache keeps only names that resolved.
     */
    private static final Map<String, Optional<Attribute>> ATTRIBUTES = new ConcurrentHashMap<>();
    private static final Map<String, Particle> PARTICLES = new ConcurrentHashMap<>();
    private static final Map<String, Optional<Sound>> SOUNDS = new ConcurrentHashMap<>();

    /**
     * Maps newer potion names to older constant names, e.g. STRENGTH is tried as STRENGTH and then
     * as INCREASE_DAMAGE.
     */
    private static final Map<String, String> POTIONS = Map.of(
            "JUMP_BOOST", "JUMP",
            "RESISTANCE", "DAMAGE_RESISTANCE",
            "STRENGTH", "INCREASE_DAMAGE",
            "SLOWNESS", "SLOW",
            "HASTE", "FAST_DIGGING",
            "MINING_FATIGUE", "SLOW_DIGGING",
            "INSTANT_HEALTH", "HEAL",
            "INSTANT_DAMAGE", "HARM",
            "NAUSEA", "CONFUSION"
    );

    /**
     * Returns the value of the first name whose field read succeeds, or null when every name
     * fails.
     */
    private static <T> T field(Class<T> type, String... names) {
        for (String name : names) {
            try {
                return type.cast(type.getField(name).get(null));
            } catch (ReflectiveOperationException e) {
                // try another name
            }
        }
        return null;
    }

    public static Attribute attribute(String name) {
        // Normalises the name so that both "minecraft:generic.max_health" and "GENERIC_MAX_HEALTH"
        // become MAX_HEALTH and share one cache entry.
        String key = name.toUpperCase(Locale.ROOT)
                .replace("MINECRAFT:", "")
                .replace("GENERIC.", "")
                .replace("GENERIC_", "")
                .replace("HORSE.", "")
                .replace("PLAYER.", "")
                .replace("ZOMBIE.", "");

        // Tries the bare key first and then each prefixed form, e.g. MAX_HEALTH and then
        // GENERIC_MAX_HEALTH. orElse turns a cached empty result into null.
        return ATTRIBUTES.computeIfAbsent(key, value -> Optional.ofNullable(field(
                Attribute.class,
                value,
                "GENERIC_" + value,
                "HORSE_" + value,
                "PLAYER_" + value,
                "ZOMBIE_" + value
        ))).orElse(null);
    }

    public static AttributeInstance instance(LivingEntity entity, String name) {
        Attribute attribute = attribute(name);
        return attribute == null ? null : entity.getAttribute(attribute);
    }

    public static PotionEffectType potion(String name) {
        // Not cached. A name with no mapping is tried twice, and null is returned if it does not
        // resolve.
        return field(PotionEffectType.class, name, POTIONS.getOrDefault(name, name));
    }

    public static Particle particle(String name) {
        Particle cached = PARTICLES.get(name);
        if (cached != null) {
            return cached;
        }

        // The cache stays keyed by the caller's name, so a later POOF request hits the cache even
        // where only EXPLOSION_NORMAL exists.
        String compatible = switch (name) {
            case "POOF" -> "EXPLOSION_NORMAL";
            case "SMOKE" -> "SMOKE_NORMAL";
            case "LARGE_SMOKE" -> "SMOKE_LARGE";
            case "DUST" -> "REDSTONE";
            default -> name;
        };

        Particle particle = field(Particle.class, name, compatible);
        if (particle == null) {
            // Unlike the other lookups, an unknown particle throws instead of returning null.
            throw new IllegalArgumentException("Unknown particle: " + name);
        }

        PARTICLES.put(name, particle);
        return particle;
    }

    public static ItemFlag flag(String name) {
        return field(ItemFlag.class, name, name.equals("HIDE_ADDITIONAL_TOOLTIP") ? "HIDE_POTION_EFFECTS" : name);
    }

    public static Sound sound(String name) {
        // The first sound whose key, with dots turned into underscores, matches the name ignoring
        // case wins, e.g. entity.zombie.ambient matches ENTITY_ZOMBIE_AMBIENT.
        return SOUNDS.computeIfAbsent(name, value -> {
            for (Sound sound : Registry.SOUNDS) {
                if (((Keyed) sound).getKey().getKey().replace('.', '_').equalsIgnoreCase(value)) {
                    return Optional.of(sound);
                }
            }
            return Optional.empty();
        }).orElse(null);
    }

    public static String attributeKey(Attribute attribute) {
        // getKey already drops the namespace, and the prefix is stripped here too, so
        // generic.max_health gives max_health.
        return ((Keyed) attribute).getKey().getKey()
                .replace("generic.", "")
                .replace("player.", "")
                .replace("horse.", "")
                .replace("zombie.", "");
    }

    public static boolean hostile(Class<?> entityClass, String typeName) {
        try {
            // Loads the class without initialising it. When it exists it decides alone, and
            // typeName is ignored.
            Class<?> enemy = Class.forName("org.bukkit.entity.Enemy", false, entityTypeLoader());
            return enemy.isAssignableFrom(entityClass);
        } catch (ClassNotFoundException oldServer) {
            // typeName must match a listed name exactly, in upper case.
            return Monster.class.isAssignableFrom(entityClass) || Set.of(
                    "SLIME", "MAGMA_CUBE", "GHAST", "PHANTOM", "HOGLIN", "ZOGLIN", "ENDER_DRAGON"
            ).contains(typeName);
        }
    }

    private static ClassLoader entityTypeLoader() {
        return EntityType.class.getClassLoader();
    }
}
