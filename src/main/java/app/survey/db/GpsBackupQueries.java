/*
 * Reads statistics for one receiver ID from the GPSBackup table: how many epochs it holds and the
 * range of its position delays. Both queries inline the ID with single quotes doubled, swallow
 * every exception and return fixed defaults when the query fails.
 */
package app.survey.db;

import android.database.Cursor;

import app.files.SqliteHelper;

public class GpsBackupQueries {
    /**
     * Returns 1 when the query fails or yields no row. Otherwise it returns the stored count,
     * which can be 0.
     */
    public static int countBackupEpochs(SqliteHelper db, String gpsId) {
        int result;
        Cursor cur;
        String sql;

        result = 1;
        try {
            // String.valueOf turns a null id into the text "null", and doubling single quotes
            // keeps the ID inside the SQL string literal.
            sql = "SELECT COUNT(*) AS EpCount FROM GPSBackup WHERE ID='" + String.valueOf(gpsId).replace("'", "''") + "';";
            cur = db.rawQuery(sql, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    result = cur.getInt(cur.getColumnIndex("EpCount"));
                }
                cur.close();
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static DelayRange queryDelayRange(SqliteHelper db, String gpsId) {
        Cursor cur;
        String sql;
        DelayRange range = new DelayRange();

        range.minDelay = 0.0;
        range.maxDelay = 0.0;
        try {
            // The inner two-argument MAX picks the larger delay of each row, and the outer MAX and
            // MIN aggregate those values over all rows for the ID.
            sql = "SELECT MAX(MAX(Pos_Delay, Pos_Delay_F)) As MaxD, MIN(MAX(Pos_Delay,Pos_Delay_F)) AS MinD FROM GPSBackup WHERE ID='" + String.valueOf(gpsId).replace("'", "''") + "';";
            cur = db.rawQuery(sql, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    int maxIdx = cur.getColumnIndex("MaxD");
                    int minIdx = cur.getColumnIndex("MinD");
                    range.maxDelay = cur.getDouble(maxIdx);
                    range.minDelay = cur.getDouble(minIdx);

                    // A zero bound is replaced by 1.0 only when the other bound is non-zero. For
                    // example, max 5.0 and min 0.0 give the range 1.0–5.0, while two zeros stay
                    // 0.0.
                    if ((range.maxDelay != 0.0) || (range.minDelay != 0.0)) {
                        if (range.minDelay == 0.0) range.minDelay = 1.0;
                        if (range.maxDelay == 0.0) range.maxDelay = 1.0;
                    }
                }
                cur.close();
            }
        } catch (Exception ignored) {
            // Any failure reports an empty 0.0–0.0 range, even when the cursor had already been
            // read.
            range.minDelay = 0.0;
            range.maxDelay = 0.0;
        }
        return range;
    }

    public static class DelayRange {
        public double minDelay;
        public double maxDelay;
    }

}
