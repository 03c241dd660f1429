package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's CoordinateSystem_CorrectParameter record (plain values). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class CoordinateSystem_CorrectParameter extends NativeRecord {
    /** The record itself. */
    static final class Data implements Cloneable {
        boolean BUse = false;
        double Ddx = 0;
        double Ddy = 0;
        double Ddh = 0;
        Data copy() {
            try {
                return (Data) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected CoordinateSystem_CorrectParameter(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public CoordinateSystem_CorrectParameter() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    Data d() {
        return (Data) data();
    }

    static CoordinateSystem_CorrectParameter copyOf(Data data) {
        return new CoordinateSystem_CorrectParameter(coordconvertlibJNI.alloc(data.copy()), true);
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

    public void setDdx(double value) {
        d().Ddx = value;
    }

    public double getDdx() {
        return d().Ddx;
    }

    public void setDdy(double value) {
        d().Ddy = value;
    }

    public double getDdy() {
        return d().Ddy;
    }

    public void setDdh(double value) {
        d().Ddh = value;
    }

    public double getDdh() {
        return d().Ddh;
    }

}
