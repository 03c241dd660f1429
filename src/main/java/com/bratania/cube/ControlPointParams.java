package com.bratania.cube;

import com.geo.coordconvert.ControlCoordinateLibraryData;

/**
 * One control point pair of a localisation: the known grid point and the measured source point,
 * with its use flags and residuals. It is the calculator's own record, so it can be added to the
 * calculator's control-point library as it is.
 */
public class ControlPointParams extends ControlCoordinateLibraryData {

    public ControlPointParams() {
        resetDefaults();
    }

    /** Both components used, zero coordinates and residuals, empty names. */
    public void resetDefaults() {
        setBUseHeight(true);
        setBUsePlane(true);
        setDKnownh(0.0);
        setDKnownx(0.0);
        setDKnowny(0.0);
        setDResidualHeight(0.0);
        setDResidualPlane(0.0);
        setDSourceB(0.0);
        setDSourceH(0.0);
        setDSourceL(0.0);
        setStrKnownName("");
        setStrSourceName("");
    }
}
