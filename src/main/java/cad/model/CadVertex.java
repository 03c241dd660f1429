package cad.model;

import android.content.ContentValues;

import app.files.Point2D;
import app.files.Point3D;

/**
 * One vertex of a CAD entity: its grid position (x easting, y northing, z elevation), its place in
 * the entity (ordering), the survey point it follows (pointId, -1 for none), its symbol and flags.
 * Stored as a row of CADEntityVertices; a vertex with no document (virtual) is never stored.
 */
public class CadVertex {
    /** Flag bit of a vertex that only marks a position and is not stored. */
    public static final int FLAG_VIRTUAL = 0x100;

    protected final CadDocument document;
    public final Entity parent;
    public final Point3D position = new Point3D();
    /** Row id in CADEntityVertices, -1 until stored. */
    public int rowId = -1;
    /** Place in the entity; -1 until placed. */
    public int ordering = -1;
    public long pointId = -1;
    public int symbolId;
    public boolean deleted;
    protected int flags;

    public CadVertex(CadDocument document, Entity parent) {
        this.document = document;
        this.parent = parent;
    }

    /** A vertex at a position that belongs to no document: it is never stored. */
    public static CadVertex createVirtual(Entity parent, Point3D position) {
        CadVertex v = new CadVertex(null, parent);
        v.setCoordinates(position);
        v.flags |= FLAG_VIRTUAL;
        return v;
    }

    /** A new, not yet stored vertex of the parent's document at a position. */
    public static CadVertex newCadVertex(Entity parent, Point3D position) {
        CadVertex v = new CadVertex(parent == null ? null : parent.document, parent);
        v.setCoordinates(position);
        return v;
    }

    /** A new, not yet stored vertex of target at this vertex's position, keeping its point link and symbol. */
    public CadVertex copyFor(Entity target) {
        CadVertex v = newCadVertex(target, position);
        v.pointId = pointId;
        v.symbolId = symbolId;
        return v;
    }

    /** True when both stand for the same vertex: the same object or the same stored row of the same entity. */
    public boolean isEquivalent(CadVertex other) {
        return other == this || (other != null && rowId >= 0 && rowId == other.rowId && parent == other.parent);
    }

    public boolean isVirtual() {
        return (flags & FLAG_VIRTUAL) != 0;
    }

    public Entity getParent() {
        return parent;
    }

    public Point3D getPosition() {
        return position;
    }

    /** The position itself, or a copy of it. */
    public Point3D positionOrCopy(boolean copy) {
        return copy ? new Point3D(position) : position;
    }

    /** A plane copy of the position. */
    public Point2D getPositionCopy() {
        return new Point2D(position.xCoord, position.yCoord);
    }

    /** Takes the coordinates of p; true when they changed. */
    public boolean setCoordinates(Point3D p) {
        if (p == null || (position.xCoord == p.xCoord && position.yCoord == p.yCoord && position.zCoord == p.zCoord)) {
            return false;
        }
        position.xCoord = p.xCoord;
        position.yCoord = p.yCoord;
        position.zCoord = p.zCoord;
        if (parent != null) {
            parent.clearCachedMeasures();
            parent.markDirty();
        }
        return true;
    }

    public void setPosition(double x, double y, double z) {
        setCoordinates(new Point3D(x, y, z));
    }

    public double getEasting() {
        return position.xCoord;
    }

    public void setEasting(double v) {
        setPosition(v, position.yCoord, position.zCoord);
    }

    public double getNorthing() {
        return position.yCoord;
    }

    public void setNorthing(double v) {
        setPosition(position.xCoord, v, position.zCoord);
    }

    public double getElevation() {
        return position.zCoord;
    }

    public void setElevation(double v) {
        setPosition(position.xCoord, position.yCoord, v);
    }

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        if (this.ordering != ordering) {
            this.ordering = ordering;
            if (parent != null) {
                parent.markDirty();
            }
        }
    }

    public long getPointId() {
        return pointId;
    }

    public void setPointId(long pointId) {
        this.pointId = pointId;
    }

    public int getFlags() {
        return flags;
    }

    /** Clears then sets flag bits; true when they changed. */
    public boolean updateFlags(int clear, int set) {
        int f = (flags & ~clear) | set;
        if (f == flags) {
            return false;
        }
        flags = f;
        return true;
    }

    /** The vertex before this one in its entity, or null. */
    public CadVertex getPrevious() {
        if (parent == null) {
            return null;
        }
        java.util.List<CadVertex> list = parent.entityList.vertexView;
        int i = list.indexOf(this);
        return i > 0 ? list.get(i - 1) : null;
    }

    /** The vertex after this one in its entity, or null. */
    public CadVertex getNext() {
        if (parent == null) {
            return null;
        }
        java.util.List<CadVertex> list = parent.entityList.vertexView;
        int i = list.indexOf(this);
        return i >= 0 && i + 1 < list.size() ? list.get(i + 1) : null;
    }

    /** The row of CADEntityVertices (without ID for a vertex not yet stored). */
    ContentValues toValues() {
        ContentValues values = new ContentValues();
        if (rowId >= 0) {
            values.put("ID", rowId);
        }
        values.put("ParentEntID", parent == null ? -1 : parent.entityId);
        values.put("PointID", pointId);
        values.put("Northing", position.yCoord);
        values.put("Easting", position.xCoord);
        values.put("Elevation", position.zCoord);
        values.put("Ordering", ordering);
        values.put("SymbolID", symbolId);
        values.put("Deleted", deleted ? 1 : 0);
        values.put("dvFlags", flags);
        return values;
    }

    /**
     * Stores the vertex (insert, or update of its row); returns its row id, or -1 when it is virtual,
     * has no document or the write failed.
     */
    public long insert() {
        if (document == null || isVirtual()) {
            return -1;
        }
        long id = document.insertOrUpdate("CADEntityVertices", toValues());
        if (id >= 0 && rowId < 0) {
            rowId = (int) id;
        }
        return id;
    }
}
