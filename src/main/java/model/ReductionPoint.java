package model;

import app.files.Point3D;

/** A reduced point of the job file, with its WGS84 and grid coordinates (NaN when missing). */
public class ReductionPoint {
    public String name = "";
    public String code = "";
    public final Point3D wgs84 = Point3D.createInvalid();
    public final Point3D grid = Point3D.createInvalid();
}
