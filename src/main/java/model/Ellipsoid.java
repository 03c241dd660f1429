package model;

/** Semi-major axis (m) and flattening of the local ellipsoid. */
public class Ellipsoid {
    public double earthRadius = 6378137.0;
    public double flattening = 1.0 / 298.257223563;
}
