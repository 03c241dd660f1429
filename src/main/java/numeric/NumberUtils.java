package numeric;

/**
 * Number checks for values read from files (ShapeLayer: vertex heights of a shapefile).
 */
public final class NumberUtils {
    private NumberUtils() {
    }

    /** The value when it is a finite number, else 0 (a missing height). */
    public static double toDouble(double value) {
        return Double.isNaN(value) || Double.isInfinite(value) ? 0.0 : value;
    }
}
