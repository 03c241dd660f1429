package localization;

/**
 * One-point localisation of a projected coordinate system: the grid position of a global origin
 * point (measured, with its latitude/longitude) is moved onto a known local origin, rotated by the
 * difference of the bearings to a direction point and scaled from grid to ground by the combined
 * (projection x height) scale factor. Heights can be shifted so the origin gets its local height.
 * Angles are in degrees for points and in radians, clockwise, for the rotation.
 */
public class OnePointLocalization {

    /** A latitude/longitude (degrees) and ellipsoidal height; NaN marks a missing value. */
    public static class GeoPoint {
        public double latitude = Double.NaN;
        public double longitude = Double.NaN;
        public double height = Double.NaN;

        public boolean isValid() {
            return !Double.isNaN(latitude) && !Double.isNaN(longitude) && !Double.isNaN(height);
        }

        public boolean isZero(double eps) {
            return Math.abs(latitude) < eps && Math.abs(longitude) < eps;
        }

        public void invalidate() {
            latitude = longitude = height = Double.NaN;
        }

        public boolean nearlyEquals(GeoPoint o, double eps) {
            return same(latitude, o.latitude, eps) && same(longitude, o.longitude, eps) && same(height, o.height, eps);
        }

        void copyFrom(GeoPoint o) {
            latitude = o.latitude;
            longitude = o.longitude;
            height = o.height;
        }
    }

    /** A north/east/height grid position; NaN marks a missing value. */
    public static class GridPoint {
        public double north = Double.NaN;
        public double east = Double.NaN;
        public double height = Double.NaN;

        public boolean isValid() {
            return !Double.isNaN(north) && !Double.isNaN(east);
        }

        public void invalidate() {
            north = east = height = Double.NaN;
        }

        public boolean nearlyEquals(GridPoint o, double eps) {
            return same(north, o.north, eps) && same(east, o.east, eps) && same(height, o.height, eps);
        }

        void copyFrom(GridPoint o) {
            north = o.north;
            east = o.east;
            height = o.height;
        }
    }

    static boolean same(double a, double b, double eps) {
        return (Double.isNaN(a) && Double.isNaN(b)) || Math.abs(a - b) < eps;
    }

    /** Used by the project's coordinate conversion. */
    public boolean enabled;
    /** Local heights: the origin's ellipsoidal height is moved onto its local height. */
    public boolean adjustLocalHeights;
    /** The scale factors and rotation below were computed. */
    public boolean valid;

    public String originName = "";
    public final GeoPoint originGeo = new GeoPoint();
    /** Grid (projected) coordinates of the global origin. */
    public final GridPoint originEnz = new GridPoint();
    /** Local coordinates of the origin. */
    public final GridPoint originPt2 = new GridPoint();
    public String dirName = "";
    public final GeoPoint dirGeo = new GeoPoint();
    public final GridPoint dirEnz = new GridPoint();
    public final GridPoint dirPt2 = new GridPoint();

    public double earthRadius = 6.3710088E06;
    public double projectionScale = 1.0;
    public double heightScale = 1.0;
    /** projectionScale x heightScale: grid distance = ground distance x combinedScale. */
    public double combinedScale = 1.0;
    /** Clockwise rotation from grid to local bearings, radians. */
    public double rotAngle;
    public double rotCos = 1.0;
    public double rotSin;

    public void copyFrom(OnePointLocalization o) {
        enabled = o.enabled;
        adjustLocalHeights = o.adjustLocalHeights;
        valid = o.valid;
        originName = o.originName;
        originGeo.copyFrom(o.originGeo);
        originEnz.copyFrom(o.originEnz);
        originPt2.copyFrom(o.originPt2);
        dirName = o.dirName;
        dirGeo.copyFrom(o.dirGeo);
        dirEnz.copyFrom(o.dirEnz);
        dirPt2.copyFrom(o.dirPt2);
        earthRadius = o.earthRadius;
        projectionScale = o.projectionScale;
        heightScale = o.heightScale;
        combinedScale = o.combinedScale;
        rotAngle = o.rotAngle;
        apply();
    }

    /** Forgets the computed result. */
    public void clearResult() {
        valid = false;
        projectionScale = 1.0;
        heightScale = 1.0;
        combinedScale = 1.0;
        rotAngle = 0.0;
        apply();
    }

    /** Called after the result was computed: refreshes the derived rotation terms. */
    public void onResultChanged() {
        apply();
    }

    /** Derives the rotation terms from rotAngle. */
    public void apply() {
        rotCos = Math.cos(rotAngle);
        rotSin = Math.sin(rotAngle);
    }

    /** Stops using the localisation. */
    public void close() {
        enabled = false;
    }

    /**
     * Grid to local. in: x = east, y = north of the grid; out: x = north, y = east of the local
     * system (the caller's (Y, X) order).
     */
    public void transform(app.files.Point2D in, app.files.Point2D out) {
        double dn = (in.yCoord - originEnz.north) / combinedScale;
        double de = (in.xCoord - originEnz.east) / combinedScale;
        out.xCoord = originPt2.north + dn * rotCos - de * rotSin;
        out.yCoord = originPt2.east + dn * rotSin + de * rotCos;
    }

    /** Local to grid, the reverse of transform, in the same orders: in (east, north), out (north, east). */
    public void inverseTransform(app.files.Point2D in, app.files.Point2D out) {
        double dn = in.yCoord - originPt2.north;
        double de = in.xCoord - originPt2.east;
        out.xCoord = originEnz.north + (dn * rotCos + de * rotSin) * combinedScale;
        out.yCoord = originEnz.east + (-dn * rotSin + de * rotCos) * combinedScale;
    }

    /** Ellipsoidal height to local height. */
    public double transformHeight(double h) {
        return h - originGeo.height + originPt2.height;
    }

    /** Local height to ellipsoidal height. */
    public double inverseTransformHeight(double h) {
        return h - originPt2.height + originGeo.height;
    }
}
