/*
 * Reads and writes antenna rows in the Antenna table, keyed by a text ID column. saveAntenna
 * writes one row per id. It inserts or updates depending on whether a row already exists, and it
 * keeps the last id written in a static field so that repeat saves of that id are skipped until
 * clearLastId resets it. loadAntenna reads the row for one id, and loadEndAntenna reads the first
 * or last row of the table. Both load methods share one cached set of column indexes, and all
 * three methods map H to y, R to x, HL1 to z and HL2 to radius.
 */
package app.survey.db;

import android.database.Cursor;

import app.files.SqliteHelper;
import app.gnss2.NamedLocation;
import app.gnss2.Station;
import text.StringFormat;

import java.util.Locale;

public final class AntennaTable {
    // Id of the antenna written last; saving the same id again is skipped.
    private static String lastId = "";

    /**
     * Returns true only when the row was written. It returns false without writing when the
     * database is closed, when id equals the last written id ignoring case (saving "A1" and then
     * "a1" skips the second), or when the query or statement throws.
     */
    public static boolean saveAntenna(SqliteHelper db, NamedLocation antenna, String id, String phaseCenterCode) {
        if (!db.isOpen()) return false;

        if (lastId.equalsIgnoreCase(id)) return false;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from Antenna where ID=?;", new String[]{String.valueOf(id)});
            // Quotes are doubled so the text values cannot break out of the SQL literals.
            String safeId = String.valueOf(id).replace("'", "''");
            String safeType = String.valueOf(phaseCenterCode).replace("'", "''");
            // A row count of zero means no row with this ID exists yet, so an insert is built;
            // otherwise the existing row is updated in place. The numeric fields are joined by
            // string concatenation, so each appears in its Java string form inside quotes.
            String sql = (cursor.getCount() == 0) ?
                    StringFormat.formatWithLocale(Locale.ENGLISH, "insert into Antenna (ID,Type,H,R,HL1,HL2) values('" + safeId + "','" + safeType + "','" + antenna.y + "','" + antenna.x + "','" + antenna.z + "','" + antenna.radius + "');") :
                    StringFormat.formatWithLocale(Locale.ENGLISH, "update Antenna set Type='" + safeType + "',H='" + antenna.y + "',R='" + antenna.x + "',HL1='" + antenna.z + "',HL2='" + antenna.radius + "' where ID='" + safeId + "';");
            db.execute(sql);
            // lastId changes only after execute returns, so a failed save leaves it unchanged and
            // the same id can be retried.
            lastId = id;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }

    /**
     * Returns a new object rather than null. When no row matches or the query throws, it comes
     * back with whatever its constructor set.
     */
    public static NamedLocation loadAntenna(SqliteHelper db, String measurementId, NamedLocation output) {
        Cursor cursor = null;
        NamedLocation result = new NamedLocation();

        try {
            cursor = db.query("Antenna", null, "ID=?", new String[]{measurementId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column indexes are resolved once and shared.
                if (CursorCache.antennaColumns == null) {
                    // One cache can serve both load methods because each query selects every
                    // column of the same Antenna table, so the column positions match.
                    CursorCache.antennaColumns = new ColumnIndexes(cursor);
                }
                ColumnIndexes col = CursorCache.antennaColumns;
                result.y = cursor.getDouble(col.hIndex);
                result.z = cursor.getDouble(col.hl1Index);
                result.radius = cursor.getDouble(col.hl2Index);
                result.x = cursor.getDouble(col.rIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return result;
    }

    /**
     * Reads the first row when isPivotRow is true and the last row otherwise, in whatever order
     * the query without an ORDER BY returns them. Returns null when the table is empty or the
     * query fails before a row is reached.
     */
    public static Station loadEndAntenna(SqliteHelper db, boolean isPivotRow, Station output) {
        Cursor cursor = null;
        Station result = null;

        try {
            cursor = db.query("Antenna", null, null, null, null, null, null);
            if (cursor != null && ((isPivotRow && cursor.moveToFirst()) || ((!isPivotRow && cursor.moveToLast())))) {
                result = new Station();
                if (CursorCache.antennaColumns == null) {
                    CursorCache.antennaColumns = new ColumnIndexes(cursor);
                }
                ColumnIndexes col = CursorCache.antennaColumns;
                result.remark = cursor.getString(col.remarkIndex);
                result.name = cursor.getString(col.nameIndex);
                result.y = cursor.getDouble(col.hIndex);
                result.z = cursor.getDouble(col.hl1Index);
                result.radius = cursor.getDouble(col.hl2Index);
                result.x = cursor.getDouble(col.rIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return result;
    }

    /**
     * After this call, the next saveAntenna writes even if its id matches the one saved before.
     */
    public static void clearLastId() {
        lastId = "";
    }
}
