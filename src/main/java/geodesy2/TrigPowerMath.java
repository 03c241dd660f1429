/*
 * Scales cos(a) raised to the power n by a factor.
 */
package geodesy2;

public final class TrigPowerMath {
    public static double cosPow(double a, double n, double factor) {
        return factor * Math.pow(Math.cos(a), n);
    }
}
