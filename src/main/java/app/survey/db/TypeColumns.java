/*
 * Caches the column positions of a type table from a cursor, choosing between two naming schemes
 * by dbVersion. Version 1 looks up one set of names and any other version looks up another; both
 * fill the same five fields, which stay -1 for any absent column.
 */
package app.survey.db;

import android.database.Cursor;

public final class TypeColumns {

    public int idColumn = -1;
    public int typeColumn = -1;
    public int pidColumn = -1;
    public int jidColumn = -1;
    public int deleteSignColumn = -1;

    public TypeColumns(Cursor cursor, int dbVersion) {
        if (dbVersion == 1) {
            idColumn = cursor.getColumnIndex("ID");
            typeColumn = cursor.getColumnIndex("SETUP_NAME");
            pidColumn = cursor.getColumnIndex("SETUP_TYPE");
            jidColumn = cursor.getColumnIndex("GET_DEVICE_NAME");
            deleteSignColumn = cursor.getColumnIndex("GET_DEVICE_MAC_ADDRESS");
        } else {
            idColumn = cursor.getColumnIndex("ID");
            typeColumn = cursor.getColumnIndex("CTYPE");
            pidColumn = cursor.getColumnIndex("PID");
            jidColumn = cursor.getColumnIndex("JID");
            deleteSignColumn = cursor.getColumnIndex("DeleteSign");
        }
    }
}
