package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's CoordinateSystem_ProjectParameter record (plain values). Part of the Java replacement of the
 * missing native library com.geo.coordconvert; the values live in a Java record held by coordconvertlibJNI.
 */
public class CoordinateSystem_ProjectParameter extends NativeRecord {
    /** The record itself. */
    static final class Data implements Cloneable {
        int NType = CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue();
        double DCentralMeridian = 0;
        double DReferenceLatitude = 0;
        double DTx = 0;
        double DTy = 500000.0;
        double DTK = 1.0;
        double DParallel1 = 0;
        double DParallel2 = 0;
        double DAzimuth = 0;
        double DGridAngle = 0;
        double DProjectionHeight = 0;
        boolean BSouth = false;
        Data copy() {
            try {
                return (Data) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected CoordinateSystem_ProjectParameter(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public CoordinateSystem_ProjectParameter() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    Data d() {
        return (Data) data();
    }

    static CoordinateSystem_ProjectParameter copyOf(Data data) {
        return new CoordinateSystem_ProjectParameter(coordconvertlibJNI.alloc(data.copy()), true);
    }

    public void Initialize() {
        coordconvertlibJNI.set(swigCPtr, new Data());
    }

    public void setNType(int value) {
        d().NType = value;
    }

    public int getNType() {
        return d().NType;
    }

    public void setDCentralMeridian(double value) {
        d().DCentralMeridian = value;
    }

    public double getDCentralMeridian() {
        return d().DCentralMeridian;
    }

    public void setDReferenceLatitude(double value) {
        d().DReferenceLatitude = value;
    }

    public double getDReferenceLatitude() {
        return d().DReferenceLatitude;
    }

    public void setDTx(double value) {
        d().DTx = value;
    }

    public double getDTx() {
        return d().DTx;
    }

    public void setDTy(double value) {
        d().DTy = value;
    }

    public double getDTy() {
        return d().DTy;
    }

    public void setDTK(double value) {
        d().DTK = value;
    }

    public double getDTK() {
        return d().DTK;
    }

    public void setDParallel1(double value) {
        d().DParallel1 = value;
    }

    public double getDParallel1() {
        return d().DParallel1;
    }

    public void setDParallel2(double value) {
        d().DParallel2 = value;
    }

    public double getDParallel2() {
        return d().DParallel2;
    }

    public void setDAzimuth(double value) {
        d().DAzimuth = value;
    }

    public double getDAzimuth() {
        return d().DAzimuth;
    }

    public void setDGridAngle(double value) {
        d().DGridAngle = value;
    }

    public double getDGridAngle() {
        return d().DGridAngle;
    }

    public void setDProjectionHeight(double value) {
        d().DProjectionHeight = value;
    }

    public double getDProjectionHeight() {
        return d().DProjectionHeight;
    }

    public void setBSouth(boolean value) {
        d().BSouth = value;
    }

    public boolean getBSouth() {
        return d().BSouth;
    }

    /** The values as one text line, "name=value" pairs separated by ';' (read back by Decode). */
    public String GetString() {
        Data d = d();
        return "NType=" + d.NType + ";DCentralMeridian=" + d.DCentralMeridian + ";DReferenceLatitude=" + d.DReferenceLatitude
                + ";DTx=" + d.DTx + ";DTy=" + d.DTy + ";DTK=" + d.DTK + ";DParallel1=" + d.DParallel1 + ";DParallel2=" + d.DParallel2
                + ";DAzimuth=" + d.DAzimuth + ";DGridAngle=" + d.DGridAngle + ";DProjectionHeight=" + d.DProjectionHeight
                + ";BSouth=" + d.BSouth;
    }

    /** Reads a text written by GetString; false, and nothing changed, when it is not one. */
    public boolean Decode(String strBin) {
        if (strBin == null) {
            return false;
        }
        Data n = d().copy();
        try {
            for (String pair : strBin.split(";")) {
                String[] kv = pair.split("=", 2);
                if (kv.length != 2) {
                    return false;
                }
                String k = kv[0].trim();
                String v = kv[1].trim();
                switch (k) {
                    case "NType": n.NType = Integer.parseInt(v); break;
                    case "DCentralMeridian": n.DCentralMeridian = Double.parseDouble(v); break;
                    case "DReferenceLatitude": n.DReferenceLatitude = Double.parseDouble(v); break;
                    case "DTx": n.DTx = Double.parseDouble(v); break;
                    case "DTy": n.DTy = Double.parseDouble(v); break;
                    case "DTK": n.DTK = Double.parseDouble(v); break;
                    case "DParallel1": n.DParallel1 = Double.parseDouble(v); break;
                    case "DParallel2": n.DParallel2 = Double.parseDouble(v); break;
                    case "DAzimuth": n.DAzimuth = Double.parseDouble(v); break;
                    case "DGridAngle": n.DGridAngle = Double.parseDouble(v); break;
                    case "DProjectionHeight": n.DProjectionHeight = Double.parseDouble(v); break;
                    case "BSouth": n.BSouth = Boolean.parseBoolean(v); break;
                    default: return false;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        coordconvertlibJNI.set(swigCPtr, n);
        return true;
    }
}
