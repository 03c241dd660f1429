package geodesy2;

/**
 * Origin parameters of the EPSG 9809 stereographic system (StereoSystem): false easting and
 * northing, origin latitude and longitude in radians, and the scale at the origin. copy() gives
 * an independent instance because every field is primitive.
 */
public class ParameterSet implements Cloneable {
    public double easting;
    public double northing;
    public double latitude;
    public double longitude;
    public double scaleFactor = 1.0;

    public ParameterSet copy() {
        try {
            return (ParameterSet) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
