package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's tilt sample: a name, the antenna position (WGS84) and its
 * grid coordinates. Part of the Java replacement of com.geo.coordconvert.
 */
public class TiltPoint_Sensor {
    String strName = "";
    final double[] blh = new double[3];
    final double[] xyh = new double[3];

    public void setStrName(String value) {
        strName = value;
    }

    public void setBLH(BLHCoord value) {
        blh[0] = value.getDLatitude();
        blh[1] = value.getDLongitude();
        blh[2] = value.getDAltitude();
    }

    public void setXyh(xyhCoord value) {
        xyh[0] = value.getDx();
        xyh[1] = value.getDy();
        xyh[2] = value.getDh();
    }
}
