package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's CoordinateSystem_GeoidPar record (plain values). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class CoordinateSystem_GeoidPar {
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

    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected CoordinateSystem_GeoidPar(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
        if (!cMemoryOwn) coordconvertlibJNI.view(cPtr);
    }

    public CoordinateSystem_GeoidPar() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    protected static long getCPtr(CoordinateSystem_GeoidPar obj) {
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
    void assign(CoordinateSystem_GeoidPar other) {
        coordconvertlibJNI.set(swigCPtr, other.d().copy());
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
