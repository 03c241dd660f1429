package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's CoordinateSystem_CorrectParameter record (plain values). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class CoordinateSystem_CorrectParameter {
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

    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected CoordinateSystem_CorrectParameter(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
        if (!cMemoryOwn) coordconvertlibJNI.view(cPtr);
    }

    public CoordinateSystem_CorrectParameter() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    protected static long getCPtr(CoordinateSystem_CorrectParameter obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @SuppressWarnings("deprecation")
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                coordconvertlibJNI.free(swigCPtr);
            } else {
                coordconvertlibJNI.unview(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    Data d() {
        return (Data) coordconvertlibJNI.at(swigCPtr);
    }

    /** Copies every value of another record into this one. */
    void assign(CoordinateSystem_CorrectParameter other) {
        coordconvertlibJNI.set(swigCPtr, other.d().copy());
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
