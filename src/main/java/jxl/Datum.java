package jxl;

/**
 * Datum transformation of a job file. type: 0 none, 1 three-parameter shift, 2 seven-parameter.
 * Shifts in metres, rotations in degrees, scale as a factor (1 + ppm / 1e6).
 */
public class Datum {
    /** x, y, z values. */
    public static class Triple {
        public double x;
        public double y;
        public double z;
    }

    public int type;
    public final Triple shift = new Triple();
    public final Triple rotation = new Triple();
    public double scale = 1.0;
}
