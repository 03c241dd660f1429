package model;

import app.files.Point2D;

/** The vertical adjustment: type 2 inclined plane, 1 constant. x is east, y north. */
public class VerticalAdjustment {
    public int type = 1;
    public final Point2D origin = new Point2D();
    public final Point2D slope = new Point2D();
    public double constantAdjustment;
}
