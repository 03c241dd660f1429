package com.bratania.cube;

/** One control point pair of a localisation: the known grid point and the measured source point, with its use flags and residuals. */
public class ControlPointParams {

    private boolean bUseHeight;
    private boolean bUsePlane;
    private double dKnownh;
    private double dKnownx;
    private double dKnowny;
    private double dResidualHeight;
    private double dResidualPlane;
    private double dSourceB;
    private double dSourceH;
    private double dSourceL;
    private String strKnownName;
    private String strSourceName;

    public ControlPointParams() {
        resetDefaults();
    }

    /** Both components used, zero coordinates and residuals, empty names. */
    public void resetDefaults() {
        bUseHeight = true;
        bUsePlane = true;
        dKnownh = 0.0;
        dKnownx = 0.0;
        dKnowny = 0.0;
        dResidualHeight = 0.0;
        dResidualPlane = 0.0;
        dSourceB = 0.0;
        dSourceH = 0.0;
        dSourceL = 0.0;
        strKnownName = "";
        strSourceName = "";
    }

    public boolean getBUseHeight() { return bUseHeight; }
    public void setBUseHeight(boolean value) { bUseHeight = value; }
    public boolean getBUsePlane() { return bUsePlane; }
    public void setBUsePlane(boolean value) { bUsePlane = value; }
    public double getDKnownh() { return dKnownh; }
    public void setDKnownh(double value) { dKnownh = value; }
    public double getDKnownx() { return dKnownx; }
    public void setDKnownx(double value) { dKnownx = value; }
    public double getDKnowny() { return dKnowny; }
    public void setDKnowny(double value) { dKnowny = value; }
    public double getDResidualHeight() { return dResidualHeight; }
    public void setDResidualHeight(double value) { dResidualHeight = value; }
    public double getDResidualPlane() { return dResidualPlane; }
    public void setDResidualPlane(double value) { dResidualPlane = value; }
    public double getDSourceB() { return dSourceB; }
    public void setDSourceB(double value) { dSourceB = value; }
    public double getDSourceH() { return dSourceH; }
    public void setDSourceH(double value) { dSourceH = value; }
    public double getDSourceL() { return dSourceL; }
    public void setDSourceL(double value) { dSourceL = value; }
    public String getStrKnownName() { return strKnownName; }
    public void setStrKnownName(String value) { strKnownName = value; }
    public String getStrSourceName() { return strSourceName; }
    public void setStrSourceName(String value) { strSourceName = value; }
}
