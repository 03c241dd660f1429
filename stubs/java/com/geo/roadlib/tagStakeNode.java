// Replacement for the road library's stake node (the library is not available): one stake on a line.
package com.geo.roadlib;

public class tagStakeNode {
    public enum eStakeNodeType {
        NODE_TYPE_NONE
    }

    private int index;
    private String name = "";
    private String code = "";
    private double north;
    private double east;
    private double height;
    private double mileage;
    private double offset;
    private double azimuth;
    private boolean stakeMark;
    private boolean afterMileage;
    private eStakeNodeType type;

    public int getIndex() { return index; }
    public void setIndex(int value) { index = value; }
    public String getName() { return name; }
    public void setName(String value) { name = value; }
    public String getCode() { return code; }
    public void setCode(String value) { code = value; }
    public double getNorth() { return north; }
    public void setNorth(double value) { north = value; }
    public double getEast() { return east; }
    public void setEast(double value) { east = value; }
    public double getHeight() { return height; }
    public void setHeight(double value) { height = value; }
    public double getMileage() { return mileage; }
    public void setMileage(double value) { mileage = value; }
    public double getOffset() { return offset; }
    public void setOffset(double value) { offset = value; }
    public double getAzimuth() { return azimuth; }
    public void setAzimuth(double value) { azimuth = value; }
    public boolean getStakeMark() { return stakeMark; }
    public void setStakeMark(boolean value) { stakeMark = value; }
    public boolean getAfterMileage() { return afterMileage; }
    public void setAfterMileage(boolean value) { afterMileage = value; }
    public eStakeNodeType getType() { return type; }
    public void setType(eStakeNodeType value) { type = value; }
}
