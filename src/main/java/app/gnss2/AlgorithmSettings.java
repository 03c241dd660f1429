package app.gnss2;

/**
 * Which satellite systems the receiver tracks, with the solution settings stored beside them.
 */
public class AlgorithmSettings {
    public boolean gps = true;
    public boolean glonass = true;
    public boolean beidou = true;
    public boolean galileo = true;
    public boolean qzss = false;
    public boolean sbas = false;
    public boolean navic = false;

    public int type = 0;
    public int smoothing = 0;
    public int interval = 0;
    public double threshold = 0.0;
    public int filter = 0;
    public int maxIterations = 0;
    public double tolerance = 0.0;
    /** Elevation limits and mask of the u-blox rover setup (UbloxDriver); nothing sets them yet. */
    public int minElevation = 0;
    public int maxElevation = 0;
    public int dynamicMask = 0;
}
