/*
 * Keeps a drawing's entities in memory in CadEntitiesTable, mirrors them as rows in SQLite, and
 * holds a layer manager and an open-entity store. Every traversal or change of the entity list is
 * wrapped in entityList.lock/unlock with a label, and the unlock is in a finally block. Deletes
 * set Deleted = 1 on the database row before removing the entity from memory. Any change disables
 * the cached bounds, and getBounds rebuilds them lazily from entities on visible layers. The
 * listener is held weakly and hears only about changes of the dirty flag.
 */
package cad.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.activity.ExtendedTaskCallbacks;
import app.files.GeodeticPoint;
import app.files.IncrementingName;
import app.files.Point3D;
import app.files.SqliteHelper;
import text.StringFormat;
import geometry.BoundingBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public class CadDocument {
    private static final Integer[] INDEXES = new Integer[]{0, 1, 2, 3, 4};

    /**
     * Scratch box filled by recalculateBounds and copied into bounds afterwards, so bounds changes
     * only once the whole union is known.
     */
    private final BoundingBox tempBounds = new BoundingBox();
    protected final Context context;
    protected final SqliteHelper database;
    /**
     * Held weakly, so setDirty silently skips notification once the listener has been collected.
     */
    protected final WeakReference<CadListener> listener;
    protected boolean dirty;

    protected final OpenEntityStore undo;
    protected final BoundingBox bounds;
    protected final LayerManager rootLookup;
    protected final CadEntitiesTable entityList;

    /**
     * Layer id used by getRootNode. It is set once by the constructor, from the CADSettings row
     * with ID 1 or else the layer manager's smallest id.
     */
    protected long activeId;

    /**
     * Called by getBounds under the entity lock. Only entities on visible layers whose own box is
     * enabled are unioned. When none qualify, the reset box is copied and updateEnabled decides
     * its state.
     */
    protected void recalculateBounds() {
        tempBounds.reset();
        final ListIterator<Entity> iterator = entityList.entityIterator(true);
        while (iterator.hasNext()) {
            final Entity ent = iterator.next();
            if (ent.isLayerVisible()) {
                final BoundingBox entBounds = ent.getBounds();
                if (entBounds.isEnabled()) {
                    tempBounds.union(entBounds);
                }
            }
        }
        tempBounds.updateEnabled();
        bounds.copyFrom(tempBounds);
    }

    public boolean hasValidId(final Entity ent) {
        return ent.getEntityId() >= 0;
    }

    /**
     * Soft-deletes every live row with this operation UUID, then removes the matching entities
     * from memory. Single quotes are doubled for the SQL literal, so a'b becomes 'a''b'. An empty
     * UUID returns false and touches nothing. If the UPDATE throws, the in-memory list is left as
     * it was.
     */
    public boolean deleteByOpUuid(final String opUuid) {
        boolean success = false;
        if (!opUuid.isEmpty()) {
            try {
                entityList.lock("DeleteEntitiesByOpUUID");
                try {
                    final String sqlStr = StringFormat.formatWithLocale(Locale.ENGLISH, "UPDATE CADEntities SET Deleted = 1 WHERE Deleted = 0 AND OpUUID = '%s';", opUuid.replace("'", "''"));
                    this.entityList.database.database.execute(sqlStr);
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (success) {
                    // Walks backwards so that removing by index does not shift entities that are
                    // still to be checked.
                    for (int i = this.entityList.entities.size() - 1; i >= 0; --i) {
                        if (this.entityList.entities.get(i).opUuid.equalsIgnoreCase(opUuid)) {
                            this.entityList.entities.remove(i);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            } finally {
                entityList.unlock("DeleteEntitiesByOpUUID");
            }
        }
        if (success) {
            // The bounds are invalidated only on success, and the next getBounds recomputes them.
            bounds.disable();
        }
        return success;
    }

    /**
     * Looks the id up from the list tail, marks its row deleted, then removes the entity from
     * memory. If no entity has the id, or the UPDATE throws, it returns false. The bounds are
     * disabled first, even when nothing gets deleted.
     */
    public boolean deleteEntity(final Entity entity) {
        bounds.disable();
        final long entId = entity.entityId;
        try {
            try {
                entityList.lock("lngDeleteEntityByID");
                final Entity ent = entityList.findEntityByIdReverse(entId);
                if (ent != null) {
                    try {
                        final String sqlStr = StringFormat.formatWithLocale(Locale.ENGLISH, "UPDATE CADEntities SET Deleted = 1 WHERE ID = (%d);", entId);
                        this.entityList.database.database.execute(sqlStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    entityList.entities.remove(ent);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        } finally {
            entityList.unlock("lngDeleteEntityByID");
        }
        return false;
    }

    /**
     * Fills results with at most maxResults hits closer than searchRadius, nearest first, and
     * returns whether any were found. A NaN radius becomes 1 and a maxResults below 1 becomes 1.
     * Hits are appended unsorted until the list first exceeds the limit; it is then sorted once,
     * and later hits are inserted in order. Example with limit 2 and distances 5, 3, 4: the third
     * hit gives 5,3,4, sorting gives 3,4,5, and the trim leaves 3,4.
     */
    public boolean findNearest(final NearestQuery ph) {
        try {
            if (Double.isNaN(ph.searchRadius))
                ph.searchRadius = 1;

            // Reset to a large value so that the first hit's distance becomes the minimum.
            ph.bestDistance = 1e30;

            if (ph.maxResults < 1)
                ph.maxResults = 1;

            ph.results.clear();

            try {
                entityList.lock("FindNearestEntity");
                boolean resultsOverflow = false;

                final ListIterator<Entity> iterator = entityList.entityIterator(true);
                while (iterator.hasNext()) {

                    final Entity ent = iterator.next();

                    // Entity type t uses slot t - 1 of the five-slot filter. An out-of-range type
                    // throws, which the inner catch handles, and the search ends with the hits
                    // gathered so far.
                    if (ph.typeFilter[ent.getType() - 1]) {

                        final double distance = ent.measure(ph);

                        if (Double.isNaN(distance) == false && distance < ph.searchRadius) {

                            ph.bestDistance = Math.min(ph.bestDistance, distance);

                            final NearestQuery.Hit hit = new NearestQuery.Hit();
                            hit.distance = distance;
                            hit.entity = ent;
                            int pos = ph.results.size();
                            // Walks back past farther hits. Equal distances stay after earlier
                            // ones, so inserting 1 into 3,4 gives 1,3,4, and the trim leaves 1,3.
                            if (resultsOverflow) {
                                while (pos > 0 && ph.results.get(pos - 1).distance > distance) --pos;
                            }
                            ph.results.add(pos, hit);
                            if (ph.results.size() > ph.maxResults) {
                                if (!resultsOverflow) {
                                    Collections.sort(ph.results, new Comparator() {
                                        @Override
                                        public int compare(final Object o1, final Object o2) {
                                            final double x = ((NearestQuery.Hit) o1).distance;
                                            final double y = ((NearestQuery.Hit) o2).distance;
                                            return (x == y) ? 0 : (x < y) ? -1 : 1;
                                        }
                                    });
                                    resultsOverflow = true;
                                }
                                // Drops the farthest hit to keep the list at maxResults.
                                ph.results.remove(ph.results.size() - 1);
                            }
                        }
                    }
                }
                // The limit was never exceeded, so the hits are still in the order they were found
                // and need one sort.
                if (!resultsOverflow) {
                    Collections.sort(ph.results, new Comparator() {
                        @Override
                        public int compare(final Object o1, final Object o2) {
                            final double x = ((NearestQuery.Hit) o1).distance;
                            final double y = ((NearestQuery.Hit) o2).distance;
                            return (x == y) ? 0 : (x < y) ? -1 : 1;
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                entityList.unlock("FindNearestEntity");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ph.results.size() != 0;
    }

    public Layer getRootNode() {
        return rootLookup.findById(activeId);
    }

    /**
     * Returns the shared bounds object itself, recomputed under the lock only when it is disabled.
     */
    public BoundingBox getBounds() {
        try {
            entityList.lock("GetBounds");
            if (!bounds.isEnabled()) {
                recalculateBounds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            entityList.unlock("GetBounds");
        }
        return bounds;
    }

    public int getEntityCount() {
        return entityList.count();
    }

    public CadEntitiesTable getEntityList() {
        return entityList;
    }

    public LayerManager getRootLookup() {
        return rootLookup;
    }

    public final Integer[] getIndexes() {
        return INDEXES;
    }

    /**
     * May be null, and redo and undo then return false.
     */
    public OpenEntityStore.OpenState getUndoState() {
        return this.undo.loadState();
    }

    /**
     * Hands the new coordinate to every entity together with the layer id, under the entity lock.
     */
    public void handleSurveyPointChange(final long layerId, final GeodeticPoint oldRtkPt, final Point3D gp) {
        try {
            entityList.lock("HandleSurveyPointCoordChange");
            final ListIterator<Entity> iterator = entityList.entityIterator(true);
            while (iterator.hasNext()) {
                iterator.next().updateOnLayer(layerId, gp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            entityList.unlock("HandleSurveyPointCoordChange");
        }
    }

    /**
     * Resetting and then disabling makes the next getBounds rebuild from scratch.
     */
    public void invalidateBounds() {
        try {
            entityList.lock("InvalidateBounds");
            bounds.reset();
            bounds.disable();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            entityList.unlock("InvalidateBounds");
        }
    }

    /**
     * Returns a name that no entity of the same type has, compared case-insensitively. With
     * autoAddIncrement, the first candidate already carries initialNameIndex and later tries count
     * up from the next index. Without it, the bare name is tried first and the first clash uses
     * initialNameIndex itself. Example: auto on with index 1 when the names for 1 and 2 are taken
     * tries indexes 1, 2, then 3.
     */
    public String makeNameUnique(final int entityType, final String entityName, final boolean autoAddIncrement, final int initialNameIndex) {
        String result = entityName;
        final IncrementingName ph = new IncrementingName();

        ph.setBaseName(entityName);
        if (autoAddIncrement) {
            ph.setIndex(initialNameIndex);
            result = ph.toString();
        }

        try {
            entityList.lock("MakeNameOfEntityUniqueByIncrement");
            int nodes = 1;
            int nameIndex = autoAddIncrement ? initialNameIndex + 1 : initialNameIndex;
            // nodes acts as a clash flag, and each candidate triggers a full rescan until one pass
            // finds no entity with that name.
            while (nodes != 0) {
                nodes = 0;
                final ListIterator<Entity> iterator = entityList.entityIterator(false);
                while (iterator.hasPrevious()) {
                    final Entity ent = iterator.previous();
                    if (ent.getType() == entityType && result.equalsIgnoreCase(ent.getName())) {
                        nodes = 1;
                        break;
                    }
                }
                if (nodes != 0) {
                    ph.setIndex(nameIndex++);
                    result = ph.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            entityList.unlock("MakeNameOfEntityUniqueByIncrement");
        }

        return result;
    }

    /**
     * Builds an entity through the table and adds it. A negative id from addEntity means it was
     * not stored, so null is returned and the bounds stay as they were.
     */
    public Entity findEntity(final int type, final int subType, final String name) {
        Entity ent = entityList.newEntity(type, subType, name);
        if (ent != null) {
            final long entId = entityList.addEntity(ent);
            if (entId >= 0) {
                bounds.disable();
            }
            if (entId < 0) {
                ent = null;
            }
        }
        return ent;
    }

    /**
     * Returns what setPaused(true) reports when a state exists and is not paused. It returns true
     * if the state is already paused and false if there is none.
     */
    public boolean redo() {
        final OpenEntityStore.OpenState state = this.getUndoState();
        if (state != null)
            if (!state.paused)
                return this.undo.setPaused(true);
            else
                return true;
        return false;
    }

    /**
     * Mirror of redo: it clears the pause only when the state is paused and returns true when it
     * already is not.
     */
    public boolean undo() {
        final OpenEntityStore.OpenState state = this.getUndoState();
        if (state != null) {
            if (state.paused)
                return this.undo.setPaused(false);
            else
                return true;
        }
        return false;
    }

    /**
     * Writes the id into the single CADOpenEntity row with ID 1. INSERT OR IGNORE creates that row
     * with EntityID 1 when it is absent, and the UPDATE then sets the real id. A negative id or a
     * failing statement returns false.
     */
    public boolean setOpenEntity(final Entity openEntity) {
        this.undo.ensureRow();
        final long entId = openEntity.entityId;
        if (entId >= 0) {
            try {
                this.undo.database.database.execute("INSERT OR IGNORE INTO CADOpenEntity (ID, EntityID) VALUES (1, 1);");
                final String sqlStr = StringFormat.formatWithLocale(Locale.ENGLISH, "UPDATE CADOpenEntity SET EntityID = %d WHERE (ID = 1);", entId);
                this.undo.database.database.execute(sqlStr);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Notifies only on an actual change, so setting the same value twice calls onChanged once.
     */
    public void setDirty(final boolean aValue) {
        if (dirty != aValue) {
            dirty = aValue;
            final CadListener listener = this.listener.get();
            if (listener != null) {
                listener.onChanged(this);
            }
        }
    }

    public void checkpointUndo() {
        this.undo.ensureRow();
    }

    /**
     * Inserts when values has no ID, returning the new row id or -1 on failure. Otherwise it
     * updates the row with that ID.
     */
    protected long insertOrUpdate(final String tableName, final ContentValues values) {
        long rowId = -1;
        if (values.get("ID") == null) {
            try {
                rowId = this.database.insertOrThrow(tableName, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            rowId = this.updateById(tableName, values);
        }
        return rowId;
    }

    public Entity getEntityById(final long value) {
        return this.entityList.findEntityById(value);
    }

    /**
     * Returns null on failure; the caller owns the cursor and must close it.
     */
    protected Cursor query(final String sql) {
        try {
            return database.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the id only when exactly one row changed. Zero rows, several rows or any exception
     * give -1.
     */
    protected long updateById(final String tableName, final ContentValues values) {
        try {
            final long id = values.getAsLong("ID");
            final int rows = this.database.updateRows(tableName, values, "ID = ?", new String[]{String.valueOf(id)});
            if (rows == 1) return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The layer manager is created before the settings query because the fallback layer id comes
     * from it. The bounds start disabled, so the first getBounds computes them.
     */
    public CadDocument(final Context context, final SqliteHelper database, final CadListener listener, final ExtendedTaskCallbacks taskCallbacks, final int subPathCapacity, final int entityCapacity) {
        this.context = context;
        this.database = database;
        this.listener = new WeakReference<>(listener);
        if (database == null)
            throw new RuntimeException("MiniCAD: db is null!");

        this.bounds = new BoundingBox();
        this.bounds.disable();

        this.rootLookup = new LayerManager(this);

        String resultStr = "";
        Cursor queryResult = null;
        final String sqlStr = StringFormat.formatWithLocale(Locale.ENGLISH, "SELECT * FROM CADSettings WHERE (ID = %d);", 1L);
        try {
            queryResult = query(sqlStr);
            if (queryResult != null && queryResult.moveToFirst()) {
                queryResult.getColumnIndex("ID");
                final String queryValue = queryResult.getString(queryResult.getColumnIndex("Value"));
                if (queryValue != null)
                    resultStr = queryValue;
            }
        } finally {
            if (queryResult != null)
                queryResult.close();
        }

        long resultId = -1;
        try {
            if (!resultStr.isEmpty())
                resultId = Long.parseLong(resultStr, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing, unparsable, zero or negative setting falls back to the smallest layer id.
        if (resultId <= 0)
            resultId = this.rootLookup.getMinId();

        this.activeId = resultId;
        this.entityList = new CadEntitiesTable(this, taskCallbacks, subPathCapacity, entityCapacity);
        this.undo = new OpenEntityStore(this);
        this.dirty = false;

        this.undo.ensureRow();

        // move entities of type 5 to the head of the entity list
        {
            // Matches are pushed to the front of oleList, so it holds them in reverse. Moving each
            // one to the head in that order keeps their original relative order: for A,B,C with A
            // and C of type 5, the result is A,C,B.
            final LinkedList<Entity> oleList = new LinkedList<>();
            try {
                entityList.lock("GetListOfEntitiesOfType");
                final ListIterator<Entity> iterator = entityList.entityIterator(true);
                while (iterator.hasNext()) {
                    final Entity ent = iterator.next();
                    if (ent.getType() == 5) {
                        oleList.addFirst(ent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                entityList.unlock("GetListOfEntitiesOfType");
            }
            if (oleList.size() > 0) {
                for (final ListIterator<Entity> it = oleList.listIterator(); it.hasNext(); ) {
                    final Entity ent = it.next();
                    try {
                        // Each move takes the lock separately, after the collecting pass has
                        // released it.
                        entityList.lock("MoveEntityToListHead");
                        entityList.entityList.remove(ent);
                        entityList.entityList.addFirst(ent);
                    } finally {
                        entityList.unlock("MoveEntityToListHead");
                    }
                }
            }
        }
    }

    /**
     * onChanged is called by setDirty whenever the dirty flag flips.
     */
    public interface CadListener {
        void onChanged(final CadDocument doc);

        boolean canRemove(final long id);
    }

    /**
     * Input and output of findNearest. typeFilter, searchRadius and maxResults select the hits,
     * and each call overwrites results and bestDistance. The defaults accept all five types within
     * radius 100 and keep up to 10 hits.
     */
    public static final class NearestQuery {
        public final List<Hit> results;
        public final boolean[] typeFilter;

        public double upperBound;
        public double lowerBound;
        public double bestDistance;
        public double searchRadius;
        public int maxResults;

        public NearestQuery() {
            upperBound = lowerBound = Double.NaN;
            typeFilter = new boolean[5];
            for (int i = 0; i < typeFilter.length; ++i) {
                typeFilter[i] = true;
            }
            bestDistance = 1e30;
            searchRadius = 100;
            maxResults = 10;
            results = new ArrayList<>(32);
        }

        public static final class Hit {
            public Entity entity;
            public double distance;
        }
    }
}
