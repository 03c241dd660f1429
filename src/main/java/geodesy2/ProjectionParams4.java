package geodesy2;

/**
 * Parameters of the oblique stereographic projection (StereoProjection): false easting and
 * northing, origin latitude and central meridian in radians, and the scale at the origin. copy()
 * gives an independent instance because every field is primitive.
 */
public class ProjectionParams4 implements Cloneable {
    public double falseEasting;
    public double falseNorthing;
    public double latitude;
    public double centralMeridian;
    public double scaleFactor = 1.0;

    public ProjectionParams4 copy() {
        try {
            return (ProjectionParams4) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
