package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's CoordinateSystem_ConvertCalculateParameter record (plain values). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class CoordinateSystem_ConvertCalculateParameter extends NativeRecord {
    /** The record itself. */
    static final class Data implements Cloneable {
        int NConvertMode = 0;
        int NMode_SevenPar = 0;
        int NMode_FourPar = 0;
        int NHeightFittingMode = 3;
        double DLimitH = 0.1;
        double DLimitV = 0.1;
        Data copy() {
            try {
                return (Data) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected CoordinateSystem_ConvertCalculateParameter(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public CoordinateSystem_ConvertCalculateParameter() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    Data d() {
        return (Data) data();
    }

    public void Initialize() {
        coordconvertlibJNI.set(swigCPtr, new Data());
    }

    public void setNConvertMode(int value) {
        d().NConvertMode = value;
    }

    public int getNConvertMode() {
        return d().NConvertMode;
    }

    public void setNMode_SevenPar(int value) {
        d().NMode_SevenPar = value;
    }

    public int getNMode_SevenPar() {
        return d().NMode_SevenPar;
    }

    public void setNMode_FourPar(int value) {
        d().NMode_FourPar = value;
    }

    public int getNMode_FourPar() {
        return d().NMode_FourPar;
    }

    public void setNHeightFittingMode(int value) {
        d().NHeightFittingMode = value;
    }

    public int getNHeightFittingMode() {
        return d().NHeightFittingMode;
    }

    public void setDLimitH(double value) {
        d().DLimitH = value;
    }

    public double getDLimitH() {
        return d().DLimitH;
    }

    public void setDLimitV(double value) {
        d().DLimitV = value;
    }

    public double getDLimitV() {
        return d().DLimitV;
    }

}
