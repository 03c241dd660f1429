package geodesy2;

import app.files.Point2D;

/**
 * Like GeodeticGridHelper, but uses ObliqueMercator2 for the projection step.
 */
public class GeodeticGridHelperB {

    public static final class ProjectionParams {
        public EccentricityTerms ellipsoid;
        public double gridX;
        public double longitude;
        public double latitude;
        public double centralMeridian;
        public double scaleFactor;
        public double falseEasting;
        public double falseNorthing;
        public double easting;
        public double northing;
    }

    /**
     * Compute easting/northing and store them in the given parameters.
     */
    public static void computeLambertGrid(ProjectionParams params) {
        EccentricityTerms ell = params.ellipsoid;
        double a = ell.base;
        double e2 = ell.factor;
        // The eccentricity itself, not its square, is what ObliqueMercator2 takes.
        double e = Math.sqrt(e2);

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
        // Gaussian mean radius sqrt(N·M). At latitude 0, this is a·sqrt(1 − e²).
        double n = Math.sqrt(a / Math.pow(1.0 - Math.pow(sinLat, 2.0) * e2, 0.5) * mN);

        // Projection built from the eccentricity and the origin latitude
        Point2D gridCoordinates = new ObliqueMercator2(e, lat).project(
                gridX, lon - lon0, k0);

        params.easting = gridCoordinates.xCoord * n + fe;
        params.northing = gridCoordinates.yCoord * n + fn;
    }
}
