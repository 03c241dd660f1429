package app.dxf.shapes;

import java.util.ArrayList;
import java.util.List;

import app.dxf.enums.ScaleUnit;
import app.files.Point2D;
import app.files.SqliteHelper;
import app.map.overlay.ScreenProjection;
import geometry.BoundingBox;

/**
 * The shapes of one loaded file (a shapefile or a DXF drawing), with the hits of the last hit
 * test. A shape's key is its position in the list. Readers and writers synchronize on getLock().
 */
public class LayerData {

    /** One hit: the shape's key, and the nearest vertex (-1 for the shape as a whole). */
    public static class Entry {
        public long key;
        public int subIndex;

        public Entry(long key, int subIndex) {
            this.key = key;
            this.subIndex = subIndex;
        }
    }

    /** A drawing load that reports its progress to callback. */
    public static class LoadRequest {
        public Object callback;
    }

    /** What a DXF import writes into the project, and where. */
    public static class Command {
        /** The project database. */
        public SqliteHelper database;
        /** The project's point layer (com.bratania.project.data.PointLayer). */
        public Object pointLayer;
        /** The CAD document that receives the entities (cad.model.CadDocument). */
        public Object document;
        public boolean active;
        public String layerId;
        /** The CAD layer the entities go to. */
        public Object parent;
        public boolean visible;
        /** Tags every row the import creates, so that a failed import can be rolled back. */
        public String opUuid;
        /** Unit and scale of the file's coordinates. */
        public ScaleUnit settings;
        /** The progress dialog's callback, when the import runs under one. */
        public Object progressCallback;
    }

    private final Object lock = new Object();
    private final List<Shape> shapes = new ArrayList<>();
    private final List<Entry> hits = new ArrayList<>();
    private final String fileName;
    private final int type;

    /**
     * @param fileName the file the shapes come from
     * @param type     the kind of shapes: 2 points, 3 lines, 4 polygons, 0 mixed (a drawing)
     */
    public LayerData(String fileName, int type) {
        this.fileName = fileName;
        this.type = type;
    }

    public Object getLock() {
        return lock;
    }

    public String getFileName() {
        return fileName;
    }

    public int getType() {
        return type;
    }

    public void add(Shape shape) {
        synchronized (lock) {
            shapes.add(shape);
        }
    }

    public void clear() {
        synchronized (lock) {
            shapes.clear();
            hits.clear();
        }
    }

    public int size() {
        synchronized (lock) {
            return shapes.size();
        }
    }

    public Shape get(int index) {
        synchronized (lock) {
            return shapes.get(index);
        }
    }

    public int getShapeCount() {
        return size();
    }

    public Shape getShape(int index) {
        return get(index);
    }

    /** The shape with the given key, or null. */
    public Shape findShape(long key) {
        synchronized (lock) {
            return key >= 0 && key < shapes.size() ? shapes.get((int) key) : null;
        }
    }

    /** The value a selection of the given key stands for: its shape. */
    public Object getValueAt(long key) {
        return findShape(key);
    }

    /**
     * Extends bounds by the bounds of every shape; with hasRange false the first shape sets them.
     * Returns whether bounds now hold a range.
     */
    public boolean computeBounds(BoundingBox bounds, boolean hasRange) {
        synchronized (lock) {
            for (Shape s : shapes) {
                hasRange = s.draw(bounds, hasRange);
            }
            return hasRange;
        }
    }

    /**
     * Collects the shapes within tolerance pixels of the screen point pt. With exact, a shape
     * counts only when one of its vertices is that near; otherwise its outline counts too.
     */
    public boolean hitTest(ScreenProjection projection, Point2D pt, int tolerance, boolean exact) {
        synchronized (lock) {
            hits.clear();
            Point2D a = new Point2D();
            Point2D b = new Point2D();
            Point2D center = new Point2D();
            projection.screenToWorld(pt.xCoord - tolerance, pt.yCoord + tolerance, a);
            projection.screenToWorld(pt.xCoord + tolerance, pt.yCoord - tolerance, b);
            projection.screenToWorld(pt.xCoord, pt.yCoord, center);
            BoundingBox sel = new BoundingBox();
            sel.extend(Math.min(a.xCoord, b.xCoord), Math.min(a.yCoord, b.yCoord));
            sel.extend(Math.max(a.xCoord, b.xCoord), Math.max(a.yCoord, b.yCoord));
            double tol = Math.abs(b.xCoord - a.xCoord) / 2.0;
            double[] distance = new double[1];
            for (int i = 0; i < shapes.size(); i++) {
                Shape s = shapes.get(i);
                if (!s.contains(sel)) {
                    continue;
                }
                int vertex = s.findNearest(projection, pt, tolerance, distance);
                if (vertex >= 0) {
                    hits.add(new Entry(i, vertex));
                } else if (!exact && s.testHit(tol, sel, distance)) {
                    hits.add(new Entry(i, -1));
                }
            }
            return !hits.isEmpty();
        }
    }

    /** hitTest for a drawing layer; onlyClaimed skips drawings, whose shapes no one claims. */
    public boolean hitTestMap(ScreenProjection projection, boolean onlyClaimed, Point2D pt, int tolerance, boolean exact) {
        if (onlyClaimed) {
            synchronized (lock) {
                hits.clear();
            }
            return false;
        }
        return hitTest(projection, pt, tolerance, exact);
    }

    public int getHitCount() {
        synchronized (lock) {
            return hits.size();
        }
    }

    public Entry getHit(int index) {
        synchronized (lock) {
            return hits.get(index);
        }
    }
}
