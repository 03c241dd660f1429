/*
 * Declares two tests, intersects and contains, each relating a pair of Point3D values.
 */
package geodesy2;

import app.files.Point3D;

public interface PointPredicate extends ProjectionHost2 {
    boolean intersects(Point3D point, Point3D point2);

    boolean contains(Point3D point, Point3D point2);
}
