package app.geo.projection;

/**
 * Arithmetic helpers of the grid and affine transforms.
 */
public final class MathHelper {

    private MathHelper() {
    }

    /**
     * (rest - value * factor) / divisor: with factor 3 and divisor 2 and rest -f2 + 4 f1 this is the
     * one-sided derivative (-3 f0 + 4 f1 - f2) / 2 of grid values f0, f1, f2.
     */
    public static double scaledDifference(double value, double factor, double rest, double divisor) {
        return (rest - value * factor) / divisor;
    }

    /** (rest - a * b) / divisor. */
    public static double subtractProductAndDivide(double a, double b, double rest, double divisor) {
        return (rest - a * b) / divisor;
    }
}
