package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's xyhCoord record (grid coordinates: x northing, y easting, h height (metres)). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class xyhCoord extends NativeRecord {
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

    protected xyhCoord(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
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

    Data d() {
        return (Data) data();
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
