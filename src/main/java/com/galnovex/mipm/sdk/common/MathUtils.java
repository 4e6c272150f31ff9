/*
 * Rounds doubles to a fixed number of decimals by scaling by a power of ten.
 */
package com.galnovex.mipm.sdk.common;

public final class MathUtils {

    /** Rounded to a whole number. */
    public static double round(double value) {
        return round(value, 0);
    }

    /** Rounded half up to the given number of decimals. */
    public static double round(double value, int digits) {
        double scale = Math.pow(10, digits);
        // For example, round(1.25, 1) scales to 12.5, Math.round gives 13, and 13 / 10 gives 1.3.
        // The scaling is done in binary floating point, so some decimal halves round down.
        return Math.round(value * scale) / scale;
    }
}
