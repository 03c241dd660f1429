package unnamed;

/** Inverse hyperbolic functions used by the projection series. */
public final class GeodeticHelper {

    private GeodeticHelper() {
    }

    public static double asinh(double x) {
        return Math.log(x + Math.sqrt(x * x + 1.0));
    }

    public static double atanh(double x) {
        return 0.5 * Math.log((1.0 + x) / (1.0 - x));
    }

    /** Called after the receiver's data link changed; nothing derived from it is cached here. */
    public static void update() {
    }

    public static void refresh() {
    }

    public static void apply() {
    }
}
