/*
 * Keeps a one-row Version table in the app's SQLite database that records the app's version name,
 * with every other version field left blank. createVersionTable must run first, since
 * updateVersionRow queries the table and then either inserts the row or updates the stored
 * version.
 */
package app.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Locale;

import app.activity.AppHelper;
import app.files.SqliteHelper;
import text.StringFormat;

public final class VersionTable {

    /**
     * Returns true in every case, even when the database is closed and no table was made.
     */
    public static boolean createVersionTable(SqliteHelper db) {
        if (!db.tableExists("Version")) {
            if (db.isOpen()) {
                String sql = "CREATE TABLE Version ("
                      + " ID INTEGER PRIMARY KEY,"
                     + "Database_Ver CHAR,"
                      + "Database_Date CHAR,"
                      + "Soft_Ver CHAR,"
                      + "Soft_Date CHAR,"
                      + "Sqlite_Ver CHAR,"
                      + "GPSLib_Ver CHAR,"
                      + "RoadLib_Ver CHAR,"
                      + "MapLib_Ver CHAR,"
                      + "ConvertLib_Ver CHAR);";
                db.execute(sql);
            }
        }
        return true;
    }

    public static void updateVersionRow(SqliteHelper db) {
        String sql = "select * from Version";
        // Only the row count is needed; the cursor is closed right after reading it, and a null
        // cursor counts as zero rows.
        Cursor cursor = db.rawQuery(sql, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        if (count <= 0) {
            ContentValues values = new ContentValues();
            values.put("ID", "0");
            values.put("Database_Ver", "");
            values.put("Database_Date", "");
            values.put("Soft_Ver", AppHelper.VERSION_NAME);
            values.put("Soft_Date", "");
            values.put("Sqlite_Ver", "");
            values.put("GPSLib_Ver", "");
            values.put("RoadLib_Ver", "");
            values.put("MapLib_Ver", "");
            values.put("ConvertLib_Ver", "");
            db.insertRow("Version", null, values);
        } else {
            // There is no WHERE clause, so Soft_Ver is set on every row present.
            db.execute(StringFormat.formatWithLocale(Locale.ENGLISH, "Update Version set Soft_Ver = '%s'", AppHelper.VERSION_NAME));
        }
    }
}
