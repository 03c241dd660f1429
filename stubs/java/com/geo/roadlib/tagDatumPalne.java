// Replacement for the road library's datum plane (the library is not available): a design plane
// through a datum point, with a grade along the azimuth (slope) and one across it, to the right
// (verticalSlope). Grades are ratios (rise over run); the azimuth is in degrees from north.
package com.geo.roadlib;

public class tagDatumPalne {
    private double datumNorth;
    private double datumEast;
    private double datumHeight;
    private double azimuth;
    private double slope;
    private double verticalSlope;

    public double getDatumNorth() { return datumNorth; }
    public void setDatumNorth(double value) { datumNorth = value; }
    public double getDatumEast() { return datumEast; }
    public void setDatumEast(double value) { datumEast = value; }
    public double getDatumHeight() { return datumHeight; }
    public void setDatumHeight(double value) { datumHeight = value; }
    public double getAzimuth() { return azimuth; }
    public void setAzimuth(double value) { azimuth = value; }
    public double getSlope() { return slope; }
    public void setSlope(double value) { slope = value; }
    public double getVerticalSlope() { return verticalSlope; }
    public void setVerticalSlope(double value) { verticalSlope = value; }
}
