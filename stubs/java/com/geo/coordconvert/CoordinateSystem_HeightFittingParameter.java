package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's CoordinateSystem_HeightFittingParameter record (plain values). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class CoordinateSystem_HeightFittingParameter extends NativeRecord {
    /** The record itself. */
    static final class Data implements Cloneable {
        boolean BUse = false;
        double A0 = 0;
        double A1 = 0;
        double A2 = 0;
        double A3 = 0;
        double A4 = 0;
        double A5 = 0;
        double X0 = 0;
        double Y0 = 0;
        Data copy() {
            try {
                return (Data) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected CoordinateSystem_HeightFittingParameter(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public CoordinateSystem_HeightFittingParameter() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    Data d() {
        return (Data) data();
    }

    static CoordinateSystem_HeightFittingParameter copyOf(Data data) {
        return new CoordinateSystem_HeightFittingParameter(coordconvertlibJNI.alloc(data.copy()), true);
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

    public void setA0(double value) {
        d().A0 = value;
    }

    public double getA0() {
        return d().A0;
    }

    public void setA1(double value) {
        d().A1 = value;
    }

    public double getA1() {
        return d().A1;
    }

    public void setA2(double value) {
        d().A2 = value;
    }

    public double getA2() {
        return d().A2;
    }

    public void setA3(double value) {
        d().A3 = value;
    }

    public double getA3() {
        return d().A3;
    }

    public void setA4(double value) {
        d().A4 = value;
    }

    public double getA4() {
        return d().A4;
    }

    public void setA5(double value) {
        d().A5 = value;
    }

    public double getA5() {
        return d().A5;
    }

    public void setX0(double value) {
        d().X0 = value;
    }

    public double getX0() {
        return d().X0;
    }

    public void setY0(double value) {
        d().Y0 = value;
    }

    public double getY0() {
        return d().Y0;
    }

}
