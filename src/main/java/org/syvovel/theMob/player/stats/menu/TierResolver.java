/*
 * Maps a stat value to a tier against an ascending threshold list, and gives the fraction of the
 * way from the current tier's threshold to the next one.
 */
package org.syvovel.theMob.player.stats.menu;

import java.util.List;

public final class TierResolver {
    private TierResolver() {}

    /**
     * Counts thresholds reached from the start and stops at the first one missed; e.g. 25 with
     * [10, 20, 30] gives 2.
     */
    public static int tier(double value, List<Double> tiers) {
        int tier = 0;
        for (double t : tiers) {
            if (value >= t) tier++;
            else break;
        }
        return tier;
    }

    public static double prevValue(int tier, List<Double> tiers) {
        if (tier <= 0) return 0;
        // Tiers past the end of the list are clamped to the last threshold.
        if (tier > tiers.size()) return tiers.get(tiers.size() - 1);
        return tiers.get(tier - 1);
    }

    public static double nextValue(int tier, List<Double> tiers) {
        if (tier < 0) return tiers.get(0);
        // -1 means there is no next threshold, which progress shows as a full bar.
        if (tier >= tiers.size()) return -1;
        return tiers.get(tier);
    }

    public static double progress(double value, int tier, List<Double> tiers) {
        if (tiers.isEmpty()) return 0.0;
        double prev = prevValue(tier, tiers);
        double next = nextValue(tier, tiers);
        // A full bar is shown at max tier or when thresholds do not increase. Otherwise, e.g. 15
        // at tier 1 of [10, 20, 30] gives 0.5.
        if (next <= prev || next < 0) return 1.0;
        return Math.min(1.0, Math.max(0.0, (value - prev) / (next - prev)));
    }
}
