package com.bratania.base;

import app.files.Line;
import app.files.Point2D;

/**
 * Plane geometry helpers on plain coordinates.
 */
public final class AppCommonFunction {

    private AppCommonFunction() {
    }

    /**
     * Intersection ("jiaohui") of the line through (x1, y1)-(x2, y2) with the line through
     * (x3, y3)-(x4, y4), written to crossX[0], crossY[0]. False, with the arrays untouched, when a
     * line is degenerate or the lines are parallel.
     */
    public static boolean CalJiaohui(double x1, double y1, double x2, double y2,
                                     double x3, double y3, double x4, double y4,
                                     double[] crossX, double[] crossY) {
        Point2D cross = new Point2D();
        if (!Line.intersect(new Point2D(x1, y1), new Point2D(x2, y2), new Point2D(x3, y3), new Point2D(x4, y4), cross))
            return false;
        crossX[0] = cross.xCoord;
        crossY[0] = cross.yCoord;
        return true;
    }
}
