package unnamed;

/** The projection angle of the AR view (radians), set from the device roll on every refresh. */
public class Angles {
    public double angle;
}
