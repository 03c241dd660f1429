package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's reference-frame result (latitude, longitude in degrees,
 * ellipsoidal height). Part of the Java replacement of com.geo.coordconvert.
 */
public class ITRFCoordPara {
    private final double b;
    private final double l;
    private final double h;

    ITRFCoordPara(double b, double l, double h) {
        this.b = b;
        this.l = l;
        this.h = h;
    }

    public double getB() {
        return b;
    }

    public double getL() {
        return l;
    }

    public double getH() {
        return h;
    }
}
