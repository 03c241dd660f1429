package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's CoordinateSystem_EllipsoidParameter record (plain values). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class CoordinateSystem_EllipsoidParameter extends NativeRecord {
    /** The record itself. */
    static final class Data implements Cloneable {
        String StrName = "WGS84";
        double Da = 6378137.0;
        double Df = 298.257223563;
        Data copy() {
            try {
                return (Data) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected CoordinateSystem_EllipsoidParameter(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public CoordinateSystem_EllipsoidParameter() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    Data d() {
        return (Data) data();
    }

    static CoordinateSystem_EllipsoidParameter copyOf(Data data) {
        return new CoordinateSystem_EllipsoidParameter(coordconvertlibJNI.alloc(data.copy()), true);
    }

    public void Initialize() {
        coordconvertlibJNI.set(swigCPtr, new Data());
    }

    public void setStrName(String value) {
        d().StrName = value;
    }

    public String getStrName() {
        return d().StrName;
    }

    public void setDa(double value) {
        d().Da = value;
    }

    public double getDa() {
        return d().Da;
    }

    public void setDf(double value) {
        d().Df = value;
    }

    public double getDf() {
        return d().Df;
    }

}
