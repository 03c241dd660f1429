/*
 * Native-backed ellipsoid parameter view that forwards every call to the base class, except that
 * names go through a null-to-empty mapping both ways, so getStrName here never returns null.
 */
package com.bratania.cube;

import com.geo.coordconvert.CoordinateSystem_EllipsoidParameter;

public class EllipsoidParameterWrapper extends CoordinateSystem_EllipsoidParameter {
    /**
     * Reads the name, Da and Df once at construction and discards the returned values.
     */
    protected EllipsoidParameterWrapper(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
        getStrName();
        getDa();
        getDf();
    }

    @Override
    public void Initialize() {
        super.Initialize();
    }

    @Override
    public double getDa() {
        return super.getDa();
    }

    @Override
    public double getDf() {
        return super.getDf();
    }

    @Override
    public String getStrName() {
        String name = super.getStrName();
        if (name == null) name = "";
        return name;
    }

    @Override
    public void setDa(double a) {
        super.setDa(a);
    }

    @Override
    public void setDf(double f) {
        super.setDf(f);
    }

    @Override
    public void setStrName(String strName) {
        if (strName == null) strName = "";
        super.setStrName(strName);
    }
}
