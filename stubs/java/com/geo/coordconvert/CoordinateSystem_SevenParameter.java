/*
 * Setters and getters read and write the fields of a Java Data record that coordconvertlibJNI
 * keeps under the handle, so wrappers that share one handle see each other's changes; Initialize
 * puts a fresh all-default record under the same handle, and copyOf gives a new owned handle to a
 * clone.
 */
package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's CoordinateSystem_SevenParameter record (plain values). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class CoordinateSystem_SevenParameter extends NativeRecord {
    /** The record itself. */
    static final class Data implements Cloneable {
        boolean BUse = false;
        int NMode = 0;
        double DdX = 0;
        double DdY = 0;
        double DdZ = 0;
        double DRX = 0;
        double DRY = 0;
        double DRZ = 0;
        double DK = 0;
        double DX0 = 0;
        double DY0 = 0;
        double DZ0 = 0;
        Data copy() {
            try {
                return (Data) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected CoordinateSystem_SevenParameter(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public CoordinateSystem_SevenParameter() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    Data d() {
        return (Data) data();
    }

    static CoordinateSystem_SevenParameter copyOf(Data data) {
        return new CoordinateSystem_SevenParameter(coordconvertlibJNI.alloc(data.copy()), true);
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

    public void setNMode(int value) {
        d().NMode = value;
    }

    public int getNMode() {
        return d().NMode;
    }

    public void setDdX(double value) {
        d().DdX = value;
    }

    public double getDdX() {
        return d().DdX;
    }

    public void setDdY(double value) {
        d().DdY = value;
    }

    public double getDdY() {
        return d().DdY;
    }

    public void setDdZ(double value) {
        d().DdZ = value;
    }

    public double getDdZ() {
        return d().DdZ;
    }

    public void setDRX(double value) {
        d().DRX = value;
    }

    public double getDRX() {
        return d().DRX;
    }

    public void setDRY(double value) {
        d().DRY = value;
    }

    public double getDRY() {
        return d().DRY;
    }

    public void setDRZ(double value) {
        d().DRZ = value;
    }

    public double getDRZ() {
        return d().DRZ;
    }

    public void setDK(double value) {
        d().DK = value;
    }

    public double getDK() {
        return d().DK;
    }

    public void setDX0(double value) {
        d().DX0 = value;
    }

    public double getDX0() {
        return d().DX0;
    }

    public void setDY0(double value) {
        d().DY0 = value;
    }

    public double getDY0() {
        return d().DY0;
    }

    public void setDZ0(double value) {
        d().DZ0 = value;
    }

    public double getDZ0() {
        return d().DZ0;
    }

}
