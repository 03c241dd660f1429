package model;

/** One calibration point pair: the WGS84 point and the grid point it is tied to. */
public class CoordinateSystem {
    public String wgs84PointName = "";
    public String gridPointName = "";
}
