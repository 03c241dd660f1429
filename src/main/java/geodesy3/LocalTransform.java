/*
 * Converts between a local east/north/up frame anchored at one origin and the geocentric and
 * geodetic coordinates of the mapping named SYSTEM.ELL.GRS1980. setOrigin must succeed first: it
 * stores the origin, its geocentric position, cached trig values and the two rotation matrices,
 * and until then solveInverse returns an invalid result and geodeticToLocal returns a NaN point.
 * solveInverse rotates a local offset into geocentric axes and derives a unit direction, its
 * azimuth, vertical angle and meridian convergence; geodeticToLocal takes the reverse path.
 */
package geodesy3;

import app.files.GeodeticPoint;
import app.files.Point3D;
import app.util.GeometryUtil;
import app.util.Interpolator2;

import numeric.MathUtil;

import geodesy2.EccentricityTerms;
import geodesy2.ProjectionContext;
import geodesy2.ProjectionModel;

import org.apache.commons.math3.linear.ArrayRealVector;

import linalg.Matrix;
import linalg.Matrix2;

public final class LocalTransform {

    public ProjectionContext system;
    public EccentricityTerms geodeticModel;
    public ProjectionModel crs;

    public Point3D origin = new Point3D();
    public GeodeticPoint geoOrigin = new GeodeticPoint();
    /**
     * Trig values of the origin's latitude and longitude and the radius from getMeridianScale, all
     * cached by setOrigin.
     */
    private double cosLat, cosLon, sinLat, sinLon, normalRadius;
    // Local east/north/up offsets to geocentric axes
    private Matrix rotation = null;
    // Transpose of rotation: geocentric offsets to local east/north/up
    private Matrix inverseRotation = null;
    private boolean ready = false;
    /**
     * Geocentric position of geoOrigin as produced by crs.offsetToGeo.
     */
    public Point3D centerPoint = new Point3D();

    /**
     * Looks up the mapping by name and takes its ellipsoid; the transform stays unusable until
     * setOrigin succeeds.
     */
    public LocalTransform(ProjectionContext proj) {
        this.system = proj;
        this.crs = proj.getCoordinateSet().findMapping("SYSTEM.ELL.GRS1980");
        geodeticModel = crs.getEllipsoid();
    }

    /**
     * vec holds the east/north/up components of the unit direction and dir the geocentric ones;
     * latitude is the arcsine of the up component, azimuth runs clockwise from north in radians,
     * and valid is false unless every step succeeded.
     */
    public static final class InverseResult {
        public double vecX, vecY, vecZ;
        public double dirX, dirY, dirZ;
        public double latitude;
        public boolean valid;
        public double azimuth;
        public double convergence;
    }

