package model;

import app.files.Point2D;

/** The horizontal (plane) adjustment: type 2 plane adjustment, 1 none. x is east, y north. */
public class HorizontalAdjustment {
    public int type = 1;
    public double scaleFactor = 1.0;
    public double rotation;
    public final Point2D origin = new Point2D();
    public final Point2D translation = new Point2D();
}
