package app.dxf.shapes;

import app.files.IdPoint3D;
import app.files.Point2D;
import app.graphics.ColorPalette;
import app.map.overlay.ScreenProjection;
import geometry.BoundingBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for drawable shapes built from a list of points.
 */
public abstract class Shape {

    /**
     * Shape points.
     */
    protected List<IdPoint3D> points = new ArrayList<IdPoint3D>();

    /**
     * Shape identifying name.
     */
    protected String name = "";
    /**
     * Shape representative color.
     */
    protected int color;
    /**
     * Shape type.
     */
    protected ShapeType type;

    /**
     * Rendering/hit-test related shape quantities.
     */
    protected RenderState cache;

    /**
     * Starts true, so the first prepare always rebuilds the bounds.
     */
    private boolean dirty;
    /**
     * All possible shape type values. A shape may not know what it is, so it
     * is assigned the <code>etInvalid</code> type.
     */
    public enum ShapeType {
        etInvalid(-1),
        etPoint(0),
        etPolyline(1),
        etPolygon(2),
        etText(3),
        etCircle(4),
        et3DFace(5),
        etArc(6);

        ShapeType(int i) {
        }
    }

    /**
     * Creates a default shape of type ShapeType.etInvalid.
     *
     * @param color the color value to assign.
     */
    public Shape(int color) {
        this.color = color;
        this.type = ShapeType.etInvalid;
        dirty = true;
        cache = null;
    }

    /**
     * Creates the cache on demand and rebuilds it only when dirty. Returns false only when a
     * rebuild is due and there are no points. Callers hold the lock.
     */
    private boolean prepare() {
        synchronized (this) {
            // create a cache state if needed
            if (cache == null) {
                cache = new RenderState();
                cache.level = -1;
                // -0x1000000 equals 0xFF000000.
                cache.setWeight(-0x1000000); // opaque black
            }
            if (cache.level >= 0) { // update events implicit
                markDirty();
            }

            // bail if no updates are needed
            if (!dirty) {
                return true;
            }
            // bail if no data to update with
            if (points.size() <= 0) {
                return false;
            }

            // update derived values
            rebuildPath();
            // Cleared only after a rebuild, so an empty shape stays dirty until points arrive.
            dirty = false;

            return true;
        }
    }

    /**
     * Adds a shape point <code>p</code> to the list of points for this shape.
     *
     * @param p the point to add
     */

    public void addPoint(IdPoint3D p) {
        synchronized (this) {
            points.add(p);
            // Any change to points must mark dirty, or the cached bounds go stale.
            markDirty();
        }
    }

    // event hooks for cached state:
    protected void markDirty() {
        dirty = true;
    }

    /**
     * Returns the field <code>type</code> for this shape object.
     */
    public ShapeType getType() {
        synchronized (this) {
            return type;
        }
    }

    /**
     * Returns the field <code>color</code> for this shape object.
     *
     * @return the color
     */
    public int getColor() {
        synchronized (this) {
            return color;
        }
    }

    /**
     * Returns the field <code>name</code> for this shape object.
     */
    public String getName() {
        synchronized (this) {
            return name;
        }
    }

