/*
 * Models an arc defined by three vertices, read in order through an EntityCursor and handed to an
 * ArcTracker, which supplies the center, radius, start and end angles, sweep and direction. Almost
 * every geometric method rebuilds that tracker from the current vertices while holding the lock on
 * entityList.vertices; expandBounds does so without the lock. Results depend on there being
 * exactly three vertices and on the tracker being valid, with empty bounds, a null result or
 * vertex-only snaps otherwise. The arc length is cached in the inherited cachedMeasureA. The
 * spatial-index bounds, tessellated points and snap candidates are recomputed on each call.
 */
package cad.model;

import app.files.GeoMath;
import app.files.Point2D;
import app.files.Point3D;
import app.graphics.ArcTracker;
import text.StringFormat;

import java.util.Locale;

public class ArcShape extends Entity {

    public ArcShape(CadDocument doc) { super(doc); }

    @Override
    public int getType() { return 4; }

    @Override
    public int computeVertexCount() { return 3; }

    @Override
    public int getSegmentCount() { return 3; }

    @Override
    public String getDefaultName() {
        // Yields names such as AR12 for entity id 12.
        return StringFormat.formatWithLocale(Locale.ENGLISH, "AR%d", entityId);
    }

    @Override
    public double getLength() { return 0.0; }

    @Override
    public double getScale() {
        // NaN marks the cache as not yet computed; any other value, including a stored 0.0, is
        // returned at once without taking the lock.
        double result = cachedMeasureA;
        if (!Double.isNaN(result)) return result;
        result = 0.0;
        // The three positions are read under the vertex list's lock so they come from one
        // consistent state.
        synchronized (entityList.vertices) {
            if (getVertexCount() == 3) {
                EntityCursor it = new EntityCursor(this, true);
                CadVertex v1 = it.next();
                CadVertex v2 = it.next();
                CadVertex v3 = it.next();
                ArcTracker tracker = new ArcTracker();
                tracker.setThreePoints(v1.position, v2.position, v3.position);
                // Collinear points leave the result at 0.0, and that 0.0 is cached like a real
                // length.
                if (tracker.valid)
                    result = tracker.getSweep() * tracker.radius;
            }
            // Written while the lock is still held, after the vertices have been read.
            cachedMeasureA = result;
        }
        return result;
    }

    @Override
    public int getMode() { return 0; }

    /**
     * Only mode 0 is accepted; any other value reports failure.
     */
    @Override
    public boolean setFillMode(int mode) { return mode == 0; }

