/*
 * Network point, stored as an observation type. It has an optional name, a Point3 of coordinates
 * with validity, fixed and constraint flags, two latitude/longitude slots and an optional
 * covariance. Until setCovariance is called, covariance reads come from the adjuster's default
 * coordinate parameters. Once set, they come from the point's own array.
 */
package survey.network;

import java.util.Locale;

import app.files.GeoMath;
import app.files.Point3D;

import text.StringFormat;

public class Point2 extends Observation {

    private String name;
    private Point3 coords;
    private boolean covarianceSet;
    private double covariance[]; // indexed by CovarianceType code
    private Point3D latLon;
    private Point3D latLonFixed;

    /**
     * Both latitude/longitude slots start from Point3D.createInvalid, and the covariance array
     * starts as six zeros.
     */
    public Point2(NetworkAdjuster adjustment) {
        super(adjustment);

        this.name = null;
        this.coords = new Point3();
        this.covarianceSet = false;
        this.covariance = new double[6];
        this.latLon = Point3D.createInvalid();
        this.latLonFixed = Point3D.createInvalid();
    }

    @Override
    public ObservationType getType() {
        return ObservationType.LSNA_EID_POINT;
    }

    @Override
    public String getLabel() {
        return StringFormat.formatWithLocale(Locale.ENGLISH, "%s",
                (name != null ? name : "?")
        );
    }

    @Override
    public int getPointCount() {
        return 1;
    }

    public double distanceTo(Point2 to) {
        return GeoMath.bearing(coords.coords, to.coords.coords);
    }

    /**
     * Horizontal distance between the two points' stored coordinates, using distanceTo2D on their
     * Point3D values.
     */
    public double horzDistanceTo(Point2 to) {
        return coords.coords.distanceTo2D(to.coords.coords);
    }

    /**
     * Returns an empty string for an unnamed point, while getLabel shows "?" in that case.
     */
    public String getName() {
        return name != null ? name : "";
    }

    public Point3 getCoords() {
        return this.coords;
    }

    public Point3D getLatLon() {
        return latLonFixed;
    }

    /**
     * The covariance type's offset from vcXX is added to code 10. A type whose code is one above
     * vcXX therefore gives 11, fpDefaultCoordsVarCovarQxy. An offset that matches no code gives
     * fpInvalid.
     */
    public double getCovariance(CovarianceType which) {
        double val;
        if (!covarianceSet) {
            ParameterId param = ParameterId.fromCode(ParameterId.fpDefaultCoordsVarCovarQxx.getCode() +
                    (which.getCode() - CovarianceType.vcXX.getCode()));
            val = adjustment.get().getParameterValue(param);
        } else {
            val = covariance[which.getCode()];
        }
        return val;
    }

    /**
     * Fills m with the XX, XY and YY entries in that order; m must have exactly three elements, or
     * the method returns false and leaves m unchanged.
     */
    public boolean getCovarianceXY(double[] m) {
        if (m.length != 3) {
            return false;
        }

        m[0] = getCovariance(CovarianceType.vcXX);
        m[1] = getCovariance(CovarianceType.vcXY);
        m[2] = getCovariance(CovarianceType.vcYY);
        return true;
    }

    /**
     * A null or empty name is stored as null, so getName returns "" afterwards. Every call returns
     * true.
     */
    public boolean setName(String name) {
        if (name == null || name.isEmpty()) {
            this.name = null;
            return true;
        }

        this.name = name;
        return true;
    }

    /**
     * Writes into the Point3 this point already owns instead of keeping the argument, so a Point3
     * obtained earlier from getCoords keeps reflecting the current values.
     */
    public void setCoords(Point3 coords) {
        Point3 c = this.coords;
        c.coords.set3D(coords.coords);
        c.xyValid = coords.xyValid;
        c.zValid = coords.zValid;
        c.xyFixed = coords.xyFixed;
        c.zFixed = coords.zFixed;
        c.xyConstraint = coords.xyConstraint;
        c.zConstraint = coords.zConstraint;
    }

    /**
     * Stores the result of copy(), so later changes to the caller's Point3D do not reach this
     * point.
     */
    public void setLatLon(Point3D latLon) {
        this.latLon = latLon.copy();
    }

    public void setLatLonFixed(Point3D latLon) {
        this.latLonFixed = latLon.copy();
    }

    /**
     * Takes XX, XY and YY in that order. Once covarianceSet is true, getCovariance reads the array
     * for every type, and entries not written here keep their initial 0.0.
     */
    public boolean setCovariance(double[] m) {
        if (m.length != 3) {
            return false;
        }

        this.covarianceSet = true;
        this.covariance[CovarianceType.vcXX.getCode()] = m[0];
        this.covariance[CovarianceType.vcXY.getCode()] = m[1];
        this.covariance[CovarianceType.vcYY.getCode()] = m[2];
        return true;
    }
}
