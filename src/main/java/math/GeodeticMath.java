package math;

/**
 * Ellipsoid helpers of the form value / sqrt(one - e2 * sin * sin).
 */
public final class GeodeticMath {

    private GeodeticMath() {
    }

    /**
     * The prime-vertical radius of curvature a / sqrt(one - e2 * sinA * sinB), e.g.
     * primeVerticalRadius(e2, sin(lat), sin(lat), 1, 6378137).
     */
    public static double primeVerticalRadius(double e2, double sinA, double sinB, double one, double a) {
        return a / Math.sqrt(one - e2 * sinA * sinB);
    }

    /** value / sqrt(one - f * sinA * sinB): a longitude term scaled by the same factor. */
    public static double scaledLongitude(double f, double sinA, double sinB, double one, double value) {
        return value / Math.sqrt(one - f * sinA * sinB);
    }
}
