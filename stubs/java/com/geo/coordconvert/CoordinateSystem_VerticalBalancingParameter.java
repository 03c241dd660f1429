/*
 * Setters and getters work on a Java Data record that coordconvertlibJNI keeps under the handle;
 * Initialize replaces it with defaults in place, and copyOf clones it under a new owned handle.
 */
package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's CoordinateSystem_VerticalBalancingParameter record (plain values). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class CoordinateSystem_VerticalBalancingParameter extends NativeRecord {
    /** The record itself. */
    static final class Data implements Cloneable {
        boolean BUse = false;
        int NMode = 0;
        double DdH = 0;
        double DNorthSlope = 0;
        double DEastSlope = 0;
        double DOrgx = 0;
        double DOrgy = 0;
        Data copy() {
            try {
                return (Data) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected CoordinateSystem_VerticalBalancingParameter(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public CoordinateSystem_VerticalBalancingParameter() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    Data d() {
        return (Data) data();
    }

    static CoordinateSystem_VerticalBalancingParameter copyOf(Data data) {
        return new CoordinateSystem_VerticalBalancingParameter(coordconvertlibJNI.alloc(data.copy()), true);
    }

    public void Initialize() {
        coordconvertlibJNI.set(swigCPtr, new Data());
    }

    public void setBUse(boolean value) {
        d().BUse = value;
    }

    public boolean getBUse() {
        return d().BUse;
    }

    public void setNMode(int value) {
        d().NMode = value;
    }

    public int getNMode() {
        return d().NMode;
    }

    public void setDdH(double value) {
        d().DdH = value;
    }

    public double getDdH() {
        return d().DdH;
    }

    public void setDNorthSlope(double value) {
        d().DNorthSlope = value;
    }

    public double getDNorthSlope() {
        return d().DNorthSlope;
    }

    public void setDEastSlope(double value) {
        d().DEastSlope = value;
    }

    public double getDEastSlope() {
        return d().DEastSlope;
    }

    public void setDOrgx(double value) {
        d().DOrgx = value;
    }

    public double getDOrgx() {
        return d().DOrgx;
    }

    public void setDOrgy(double value) {
        d().DOrgy = value;
    }

    public double getDOrgy() {
        return d().DOrgy;
    }

}
