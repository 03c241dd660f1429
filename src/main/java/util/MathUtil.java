package util;

/** Small arithmetic helpers. */
public final class MathUtil {

    private MathUtil() {
    }

    /** sqrt(a * b + c), e.g. sqrtSum(y, y, x * x) is the length of (x, y). */
    public static double sqrtSum(double a, double b, double c) {
        return Math.sqrt(a * b + c);
    }

    public static double distance(double a, double b, double c) {
        return sqrtSum(a, b, c);
    }
}
