/*
 * Models a circle entity and its geometry. In mode 0 the vertices are a center and a point on the
 * circumference. In mode 1 the circle passes through three vertices. Each query method first
 * checks that the vertex count matches the mode, then builds a ThreePointCircle from the vertices,
 * mostly while holding the lock on entityList.vertices. The results feed snapping (expandBounds,
 * intersectWith), cached measures (getScale, getLength), outline sampling and the spatial index.
 * Circle-circle intersection is a static helper reused for arcs.
 */
package cad.model;

import app.files.GeoMath;
import app.files.Interval;
import app.files.Point2D;
import app.files.Point3D;
import app.graphics.ArcTracker;
import app.graphics.ThreePointCircle;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

public class CircleTool extends Entity {

    /**
     * Selects how the vertices define the circle: 0 is center plus circumference point, 1 is three
     * points on the circle. Only these two values are handled; expandBounds and buildCircle throw
     * RuntimeException for any other value.
     */
    private int mode = 1;

    public CircleTool(final CadDocument _doc) {
        super(_doc);
    }

    /**
     * Returns zero, one or two intersection points, each wrapped in an Interval with both extra
     * arguments 0 and then in a PointSource. No points are returned for separate circles, for one
     * circle inside the other, and for concentric circles.
     */
    public static ArrayList<PointSource> computeIntersections(ThreePointCircle c1, ThreePointCircle c2) {
        ArrayList<PointSource> result = new ArrayList<>();
        double radius1 = c1.radius;
        double radius2 = c2.radius;
        double distance = c1.center.distanceTo(c2.center);
        // Trivial cases
        if (distance > radius1 + radius2) {
            return result;
        }
        if (distance < Math.abs(radius1 - radius2)) {
            return result;
        }
        // Concentric circles with equal radii get past both tests above, because 0 < 0 is false.
        // This check stops them before the division by distance below.
        if (distance == 0) {
            return result;
        }
        // Distance from the first center along the center-to-center axis
        double sqrRadius1 = radius1 * radius1;
        double sqrRadius2 = radius2 * radius2;
        double sqrDistance = distance * distance;
        // The distance from c1's center, along the center line, to the chord joining the
        // intersections. For c1 at (0,0) with r=5 and c2 at (8,0) with r=5: a = (25 - 25 + 64) /
        // 16 = 4.
        double a = (sqrRadius1 - sqrRadius2 + sqrDistance) / (2.0 * distance);
        // Height of intersections from center-to-center axis
        double h = Math.sqrt(sqrRadius1 - a * a);
        // h is exactly 0 when the circles touch at one point. For c1 at (0,0) with r=3 and c2 at
        // (5,0) with r=2: a = (9 - 4 + 25) / 10 = 3 and h = 0. The single point is then x1 = 0 +
        // 3*5/5 = 3, giving (3,0).
        if (h == 0) {
            Point2D aPt = c1.center;
            double x1 = aPt.xCoord;
            double y1 = aPt.yCoord;
            aPt = c2.center;
            double x2 = aPt.xCoord;
            double y2 = aPt.yCoord;
            x1 += (a * (x2 - x1)) / distance;
            y1 += (a * (y2 - y1)) / distance;
            Point3D point1 = new Point3D(x1, y1, 0);
            Interval interval1 = new Interval(point1, 0, 0);
            result.add(new PointSource(interval1));
        } else {
            Point2D aPt = c1.center;
            double x1 = aPt.xCoord;
            double y1 = aPt.yCoord;
            aPt = c2.center;
            double x2 = aPt.xCoord;
            double y2 = aPt.yCoord;
            // The base point on the center line is obtained through ArcMath.ratioOffset, whereas
            // the tangent branch computes it inline.
            double x3 = ArcMath.ratioOffset(a, x2 - x1, distance, x1);
            double y3 = ArcMath.ratioOffset(a, y2 - y1, distance, y1);
            // The two points sit on either side of the base point, offset by h along the
            // perpendicular (y2-y1, -(x2-x1))/distance. With centers on the x axis 8 apart and
            // h=3, the offsets are (0,-3) and (0,+3).
            double x4 = x3 + (h * (y2 - y1)) / distance;
            double y4 = y3 - (h * (x2 - x1)) / distance;
            double x5 = x3 - (h * (y2 - y1)) / distance;
            double y5 = y3 + (h * (x2 - x1)) / distance;
            Point3D point1 = new Point3D(x4, y4, 0);
            Point3D point2 = new Point3D(x5, y5, 0);
            Interval interval1 = new Interval(point1, 0, 0);
            Interval interval2 = new Interval(point2, 0, 0);
            result.add(new PointSource(interval1));
            result.add(new PointSource(interval2));
        }
        return result;
    }

