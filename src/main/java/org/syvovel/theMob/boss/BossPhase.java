/*
 * Parses a phase's hp-range into ordered bounds and tests whether a health percentage lies within
 * them, both ends included. BossPhaseManager builds one per entry of a boss's phases section.
 */
package org.syvovel.theMob.boss;

import org.bukkit.configuration.ConfigurationSection;

/**
 * One phase of a boss definition (phases.&lt;id&gt;), covering the health percentages min..max
 * of its hp-range ("100-65" or "65-100").
 */
public record BossPhase(String id, ConfigurationSection cfg, double min, double max) {
    /** Null when the hp-range is missing or not "a-b" with two numbers. */
    public static BossPhase of(String id, ConfigurationSection cfg) {
        // A missing range splits into one part and yields null; "100-65" gives a=100 and b=65,
        // stored as min 65 and max 100.
        String[] bounds = cfg.getString("hp-range", "").split("-");
        if (bounds.length != 2) return null;
        try {
            double a = Double.parseDouble(bounds[0].strip()), b = Double.parseDouble(bounds[1].strip());
            return new BossPhase(id, cfg, Math.min(a, b), Math.max(a, b));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Both ends are inclusive, so at exactly 65 both "100-65" and "65-0" cover the value.
     */
    public boolean covers(double percent) { return percent >= min && percent <= max; }
}
