package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's BLHCoord record (latitude and longitude in degrees, ellipsoidal height in metres). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class BLHCoord extends NativeRecord {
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

    protected BLHCoord(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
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

    Data d() {
        return (Data) data();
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
