package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's ControlCoordinateLibraryData record (plain values). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class ControlCoordinateLibraryData extends NativeRecord {
    /** The record itself. */
    static final class Data implements Cloneable {
        String StrKnownName = "";
        String StrSourceName = "";
        double DKnownx = 0;
        double DKnowny = 0;
        double DKnownh = 0;
        double DSourceB = 0;
        double DSourceL = 0;
        double DSourceH = 0;
        double DResidualPlane = 0;
        double DResidualHeight = 0;
        double DHeightByFitting = 0;
        boolean BUsePlane = true;
        boolean BUseHeight = true;
        Data copy() {
            try {
                return (Data) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected ControlCoordinateLibraryData(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public ControlCoordinateLibraryData() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    Data d() {
        return (Data) data();
    }

    public void setStrKnownName(String value) {
        d().StrKnownName = value;
    }

    public String getStrKnownName() {
        return d().StrKnownName;
    }

    public void setStrSourceName(String value) {
        d().StrSourceName = value;
    }

    public String getStrSourceName() {
        return d().StrSourceName;
    }

    public void setDKnownx(double value) {
        d().DKnownx = value;
    }

    public double getDKnownx() {
        return d().DKnownx;
    }

    public void setDKnowny(double value) {
        d().DKnowny = value;
    }

    public double getDKnowny() {
        return d().DKnowny;
    }

    public void setDKnownh(double value) {
        d().DKnownh = value;
    }

    public double getDKnownh() {
        return d().DKnownh;
    }

    public void setDSourceB(double value) {
        d().DSourceB = value;
    }

    public double getDSourceB() {
        return d().DSourceB;
    }

    public void setDSourceL(double value) {
        d().DSourceL = value;
    }

    public double getDSourceL() {
        return d().DSourceL;
    }

    public void setDSourceH(double value) {
        d().DSourceH = value;
    }

    public double getDSourceH() {
        return d().DSourceH;
    }

    public void setDResidualPlane(double value) {
        d().DResidualPlane = value;
    }

    public double getDResidualPlane() {
        return d().DResidualPlane;
    }

    public void setDResidualHeight(double value) {
        d().DResidualHeight = value;
    }

    public double getDResidualHeight() {
        return d().DResidualHeight;
    }

    public void setDHeightByFitting(double value) {
        d().DHeightByFitting = value;
    }

    public double getDHeightByFitting() {
        return d().DHeightByFitting;
    }

    public void setBUsePlane(boolean value) {
        d().BUsePlane = value;
    }

    public boolean getBUsePlane() {
        return d().BUsePlane;
    }

    public void setBUseHeight(boolean value) {
        d().BUseHeight = value;
    }

    public boolean getBUseHeight() {
        return d().BUseHeight;
    }

    void assignData(Data data) {
        coordconvertlibJNI.set(swigCPtr, data);
    }
}
