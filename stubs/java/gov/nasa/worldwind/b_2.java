package gov.nasa.worldwind;

/** Stand-in for WorldWind Android (not served): frame metrics; no frames are rendered, so all stay 0. */
public class b_2 {
    /** Render cache size in bytes. */
    public long e() {
        return 0;
    }

    /** Average render time (ms). */
    public double f() {
        return 0;
    }

    /** Average draw time (ms). */
    public double d() {
        return 0;
    }

    /** Resets the averages. */
    public void i() {
    }
}
