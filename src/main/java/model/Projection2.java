package model;

/** The projection: type 2 transverse Mercator, 1 any other. */
public class Projection2 {
    public int type = 1;
    public double falseEasting;
    public double falseNorthing;
    public double scale = 1.0;
    public boolean southAzimuth;
    public double centralLongitude;
    public double centralLatitude;
}
