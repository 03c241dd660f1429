package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's BLHCoord record (latitude and longitude in degrees, ellipsoidal height in metres). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class BLHCoord {
    /** The record itself. */
    static final class Data implements Cloneable {
        double DLatitude = 0;
        double DLongitude = 0;
        double DAltitude = 0;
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

    protected BLHCoord(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public BLHCoord() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    public BLHCoord(double dlatitude, double dlongitude, double daltitude) {
        this();
        Data d = d();
        d.DLatitude = dlatitude;
        d.DLongitude = dlongitude;
        d.DAltitude = daltitude;
    }

    protected static long getCPtr(BLHCoord obj) {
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
    void assign(BLHCoord other) {
        coordconvertlibJNI.set(swigCPtr, other.d().copy());
    }

    static BLHCoord copyOf(Data data) {
        return new BLHCoord(coordconvertlibJNI.alloc(data.copy()), true);
    }

    public void setDLatitude(double value) {
        d().DLatitude = value;
    }

    public double getDLatitude() {
        return d().DLatitude;
    }

    public void setDLongitude(double value) {
        d().DLongitude = value;
    }

    public double getDLongitude() {
        return d().DLongitude;
    }

    public void setDAltitude(double value) {
        d().DAltitude = value;
    }

    public double getDAltitude() {
        return d().DAltitude;
    }

}
