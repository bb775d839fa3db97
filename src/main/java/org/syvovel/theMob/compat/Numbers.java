/*
 * Clamps int, long and double values into an inclusive range by applying the lower bound first,
 * then the upper one.
 */
package org.syvovel.theMob.compat;

/** Clamping helpers: min(max(v, lo), hi). */
public final class Numbers {
    private Numbers() {}

    /**
     * When min is greater than max the result is always max, because the upper bound is applied
     * last.
     */
    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }

    public static long clamp(long value, long min, long max) { return Math.min(Math.max(value, min), max); }

    public static double clamp(double value, double min, double max) { return Math.min(Math.max(value, min), max); }
}
