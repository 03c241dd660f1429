// Replacement for the road library's polyline item (the library is not available): one line of the
// line library, given by two points or by a start point, azimuth and length.
package com.geo.roadlib;

public class tagPolylineItem {
    private String name = "";
    private String startName = "";
    private double startNorth;
    private double startEast;
    private double startHeight;
    private String endName = "";
    private double endNorth;
    private double endEast;
    private double endHeight;
    private double azimuth;
    private boolean inputAzimuth;
    private double length;
    private double mileage;
    private boolean stakeMark;

    public String getName() { return name; }
    public void setName(String value) { name = value; }
    public String getStartName() { return startName; }
    public void setStartName(String value) { startName = value; }
    public double getStartNorth() { return startNorth; }
    public void setStartNorth(double value) { startNorth = value; }
    public double getStartEast() { return startEast; }
    public void setStartEast(double value) { startEast = value; }
    public double getStartHeight() { return startHeight; }
    public void setStartHeight(double value) { startHeight = value; }
    public String getEndName() { return endName; }
    public void setEndName(String value) { endName = value; }
    public double getEndNorth() { return endNorth; }
    public void setEndNorth(double value) { endNorth = value; }
    public double getEndEast() { return endEast; }
    public void setEndEast(double value) { endEast = value; }
    public double getEndHeight() { return endHeight; }
    public void setEndHeight(double value) { endHeight = value; }
    public double getAzimuth() { return azimuth; }
    public void setAzimuth(double value) { azimuth = value; }
    public boolean getInputAzimuth() { return inputAzimuth; }
    public void setInputAzimuth(boolean value) { inputAzimuth = value; }
    public double getLength() { return length; }
    public void setLength(double value) { length = value; }
    public double getMileage() { return mileage; }
    public void setMileage(double value) { mileage = value; }
    public boolean getStakeMark() { return stakeMark; }
    public void setStakeMark(boolean value) { stakeMark = value; }
}
