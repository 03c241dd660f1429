package jxl;

/**
 * Projection of a job file. type 1 is transverse Mercator (0 any other). Angles in degrees; tx is the
 * false northing and ty the false easting, as in the app's projection records.
 */
public class Projection2 {
    public int type;
    public double centralMeridian;
    public double referenceLatitude;
    public double tx;
    public double ty;
    public double tk = 1.0;
    public boolean south;
}
