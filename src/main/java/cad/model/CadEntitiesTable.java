/*
 * Loads the non-deleted rows of the CADEntities table into memory as Entity objects and keeps them
 * in a synchronized linked list, which later additions and lookups share. Construction runs three
 * phases, each under its own lock. The first reads rows through readEntity and createEntity, the
 * second calls syncOwnerList on every entity while reporting progress, and the third calls
 * onModified on every entity once all are synced. addEntity saves an entity before listing it, and
 * the find methods scan the list by entityId from either end. Failures are printed and skipped, so
 * a bad row or entity does not stop the rest from loading.
 */
package cad.model;

import android.database.Cursor;

import app.activity.ExtendedTaskCallbacks;
import app.cad.storage.EntityColumns;
import com.bratania.base.LongOpDialog;
import base.BaseExtraData;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class CadEntitiesTable extends BaseExtraData implements Iterable<Entity> {
    protected CadDocument database;
    protected List<Entity> entities;
    /**
     * Column positions taken from the first cursor readEntity sees, then reused for every later
     * row.
     */
    protected EntityColumns columnIndexes;
    /**
     * Backing list: entities is a synchronized view of it, and getEntity reads it directly while
     * holding the lock.
     */
    protected LinkedList<Entity> entityList;

    public CadEntitiesTable(CadDocument database, ExtendedTaskCallbacks callback, int startPercent, int endPercent) {
        super("MiniCADEntitiesTable");
        this.entityList = new LinkedList<>();
        this.entities = Collections.synchronizedList(this.entityList);
        this.columnIndexes = null;
        this.database = database;
        try {
            lock("LoadEntitiesTable()");
            entities.clear();
            Cursor cursor = null;
            try {
                // Rows whose type createEntity does not know come back null from readEntity and
                // are not added.
                cursor = database.query("SELECT * FROM CADEntities WHERE Deleted = 0;");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Entity entity = readEntity(cursor);
                        if (entity != null) {
                            entities.add(entity);
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            unlock("LoadEntitiesTable()");
        }

        // Example: startPercent 10, endPercent 50 and 200 entities give a range of 40. After the
        // 5th entity, 10 + 40*5/200 = 11 by integer division, and a report is sent only when that
        // value differs from the last one sent.
        int percentRange = endPercent - startPercent;
        try {
            lock("LoadEntityVertices");
            int totalEntities = entities.size();
            int currentPercent = startPercent;
            int currentIndex = 0;

            // Starts only after all rows are read, so every entity is already in the list before
            // any syncOwnerList call.
            ListIterator<Entity> iterator = entities.listIterator(0);
            while (iterator.hasNext()) {
                Entity entity = iterator.next();
                // The per-entity catch lets the loop go on to the rest when one entity's sync
                // fails.
                try {
                    entity.syncOwnerList();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                currentIndex++;
                // callback must also implement LongOpDialog.ProgressCallback. Otherwise the cast
                // throws, and the outer catch ends this phase.
                if (callback != null) {
                    // currentIndex is at least 1 here, so totalEntities is never zero; after the
                    // last entity the result equals endPercent.
                    int newPercent = startPercent + percentRange * currentIndex / totalEntities;
                    if (newPercent != currentPercent) {
                        currentPercent = newPercent;
                        ((LongOpDialog.ProgressCallback) callback).reportProgress(newPercent);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            unlock("LoadEntityVertices");
        }

        try {
            // onModified runs in its own pass, after every entity has been synced.
            lock("SendAfterLoadEvents");
            ListIterator<Entity> iterator = entities.listIterator(0);
            while (iterator.hasNext()) {
                Entity entity = iterator.next();
                try {
                    entity.onModified();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            unlock("SendAfterLoadEvents");
        }
    }

    /**
     * Type codes 1 to 5 map to the five entity classes. Any other code yields null, with no opUuid
     * or fill mode set.
     */
    private Entity createEntity(int entityType, int mode, String opUuid) {
        Entity entity = null;
        switch (entityType) {
            case 1:
                entity = new PointEntity(database);
                break;
            case 2:
                entity = new Polyline(database);
                break;
            case 3:
                entity = new CircleTool(database);
                break;
            case 4:
                entity = new ArcShape(database);
                break;
            case 5:
                entity = new ImageObject(database);
                break;
        }
        if (entity != null) {
            entity.opUuid = opUuid;
            entity.setFillMode(mode);
        }
        return entity;
    }

    private Entity readEntity(Cursor cursor) {
        // Cached once per table object, so every cursor read here must have the same column layout
        // as the first one.
        if (columnIndexes == null) {
            columnIndexes = new EntityColumns(cursor);
        }

        EntityColumns columns = columnIndexes;
        int entityType = cursor.getInt(columns.entType); // EntType
        int mode = cursor.getInt(columns.entMode); // EntMode
        String opUuid = cursor.getString(columns.opUuid); // OpUUID

        Entity entity = createEntity(entityType, mode, opUuid);
        if (entity == null) {
            return null;
        }

        entity.entityId = cursor.getLong(columns.id); // ID
        entity.layerId = cursor.getLong(columns.layerId); // LayerID
        entity.colorId = cursor.getInt(columns.colorId); // ColorID
        entity.lineTypeId = cursor.getInt(columns.lineTypeId); // LineTypeID
        entity.ptSymbolId = cursor.getInt(columns.ptSymbolId); // PtSymbolID
        // Any nonzero Closed value counts as true.
        entity.closed = cursor.getInt(columns.closed) != 0; // Closed

        entity.paramStrings[0] = cursor.getString(columns.paramS1); // ParamS1
        entity.paramStrings[1] = cursor.getString(columns.paramS2); // ParamS2
        entity.paramStrings[2] = cursor.getString(columns.paramS3); // ParamS3
        entity.paramStrings[3] = cursor.getString(columns.paramS4); // ParamS4
        entity.paramDoubles[0] = cursor.getDouble(columns.paramF1); // ParamF1
        entity.paramDoubles[1] = cursor.getDouble(columns.paramF2); // ParamF2
        entity.paramDoubles[2] = cursor.getDouble(columns.paramF3); // ParamF3
        entity.paramDoubles[3] = cursor.getDouble(columns.paramF4); // ParamF4

        entity.infoFlags = cursor.getInt(columns.infoFlags); // InfoFlags
        entity.paramInts[0] = cursor.getInt(columns.paramI1); // ParamI1
        entity.paramInts[1] = cursor.getInt(columns.paramI2); // ParamI2
        entity.paramInts[2] = cursor.getInt(columns.paramI3); // ParamI3
        entity.paramInts[3] = cursor.getInt(columns.paramI4); // ParamI4

        return entity;
    }

    /**
     * Iteration starts at the first entity, using entityIterator below.
     */
    @Override
    public Iterator<Entity> iterator() {
        return entityIterator(true);
    }

    /**
     * Returns the id from saveToDatabase, or -1 for a null entity. A negative saved id keeps the
     * entity out of the list. A saved id that differs from the entity's current one is assigned,
     * then invalidate is called.
     */
    public long addEntity(Entity entity) {
        long entityId = -1L;
        if (entity != null) {
            try {
                lock("AddEntity");
                entityId = entity.saveToDatabase();
                if (entityId >= 0L) {
                    if (entity.entityId != entityId) {
                        entity.entityId = entityId;
                        entity.invalidate();
                    }
                    entities.add(entity);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                unlock("AddEntity");
            }
        }
        return entityId;
    }

    /**
     * The index follows load and add order. An out-of-range index throws from LinkedList.get, and
     * the finally block still releases the lock.
     */
    public Entity getEntity(int index) {
        try {
            lock("GetEntityByIndex");
            return entityList.get(index);
        } finally {
            unlock("GetEntityByIndex");
        }
    }

    /**
     * Takes no lock and relies on the synchronized list for size.
     */
    public int count() {
        return entities.size();
    }

    /**
     * start true places the iterator before the first entity; false places it after the last, for
     * walking backwards with hasPrevious. The lock is held only while the iterator is created.
     */
    public ListIterator<Entity> entityIterator(boolean start) {
        try {
            lock("GetEntityListIterator");
            return entities.listIterator(start ? 0 : entities.size());
        } finally {
            unlock("GetEntityListIterator");
        }
    }

    /**
     * Builds an entity of the given type without saving or listing it; addEntity does both.
     */
    public Entity newEntity(int entityType, int mode, String opUuid) {
        return createEntity(entityType, mode, opUuid);
    }

    /**
     * Scans from the oldest entry and returns the first match. A negative id returns null without
     * taking the lock.
     */
    public Entity findEntityById(long entityId) {
        Entity foundEntity = null;
        if (entityId >= 0L) {
            try {
                lock("lngGetEntityByID");
                Iterator<Entity> iterator = entities.listIterator(0);
                while (iterator.hasNext()) {
                    Entity entity = iterator.next();
                    if (entity.entityId == entityId) {
                        foundEntity = entity;
                        break;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                unlock("lngGetEntityByID");
            }
        }
        return foundEntity;
    }

    /**
     * Scans from the newest entry, so recently added entities are found sooner, and with duplicate
     * ids the last match is returned.
     */
    public Entity findEntityByIdReverse(long entityId) {
        if (entityId < 0L) {
            return null;
        }
        try {
            lock("lngGetEntityByIDReverse");
            ListIterator<Entity> iterator = entities.listIterator(entities.size());
            while (iterator.hasPrevious()) {
                Entity entity = iterator.previous();
                if (entity.entityId == entityId) {
                    return entity;
                }
            }
            return null;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        } finally {
            unlock("lngGetEntityByIDReverse");
        }
    }
}