    /**
     * globalPoint is taken in the same frame as origin; its offset from origin is rotated into
     * geocentric axes and placed at the origin's geocentric position.
     */
    public InverseResult solveInverse(Point3D globalPoint) {
        InverseResult result = new InverseResult();
        result.valid = false;


        double baseCosLon, baseCosLat, angle1, angle2;
        double val;
        Point3D coords = new Point3D();

        if (ready) {
            try {
                ArrayRealVector mat = new ArrayRealVector(3);
                mat.setEntry(0, globalPoint.xCoord - origin.xCoord);
                mat.setEntry(1, globalPoint.yCoord - origin.yCoord);
                mat.setEntry(2, globalPoint.zCoord - origin.zCoord);
                ArrayRealVector rotated = rotation.multiply(mat);
                // Geocentric position of the origin
                baseCosLon = geoOrigin.altitude + normalRadius;
                baseCosLat = baseCosLon * cosLat;
                angle1 = baseCosLat * cosLon;
                angle2 = baseCosLat * sinLon;

                double gfac = geodeticModel.factor;
                val = Interpolator2.interpolate(1.0, gfac, normalRadius, geoOrigin.altitude);

                double deltaHeightVal = val * sinLat;
                coords.xCoord = angle1 + rotated.getEntry(0);
                coords.yCoord = angle2 + rotated.getEntry(1);
                coords.zCoord = deltaHeightVal + rotated.getEntry(2);
                // Adding centerPoint minus the computed origin swaps the computed base for
                // centerPoint, so coords equals centerPoint plus the rotated offset: x = angle1 +
                // r0 + centerPoint.x - angle1 = centerPoint.x + r0.
                coords.xCoord = coords.xCoord + (centerPoint.xCoord - angle1);
                coords.yCoord = coords.yCoord + (centerPoint.yCoord - angle2);
                coords.zCoord = coords.zCoord + (centerPoint.zCoord - deltaHeightVal);
            } catch (Exception e) {
                e.printStackTrace();
                coords.setNaN3D();
            }
        } else {
            coords.setNaN3D();
        }


        if (coords.isFinite3D()) {
            double deltaX = coords.xCoord - centerPoint.xCoord;
            double deltaY = coords.yCoord - centerPoint.yCoord;
            double deltaZ = coords.zCoord - centerPoint.zCoord;
            double normVal = MathUtil.norm(deltaZ, deltaZ, deltaY * deltaY + deltaX * deltaX);
            // A point at the origin gives zero length and an invalid result with zeroed fields.
            if (normVal != 0.0) {
                result.dirY = deltaY / normVal;
                result.dirZ = deltaZ / normVal;
                result.dirX = deltaX / normVal;
                ArrayRealVector dirVector = new ArrayRealVector(3);
                dirVector.setEntry(0, result.dirX);
                dirVector.setEntry(1, result.dirY);
                dirVector.setEntry(2, result.dirZ);
                // Rotating the geocentric unit direction back gives its east, north and up
                // components in vecX, vecY and vecZ.
                ArrayRealVector res = inverseRotation.multiply(dirVector);
                result.vecX = res.getEntry(0);
                result.vecY = res.getEntry(1);
                result.vecZ = res.getEntry(2);
                if (result.vecX != 0.0) {
                    // atan2(north, east) counts counterclockwise from east; subtracting it from
                    // pi/2 turns that into clockwise from north. East 1, north 0 gives atan2 0 and
                    // azimuth pi/2; east -1, north 0 gives pi/2 - pi = -pi/2, wrapped to 3pi/2.
                    result.azimuth = Math.atan2(result.vecY, result.vecX);
                    if (result.azimuth < 0.0) {
                        result.azimuth += 6.283185307179586;
                    }

                    result.azimuth = 1.5707963267948966 - result.azimuth;
                    if (result.azimuth < 0.0) {
                        result.azimuth += 6.283185307179586;
                    }
                } else {
                    // With no east component the direction is due north (0) or, for any
                    // non-positive north, pi.
                    result.azimuth = result.vecY > 0.0 ? 0.0 : 3.141592653589793;
                }

                // Rounding can push the up component just past 1 in magnitude, which would make
                // asin return NaN.
                if (result.vecZ > 1.0) {
                    result.vecZ = 1.0;
                } else if (result.vecZ < -1.0) {
                    result.vecZ = -1.0;
                }

                result.latitude = Math.asin(result.vecZ);
                GeodeticPoint geoPoint = new GeodeticPoint();
                // crs.toOffset fills geoPoint from the geocentric coords; its latitude and
                // longitude, together with the origin's, give the meridian convergence.
                crs.toOffset(coords, geoPoint);
                result.convergence = GeometryUtil.meridianConvergence(geoOrigin.latitude, geoOrigin.longitude, geoPoint.latitude, geoPoint.longitude);
                result.valid = !Double.isNaN(result.latitude) && !Double.isNaN(result.azimuth);
            }
        }

        return result;
    }

