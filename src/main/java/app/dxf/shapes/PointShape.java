/*
 * Models a single point whose centroid is the point itself and which is hit when it lies inside
 * the selection box.
 */
package app.dxf.shapes;

import app.files.IdPoint3D;
import app.files.Point2D;
import geometry.BoundingBox;

/**
 * Point data shape implementation.
 */
public class PointShape extends Shape {

    public PointShape(int color) {
        super(color);

        type = ShapeType.etPoint;
    }

    @Override
    public boolean computeCentroid(Point2D centroid) {
        if (points.size() == 1) {
            centroid.xCoord = points.get(0).xCoord;
            centroid.yCoord = points.get(0).yCoord;
            return true;
        }
        return false;
    }

    @Override
    public boolean testHit(double tol, BoundingBox sel, double[] hitDistanceSquared) {
        if (points.size() != 1) {
            return false;
        }
        double y = points.get(0).yCoord;
        double x = points.get(0).xCoord;
        // Tolerance is not used here; containment in sel alone decides the hit.
        if (!sel.contains(x, y)) {
            return false;
        }
        x = x - sel.getCenterX();
        y = y - sel.getCenterY();
        double d = x * x + y * y;
        // This is the squared distance to the selection center, so a point 3 and 4 units off gives
        // 25.
        hitDistanceSquared[0] = d;
        return true;
    }
}
