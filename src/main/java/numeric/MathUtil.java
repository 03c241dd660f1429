package numeric;

/**
 * Small arithmetic helpers: most give sqrt(a * b + c), the length of a vector whose squared
 * components are split as a * b and c.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /** sqrt(a * b + c), e.g. sqrtSum(y, y, x * x) is the length of (x, y). */
    public static double sqrtSum(double a, double b, double c) {
        return Math.sqrt(a * b + c);
    }

    public static double norm(double a, double b, double c) {
        return sqrtSum(a, b, c);
    }

    public static double length(double a, double b, double c) {
        return sqrtSum(a, b, c);
    }

    public static double lengthFromParts(double a, double b, double c) {
        return sqrtSum(a, b, c);
    }

    public static double hypot(double a, double b, double c) {
        return sqrtSum(a, b, c);
    }

    public static double hypotenuse(double a, double b, double c) {
        return sqrtSum(a, b, c);
    }

    public static double radius(double a, double b, double c) {
        return sqrtSum(a, b, c);
    }

    public static double calcRadius(double a, double b, double c) {
        return sqrtSum(a, b, c);
    }

    public static double combineSquares(double a, double b, double c) {
        return sqrtSum(a, b, c);
    }

    public static double multiplyAdd(double a, double b, double c) {
        return sqrtSum(a, b, c);
    }

    public static double sqrtMulAdd(double a, double b, double c) {
        return sqrtSum(a, b, c);
    }

    /** The weighted term value * weight; the repeated arguments are the value. */
    public static double blend(double value, double b, double c, double d, double weight) {
        return value * weight;
    }

    /** The product c * d; the leading arguments repeat one of the factors. */
    public static double scale(double a, double b, double c, double d) {
        return c * d;
    }
}
