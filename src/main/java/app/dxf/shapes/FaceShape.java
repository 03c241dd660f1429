/*
 * Models a triangular face from its first three points, using their average as the centroid and
 * the triangle's bounding box for a coarse hit test.
 */
package app.dxf.shapes;

import app.files.IdPoint3D;
import app.files.Point2D;
import geometry.BoundingBox;

/**
 * Face data shape implementation.
 */
public class FaceShape extends Shape {

    public FaceShape(int color) {
        super(color);

        this.type = ShapeType.et3DFace;
    }

    @Override
    public boolean computeCentroid(Point2D centroid) {
        // More than three points are accepted, but only the first three are averaged, so (0,0),
        // (3,0) and (0,3) give (1,1).
        if (points.size() > 2) {
            centroid.xCoord = (points.get(0).xCoord + points
                    .get(1).xCoord + points.get(2).xCoord) / 3.0;
            centroid.yCoord = (points.get(0).yCoord + points
                    .get(1).yCoord + points.get(2).yCoord) / 3.0;
            return true;
        }
        return false;
    }

    @Override
    public boolean testHit(double tol, BoundingBox sel, double[] hitDistanceSquared) {
        // Unlike computeCentroid, hit testing requires exactly three points.
        if (points.size() != 3) {
            return false;
        }
        double y1 = points.get(0).yCoord;
        double y2 = points.get(1).yCoord;
        double y3 = points.get(2).yCoord;
        double x1 = points.get(0).xCoord;
        double x2 = points.get(1).xCoord;
        double x3 = points.get(2).xCoord;

        // hit test shape bounds
        if (Math.max(y1, Math.max(y2, y3)) < sel.getMinY()) {
            return false;
        }
        if (Math.min(y1, Math.min(y2, y3)) > sel.getMaxY()) {
            return false;
        }
        if (Math.min(x1, Math.min(x2, x3)) > sel.getMaxX()) {
            return false;
        }
        if (Math.max(x1, Math.max(x2, x3)) < sel.getMinX()) {
            return false;
        }
        // distance from the centroid to the selection center
        x1 = (x1 + x2 + x3) / 3.0 - sel.getCenterX();
        y1 = (y1 + y2 + y3) / 3.0 - sel.getCenterY();
        double d = x1 * x1 + y1 * y1;
        // Hits are ranked by the squared distance from the centroid to the selection center, so
        // callers can pick the closest face.
        hitDistanceSquared[0] = d;
        return true;
    }
}
