package app.util;

/**
 * Geodetic angle helpers.
 */
public final class GeometryUtil {
    private GeometryUtil() {
    }

    /**
     * Meridian convergence (radians) at a point relative to an origin meridian, all in radians:
     * tan(gamma) = tan(lon - lon0) * sin(lat). The origin latitude is not used.
     */
    public static double meridianConvergence(double lat0, double lon0, double lat, double lon) {
        return Math.atan(Math.tan(lon - lon0) * Math.sin(lat));
    }
}
