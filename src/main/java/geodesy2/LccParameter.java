package geodesy2;

/**
 * Parameters of a Lambert conformal conic projection with two standard parallels (angles in
 * radians): latitude is the latitude of origin, latitude2 and latitude3 the standard parallels,
 * as LccTwoParallelSystem reads them.
 */
public class LccParameter {
    public double falseEasting;
    public double falseNorthing;
    public double latitude;
    public double latitude2;
    public double latitude3;
    public double centralLongitude;

    public LccParameter copy() {
        LccParameter p = new LccParameter();
        p.falseEasting = falseEasting;
        p.falseNorthing = falseNorthing;
        p.latitude = latitude;
        p.latitude2 = latitude2;
        p.latitude3 = latitude3;
        p.centralLongitude = centralLongitude;
        return p;
    }
}
