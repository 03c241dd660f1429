/*
 * Stores and reads rows of the ActiveTSStn table through ActiveStn, a plain holder whose fields
 * match the table's columns. insertActiveStn clears the Active flag on the existing rows before
 * adding a new row, and loadActiveStn picks the newest row still flagged, so the two work as a
 * pair. Both writers first replace an unset date or time with the current one, and readActiveStn
 * turns a cursor row back into an ActiveStn using column indexes cached in CursorCache.
 */
package app.survey.db;

import android.database.Cursor;

import app.files.SqliteHelper;
import app.project.MainController;
import java.util.Locale;
import text.StringFormat;

public class ActiveStnDao {

    public static long insertActiveStn(SqliteHelper database, ActiveStn stn) {
        try {
            // Clearing every Active=1 row before the insert leaves the new row as the latest
            // flagged one; if this statement throws, the error is only printed and the insert
            // still runs.
            database.execute(StringFormat.formatWithLocale(Locale.ENGLISH, "update %s set Active=0 where Active=1;", "ActiveTSStn"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null, empty and the "*" placeholder set by ActiveStn.reset all count as unset; the
        // caller's object is changed in place.
        if (stn.utcDate == null || stn.utcDate.isEmpty() || stn.utcDate.equals("*")) {
            stn.utcDate = TimeUtil.currentDateString();
        }
        if (stn.utcTime == null || stn.utcTime.isEmpty() || stn.utcTime.equals("*")) {
            stn.utcTime = TimeUtil.currentTimeString();
        }
        return database.insertRow("ActiveTSStn", null, ActiveStnColumns.toContentValues(stn));
    }

    public static ActiveStn loadActiveStn() {
        SqliteHelper database = MainController.getInstance().getDatabase();
        ActiveStn stn = null;
        if (database != null && database.isOpen() && database.tableExists("ActiveTSStn")) {
            Cursor c = null;
            try {
                // The highest ID wins among rows with a nonzero Active, so an older flagged row is
                // ignored when a newer one exists.
                c = database.rawQuery(StringFormat.formatWithLocale(Locale.ENGLISH, "select * from %1$s where Active!=0 order by ID desc limit 1;", "ActiveTSStn"), null);
                if (c != null && c.moveToNext()) {
                    stn = readActiveStn(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) c.close();
            }
        }
        // Stays null when there is no open database, no table, no matching row, or the query
        // throws.
        return stn;
    }

    public static ActiveStn readActiveStn(Cursor c) {
        // Column indexes are looked up from the first cursor ever passed in and reused for all
        // later cursors, so every cursor given here must have the same column layout as that first
        // one.
        if (CursorCache.satelliteSlot == null) {
            CursorCache.satelliteSlot = new ActiveStnColumns(c);
        }
        ActiveStnColumns r = CursorCache.satelliteSlot;
        ActiveStn stn = new ActiveStn();
        stn.id = c.getInt(r.idColumn);
        stn.active = c.getInt(r.activeColumn) != 0;
        stn.pointId = c.getInt(r.pointIdColumn);
        stn.utcDate = c.getString(r.utcDateColumn);
        stn.utcTime = c.getString(r.utcTimeColumn);
        stn.linkedActionRecId = c.getInt(r.linkedActionRecIdColumn);
        stn.paramS1 = c.getString(r.paramS1Column);
        stn.paramS2 = c.getString(r.paramS2Column);
        stn.paramS3 = c.getString(r.paramS3Column);
        stn.paramS4 = c.getString(r.paramS4Column);
        stn.paramF1 = c.getDouble(r.paramF1Column);
        stn.paramF2 = c.getDouble(r.paramF2Column);
        stn.paramF3 = c.getDouble(r.paramF3Column);
        stn.paramF4 = c.getDouble(r.paramF4Column);
        stn.infoFlags = c.getInt(r.infoFlagsColumn);
        return stn;
    }

    public static boolean updateActiveStn(SqliteHelper database, long id, ActiveStn stn) {
        if (stn.utcDate == null || stn.utcDate.isEmpty() || stn.utcDate.equals("*")) {
            stn.utcDate = TimeUtil.currentDateString();
        }
        if (stn.utcTime == null || stn.utcTime.isEmpty() || stn.utcTime.equals("*")) {
            stn.utcTime = TimeUtil.currentTimeString();
        }
        // True only when exactly one row with this ID was changed; an unknown ID changes zero rows
        // and gives false.
        return database.updateRows("ActiveTSStn", ActiveStnColumns.toContentValues(stn), "ID=?", new String[]{id + ""}) == 1;
    }

    public static final class ActiveStn {
        public int id;
        public boolean active;
        public int pointId;
        public String utcDate;
        public String utcTime;
        public int linkedActionRecId;
        public String paramS1;
        public String paramS2;
        public String paramS3;
        public String paramS4;
        public double paramF1;
        public double paramF2;
        public double paramF3;
        public double paramF4;
        public int infoFlags;

        public ActiveStn() {
            reset();
        }

        /**
         * -1 marks ids not yet assigned, and "*" marks a date or time that the DAO fills with the
         * current value on write.
         */
        public void reset() {
            id = -1;
            active = false;
            pointId = -1;
            utcDate = "*";
            utcTime = "*";
            linkedActionRecId = -1;
            paramS1 = "";
            paramS2 = "";
            paramS3 = "";
            paramS4 = "";
            paramF1 = 0.0;
            paramF2 = 0.0;
            paramF3 = 0.0;
            paramF4 = 0.0;
            infoFlags = 0;
        }
    }
}
