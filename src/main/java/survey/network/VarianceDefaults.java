/*
 * Set of default variances for distances, angles, the six coordinate covariance terms and
 * levelling. The constructor fills in starting values, copy duplicates all nine fields and reset
 * sets all nine to -1.0.
 */
package survey.network;

import app.files.GeoMath;

public class VarianceDefaults {
    public double distance;
    public double angle;
    public double coordXX;
    public double coordXY;
    public double coordXZ;
    public double coordYY;
    public double coordYZ;
    public double coordZZ;
    public double levelling;

    public VarianceDefaults() {
        distance = 1.0;
        angle = 1.0;
        coordXX = 0.0009; // (0.03m)^2
        coordXY = 0.0;
        coordXZ = 0.0009;
        coordYY =  0.0004; // (0.02m)^2
        coordYZ = GeoMath.gradsToRadians(0.000000250);
        coordZZ = 0.0004; // (0.02m)^2
        levelling = 0.0025000000000000005; // (0.05m)^2
    }

    /**
     * Builds a new instance and then overwrites each of its nine fields, so the result matches
     * this one and not the constructor values.
     */
    public VarianceDefaults copy() {
        VarianceDefaults ret = new VarianceDefaults();
        ret.distance = distance;
        ret.angle = angle;
        ret.coordXX = coordXX;
        ret.coordXY = coordXY;
        ret.coordXZ = coordXZ;
        ret.coordYY = coordYY;
        ret.coordYZ = coordYZ;
        ret.coordZZ = coordZZ;
        ret.levelling = levelling;
        return ret;
    }

    /**
     * Sets all nine fields to -1.0, which leaves no positive value in any of them.
     */
    public void reset() {
        distance = -1.0;
        angle = -1.0;
        coordXX = -1.0;
        coordXY = -1.0;
        coordXZ = -1.0;
        coordYY = -1.0;
        coordYZ = -1.0;
        coordZZ = -1.0;
        levelling = -1.0;
    }

}
