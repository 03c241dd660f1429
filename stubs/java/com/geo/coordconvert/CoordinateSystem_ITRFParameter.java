package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's CoordinateSystem_ITRFParameter record (plain values). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class CoordinateSystem_ITRFParameter extends NativeRecord {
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

    protected CoordinateSystem_ITRFParameter(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public CoordinateSystem_ITRFParameter() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    Data d() {
        return (Data) data();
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
