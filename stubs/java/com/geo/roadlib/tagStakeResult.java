// Replacement for the road library's stake result (the library is not available): the deltas from the
// current position to the stake target, filled by the app's stake code and by CStakeSlopeManage.
package com.geo.roadlib;

public class tagStakeResult {
    private String name = "";
    private double mileage;
    private double offset;
    private double detalN;
    private double detalE;
    private double detalH;
    private double distance;
    private double designHgt;
    private double startDistance;
    private double endDistance;
    private double horizontal;
    private double vertical;
    private double azimuth;
    private int targetIndex = -1;

    public String getName() { return name; }
    public void setName(String value) { name = value; }
    public double getMileage() { return mileage; }
    public void setMileage(double value) { mileage = value; }
    public double getOffset() { return offset; }
    public void setOffset(double value) { offset = value; }
    public double getDetalN() { return detalN; }
    public void setDetalN(double value) { detalN = value; }
    public double getDetalE() { return detalE; }
    public void setDetalE(double value) { detalE = value; }
    public double getDetalH() { return detalH; }
    public void setDetalH(double value) { detalH = value; }
    public double getDistance() { return distance; }
    public void setDistance(double value) { distance = value; }
    public double getDesignHgt() { return designHgt; }
    public void setDesignHgt(double value) { designHgt = value; }
    public double getStartDistance() { return startDistance; }
    public void setStartDistance(double value) { startDistance = value; }
    public double getEndDistance() { return endDistance; }
    public void setEndDistance(double value) { endDistance = value; }
    public double getHorizontal() { return horizontal; }
    public void setHorizontal(double value) { horizontal = value; }
    public double getVertical() { return vertical; }
    public void setVertical(double value) { vertical = value; }
    public double getAzimuth() { return azimuth; }
    public void setAzimuth(double value) { azimuth = value; }
    public int getTargetIndex() { return targetIndex; }
    public void setTargetIndex(int value) { targetIndex = value; }
}
