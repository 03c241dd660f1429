package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's CoordinateSystem_ITRFParameter record (plain values). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class CoordinateSystem_ITRFParameter {
    /** The record itself. */
    static final class Data implements Cloneable {
        boolean BUse = false;
        int NType = 0;
        double DSrcEph = 0;
        boolean BInputVelocity = false;
        double DVelocityX = 0;
        double DVelocityY = 0;
        double DVelocityZ = 0;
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

    protected CoordinateSystem_ITRFParameter(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
        if (!cMemoryOwn) coordconvertlibJNI.view(cPtr);
    }

    public CoordinateSystem_ITRFParameter() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    protected static long getCPtr(CoordinateSystem_ITRFParameter obj) {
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
    void assign(CoordinateSystem_ITRFParameter other) {
        coordconvertlibJNI.set(swigCPtr, other.d().copy());
    }

    static CoordinateSystem_ITRFParameter copyOf(Data data) {
        return new CoordinateSystem_ITRFParameter(coordconvertlibJNI.alloc(data.copy()), true);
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

    public void setNType(int value) {
        d().NType = value;
    }

    public int getNType() {
        return d().NType;
    }

    public void setDSrcEph(double value) {
        d().DSrcEph = value;
    }

    public double getDSrcEph() {
        return d().DSrcEph;
    }

    public void setBInputVelocity(boolean value) {
        d().BInputVelocity = value;
    }

    public boolean getBInputVelocity() {
        return d().BInputVelocity;
    }

    public void setDVelocityX(double value) {
        d().DVelocityX = value;
    }

    public double getDVelocityX() {
        return d().DVelocityX;
    }

    public void setDVelocityY(double value) {
        d().DVelocityY = value;
    }

    public double getDVelocityY() {
        return d().DVelocityY;
    }

    public void setDVelocityZ(double value) {
        d().DVelocityZ = value;
    }

    public double getDVelocityZ() {
        return d().DVelocityZ;
    }

}