    /**
     * Returns NaN coordinates when not ready or when crs.offsetToGeo rejects the point.
     */
    public Point3D geodeticToLocal(GeodeticPoint geoPoint) {
        double sinLat2, cosLat2, cosLon2, val2, baseHeight2;
        Point3D coords = new Point3D();

        if (ready) {
            Point3D gp = new Point3D();
            if (crs.offsetToGeo(geoPoint, gp)) {
                if (ready) {
                    try {
                        // Geocentric position of the origin
                        baseHeight2 = geoOrigin.altitude + normalRadius;
                        cosLon2 = baseHeight2 * cosLat;
                        sinLat2 = cosLon2 * cosLon;
                        cosLat2 = cosLon2 * sinLon;
                        double gfac = geodeticModel.factor;
                        val2 = Interpolator2.interpolate(1.0, gfac, normalRadius, geoOrigin.altitude);

                        double tmpVal = val2 * sinLat;
                        ArrayRealVector mat = new ArrayRealVector(3);
                        // The offset is taken from the origin position recomputed from the cached
                        // trig values, not from centerPoint, then rotated into east/north/up and
                        // shifted by origin.
                        mat.setEntry(0, gp.xCoord - sinLat2);
                        mat.setEntry(1, gp.yCoord - cosLat2);
                        mat.setEntry(2, gp.zCoord - tmpVal);
                        ArrayRealVector rotated = inverseRotation.multiply(mat);
                        coords.xCoord = rotated.getEntry(0);
                        coords.yCoord = rotated.getEntry(1);
                        coords.zCoord = rotated.getEntry(2);
                        coords.xCoord += origin.xCoord;
                        coords.yCoord += origin.yCoord;
                        coords.zCoord += origin.zCoord;
                        return coords;
                    } catch (Exception e) {
                        e.printStackTrace();
                        coords.setNaN3D();
                    }
                } else {
                    coords.setNaN3D();
                }

                return coords;
            } else {
                coords.setNaN3D();
                return coords;
            }
        } else {
            coords.setNaN3D();
            return coords;
        }
    }

    /**
     * ready is cleared first so a failed call leaves the transform unusable, though origin and
     * geoOrigin are already replaced; a null proj anchors the frame at a new default Point3D.
     */
    public boolean setOrigin(Point3D proj, GeodeticPoint geo) {
        ready = false;
        if (proj == null) {
            origin = new Point3D();
        } else {
            origin = proj.copy();
        }

        geoOrigin = new GeodeticPoint(geo);
        centerPoint = new Point3D();
        if (!crs.offsetToGeo(geoOrigin, centerPoint)) {
            return false;
        } else {
            ready = false;
            sinLat = Math.sin(geoOrigin.latitude);
            cosLat = Math.cos(geoOrigin.latitude);
            sinLon = Math.sin(geoOrigin.longitude);
            cosLon = Math.cos(geoOrigin.longitude);
            double[] tmpVal = new double[1];
            crs.getMeridianScale(geoOrigin.latitude, tmpVal);
            normalRadius = tmpVal[0];
            // Columns of rotation are the east, north and up unit vectors in geocentric axes. At
            // latitude 0 and longitude 0 they are (0,1,0), (0,0,1) and (1,0,0).
            rotation = new Matrix2(3, 3);
            rotation.set(0, 0, -sinLon);
            rotation.set(0, 1, -cosLon * sinLat);
            rotation.set(0, 2, cosLon * cosLat);
            rotation.set(1, 0, cosLon);
            rotation.set(1, 1, -sinLon * sinLat);
            rotation.set(1, 2, sinLon * cosLat);
            rotation.set(2, 0, 0.0);
            rotation.set(2, 1, cosLat);
            rotation.set(2, 2, sinLat);
            // The transpose of rotation, which for this orthonormal matrix is its inverse.
            inverseRotation = new Matrix2(3, 3);
            inverseRotation.set(0, 0, -sinLon);
            inverseRotation.set(0, 1, cosLon);
            inverseRotation.set(0, 2, 0.0);
            inverseRotation.set(1, 0, -cosLon * sinLat);
            inverseRotation.set(1, 1, -sinLon * sinLat);
            inverseRotation.set(1, 2, cosLat);
            inverseRotation.set(2, 0, cosLon * cosLat);
            inverseRotation.set(2, 1, sinLon * cosLat);
            inverseRotation.set(2, 2, sinLat);
            // Set only once both matrices are built; any earlier return leaves it false.
            ready = true;
            return true;
        }
    }
}
