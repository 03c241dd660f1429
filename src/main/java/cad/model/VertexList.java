package cad.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * The vertices of one entity in ordering, loaded from and stored to CADEntityVertices. Changes are
 * made while holding the lock object vertices.
 */
public class VertexList {
    public final CadDocument document;
    public final Entity parent;
    /** Lock of the list. */
    public final Object vertices = new Object();
    /** The vertices, in ordering. */
    public final List<CadVertex> vertexView = new ArrayList<>();
    /** Vertices added less removed, and vertices loaded less unloaded, as the entity counts them. */
    public int count;
    public int loadCount;

    public VertexList(CadDocument document, Entity parent) {
        this.document = document;
        this.parent = parent;
    }

    public int size() {
        return vertexView.size();
    }

    public int count() {
        return vertexView.size();
    }

    /**
     * A new vertex of this entity, not yet placed or stored (the index is where the caller will put
     * it); image entities (type 5) get control points.
     */
    public CadVertex createVertex(int index) {
        if (parent != null && parent.getType() == 5) {
            return new ControlVertex(document, parent);
        }
        return new CadVertex(document, parent);
    }

    /** An iterator from the first vertex (fromStart) or from after the last. */
    public ListIterator<CadVertex> listIterator(boolean fromStart) {
        return vertexView.listIterator(fromStart ? 0 : vertexView.size());
    }

    public void sortVertices() {
        synchronized (vertices) {
            Collections.sort(vertexView, (a, b) -> Integer.compare(a.ordering, b.ordering));
        }
    }

    /** Reads the entity's stored vertices that are not deleted, in ordering. */
    public void loadVertices(long entityId, int count) {
        synchronized (vertices) {
            vertexView.clear();
            if (document == null) {
                return;
            }
            Cursor c = document.database.rawQuery("SELECT ID, PointID, Northing, Easting, Elevation, Ordering, SymbolID, dvFlags"
                    + " FROM CADEntityVertices WHERE ParentEntID = ? AND Deleted = 0 ORDER BY Ordering", new String[]{String.valueOf(entityId)});
            if (c == null) {
                return;
            }
            try {
                while (c.moveToNext()) {
                    CadVertex v = new CadVertex(document, parent);
                    v.rowId = c.getInt(0);
                    v.pointId = c.getLong(1);
                    v.position.yCoord = c.getDouble(2);
                    v.position.xCoord = c.getDouble(3);
                    v.position.zCoord = c.getDouble(4);
                    v.ordering = c.getInt(5);
                    v.symbolId = c.getInt(6);
                    v.flags = c.getInt(7);
                    vertexView.add(v);
                }
            } finally {
                c.close();
            }
        }
    }
}
