package geodesy;

import app.files.GeodeticPoint;
import app.files.Point3D;

/** WGS 84 earth-centred (ECEF) coordinates to latitude, longitude and ellipsoidal height. */
public final class CoordinateConverter {

    /** The WGS 84 ellipsoid. */
    public static final class Constants {
        public static final double semiMajorAxis = 6378137.0;
        public static final double flattening = 1.0 / 298.257223563;
        public static final double eccentricitySquared = flattening * (2.0 - flattening);

        private Constants() {
        }
    }

    /**
     * Fills out from the ECEF point (metres); latitude and longitude in radians when inRadians,
     * otherwise in degrees. Iterates Bowring's latitude until it changes by less than 1e-12 rad.
     */
    public static GeodeticPoint ecefToGeodetic(Point3D ecef, boolean inRadians, GeodeticPoint out) {
        final double a = Constants.semiMajorAxis;
        final double e2 = Constants.eccentricitySquared;
        double x = ecef.xCoord, y = ecef.yCoord, z = ecef.zCoord;
        double p = Math.hypot(x, y);
        double lon = Math.atan2(y, x);
        double lat = Math.atan2(z, p * (1.0 - e2));
        double h = 0.0;
        for (int i = 0; i < 20; i++) {
            double sin = Math.sin(lat);
            double n = a / Math.sqrt(1.0 - e2 * sin * sin);
            h = p / Math.cos(lat) - n;
            double next = Math.atan2(z, p * (1.0 - e2 * n / (n + h)));
            boolean done = Math.abs(next - lat) < 1e-12;
            lat = next;
            if (done) {
                break;
            }
        }
        if (p < 1e-9) {
            // on the polar axis
            double b = a * Math.sqrt(1.0 - e2);
            lat = z >= 0 ? Math.PI / 2 : -Math.PI / 2;
            h = Math.abs(z) - b;
        }
        out.latitude = inRadians ? lat : Math.toDegrees(lat);
        out.longitude = inRadians ? lon : Math.toDegrees(lon);
        out.altitude = h;
        return out;
    }

    private CoordinateConverter() {
    }
}
