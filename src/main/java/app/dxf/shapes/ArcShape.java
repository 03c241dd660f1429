/*
 * Models an arc defined by three points and derives its circle through an ArcTracker that is built
 * lazily from those points. Shape's cached-bounds path calls rebuildPath. Hit testing, geometry
 * export and the radius and angle getters call ensureArc instead, which rebuilds the tracker only
 * after markDirty has flagged a change or when forced. Each derived query needs exactly three
 * points; otherwise it reports failure or returns a fallback value.
 */
package app.dxf.shapes;

import app.files.Point2D;
import app.graphics.ArcTracker;
import app.model2.CircleGeometry;
import geometry.BoundingBox;

public class ArcShape extends Shape {
	protected ArcTracker arc = null;
	/**
	 * True until the tracker has been recomputed from the current points; it is set again by
	 * markDirty and when the tracker is first created.
	 */
	protected boolean needsRebuild = true;

	public ArcShape(int color) {
		super(color);
		this.type = ShapeType.etArc;
	}

	@Override
	protected void markDirty() {
		super.markDirty();
		needsRebuild = true;
	}

	@Override
    public boolean computeCentroid(Point2D centroid) {
		// The centroid is the midpoint of the first and third points, so (0,0) and (4,2) give
		// (2,1); the middle point is ignored.
		if (points.size() == 3) {
			double y1 = points.get(0).yCoord;
			double y3 = points.get(2).yCoord;
			double x1 = points.get(0).xCoord;
			double x3 = points.get(2).xCoord;
			centroid.xCoord = (x1 + x3) * 0.5;
			centroid.yCoord = (y1 + y3) * 0.5;
			return true;
		}
		return false;
	}

	@Override
	protected void rebuildPath() {
		// Leaves the cache untouched when the arc cannot be derived, such as with fewer than three
		// points or an invalid tracker.
		if (!ensureArc(false))
			return;

		double r = arc.radius;

		// arcs with a radius below 10 are bounded by their full circle
		if (r < 10) {
			cache.reset();
			cache.extend(arc.center.xCoord - r, arc.center.yCoord - r);
			cache.extend(arc.center.xCoord + r, arc.center.yCoord + r);
		} else {
			double x1 = points.get(0).xCoord;
			double y1 = points.get(0).yCoord;
			double x2 = points.get(1).xCoord;
			double y2 = points.get(1).yCoord;
			double x3 = points.get(2).xCoord;
			double y3 = points.get(2).yCoord;
			cache.reset();
			cache.extend(x1, y1);
			cache.extend(x2, y2);
			cache.extend(x3, y3);
		}
	}

	@Override
	public boolean testHit(double tol, BoundingBox sel, double[] hitDistanceSquared) {
		if (points.size() != 3)
			return false;

		if (!ensureArc(false))
			return false;

		// Rejects early when the circle grown by tol lies wholly outside the selection box.
		double r = arc.radius + tol;
		double x = arc.center.xCoord, y = arc.center.yCoord;

		// approximated hit test shape bounds
		if (y + r < sel.getMinY())
			return false;
		if (y - r > sel.getMaxY())
			return false;
		if (x + r < sel.getMinX())
			return false;
		if (x - r > sel.getMaxX())
			return false;

		// compare distance from center to radius
		if (!arc.containsXY(sel.getCenterX(), sel.getCenterY(), tol))
			return false;
		x = x - sel.getCenterX();
		y = y - sel.getCenterY();
		r = arc.radius;
		// Reports how far the selection center is off the circle as |d² − r²|; with center (0,0),
		// radius 5 and selection center (3,0) this gives |9 − 25| = 16.
		hitDistanceSquared[0] = Math.abs(x * x + y * y - r * r);
		return true;
	}

	public boolean ensureArc(boolean force) {
		if (points.size() != 3)
			return false;

		// The tracker is created on first use and always built then; afterwards it is reused until
		// needsRebuild or force asks for a rebuild.
		if (arc == null) {
			arc = new ArcTracker();
			needsRebuild = true;
		} else if (!needsRebuild && !force)
			return arc.valid;

		if (needsRebuild || force) {
			// Cleared before recomputing so later calls reuse the result, even when the tracker
			// ends up invalid.
			needsRebuild = false;
			double x1 = points.get(0).xCoord;
			double y1 = points.get(0).yCoord;
			double x2 = points.get(1).xCoord;
			double y2 = points.get(1).yCoord;
			double x3 = points.get(2).xCoord;
			double y3 = points.get(2).yCoord;
			arc.setPoints(x1, y1, x2, y2, x3, y3);
		}
		return arc.valid;
	}

	/**
	 * Returns null when the arc cannot be derived; the z coordinate comes from the first point.
	 */
	public CircleGeometry toGeometry() {
		if (ensureArc(false)) {
            CircleGeometry circle = new CircleGeometry();
			circle.setX(arc.center.xCoord);
			circle.setY(arc.center.yCoord);
			circle.setZ(points.get(0).zCoord);
			return circle;
		}
		return null;

	}

	public float getStartAngle() {

		if (!ensureArc(false))
			return 0;
		return (float) arc.endAngle;
	}

	public float getRadius() {

		// Falls back to 1 when no valid arc exists, while the angle getters fall back to 0.
		if (!ensureArc(false))
			return 1;
		return (float) arc.radius;
	}

	public float getEndAngle() {
		if (!ensureArc(false))
			return 0;
		return (float) arc.startAngle;
	}
}
