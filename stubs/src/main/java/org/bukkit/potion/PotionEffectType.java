// Stand-in for the Bukkit API type org.bukkit.potion.PotionEffectType (called members only).
package org.bukkit.potion;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class PotionEffectType implements Keyed {
    public static final PotionEffectType SPEED = of("SPEED"), SLOWNESS = of("SLOWNESS"), HASTE = of("HASTE"),
            MINING_FATIGUE = of("MINING_FATIGUE"), STRENGTH = of("STRENGTH"), INSTANT_HEALTH = of("INSTANT_HEALTH"),
            INSTANT_DAMAGE = of("INSTANT_DAMAGE"), JUMP_BOOST = of("JUMP_BOOST"), NAUSEA = of("NAUSEA"),
            REGENERATION = of("REGENERATION"), RESISTANCE = of("RESISTANCE"), FIRE_RESISTANCE = of("FIRE_RESISTANCE"),
            WATER_BREATHING = of("WATER_BREATHING"), INVISIBILITY = of("INVISIBILITY"), BLINDNESS = of("BLINDNESS"),
            NIGHT_VISION = of("NIGHT_VISION"), HUNGER = of("HUNGER"), WEAKNESS = of("WEAKNESS"),
            POISON = of("POISON"), WITHER = of("WITHER"), HEALTH_BOOST = of("HEALTH_BOOST"),
            ABSORPTION = of("ABSORPTION"), SATURATION = of("SATURATION"), GLOWING = of("GLOWING"),
            LEVITATION = of("LEVITATION"), LUCK = of("LUCK"), UNLUCK = of("UNLUCK"),
            SLOW_FALLING = of("SLOW_FALLING"), CONDUIT_POWER = of("CONDUIT_POWER"),
            DOLPHINS_GRACE = of("DOLPHINS_GRACE"), BAD_OMEN = of("BAD_OMEN"),
            HERO_OF_THE_VILLAGE = of("HERO_OF_THE_VILLAGE"), DARKNESS = of("DARKNESS"),
            TRIAL_OMEN = of("TRIAL_OMEN"), RAID_OMEN = of("RAID_OMEN"), WIND_CHARGED = of("WIND_CHARGED"),
            WEAVING = of("WEAVING"), OOZING = of("OOZING"), INFESTED = of("INFESTED");

    private final String name;

    protected PotionEffectType(String name) { this.name = name; }

    private static PotionEffectType of(String name) {
        return new PotionEffectType(name) { };
    }
    /**
     * Returns the constant's own name; on a Bukkit server, getName gives older names for several
     * types, such as SLOW for SLOWNESS.
     */
    public String getName() { return name; }
    @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT)); }
    @Override public String toString() { return "PotionEffectType[" + name + "]"; }
}
