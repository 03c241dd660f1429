package geodesy2;

import app.files.Point2D;

/**
 * Computes easting/northing by scaling a ProjectionInverse result with the
 * mean radius of curvature at the origin latitude and adding the false offsets.
 */
public class GeodeticGridHelper {

    /** Parameters and results of a conversion. */
    public static final class ProjectionParams {
        /** Reference ellipsoid terms. */
        public EccentricityTerms ellipsoid;

        /** Latitude of the converted point. */
        public double gridX;

        /** Longitude of the converted point. */
        public double longitude;

        /** Origin latitude. */
        public double latitude;

        /** Central meridian. */
        public double centralMeridian;

        /** Scale factor. */
        public double scaleFactor;

        /** False easting. */
        public double falseEasting;

        /** False northing. */
        public double falseNorthing;

        /** Result: easting. Populated by computeGrid(). */
        public double easting;

        /** Result: northing. Populated by computeGrid(). */
        public double northing;
    }

    /**
     * Compute easting/northing and store them in the given parameters.
     *
     * @param params projection parameters
     */
    public static void computeGrid(ProjectionParams params) {
        EccentricityTerms ell = params.ellipsoid;
        double a = ell.base;
        double e2 = ell.factor;
        double e = Math.sqrt(e2);

        // Passed as the first projection coordinate; the longitude below is taken relative to the
        // central meridian.
        double gridX = params.gridX;
        double lon = params.longitude;
        double lat = params.latitude;
        double lon0 = params.centralMeridian;
        double k0 = params.scaleFactor;
        double fe = params.falseEasting;
        double fn = params.falseNorthing;

        // Meridian radius of curvature and its geometric mean with the prime vertical radius
        double sinLat = Math.sin(lat);
        double mN = (1.0 - e2) * a / Math.pow(1.0 - Math.pow(sinLat, 2.0) * e2, 1.5);
        // Gaussian mean radius sqrt(N·M). At latitude 0, N = a and M = a(1 − e²), which gives n =
        // a·sqrt(1 − e²).
        double n = Math.sqrt(a / Math.pow(1.0 - Math.pow(sinLat, 2.0) * e2, 0.5) * mN);

        // The origin latitude is given for both latitude arguments, and the result is scaled by n
        // below.
        Point2D gridCoordinates = new ProjectionInverse(
                lat, lat, e2, k0).inverse(gridX, lon - lon0);

        // The projected coordinates are scaled by the mean radius n, so the offsets must be in the
        // units of a.
        params.easting = gridCoordinates.xCoord * n + fe;
        params.northing = gridCoordinates.yCoord * n + fn;
    }
}