    @Override
    protected void rebuildSpatialIndex() {
        synchronized (entityList.vertices) {
            if (getVertexCount() == 3) {
                EntityCursor it = new EntityCursor(this, true);
                CadVertex v1 = it.next();
                CadVertex v2 = it.next();
                CadVertex v3 = it.next();
                ArcTracker tracker = new ArcTracker();
                tracker.setThreePoints(v1.position, v2.position, v3.position);
                if (!tracker.valid) {
                    // Collinear points give no circle: the bounds stay unset, as a circle's do.
                    index.reset();
                    index.updateEnabled();
                    return;
                }
                double cx = tracker.center.xCoord;
                double cy = tracker.center.yCoord;
                double radius = tracker.radius;
                double left = cx - radius;
                double right = cx + radius;
                double top = cy + radius;
                double bottom = cy - radius;
                // Adding 2π before the modulo maps angles down to -2π into [0, 2π), because Java's
                // % keeps the sign of the dividend; for example -π/2 becomes 3π/2.
                double sa = (tracker.startAngle + 6.283185307179586) % 6.283185307179586;
                double ea = (tracker.endAngle + 6.283185307179586) % 6.283185307179586;
                // Truncating the angle divided by π/2 gives a quadrant index from 0 to 3: 3π/2
                // falls in quadrant 3, and anything just under π/2 falls in quadrant 0.
                int quadrantStart = (int)(sa / 1.5707963267948966);
                int quadrantEnd = (int)(ea / 1.5707963267948966);
                // Starts from the full circle's bounds and narrows them by the quadrants the arc spans
                switch (quadrantStart) {
                case 0:
                    switch (quadrantEnd) {
                    case 0:
                        // With both ends in one quadrant, an arc running the short way has the
                        // endpoints' box. Otherwise it wraps almost the whole circle and keeps the
                        // full-circle bounds. For example, counter-clockwise from 0.2 to 0.8 rad
                        // stays inside quadrant 0.
                        if (sa < ea && !tracker.clockwise || sa > ea && tracker.clockwise) {
                            left = Math.min(v1.position.xCoord, v3.position.xCoord);
                            right = Math.max(v1.position.xCoord, v3.position.xCoord);
                            top = Math.max(v1.position.yCoord, v3.position.yCoord);
                            bottom = Math.min(v1.position.yCoord, v3.position.yCoord);
                        }
                        break;
                    case 1:
                        // Clockwise from quadrant 0 to quadrant 1 passes the rightmost, lowest and
                        // leftmost circle points but not the topmost, so only top shrinks to the
                        // higher endpoint. Counter-clockwise passes only the topmost point, so the
                        // other three sides come from the endpoints.
                        if (tracker.clockwise) {
                            top = Math.max(v1.position.yCoord, v3.position.yCoord);
                        } else {
                            left = v3.position.xCoord;
                            right = v1.position.xCoord;
                            bottom = Math.min(v1.position.yCoord, v3.position.yCoord);
                        }
                        break;
                    case 2:
                        if (tracker.clockwise) {
                            left = v3.position.xCoord;
                            top = Math.max(v1.position.yCoord, v3.position.yCoord);
                        } else {
                            right = v1.position.xCoord;
                            bottom = Math.min(v1.position.yCoord, v3.position.yCoord);
                        }
                        break;
                    case 3:
                        if (tracker.clockwise) {
                            left = Math.min(v1.position.xCoord, v3.position.xCoord);
                            top = v1.position.yCoord;
                            bottom = v3.position.yCoord;
                        } else {
                            right = Math.max(v1.position.xCoord, v3.position.xCoord);
                        }
                    }
                    break;
                case 1:
                    // A start in quadrant 1 mirrors the quadrant-0 cases. For example, clockwise
                    // into quadrant 0 crosses only the topmost point, so top stays and the other
                    // sides come from the endpoints.
                    switch (quadrantEnd) {
                    case 0:
                        if (tracker.clockwise) {
                            left = v1.position.xCoord;
                            right = v3.position.xCoord;
                            bottom = Math.min(v1.position.yCoord, v3.position.yCoord);
                        } else {
                            top = Math.max(v1.position.yCoord, v3.position.yCoord);
                        }
                        break;
                    case 1:
                        // Same short-way test as for two ends in quadrant 0.
                        if (sa < ea && !tracker.clockwise || sa > ea && tracker.clockwise) {
                            left = Math.min(v1.position.xCoord, v3.position.xCoord);
                            right = Math.max(v1.position.xCoord, v3.position.xCoord);
                            top = Math.max(v1.position.yCoord, v3.position.yCoord);
                            bottom = Math.min(v1.position.yCoord, v3.position.yCoord);
                        }
                        break;
                    case 2:
                        if (tracker.clockwise) {
                            left = Math.min(v1.position.xCoord, v3.position.xCoord);
                        } else {
                            right = Math.max(v1.position.xCoord, v3.position.xCoord);
                            top = v1.position.yCoord;
                            bottom = v3.position.yCoord;
                        }
                        break;
                    case 3:
                        if (tracker.clockwise) {
                            left = v1.position.xCoord;
                            bottom = v3.position.yCoord;
                        } else {
                            right = v3.position.xCoord;
                            top = v1.position.yCoord;
                        }
                    }
                    break;
                case 2:
                    switch (quadrantEnd) {
                    case 0:
                        if (tracker.clockwise) {
                            right = v3.position.xCoord;
                            bottom = v1.position.yCoord;
                        } else {
                            left = v1.position.xCoord;
                            top = v3.position.yCoord;
                        }
                        break;
                    case 1:
                        if (tracker.clockwise) {
                            right = Math.max(v1.position.xCoord, v3.position.xCoord);
                            top = v3.position.yCoord;
                            bottom = v1.position.yCoord;
                        } else {
                            left = Math.min(v1.position.xCoord, v3.position.xCoord);
                        }
                        break;
                    case 2:
                        if (sa < ea && !tracker.clockwise || sa > ea && tracker.clockwise) {
                            left = Math.min(v1.position.xCoord, v3.position.xCoord);
                            right = Math.max(v1.position.xCoord, v3.position.xCoord);
                            top = Math.max(v1.position.yCoord, v3.position.yCoord);
                            bottom = Math.min(v1.position.yCoord, v3.position.yCoord);
                        }
                        break;
                    case 3:
                        if (tracker.clockwise) {
                            bottom = Math.min(v1.position.yCoord, v3.position.yCoord);
                        } else {
                            left = v1.position.xCoord;
                            right = v3.position.xCoord;
                            top = Math.max(v1.position.yCoord, v3.position.yCoord);
                        }
                    }
                    break;
                case 3:
                    switch (quadrantEnd) {
                    case 0:
                        if (tracker.clockwise) {
                            right = Math.max(v1.position.xCoord, v3.position.xCoord);
                        } else {
                            left = Math.min(v1.position.xCoord, v3.position.xCoord);
                            top = v3.position.yCoord;
                            bottom = v1.position.yCoord;
                        }
                        break;
                    case 1:
                        if (tracker.clockwise) {
                            right = v1.position.xCoord;
                            top = v3.position.yCoord;
                        } else {
                            left = v3.position.xCoord;
                            bottom = v1.position.yCoord;
                        }
                        break;
                    case 2:
                        if (tracker.clockwise) {
                            left = v3.position.xCoord;
                            right = v1.position.xCoord;
                            top = Math.max(v1.position.yCoord, v3.position.yCoord);
                        } else {
                            bottom = Math.min(v1.position.yCoord, v3.position.yCoord);
                        }
                        break;
                    case 3:
                        if (sa < ea && !tracker.clockwise || sa > ea && tracker.clockwise) {
                            left = Math.min(v1.position.xCoord, v3.position.xCoord);
                            right = Math.max(v1.position.xCoord, v3.position.xCoord);
                            top = Math.max(v1.position.yCoord, v3.position.yCoord);
                            bottom = Math.min(v1.position.yCoord, v3.position.yCoord);
                        }
                    }
                }
                // Top is the larger y.
                index.set(left, bottom, right, top);
                index.updateEnabled();
            } else {
                // Without exactly three vertices the bounds are cleared, the same as in the
                // collinear case.
                index.reset();
                index.updateEnabled();
            }
        }
    }

