package geo;

/**
 * Small geometry helpers; bearings and compass angles are those of app.files.GeoMath.
 */
public final class GeoMath {

    private GeoMath() {
    }

    /** The product a * b * c * value: with three factors of -1 the value changes sign. */
    public static double applySign(double a, double b, double c, double value) {
        return a * b * c * value;
    }

    /** sqrt(base^exponent + rest), e.g. sqrtPowSum(dy, 2, dx * dx) is the length of (dx, dy). */
    public static double sqrtPowSum(double base, double exponent, double rest) {
        return Math.sqrt(Math.pow(base, exponent) + rest);
    }

    public static double distance(double base, double exponent, double rest) {
        return sqrtPowSum(base, exponent, rest);
    }

    public static double hypot(double base, double exponent, double rest) {
        return sqrtPowSum(base, exponent, rest);
    }

    /** x of the point (x, y) rotated by the angle whose cosine and sine are given. */
    public static double rotateX(double x, double y, double cos, double sin) {
        return x * cos - y * sin;
    }

    /** y of the point (x, y) rotated by the angle whose cosine and sine are given. */
    public static double rotateY(double x, double y, double cos, double sin) {
        return x * sin + y * cos;
    }

    public static double bearing(double x1, double y1, double x2, double y2) {
        return app.files.GeoMath.bearing(x1, y1, x2, y2);
    }

    public static double compassToMath(double angle) {
        return app.files.GeoMath.compassToMath(angle);
    }
}
