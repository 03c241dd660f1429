package model;

import app.files.Point3D;

/** The datum transformation: type 1 none, 2 three-parameter, 3 seven-parameter; rotations and scale as in the file. */
public class Datum {
    public int type = 1;
    public final Point3D translation = new Point3D();
    public final Point3D rotation = new Point3D();
    public double scale = 1.0;
    public double earthRadius = 6378137.0;
    public double flattening = 1.0 / 298.257223563;
}
