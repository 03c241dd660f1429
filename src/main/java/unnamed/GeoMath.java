package unnamed;

/**
 * The product-sum quotient (a * b + c) / d that the projection, datum, grid and screen formulas
 * share, under the names their callers give it.
 */
public final class GeoMath {
    private GeoMath() {
    }

    /** (a * b + c) / d. */
    public static double scaledDot(double a, double b, double c, double d) {
        return (a * b + c) / d;
    }

    /** Transverse Mercator inverse: xi' = (k0 * M0 + (N - FN)) / (k0 * B). */
    public static double northingToXi(double scale, double originDistance, double northingOffset, double scaledRadius) {
        return scaledDot(scale, originDistance, northingOffset, scaledRadius);
    }

    /** Molodensky: (radius * (1 - f-term) + h) / (radius + h). */
    public static double auxiliaryTerm(double radius, double factor, double height, double radiusWithHeight) {
        return scaledDot(radius, factor, height, radiusWithHeight);
    }

    /** Weighted mean of two grid values: (a * b + c) / d. */
    public static double interpolate(double a, double b, double c, double d) {
        return scaledDot(a, b, c, d);
    }
}
