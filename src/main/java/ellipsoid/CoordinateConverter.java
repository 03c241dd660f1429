package ellipsoid;

/**
 * Ellipsoid constants of the geocentric conversions.
 */
public final class CoordinateConverter {
    private CoordinateConverter() {
    }

    /**
     * WGS 84.
     */
    public static final class Constants {
        /** First eccentricity squared, e^2 = f (2 - f) with f = 1 / 298.257223563. */
        public static final double eccentricitySquared = 0.00669437999014;

        private Constants() {
        }
    }
}
