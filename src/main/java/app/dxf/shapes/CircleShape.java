/*
 * Models a circle stored as two points, the first being its center. It hit tests by comparing the
 * selection center's squared distance from that center with the squared value r derived from the
 * two points.
 */
package app.dxf.shapes;

import app.files.IdPoint3D;
import app.files.Point2D;
import geometry.BoundingBox;
import util.MathUtil;

/**
 * Circle data shape implementation.
 */
public class CircleShape extends Shape {

    public CircleShape(int color) {
        super(color);
        type = ShapeType.etCircle;
    }

    @Override
    public boolean computeCentroid(Point2D centroid) {
        // Uses the first point (the center), even with more than two.
        if (points.size() > 1) {
            centroid.xCoord = points.get(0).xCoord;
            centroid.yCoord = points.get(0).yCoord;
            return true;
        }
        return false;
    }

    @Override
    public boolean testHit(double tol, BoundingBox sel, double[] hitDistanceSquared) {
        // Hit testing requires exactly two points, while computeCentroid accepts two or more.
        if (points.size() != 2) {
            return false;
        }
        double y1 = points.get(0).yCoord;
        double x1 = points.get(0).xCoord;
        double y2 = points.get(1).yCoord;
        double x2 = points.get(1).xCoord;
        double y3 = y1 - y2;
        double x3 = x1 - x2;
        // The value returned here from the point differences serves as the radius r in the tests
        // below.
        double r = MathUtil.distance(x3, x3, y3 * y3);

        // approximated hit test shape bounds
        double reach = r + tol;
        if (y1 + reach < sel.getMinY()) {
            return false;
        }
        if (y1 - reach > sel.getMaxY()) {
            return false;
        }
        if (x1 + reach < sel.getMinX()) {
            return false;
        }
        if (x1 - reach > sel.getMaxX()) {
            return false;
        }
        // compare distance to center with radius
        x1 -= sel.getCenterX();
        y1 -= sel.getCenterY();
        hitDistanceSquared[0] = Math.abs(x1 * x1 + y1 * y1 - r * r);
        // A hit needs |d² − r²| to be at most tol², so r = 5, tol = 2 and d² = 27 give 2 ≤ 4; the
        // distance is written even on a miss.
        return !(hitDistanceSquared[0] > tol * tol);
    }
}
