// Stand-in for the Bukkit API type org.bukkit.potion.PotionEffectType (called members only).
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class PotionEffectType implements Keyed {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();
    public static final PotionEffectType SPEED = of("SPEED", false), SLOWNESS = of("SLOWNESS", false), HASTE = of("HASTE", false),
            MINING_FATIGUE = of("MINING_FATIGUE", false), STRENGTH = of("STRENGTH", false), INSTANT_HEALTH = of("INSTANT_HEALTH", true),
            INSTANT_DAMAGE = of("INSTANT_DAMAGE", true), JUMP_BOOST = of("JUMP_BOOST", false), NAUSEA = of("NAUSEA", false),
            REGENERATION = of("REGENERATION", false), RESISTANCE = of("RESISTANCE", false), FIRE_RESISTANCE = of("FIRE_RESISTANCE", false),
            WATER_BREATHING = of("WATER_BREATHING", false), INVISIBILITY = of("INVISIBILITY", false), BLINDNESS = of("BLINDNESS", false),
            NIGHT_VISION = of("NIGHT_VISION", false), HUNGER = of("HUNGER", false), WEAKNESS = of("WEAKNESS", false),
            POISON = of("POISON", false), WITHER = of("WITHER", false), HEALTH_BOOST = of("HEALTH_BOOST", false),
            ABSORPTION = of("ABSORPTION", false), SATURATION = of("SATURATION", true), GLOWING = of("GLOWING", false),
            LEVITATION = of("LEVITATION", false), LUCK = of("LUCK", false), UNLUCK = of("UNLUCK", false),
            SLOW_FALLING = of("SLOW_FALLING", false), CONDUIT_POWER = of("CONDUIT_POWER", false),
            DOLPHINS_GRACE = of("DOLPHINS_GRACE", false), BAD_OMEN = of("BAD_OMEN", false),
            HERO_OF_THE_VILLAGE = of("HERO_OF_THE_VILLAGE", false), DARKNESS = of("DARKNESS", false),
            TRIAL_OMEN = of("TRIAL_OMEN", false), RAID_OMEN = of("RAID_OMEN", false), WIND_CHARGED = of("WIND_CHARGED", false),
            WEAVING = of("WEAVING", false), OOZING = of("OOZING", false), INFESTED = of("INFESTED", false);

    private final String name;
    private final boolean instant;

    protected PotionEffectType(String name, boolean instant) { this.name = name; this.instant = instant; }

    private static PotionEffectType of(String name, boolean instant) {
        PotionEffectType type = new PotionEffectType(name, instant) { };
        BY_NAME.put(name, type);
        return type;
    }
    public String getName() { return name; }
    public boolean isInstant() { return instant; }
    public PotionEffect createEffect(int duration, int amplifier) { return new PotionEffect(this, duration, amplifier); }
    @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT)); }
    public static PotionEffectType getByName(String name) { return name == null ? null : BY_NAME.get(name.toUpperCase(Locale.ROOT)); }
    public static PotionEffectType getByKey(NamespacedKey key) { return key == null ? null : BY_NAME.get(key.getKey().toUpperCase(Locale.ROOT)); }
    public static PotionEffectType[] values() { return BY_NAME.values().toArray(new PotionEffectType[0]); }
    @Override public String toString() { return "PotionEffectType[" + name + "]"; }
}
