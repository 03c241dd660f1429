/*
 * Returns (x minus oldMin) times newMax plus newMin.
 */
package app.util;

public final class Interpolator2 {
    public static double interpolate(final double x, double oldMin, double newMax, double newMin) {
        return (x - oldMin) * newMax + newMin;
    }
}
