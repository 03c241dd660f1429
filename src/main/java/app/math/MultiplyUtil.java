package app.math;

/** The product d * e; the leading arguments repeat one of the factors (as numeric.MathUtil.scale). */
public final class MultiplyUtil {

    private MultiplyUtil() {
    }

    public static double scale(double a, double b, double c, double d, double e) {
        return d * e;
    }
}