    @Override
    public int computeVertexCount() {
        // Two vertices for center-and-point, three for the three-point form. getSegmentCount uses
        // the same rule.
        return (mode == 0) ? 2 : 3;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public int getSegmentCount() {
        return (mode == 0) ? 2 : 3;
    }

    @Override
    public boolean setFillMode(final int _mode) {
        if (mode != _mode) {
            mode = _mode;
            invalidate();
        }
        return true;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public CadDataExchange expandBounds(final CadDataExchange _exchange) {
        SnapType tangent = SnapType.eTangent;
        SnapType perpendi = SnapType.ePerpendicular;
        int vertexCount = getVertexCount();
        switch (mode) {
            default:
                throw new RuntimeException("Circle MODE invalid!");
            case 0:
                if (vertexCount != 2) {
                    return _exchange;
                }
                break;
            case 1:
                if (vertexCount != 3) {
                    return _exchange;
                }
                break;
        }
        EntityCursor inchworm = new EntityCursor(this, true);
        ThreePointCircle geometric = new ThreePointCircle();
        Point3D point3d;
        double radius;
        CadVertex a_vertex = null;
        CadVertex c_vertex;
        CadVertex d_vertex;
        CadVertex e_vertex;
        // In mode 1 this becomes false when ThreePointCircle reports the three points as not
        // valid. From then on only vertex and move-vertex snaps are offered.
        boolean defined = true;
        switch (mode) {
            default:
                throw new RuntimeException("Circle MODE invalid!");
            case 0:
                a_vertex = inchworm.next();
                c_vertex = inchworm.next();
                point3d = a_vertex.position;
                // The radius is the 2D distance from the center vertex, so z differences are
                // ignored.
                radius = point3d.distanceTo2D(c_vertex.positionOrCopy(false));
                geometric.setCenter(point3d.xCoord, point3d.yCoord, radius);
                d_vertex = null;
                e_vertex = null;
                break;
            case 1:
                c_vertex = inchworm.next();
                d_vertex = inchworm.next();
                e_vertex = inchworm.next();
                geometric.setThreePoints(c_vertex.position, d_vertex.position, e_vertex.position);
                defined = geometric.valid;
                Point2D aPt = geometric.center;
                point3d = new Point3D(aPt.xCoord, aPt.yCoord, 0);
                radius = geometric.radius;
                break;
        }
        if (SnapType.eVertex.matches(_exchange.mode)) {
            switch (mode) {
                default:
                    throw new RuntimeException("Circle MODE invalid!");
                case 0:
                    _exchange.testNearPoint(this, new PointSource(a_vertex), SnapType.eVertex);
                    _exchange.testNearPoint(this, new PointSource(c_vertex), SnapType.eVertex);
                    break;
                case 1:
                    _exchange.testNearPoint(this, new PointSource(c_vertex), SnapType.eVertex);
                    _exchange.testNearPoint(this, new PointSource(d_vertex), SnapType.eVertex);
                    _exchange.testNearPoint(this, new PointSource(e_vertex), SnapType.eVertex);
                    break;
            }
        }
        if (defined && SnapType.eCircleCenter.matches(_exchange.mode)) {
            // a_vertex is non-null only in mode 0. There the center snap refers to the actual
            // center vertex; in mode 1 it refers to the computed center point.
            if (a_vertex != null) {
                _exchange.testNearPoint(this, new PointSource(a_vertex), SnapType.eCircleCenter);
            } else {
                _exchange.testNearPoint(this, new PointSource(point3d), SnapType.eCircleCenter);
            }
        }
        if (defined && tangent.matches(_exchange.mode) && _exchange.reference != null) {
            PointSource center_appctx = _exchange.reference;
            Point2D center_geog;
            if (center_appctx != null) {
                center_geog = center_appctx.asPoint();
            } else {
                center_geog = new Point3D(0.0F, 1000.0F, 0.0F);
            }
            double dist = center_geog.distanceTo(geometric.center);
            double radius_geog = geometric.radius;
            // theta is the direction from the center to the reference point. acos(r/dist) is the
            // angle between that direction and each tangent point. For r=1 and dist=2, acos(0.5) =
            // 60°, so the candidates lie at theta ± 60°. A reference inside the circle makes
            // r/dist exceed 1, and Math.acos then yields NaN.
            double theta = geometric.center.angleTo(center_geog);
            double arccos = Math.acos(radius_geog / dist);
            Point2D point2 = geometric.center.rotatedAround(radius_geog, theta + arccos);
            Point2D point3 = geometric.center.rotatedAround(radius_geog, theta - arccos);
            point2.distanceSquaredTo(_exchange.lastPoint);
            point3.distanceSquaredTo(_exchange.lastPoint);
            _exchange.testNearPoint(this, new PointSource(point2.toPoint3D()), tangent);
            _exchange.testNearPoint(this, new PointSource(point3.toPoint3D()), tangent);
        }
        if (defined && SnapType.eNearest.matches(_exchange.mode)) {
            // The nearest candidate is the point given by rotatedAround at the radius, in the
            // direction from the center toward _exchange.lastPoint.
            Point2D centerCircumf2d = point3d.rotatedAround(radius, point3d.angleTo(_exchange.lastPoint));
            _exchange.testNearPoint(this, new PointSource(centerCircumf2d.toPoint3D()), SnapType.eNearest);
        }
        if (defined && perpendi.matches(_exchange.mode) && _exchange.reference != null) {
            // side takes the values -1 and +1, so the radius is tried with both signs along the
            // center-to-reference angle.
            for (int side = -1; side <= 1; side += 2) {
                double angle = point3d.angleTo(_exchange.reference.asPoint());
                Point2D ptCircumf = point3d.rotatedAround(radius * side, angle);
                _exchange.testNearPoint(this, new PointSource(ptCircumf.toPoint3D()), perpendi);
            }
        }
        // Move-vertex handles are offered only when the entity belongs to a document. In mode 0
        // they are the circumference vertex and the center position.
        if (document != null) {
            if (SnapType.eMoveVertex.matches(_exchange.mode)) {
                switch (mode) {
                    default:
                        throw new RuntimeException("Circle MODE invalid!");
                    case 0:
                        _exchange.testNearPoint(this, new PointSource(c_vertex), SnapType.eMoveVertex);
                        _exchange.testNearPoint(this, new PointSource(point3d), SnapType.eMoveVertex);
                        break;
                    case 1:
                        _exchange.testNearPoint(this, new PointSource(c_vertex), SnapType.eMoveVertex);
                        _exchange.testNearPoint(this, new PointSource(d_vertex), SnapType.eMoveVertex);
                        _exchange.testNearPoint(this, new PointSource(e_vertex), SnapType.eMoveVertex);
                        break;
                }
            }
        }
        return _exchange;
    }

    @Override
    public double getScale() {
        double result = cachedMeasureA;
        if (Double.isNaN(result)) {
            result = 0;
            synchronized (entityList.vertices) {
                int vertexCount = entityList.count();
                EntityCursor ant;
                CadVertex a_vertex;
                CadVertex b_vertex;
                double radius;
                ThreePointCircle geometric;
                switch (mode) {
                    default:
                        break;
                    case 0:
                        if (vertexCount == 2) {
                            ant = new EntityCursor(this, true);
                            a_vertex = ant.next();
                            b_vertex = ant.next();
                            radius = a_vertex.position.distanceTo2D(b_vertex.position);
                            result = 2 * Math.PI * radius;
                        }
                        break;
                    case 1:
                        if (vertexCount == 3) {
                            ant = new EntityCursor(this, true);
                            a_vertex = ant.next();
                            b_vertex = ant.next();
                            CadVertex c_vertex = ant.next();
                            geometric = new ThreePointCircle();
                            geometric.setThreePoints(a_vertex.position, b_vertex.position, c_vertex.position);
                            if (geometric.valid) {
                                radius = geometric.radius;
                                result = 2.0 * Math.PI * radius;
                            }
                        }
                        break;
                }
                cachedMeasureA = result;
            }
        }
        return result;
    }

    @Override
    public double getLength() {
        double result = cachedMeasureB;
        if (Double.isNaN(result)) {
            result = 0;
            synchronized (entityList.vertices) {
                int vertexCount = entityList.count();
                EntityCursor inchworm;
                CadVertex a_vertex;
                CadVertex b_vertex;
                CadVertex c_vertex;
                double radius;
                ThreePointCircle geometric;
                switch (mode) {
                    default:
                        break;
                    case 0:
                        if (vertexCount == 2) {
                            inchworm = new EntityCursor(this, true);
                            a_vertex = inchworm.next();
                            b_vertex = inchworm.next();
                            radius = a_vertex.position.distanceTo2D(b_vertex.position);
                            result = Math.PI * radius * radius;
                        }
                        break;
                    case 1:
                        if (vertexCount == 3) {
                            inchworm = new EntityCursor(this, true);
                            a_vertex = inchworm.next();
                            b_vertex = inchworm.next();
                            c_vertex = inchworm.next();
                            geometric = new ThreePointCircle();
                            geometric.setThreePoints(a_vertex.position, b_vertex.position, c_vertex.position);
                            if (geometric.valid) {
                                radius = geometric.radius;
                                result = Math.PI * radius * radius;
                            }
                        }
                        break;
                }
                cachedMeasureB = result;
            }
        }
        return result;
    }

    /**
     * Samples the circle into points for drawing. Returns null with fewer than two vertices or
     * when the circle is not valid. This method picks the construction from the vertex count
     * rather than from mode: exactly three vertices use setPointArray, any other count uses the
     * first two as center and point.
     */
    public Point3D[] getOutlinePoints(final int _numPts) {
        Point3D[] result;
        synchronized (entityList.vertices) {
            int vertexCount = getVertexCount();
            if (vertexCount < 2) {
                return null;
            }
            Point3D[] circlePts = new Point3D[vertexCount];
            int step = 0;
            EntityCursor inchworm = new EntityCursor(this, true);
            while (inchworm.hasNext()) {
                circlePts[step] = inchworm.next().position;
                ++step;
            }
            ThreePointCircle geometric = new ThreePointCircle();
            if (vertexCount == 3) {
                geometric.setPointArray(circlePts);
            } else {
                geometric.setCenterAndPoint(circlePts[0], circlePts[1]);
            }
            if (geometric.valid) {
                double a_circle_perimeter = (2 * Math.PI * geometric.radius);
                int num_points;
                if (_numPts > 0) {
                    // The point count aims at one point per 0.25 units of circumference, capped by
                    // _numPts (or by 64 when _numPts is not positive) and never below 8. For r=1:
                    // ceil(6.283 / 0.25) = 26 points. For r=10: 252, capped to 64. For r=0.1: 3,
                    // raised to 8.
                    num_points = Math.max(8, Math.min(_numPts, (int) Math.ceil(a_circle_perimeter / 0.25)));
                } else {
                    num_points = Math.max(8, Math.min(64, (int) Math.ceil(a_circle_perimeter / 0.25)));
                }
                result = new Point3D[num_points];
                for (int i = 0; i < num_points; i++) {
                    double theta = 2.0 * Math.PI * i / num_points;
                    double cosTheta = Math.cos(theta);
                    double sinTheta = Math.sin(theta);
                    double a_x = geometric.center.xCoord;
                    // Each sample is the center shifted by the GeoMath.cross and
                    // GeoMath.mixedProduct combinations of the radius vector (radius, 0) with the
                    // unit direction (cosθ, sinθ).
                    a_x += GeoMath.cross(geometric.radius, 0, cosTheta, sinTheta);
                    double a_y = geometric.center.yCoord;
                    a_y += GeoMath.mixedProduct(geometric.radius, 0, cosTheta, sinTheta);
                    // z is interpolated linearly from the first vertex's z toward the second's. It
                    // reaches z0 + (z1 - z0)(n-1)/n at the last sample, not z1.
                    double a_z = circlePts[0].zCoord + (circlePts[1].zCoord - circlePts[0].zCoord) * i / num_points;
                    result[i] = new Point3D(a_x, a_y, a_z);
                } // (int i = 0; i < num_points; i++)
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Despite the name, this writes the circle's center into _model_coordinates and returns the
     * radius. The argument is reset with setZero3D first, so an incomplete or invalid circle
     * leaves that zeroed point and returns 0. The argument is mutated and must not be null.
     */
    public double getDistanceTo(final Point3D _model_coordinates) {
        _model_coordinates.setZero3D();
        synchronized (entityList.vertices) {
            int vertexCount = entityList.count();
            EntityCursor inchworm;
            CadVertex a_vertex;
            CadVertex b_vertex;
            CadVertex c_vertex;
            ThreePointCircle geometric;
            switch (mode) {
                default:
                    break;
                case 0:
                    if (vertexCount == 2) {
                        inchworm = new EntityCursor(this, true);
                        a_vertex = inchworm.next();
                        b_vertex = inchworm.next();
                        _model_coordinates.set(a_vertex.position);
                        return a_vertex.position.distanceTo2D(b_vertex.position);
                    }
                    break;
                case 1:
                    if (vertexCount == 3) {
                        inchworm = new EntityCursor(this, true);
                        a_vertex = inchworm.next();
                        b_vertex = inchworm.next();
                        c_vertex = inchworm.next();
                        geometric = new ThreePointCircle();
                        geometric.setThreePoints(a_vertex.position, b_vertex.position, c_vertex.position);
                        if (geometric.valid) {
                            _model_coordinates.set(geometric.center.toPoint3D());
                            return geometric.radius;
                        }
                    }
                    break;
            }
        }
        return 0;
    }

    @Override
    public String getDefaultName() {
        // Builds names such as "CR7" for entityId 7. Locale.ENGLISH keeps the digits independent
        // of the device locale.
        return StringFormat.formatWithLocale(Locale.ENGLISH, "CR%d", entityId);
    }

    @Override
    protected void rebuildSpatialIndex() {
        index.reset();
        ThreePointCircle geometric = buildCircle();
        // The bounds are the axis-aligned square center ± radius. A mode 0 circle is indexed
        // whenever it was built; a mode 1 circle is indexed only when its three points form a
        // valid circle.
        if (geometric != null && (mode != 1 || geometric.valid)) {
            index.set(
                    geometric.center.xCoord - geometric.radius,
                    geometric.center.yCoord - geometric.radius,
                    geometric.center.xCoord + geometric.radius,
                    geometric.center.yCoord + geometric.radius);
        }
        index.updateEnabled();
    }

    /**
     * Intersects this circle with the full circle of an arc's path. Each point is then classified
     * by whether it lies on the drawn part of the arc, checked by contains with tolerance 1e-6.
     */
    public CadDataExchange intersectWith(final ArcShape _arc, final CadDataExchange _exchange) {
        ThreePointCircle earth = buildCircle();
        ArcTracker another = _arc.createPath();
        if (earth != null && another != null) {
            ArrayList<PointSource> intersections = computeIntersections(earth, another);
            for (PointSource intersection : intersections) {
                if (intersection.value instanceof Interval) {
                    Interval withAttributes = intersection.asLine();
                    // The interval carries both participating entities (slot 1 this circle, slot 2
                    // the arc), so a chosen snap can refer back to them.
                    withAttributes.setValue(1, this);
                    withAttributes.setValue(2, _arc);
                    boolean isOnVisibleArc = another.contains(withAttributes, 0.000001);
                    if (SnapType.eIntersection.matches(_exchange.mode) && isOnVisibleArc) {
                        _exchange.testNearPoint(this, intersection, SnapType.eIntersection);
                    } else if (SnapType.eIntersProjected.matches(_exchange.mode) && !isOnVisibleArc) {
                        withAttributes.setFlag(2, true);
                        _exchange.testNearPoint(this, intersection, SnapType.eIntersProjected);
                    }
                }
            }
        }
        return _exchange;
    }

    /**
     * Builds the circle from the current vertices under the vertex lock. Returns null when the
     * vertex count does not match the mode. In mode 1 the result may have valid set to false, so
     * callers check it.
     */
    public ThreePointCircle buildCircle() {
        synchronized (entityList.vertices) {
            int vertexCount = getVertexCount();
            switch (mode) {
                default:
                    throw new RuntimeException("Circle MODE invalid!");
                case 0:
                    if (vertexCount != 2) {
                        return null;
                    }
                    break;
                case 1:
                    if (vertexCount != 3) {
                        return null;
                    }
                    break;
            }
            EntityCursor inchworm = new EntityCursor(this, true);
            ThreePointCircle result = new ThreePointCircle();
            CadVertex a_vertex;
            CadVertex b_vertex;
            CadVertex c_vertex;
            switch (mode) {
                case 0:
                    a_vertex = inchworm.next();
                    b_vertex = inchworm.next();
                    Point3D point3d = a_vertex.position;
                    double radius = point3d.distanceTo2D(b_vertex.positionOrCopy(false));
                    result.setCenter(point3d.xCoord, point3d.yCoord, radius);
                    break;
                case 1:
                    a_vertex = inchworm.next();
                    b_vertex = inchworm.next();
                    c_vertex = inchworm.next();
                    result.setThreePoints(a_vertex.position, b_vertex.position, c_vertex.position);
            }
            return result;
        }
    }
}
