package jxl;

/** Ellipsoid of a job file: semi-major axis (m) and inverse flattening. */
public class Ellipsoid {
    public double semiMajorAxis;
    public double invFlattening;
}
