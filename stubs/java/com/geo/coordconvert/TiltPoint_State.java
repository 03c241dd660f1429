package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's tilt-solution quality (metres). Part of the Java replacement
 * of com.geo.coordconvert.
 */
public class TiltPoint_State {
    double dRMS;
    double dHDOP;
    double dVDOP;

    public double getDRMS() {
        return dRMS;
    }

    public double getDHDOP() {
        return dHDOP;
    }

    public double getDVDOP() {
        return dVDOP;
    }
}
