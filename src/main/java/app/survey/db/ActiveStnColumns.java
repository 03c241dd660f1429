/*
 * Maps the active-station table's columns in both directions. The constructor looks up each
 * column's position in a query cursor once, so later reads can use the cached ints.
 * toContentValues turns an ActiveStnDao.ActiveStn into ContentValues keyed by the same column
 * names, so the names in both places must stay in step.
 */
package app.survey.db;

import android.content.ContentValues;
import android.database.Cursor;

public class ActiveStnColumns {

    /**
     * Each index starts at -1, and Cursor.getColumnIndex also returns -1 for a name the cursor
     * lacks, so -1 means the column was not in the query.
     */
    public int idColumn = -1;
    public int activeColumn = -1;
    public int pointIdColumn = -1;
    public int utcDateColumn = -1;
    public int utcTimeColumn = -1;
    public int linkedActionRecIdColumn = -1;
    public int paramS1Column = -1;
    public int paramS2Column = -1;
    public int paramS3Column = -1;
    public int paramS4Column = -1;
    public int paramF1Column = -1;
    public int paramF2Column = -1;
    public int paramF3Column = -1;
    public int paramF4Column = -1;
    public int infoFlagsColumn = -1;

    /**
     * Creates an instance of {@code ActiveStnColumns}
     * for the column indexes in the specified {@code cursor}.
     */
    public ActiveStnColumns(Cursor cursor) {
        idColumn = cursor.getColumnIndex("ID");
        activeColumn = cursor.getColumnIndex("Active");
        pointIdColumn = cursor.getColumnIndex("PointID");
        utcDateColumn = cursor.getColumnIndex("UTCDate");
        utcTimeColumn = cursor.getColumnIndex("UTCTime");
        linkedActionRecIdColumn = cursor.getColumnIndex("LinkedActionRecID");
        paramS1Column = cursor.getColumnIndex("ParamS1");
        paramS2Column = cursor.getColumnIndex("ParamS2");
        paramS3Column = cursor.getColumnIndex("ParamS3");
        paramS4Column = cursor.getColumnIndex("ParamS4");
        paramF1Column = cursor.getColumnIndex("ParamF1");
        paramF2Column = cursor.getColumnIndex("ParamF2");
        paramF3Column = cursor.getColumnIndex("ParamF3");
        paramF4Column = cursor.getColumnIndex("ParamF4");
        infoFlagsColumn = cursor.getColumnIndex("InfoFlags");
    }

    public static ContentValues toContentValues(ActiveStnDao.ActiveStn activeStn) {
        ContentValues values = new ContentValues();
        // A negative id leaves the ID key out, so the written row carries no explicit ID. An id of
        // 0 or more, for example 42, is written as ID=42.
        if (activeStn.id >= 0) {
            values.put("ID", activeStn.id);
        }
        // The boolean is stored as an integer: true becomes 1 and false becomes 0.
        values.put("Active", activeStn.active ? 1 : 0);
        values.put("PointID", activeStn.pointId);
        values.put("UTCDate", activeStn.utcDate);
        values.put("UTCTime", activeStn.utcTime);
        values.put("LinkedActionRecID", activeStn.linkedActionRecId);
        values.put("ParamS1", activeStn.paramS1);
        values.put("ParamS2", activeStn.paramS2);
        values.put("ParamS3", activeStn.paramS3);
        values.put("ParamS4", activeStn.paramS4);
        values.put("ParamF1", activeStn.paramF1);
        values.put("ParamF2", activeStn.paramF2);
        values.put("ParamF3", activeStn.paramF3);
        values.put("ParamF4", activeStn.paramF4);
        values.put("InfoFlags", activeStn.infoFlags);
        return values;
    }
}
