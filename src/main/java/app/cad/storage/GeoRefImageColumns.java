/*
 * Resolves the column positions of a georeferenced image row from a cursor, so callers can read
 * values by index instead of by name.
 */
package app.cad.storage;

import android.database.Cursor;

import java.util.Locale;

public class GeoRefImageColumns {
    public int idIndex = -1;
    public int fileNameIndex = -1;
    /**
     * Sixteen slots for the value columns F01 to F16: slot i holds the column named F(i+1), so
     * slot 0 is F01 and slot 15 is F16, and a slot stays -1 when that column is not in the query.
     */
    public final int[] valueIndexes = {
            -1, -1, -1, -1,
            -1, -1, -1, -1,

            -1, -1, -1, -1,
            -1, -1, -1, -1
    };


    public GeoRefImageColumns(Cursor cursor)
    {
        idIndex = cursor.getColumnIndex("ID");

        int pathNameIndex = cursor.getColumnIndex("PathName");
        fileNameIndex = cursor.getColumnIndex("FileName");

        int methodIndex = cursor.getColumnIndex("Method");
        int countIndex = cursor.getColumnIndex("Count");

        // Value columns are named F01..F16
        for (int index = 0; index < valueIndexes.length; index++)
            valueIndexes[index] = cursor.getColumnIndex(String.format(Locale.ENGLISH, "F%02d", index + 1));
    }
}
