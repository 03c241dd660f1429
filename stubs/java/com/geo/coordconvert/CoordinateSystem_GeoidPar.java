package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's CoordinateSystem_GeoidPar record (plain values). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class CoordinateSystem_GeoidPar extends NativeRecord {
    /** The record itself. */
    static final class Data implements Cloneable {
        boolean BUse = false;
        String SzGeoidFile = "";
        int NGeoidMode = 0;
        double DHeightOffset = 0;
        Data copy() {
            try {
                return (Data) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected CoordinateSystem_GeoidPar(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public CoordinateSystem_GeoidPar() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    Data d() {
        return (Data) data();
    }

    static CoordinateSystem_GeoidPar copyOf(Data data) {
        return new CoordinateSystem_GeoidPar(coordconvertlibJNI.alloc(data.copy()), true);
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

    public void setSzGeoidFile(String value) {
        d().SzGeoidFile = value;
    }

    public String getSzGeoidFile() {
        return d().SzGeoidFile;
    }

    public void setNGeoidMode(int value) {
        d().NGeoidMode = value;
    }

    public int getNGeoidMode() {
        return d().NGeoidMode;
    }

    public void setDHeightOffset(double value) {
        d().DHeightOffset = value;
    }

    public double getDHeightOffset() {
        return d().DHeightOffset;
    }

}