    /**
     * Returns total + 1 points from the first vertex's angle to the last's, or null when there are
     * not exactly three vertices or they give no valid circle. A segmentCount of 1 or more caps
     * the segment count, and anything below 1 caps it at 64. At least 8 segments are always used.
     */
    public Point3D[] getPolylinePoints(int segmentCount) {
        synchronized (entityList.vertices) {
            int count = getVertexCount();
            if (count == 3) {
                Point3D[] points = new Point3D[count];
                EntityCursor it = new EntityCursor(this, true);
                // Filled in cursor order, so points[0] and points[2] hold the first and last
                // vertex, whose z values are blended below.
                int index = 0;
                while (it.hasNext()) {
                    points[index] = it.next().position;
                    index++;
                }
                ArcTracker tracker = new ArcTracker();
                tracker.setPointArray(points);
                if (tracker.valid) {
                    double startAngle = tracker.startAngle;
                    double sweep = tracker.getSweep();
                    // One segment per 0.25 units of arc length, rounded up: sweep π and radius 2
                    // give 6.283 / 0.25 = 25.13, so 26.
                    double baseSegments = (double)(int)Math.ceil(tracker.getSweep() * tracker.radius / 0.25);
                    // Continuing that example, segmentCount 10 turns 26 into 10, segmentCount 0
                    // applies the cap of 64 and leaves 26, and segmentCount 4 loses to the floor
                    // of 8.
                    if (segmentCount >= 1)
                        baseSegments = Math.max(8, Math.min(segmentCount, (int)Math.ceil(baseSegments)));
                    else
                        baseSegments = Math.max(8, Math.min(64, (int)Math.ceil(baseSegments)));
                    int total = (int)baseSegments;
                    Point3D[] arcPoints = new Point3D[total + 1];
                    for (int i = 0; i <= total; i++) {
                        // Clockwise arcs step the angle downward from startAngle and
                        // counter-clockwise arcs step it upward, so i = total lands on startAngle
                        // ± sweep.
                        int sign = tracker.clockwise ? -1 : 1;
                        double angle = sweep * sign * i / (double)total + startAngle;
                        double px = Math.cos(angle);
                        double py = Math.sin(angle);
                        double x = tracker.center.xCoord + GeoMath.cross(tracker.radius,  0.0, px, py);
                        double y = tracker.center.yCoord + GeoMath.mixedProduct(tracker.radius,  0.0, px, py);
                        // z moves linearly from the first vertex to the third by step index; the
                        // middle vertex's z plays no part.
                        double z = points[0].zCoord + (points[2].zCoord - points[0].zCoord) * i / (double)total;
                        arcPoints[i] = new Point3D(x, y, z);
                    }
                    return arcPoints;
                }
            }
            return null;
        }
    }

