/*
 * Holds the arithmetic for one hit, with helpers that replace NaN or infinite values with
 * fallbacks and clamp values to ranges. calculate adds vanilla damage to the damage and
 * extra_damage stats. It then rolls a crit against a capped chance and scales the result by the
 * combined multiplier and a defense fraction. Finally it caps the result and derives lifesteal
 * from it.
 */
package org.syvovel.theMob.combat;

import java.util.Map;

import org.syvovel.theMob.compat.Numbers;

public final class DamageFormula {
    private DamageFormula() {
    }

    public static double finite(double value, double fallback) {
        return Double.isFinite(value) ? value : fallback;
    }

    public static double clamp(double value, double min, double max) {
        // A non-finite value becomes min before clamping, so NaN always yields the lower bound.
        return Numbers.clamp(finite(value, min), min, max);
    }

    public static double stat(Map<String, Double> stats, String key, double fallback) {
        return finite(stats.getOrDefault(key, fallback), fallback);
    }

    public static double defenseMultiplier(double defense, double defenseK) {
        double k = Math.max(1.0D, finite(defenseK, 200.0D));
        // Gives the fraction of damage that gets through: with k 200 and defense 200 it is 200/400
        // = 0.5. Negative defense counts as 0, and k below 1 is raised to 1.
        return k / (k + Math.max(0.0D, finite(defense, 0.0D)));
    }

    public static DamageResult calculate(double vanilla, Map<String, Double> stats,
                                         double multiplier, double defense,
                                         double defenseK, double maxCrit, double roll) {
        double base = Math.max(0.0D, finite(vanilla, 0.0D)
                + stat(stats, "damage", 0.0D)
                + stat(stats, "extra_damage", 0.0D));
        // crit_chance is a percentage, with crit used when it is absent; 30 becomes 0.3, and any
        // chance above 75 percent is capped at 0.75.
        double chance = clamp(stats.getOrDefault("crit_chance", stats.getOrDefault("crit", 0.0D)) / 100.0D,
                0.0D, 0.75D);
        double critMultiplier = stat(stats, "crit_multiplier", 1.0D);
        // Values between 0 and 1 are read as a bonus on top of normal damage, so 0.5 becomes 1.5.
        if (critMultiplier > 0.0D && critMultiplier < 1.0D) {
            critMultiplier += 1.0D;
        }
        critMultiplier = clamp(critMultiplier, 1.0D, Math.max(1.0D, finite(maxCrit, 10.0D)));
        // A chance of 0 can never crit, because roll is compared with strict less-than.
        boolean crit = roll < chance;
        double raw = base * (crit ? critMultiplier : 1.0D) * clamp(multiplier, 0.0D, 50.0D);
        raw *= defenseMultiplier(defense, defenseK);
        raw = clamp(raw, 0.0D, 1_000_000.0D);
        // Lifesteal is a percentage of the final damage, capped at half; 20 gives 0.2, so 50 raw
        // damage steals 10.
        double steal = clamp(stat(stats, "lifesteal", 0.0D) / 100.0D, 0.0D, 0.5D);
        return new DamageResult(vanilla, base, crit, chance, critMultiplier, multiplier, 1.0D,
                raw, raw * steal, Map.of("BaseSource", "VANILLA+ITEM", "RawDamage", String.valueOf(raw)));
    }
}
