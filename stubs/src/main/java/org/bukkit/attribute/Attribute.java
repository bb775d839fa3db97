// Stand-in for the Bukkit API type org.bukkit.attribute.Attribute (called members only).
package org.bukkit.attribute;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum Attribute implements Keyed {
    MAX_HEALTH(20, 1, 2048), FOLLOW_RANGE(32, 0, 2048), KNOCKBACK_RESISTANCE(0, 0, 1), MOVEMENT_SPEED(0.7, 0, 1024),
    FLYING_SPEED(0.4, 0, 1024), ATTACK_DAMAGE(2, 0, 2048), ATTACK_KNOCKBACK(0, 0, 5), ATTACK_SPEED(4, 0, 1024),
    ARMOR(0, 0, 30), LUCK(0, -1024, 1024), SCALE(1, 0.0625, 16), TEMPT_RANGE(10, 0, 2048),
    BLOCK_INTERACTION_RANGE(4.5, 0, 64), ENTITY_INTERACTION_RANGE(3, 0, 64), BLOCK_BREAK_SPEED(1, 0, 1024),
    MINING_EFFICIENCY(0, 0, 1024), SNEAKING_SPEED(0.3, 0, 1), SUBMERGED_MINING_SPEED(0.2, 0, 20),
    SWEEPING_DAMAGE_RATIO(0, 0, 1), SPAWN_REINFORCEMENTS(0, 0, 1);

    private final double defaultValue, min, max;

    Attribute(double defaultValue, double min, double max) { this.defaultValue = defaultValue; this.min = min; this.max = max; }

    /** Stand-in helper: the attribute's vanilla default and clamp range. */
    public double defaultValue() { return defaultValue; }
    public double clamp(double value) { return Math.max(min, Math.min(max, value)); }
    @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
}
