/*
 * Keeps the open entity and its paused flag in row ID 1 of the CADOpenEntity table. loadState
 * resolves the stored EntityID through the document's entity list, and it calls ensureRow to clear
 * the row when that ID no longer resolves. setPaused reads through loadState before it writes.
 * Database errors are printed and never thrown, so callers see a null state or a false result
 * instead.
 */
package cad.model;

import android.database.Cursor;

import app.cad.storage.EntityStateColumns;

import java.lang.ref.WeakReference;

import text.StringFormat;

public class OpenEntityStore {

    public static final class OpenState {

        /**
         * Held weakly, so get() can return null once nothing else keeps the entity reachable.
         */
        public WeakReference<Entity> entity = null;
        public boolean paused = false;

        public OpenState(Entity entity, boolean paused) {
            this.entity = new WeakReference<Entity>(entity);
            this.paused = paused;
        }

    }

    CadDocument database = null;
    /**
     * Built from the first cursor loadState reads and reused after that, so it assumes the table's
     * column layout stays the same.
     */
    EntityStateColumns columns = null;

    public OpenEntityStore(CadDocument database) {
        this.columns = null;
        this.database = database;
    }

    public OpenState loadState() {
        OpenState state = null;
        Cursor cursor = null;
        try {
            cursor = database.query("SELECT * FROM CADOpenEntity; LIMIT 1;");
            if (cursor != null && cursor.moveToNext()) {
                if (columns == null)
                    columns = new EntityStateColumns(cursor, 0);
                long entityId = -1;
                // A NULL EntityID leaves the -1 default, so no state is returned and the row is
                // left as it is.
                if (!cursor.isNull(columns.primaryIndex))
                    entityId = cursor.getLong(columns.primaryIndex);
                if (entityId >= 0) {
                    Entity entity = database.entityList.findEntityById(entityId);
                    if (entity != null)
                        state = new OpenState(entity, cursor.getInt(columns.secondaryIndex) != 0);
                    else
                        ensureRow();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return state;
    }

    public boolean setPaused(boolean paused) {
        boolean success = false;
        OpenState current = loadState();
        try {
            do {
                // Without an open entity there is nothing to pause, so the result is false and
                // nothing is written.
                if (current == null)
                    break;
                // Already in the requested state: report success without writing.
                if (current.paused == paused) {
                    success = true;
                    break;
                }
                String query = StringFormat.format("UPDATE CADOpenEntity SET Paused = %d WHERE (ID = 1);", paused ? 1 : 0);
                database.database.execute(query);
                success = true;
            } while(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }

    public void ensureRow() {
        try {
            // INSERT OR IGNORE only creates row 1 when it is missing, and the UPDATE then clears
            // the row either way; for example, an existing row (1, 42, 1) becomes (1, NULL, 0).
            String query = "INSERT OR IGNORE INTO CADOpenEntity (ID, EntityID, Paused) VALUES (1, 1, 0);";
            database.database.execute(query);
            query = "UPDATE CADOpenEntity SET EntityID = NULL, Paused = 0 WHERE (ID = 1);";
            database.database.execute(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
