package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's CoordinateSystem_FourParameter record (plain values). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class CoordinateSystem_FourParameter extends NativeRecord {
    /** The record itself. */
    static final class Data implements Cloneable {
        boolean BUse = false;
        double DCx = 0;
        double DCy = 0;
        double DCa = 0;
        double DCk = 1.0;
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

    protected CoordinateSystem_FourParameter(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public CoordinateSystem_FourParameter() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    Data d() {
        return (Data) data();
    }

    static CoordinateSystem_FourParameter copyOf(Data data) {
        return new CoordinateSystem_FourParameter(coordconvertlibJNI.alloc(data.copy()), true);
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

    public void setDCx(double value) {
        d().DCx = value;
    }

    public double getDCx() {
        return d().DCx;
    }

    public void setDCy(double value) {
        d().DCy = value;
    }

    public double getDCy() {
        return d().DCy;
    }

    public void setDCa(double value) {
        d().DCa = value;
    }

    public double getDCa() {
        return d().DCa;
    }

    public void setDCk(double value) {
        d().DCk = value;
    }

    public double getDCk() {
        return d().DCk;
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
