package com.bratania.cube.config;

/**
 * The base-change correction that BaseChangeConfig loads and saves: the shift of the base in
 * latitude, longitude and altitude and the grid shift north (dx), east (dy) and height (dh) that
 * the correction screens compute and the solution applies.
 */
public class RotationMatrix {
    public double dLatitude;
    public double dLongitude;
    public double dAltitude;
    public double dx;
    public double dy;
    public double dh;
    /** Sines and cosines of the AR camera rotation about x, y and z (unnamed.ProjectionManager, GeoMath.rotate). */
    public double sinX, sinY, sinZ, cosX, cosY, cosZ;

    /** Every value starts at initial (0 for a cleared correction). */
    public RotationMatrix(int initial) {
        dLatitude = dLongitude = dAltitude = dx = dy = dh = initial;
    }

    /** A detached copy (GpsPosData clears the plane shift of its copy). */
    public RotationMatrix copy() {
        RotationMatrix m = new RotationMatrix(0);
        m.dLatitude = dLatitude;
        m.dLongitude = dLongitude;
        m.dAltitude = dAltitude;
        m.dx = dx;
        m.dy = dy;
        m.dh = dh;
        return m;
    }
}
