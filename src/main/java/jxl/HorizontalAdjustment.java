package jxl;

/**
 * Horizontal (four-parameter) adjustment of a job file; type 1 when the file holds one. Angle in
 * degrees, scale as a factor.
 */
public class HorizontalAdjustment {
    /** north, east values. */
    public static class NorthEast {
        public double north;
        public double east;
    }

    public int type;
    public final NorthEast origin = new NorthEast();
    public final NorthEast translation = new NorthEast();
    public double angle;
    public double scale = 1.0;
}
