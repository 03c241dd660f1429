/*
 * Finds the positions of two state columns in a query result, choosing the column names by the
 * state table version; each index stays -1 when its column is not in the cursor.
 */
package app.cad.storage;

import android.database.Cursor;

public class EntityStateColumns {
    public int primaryIndex = -1;
    public int secondaryIndex = -1;

    public EntityStateColumns(Cursor cursor, int stateTableVersion)
    {
        primaryIndex = -1;
        secondaryIndex = -1;

        // Version 1 maps NAME and CODE, and every other version, including 0 or a negative value,
        // maps EntityID and Paused.
        switch (stateTableVersion)
        {
            case 1:
                cursor.getColumnIndex("ID");
                primaryIndex = cursor.getColumnIndex("NAME");
                secondaryIndex = cursor.getColumnIndex("CODE");
                break;
            default:
                cursor.getColumnIndex("ID");
                primaryIndex = cursor.getColumnIndex("EntityID");
                secondaryIndex = cursor.getColumnIndex("Paused");
                break;
        }
    }
}
