/*
 * Applies a scale, a rotation and an offset to one planar point. The constructor fixes the four
 * parameters, and transform computes east and north for getEast and getNorth.
 */
package geo.transform;

import androidx.appcompat.app.SinTermSum;
import androidx.appcompat.app.SinTermDifference;

public final class SimilarityTransform
{

    private double offsetX;
    private double offsetY;
    private double scale;
    private double rotation;
    private double north;
    private double east;

    SimilarityTransform(double offsetX, double offsetY, double scale, double rotation)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        this.rotation = rotation;
    }

    public void transform(double easting, double northing)
    {
        // scale is given in ppm, rotation in arc seconds (converted to radians here)
        double k = scale * 1.0e-006D + 1.0D;
        // π/648000 is one arc second in radians, so −0.22739706″ becomes about −1.1025e−6 rad; the
        // field itself is replaced, so each instance is used for one transform call.
        rotation = rotation * 3.1415926535897931D / 648000D;
        // Both axes get the same factor: a scale of 0.11559991 gives k = 1.00000011559991, so
        // 100000 m grows by about 0.0116 m.
        double scaledEasting = easting * k;
        double scaledNorthing = k * northing;
        east = SinTermDifference.offsetMinusSinTimes(rotation, scaledNorthing, Math.cos(rotation) * scaledEasting) + offsetX;
        north = SinTermSum.sinTimesPlus(rotation, scaledEasting, Math.cos(rotation) * scaledNorthing) + offsetY;
    }

    public double getEast()
    {
        return east;
    }

    public double getNorth()
    {
        return north;
    }
}