    /**
     * Gets the point at the specified index of the array <code>id</code>.
     *
     * @param id array index
     * @return the <code>IdPoint3D</code> object at that index or null if
     * <code>id</code> is out of range.
     */
    public IdPoint3D getPoint(int id) {
        synchronized (this) {
            // Out-of-range ids, including negatives, give null rather than an exception.
            if (id >= 0 && id < size()) {
                return points.get(id);
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the array of shape points for this shape.
     *
     * @return the array of shape points
     */
    public IdPoint3D[] getPoints() {
        synchronized (this) {
            return points.toArray(new IdPoint3D[0]);
        }
    }

    /**
     * Adds the bounds of this shape to <code>bounds</code>.
     *
     * @param bounds the bounds to extend
     * @param box    true if <code>bounds</code> already holds a range
     */

    public boolean draw(final BoundingBox bounds, boolean box) {

        // With box false the first shape copies its bounds and later shapes union into them; pass
        // the returned flag back in. An unprepared shape leaves bounds and box as they were.
        synchronized (this) {
            if (!prepare()) {
                return box;
            }

            // bounds extensions
            if (!box) {
                bounds.copyFrom(cache);
                box = true;
            } else {
                bounds.union(cache);
            }

            return box;
        }
    }

    /**
     * Output pairs are y first, then x; n points give an array of 2n values.
     */
    public double[] toPointArray() {
        synchronized (this) {
            double[] out = new double[points.size() * 2];

            int stop = 0;

            for (IdPoint3D p : points) {
                out[stop] = p.yCoord;
                out[stop + 1] = p.xCoord;

                stop += 2;
            }
            return out;
        }
    }

    /**
     * Output pairs are screen x, then y. The same Point2D is reused for each point.
     */
    public float[] toFloatArray(ScreenProjection ds) {
        synchronized (this) {
            float[] out = new float[points.size() * 2];
            int stop = 0;

            Point2D p1 = new Point2D();
            for (IdPoint3D p2 : points) {
                ds.worldToScreen(p2.xCoord, p2.yCoord, p1);
                out[stop] = (float) p1.xCoord;
                out[stop + 1] = (float) p1.yCoord;

                stop += 2;
            }
            return out;
        }
    }

    /**
     * Returns the size of the array of shape points for this shape.
     *
     * @return the size of the array of shape points
     */
    public int size() {
        synchronized (this) {
            return points.size();
        }
    }

    /**
     * Forces shape to update its internal representation.
     */
    protected void rebuildPath() {
        // Only x and y extend the box, so z has no effect on bounds.
        cache.reset();
        for (int i = 0; i < points.size(); i++) {
            Point2D p = points.get(i);
            cache.extend(p.xCoord, p.yCoord);
        }
    }

    /**
     * Returns true if the shape bounds intersect the argument bounding
     * rectangle. Before testing, the <code>prepare</code> method is called.
     *
     * @param box the hit test rectangle.
     * @return <code>true</code> if shape intersects with box.
     */

    public boolean contains(final BoundingBox box) {
        synchronized (this) {
            if (!prepare()) {
                return false;
            }
            return cache.intersects(box);
        }
    }

    /**
     * Finds the array index of a shape point that is nearest to the
     * <code>screenPoint</code> object in terms of cartesian distance in
     * world units.
     *
     * @param ds          the <code>ScreenProjection</code> object providing the
     *                    device data
     * @param screenPoint the device-local screen point
     * @param tolerance   screen point selection radius in pixels
     * @return the index of the nearby point or -1
     */
    public int findNearest(ScreenProjection ds,
                           Point2D screenPoint, int tolerance, double[] distance) {
        // tolerance is in pixels; the corners of a pixel square around screenPoint are mapped to
        // world coordinates.
        synchronized (this) {
            Point2D p1 = new Point2D();
            Point2D p2 = new Point2D();
            Point2D query = new Point2D();
            ds.screenToWorld(screenPoint.xCoord, screenPoint.yCoord, query);

            // define world coordinate bounding rectangle
            ds.screenToWorld(screenPoint.xCoord - tolerance, screenPoint.yCoord
                    + tolerance, p1);
            ds.screenToWorld(screenPoint.xCoord + tolerance, screenPoint.yCoord
                    - tolerance, p2);

            // calculate bounding rectangle from two points
            if (p2.xCoord < p1.xCoord) {
                double d = p2.xCoord;
                p2.xCoord = p1.xCoord;
                p1.xCoord = d;
            }
            if (p2.yCoord < p1.yCoord) {
                double d = p2.yCoord;
                p2.yCoord = p1.yCoord;
                p1.yCoord = d;
            }

            // test all points to see which ones are inside the bounds
            int id = -1;
            double d;
            // Squared distances of 1E30 or more are never chosen.
            double min = 1E30;
            for (int i = 0; i < points.size(); i++) {
                IdPoint3D p5 = points.get(i);
                if (p5.yCoord < p1.yCoord) {
                    continue;
                }
                if (p5.yCoord > p2.yCoord) {
                    continue;
                }
                if (p5.xCoord < p1.xCoord) {
                    continue;
                }
                if (p5.xCoord > p2.xCoord) {
                    continue;
                }
                d = (p5.xCoord - query.xCoord) * (p5.xCoord - query.xCoord)
                        + (p5.yCoord - query.yCoord) * (p5.yCoord - query.yCoord);
                if (d < min) {
                    id = i;
                    min = d;
                }
            }
            // distance needs at least one slot, and it is written only when a point lies inside
            // the square.
            if (id >= 0) {
                distance[0] = min;
            }
            // Index of the closest point inside the square, or -1 when none is inside.
            return id;
        }
    }

    /**
     * Writes only the cache weight; the color field and getColor keep the value given to the
     * constructor.
     */
    public void setColor(int colorCode) {
        synchronized (this) {
            if (cache == null) {
                cache = new RenderState();
                cache.level = -1;
            }
            cache.setWeight(ColorPalette.indexToArgb(colorCode));
        }
    }

    /**
     * Computes centroid data for the shape if any.
     *
     * @return true if a centroid was computed
     */
    public abstract boolean computeCentroid(Point2D centroid);

    public boolean isClosed() {
        return false;
    }

    /**
     * Hit-tests the shape against the selection box <code>sel</code>.
     */
    public abstract boolean testHit(double tol, BoundingBox sel,
                                    double[] distance);
}
