/*
 * Carries the numbers of one hit from DamageCalculator to CombatListener. The listener applies
 * finalDamage, shows crit and lifesteal, and prints the rest of the fields on the debug line.
 */
package org.syvovel.theMob.combat;

import java.util.Map;

/**
 * One hit as DamageFormula computed it; factor is the fixed 1.0 step.
 */
public record DamageResult(double vanilla, double base, boolean crit, double critChance, double critMultiplier,
                           double multiplier, double factor, double finalDamage, double lifesteal,
                           Map<String, String> debug) {

    /**
     * Nothing changed: the final damage is the vanilla damage, no crit and no lifesteal.
     */
    public static DamageResult empty(double vanilla) {
        return new DamageResult(vanilla, vanilla, false, 0.0, 1.0, 1.0, 1.0, vanilla, 0.0, Map.of());
    }
}
