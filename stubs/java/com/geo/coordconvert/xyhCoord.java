package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's xyhCoord record (grid coordinates: x northing, y easting, h height (metres)). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class xyhCoord {
    /** The record itself. */
    static final class Data implements Cloneable {
        double Dx = 0;
        double Dy = 0;
        double Dh = 0;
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

    protected xyhCoord(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public xyhCoord() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    public xyhCoord(double dx, double dy, double dh) {
        this();
        Data d = d();
        d.Dx = dx;
        d.Dy = dy;
        d.Dh = dh;
    }

    protected static long getCPtr(xyhCoord obj) {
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
            }
            swigCPtr = 0;
        }
    }

    Data d() {
        return (Data) coordconvertlibJNI.at(swigCPtr);
    }

    /** Copies every value of another record into this one. */
    void assign(xyhCoord other) {
        coordconvertlibJNI.set(swigCPtr, other.d().copy());
    }

    static xyhCoord copyOf(Data data) {
        return new xyhCoord(coordconvertlibJNI.alloc(data.copy()), true);
    }

    public void setDx(double value) {
        d().Dx = value;
    }

    public double getDx() {
        return d().Dx;
    }

    public void setDy(double value) {
        d().Dy = value;
    }

    public double getDy() {
        return d().Dy;
    }

    public void setDh(double value) {
        d().Dh = value;
    }

    public double getDh() {
        return d().Dh;
    }

}