    /**
     * Returns the tracker even for collinear points, so callers must check valid; null comes only
     * when the vertex count is not 3.
     */
    public ArcTracker createPath() {
        synchronized (entityList.vertices) {
            if (getVertexCount() == 3) {
                EntityCursor it = new EntityCursor(this, true);
                CadVertex v1 = it.next();
                CadVertex v2 = it.next();
                CadVertex v3 = it.next();
                ArcTracker tracker = new ArcTracker();
                tracker.setThreePoints(v1.position, v2.position, v3.position);
                return tracker;
            }
            return null;
        }
    }

    @Override
    public CadDataExchange expandBounds(CadDataExchange out) {
        // Kept for the perpendicular snap near the end of the method.
        SnapType type = SnapType.ePerpendicular;
        // Incomplete arcs add no candidates, and out is returned untouched.
        if (getVertexCount() != 3) return out;
        EntityCursor it = new EntityCursor(this, true);
        CadVertex v1 = it.next();
        CadVertex v2 = it.next();
        CadVertex v3 = it.next();
        ArcTracker tracker = new ArcTracker();
        tracker.setThreePoints(v1.position, v2.position, v3.position);
        Point2D center = tracker.center;
        double radius = tracker.radius;
        // Distance from the center to the cursor point; a thousandth of it is the tolerance for
        // the on-arc tests of the nearest and perpendicular snaps.
        double dist = center.distanceTo(out.lastPoint);
        // Each snap kind runs only when its flag matches out.mode, and every candidate is offered
        // to out through testNearPoint.
        if (SnapType.eVertex.matches(out.mode)) {
            out.testNearPoint(this, new PointSource(v1), SnapType.eVertex);
            out.testNearPoint(this, new PointSource(v2), SnapType.eVertex);
            out.testNearPoint(this, new PointSource(v3), SnapType.eVertex);
        }
        SnapType circleCenter = SnapType.eCircleCenter;
        if (tracker.valid && circleCenter.matches(out.mode))
            out.testNearPoint(this, new PointSource(center.toPoint3D()), circleCenter);
        // Only the first and third vertices are end points; the middle vertex just fixes the
        // curve.
        SnapType endPoint = SnapType.eEndPoint;
        if (endPoint.matches(out.mode)) {
            out.testNearPoint(this, new PointSource(v1), endPoint);
            out.testNearPoint(this, new PointSource(v3), endPoint);
        }
        // Collinear points give no circle, so only the vertices snap.
        if (!tracker.valid) return out;
        SnapType midPoint = SnapType.eMidPoint;
        if (midPoint.matches(out.mode)) {
            // The midpoint lies at half the angle span from the start, at the radius from the
            // center.
            double sweep = tracker.endAngle - tracker.startAngle;
            double halfAngle = sweep / 2.0;
            double midX = Math.cos(tracker.startAngle + halfAngle) * tracker.radius;
            double midY = Math.sin(tracker.startAngle + halfAngle) * tracker.radius;
            Point2D pointMid = tracker.center;
            // Mirrored through the center for clockwise arcs
            double dirX = tracker.clockwise ? -1.0 : 1.0;
            double midX2 = midX * dirX + pointMid.xCoord;
            double dirY = tracker.clockwise ? -1.0 : 1.0;
            Point3D ptMid = new Point3D(midX2, midY * dirY + pointMid.yCoord, 0.0);
            out.testNearPoint(this, new PointSource(ptMid), midPoint);
        }
        SnapType tangent = SnapType.eTangent;
        if (tangent.matches(out.mode)) {
            PointSource ref = out.reference;
            if (ref != null) {
                Point2D refPoint;
                if (ref != null)
                    refPoint = ref.asPoint();
                else
                    refPoint = new Point3D(0.0F, 1000.0F, 0.0F);
                // Seen from a reference at distance d, the tangent points lie on the circle at the
                // reference direction ± acos(r/d); r = 1 and d = 2 give ±60 degrees.
                double refDist = refPoint.distanceTo(tracker.center);
                double refDist0 = tracker.radius;
                double angleRef = tracker.center.angleTo(refPoint);
                double angleAcos = Math.acos(refDist0 / refDist);
                Point2D ptTan1 = tracker.center.rotatedAround(refDist0, angleRef + angleAcos);
                Point2D ptTan2 = tracker.center.rotatedAround(refDist0, angleRef - angleAcos);
                ptTan1.distanceSquaredTo(out.lastPoint);
                ptTan2.distanceSquaredTo(out.lastPoint);
                // Requiring d² − r² above 0.001 keeps the reference outside the circle, where
                // acos(r/d) is defined; inside, r/d exceeds 1 and acos gives NaN.
                double diff = refDist * refDist - refDist0 * refDist0;
                // A tangent point counts only if it lies on the arc itself, within a tolerance of
                // d/1000.
                if (diff > 0.001 && tracker.contains(ptTan1, refDist / 1000.0))
                    out.testNearPoint(this, new PointSource(ptTan1.toPoint3D()), tangent);
                if (diff > 0.001 && tracker.contains(ptTan2, refDist / 1000.0))
                    out.testNearPoint(this, new PointSource(ptTan2.toPoint3D()), tangent);
            }
        }
        SnapType nearest = SnapType.eNearest;
        if (nearest.matches(out.mode)) {
            // The circle point in the direction of the cursor, offered only when it falls on the
            // arc.
            Point2D ptNearest = center.rotatedAround(radius, center.angleTo(out.lastPoint));
            if (tracker.contains(ptNearest, dist / 1000.0))
                out.testNearPoint(this, new PointSource(ptNearest.toPoint3D()), nearest);
        }
        if (type.matches(out.mode) && out.reference != null) {
            // The radius is scaled by i = -1 and then 1, so both points where the
            // center-to-reference line meets the circle are tried, each only if it lies on the
            // arc.
            for (int i = -1; i <= 1; i += 2) {
                double refAngle = center.angleTo(out.reference.asPoint());
                Point2D ptPerp = center.rotatedAround(radius * (double)i, refAngle);
                if (tracker.contains(ptPerp, dist / 1000.0))
                    out.testNearPoint(this, new PointSource(ptPerp.toPoint3D()), type);
            }
        }
        // Vertex-drag snaps are offered only for an entity attached to a document.
        if (document != null) {
            SnapType moveVertex = SnapType.eMoveVertex;
            if (moveVertex.matches(out.mode)) {
                out.testNearPoint(this, new PointSource(v1), moveVertex);
                out.testNearPoint(this, new PointSource(v2), moveVertex);
                out.testNearPoint(this, new PointSource(v3), moveVertex);
            }
        }
        // Returns the same out object it received, with any candidates added.
        return out;
    }
}
