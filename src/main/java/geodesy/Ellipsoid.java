package geodesy;

/**
 * A plane value pair of the AR projection (unnamed.ProjectionManager, GeoMath): a screen position,
 * the screen width and height, or the sine and cosine of the projection angle.
 */
public class Ellipsoid {
    public double first;
    public double second;

    /** Both values start at 0 whatever the dimension given (2 or 3, as Point3D's mode). */
    public Ellipsoid(int dimension) {
        first = 0.0;
        second = 0.0;
    }
}
