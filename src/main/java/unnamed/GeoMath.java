package unnamed;

import android.location.Location;

import app.survey.Point3D;
import com.bratania.cube.config.RotationMatrix;
import geodesy.Ellipsoid;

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

    /** WGS84 semi-major axis (m) and first eccentricity squared, for toCartesian/toRelative. */
    private static final double WGS84_A = 6378137.0;
    private static final double WGS84_E2 = 6.69437999014e-3;

    /** The projected offset of the last inline projection (ProjectionManager's net navigation). */
    public static Ellipsoid projection = new Ellipsoid(2);

    /** Earth-centred cartesian coordinates (m) of location: easting = X, northing = Y, height = Z. */
    public static void toCartesian(Location location, Point3D out) {
        double lat = Math.toRadians(location.getLatitude());
        double lon = Math.toRadians(location.getLongitude());
        double h = location.getAltitude();
        double sinLat = Math.sin(lat);
        double n = WGS84_A / Math.sqrt(1 - WGS84_E2 * sinLat * sinLat);
        out.easting = (n + h) * Math.cos(lat) * Math.cos(lon);
        out.northing = (n + h) * Math.cos(lat) * Math.sin(lon);
        out.height = (n * (1 - WGS84_E2) + h) * sinLat;
    }

    /**
     * The offset of point from device (both from toCartesian) in the device's local frame:
     * easting = east, northing = north, height = up (m), less the device offset and the camera
     * correction.
     */
    public static void toRelative(Point3D point, Point3D device, Point3D out, Point3D correction, Point3D offset) {
        double dx = point.easting - device.easting;
        double dy = point.northing - device.northing;
        double dz = point.height - device.height;
        double lon = Math.atan2(device.northing, device.easting);
        double lat = Math.atan2(device.height, (1 - WGS84_E2) * Math.hypot(device.easting, device.northing));
        double sinLat = Math.sin(lat), cosLat = Math.cos(lat);
        double sinLon = Math.sin(lon), cosLon = Math.cos(lon);
        double east = -sinLon * dx + cosLon * dy;
        double north = -sinLat * cosLon * dx - sinLat * sinLon * dy + cosLat * dz;
        double up = cosLat * cosLon * dx + cosLat * sinLon * dy + sinLat * dz;
        out.easting = east - offset.easting - correction.easting;
        out.northing = north - offset.northing - correction.northing;
        out.height = up - offset.height - correction.height;
    }

    /**
     * Turns a local offset into camera space with the sines and cosines of m (the same rotation
     * ProjectionManager writes inline for net navigation): easting and northing are the screen
     * axes, height is the depth.
     */
    public static void rotate(Point3D in, RotationMatrix m, Point3D out) {
        double e = in.easting, n = in.northing, h = in.height;
        double a = m.sinZ * n + m.cosZ * e;
        double yy = (e * m.cosZ + m.sinZ * n) * m.cosY - m.sinY * h;
        double zz = (n * m.cosZ - e * m.sinZ) * m.cosX + (a * m.sinY + h * m.cosY) * m.sinX;
        double xx = (a * m.sinY + h * m.cosY) * m.cosX - (m.cosZ * n - e * m.sinZ) * m.sinX;
        out.easting = yy;
        out.northing = zz;
        out.height = xx;
    }

    /**
     * Perspective projection of a camera-space point onto the screen (size: width, height;
     * scale: the screen scale on easting/northing and the depth scale on height; trig: sine and
     * cosine of the projection angle), as ProjectionManager does inline. Returns false when the
     * point is behind the camera; its screen position is then mirrored. depthOut, when given,
     * receives the depth.
     */
    public static boolean project(Point3D camera, Ellipsoid size, Point3D scale, Ellipsoid trig, Ellipsoid out, Ellipsoid depthOut) {
        double depth = camera.height;
        projection.first = (scale.easting * camera.easting) / (scale.height * depth);
        projection.second = (camera.northing * scale.northing) / (scale.height * depth);
        double x = projection.first * trig.second + size.first / 2 - projection.second * trig.first;
        double y = projection.first * trig.first + (projection.second * trig.second + size.second / 2);
        boolean visible = depth > 0;
        if (!visible) {
            x = -x;
            y = -y;
        }
        out.first = x;
        out.second = y;
        if (depthOut != null) {
            depthOut.first = depth;
        }
        return visible;
    }

    /**
     * The screen position that stands in for the hidden end of a segment whose other end is
     * visible: the segment is cut where it crosses the projection plane (depth scale.height) and
     * that point is projected.
     */
    public static void projectClipped(Point3D visible, Point3D hidden, Ellipsoid size, Point3D scale, Ellipsoid trig, Ellipsoid out) {
        double span = visible.height - hidden.height;
        double k = span == 0 ? 0 : (visible.height - scale.height) / span;
        k = Math.max(0, Math.min(1, k));
        Point3D cut = new Point3D(visible.easting + (hidden.easting - visible.easting) * k,
                visible.northing + (hidden.northing - visible.northing) * k,
                visible.height + (hidden.height - visible.height) * k, 3);
        project(cut, size, scale, trig, out, null);
    }
}
