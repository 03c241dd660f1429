/*
 * Keeps a Teltanex table of soft-deleted records, each linked to a Point row through PointID, with
 * DeletedSign as the delete flag. ensureTable creates the table or upgrades an older one column
 * group by column group. The query helper joins live Teltanex and Point rows and fills PointExtras
 * lists. findPoint, findAllPoints, findTeltanexId, findPointsByTime and existsForPoint are thin
 * filters over that helper. insertTeltanex keeps one live row per point: it remembers the live
 * rows, marks them deleted, inserts the new record, and makes the old rows live again if the
 * insert throws. lookup reads a single row by GPSID straight into a TeltanexRecord.
 */
package app.survey.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import app.activity.ExtendedTaskCallbacks;
import app.files.SqliteHelper;
import app.gnss2.GnssTime;
import com.bratania.base.LongOpDialog;
import com.bratania.project.data.PointLayer;
import com.bratania.survey.WorkMode;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.SurveyRecord;
import teltanex.TeltanexRecord;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

public final class TeltanexTable {

    /**
     * Creates the Teltanex table, or adds the columns an older table lacks. Returns false only
     * when reading or altering an existing table throws. A missing table with a closed helper
     * still returns true.
     */
    public static boolean ensureTable(SqliteHelper helper) {
        Cursor cursor = null;
        boolean result = true;
        // The CREATE statement already holds every upgradable column, so a new table never needs
        // the ALTER steps below.
        if (!helper.tableExists("Teltanex")) {
            if (helper.isOpen()) {
                helper.execute("CREATE TABLE Teltanex (ID INTEGER PRIMARY KEY,GPSID CHAR NOT NULL,WorkMode INTEGER NOT NULL,Target CHAR,Dx DOUBLE,Dy DOUBLE,Dh DOUBLE,Mileage DOUBLE,Distance DOUBLE,Sub_WorkMode INTEGER,Sub_Target CHAR,Sub_Dx DOUBLE,Sub_Dy DOUBLE,Sub_Dh DOUBLE,Sub_Mileage DOUBLE,Sub_Distance DOUBLE,Sub_HorizontalDis DOUBLE,SublineOffset INT,HostIMEI CHAR,DeletedSign INT DEFAULT 0,YawAngle DOUBLE DEFAULT -9999,WantedYawAngle DOUBLE DEFAULT -9999,YawAngleDiff DOUBLE DEFAULT -9999,PointID INT NOT NULL DEFAULT -1,TiltX DOUBLE DEFAULT -9999,TiltY DOUBLE DEFAULT -9999,Tilt DOUBLE DEFAULT -9999,StakedPointID INT NOT NULL DEFAULT -1);");
            }
        } else {
            try {
                cursor = helper.rawQuery("select * from Teltanex limit 1;", null);
                TeltanexRecordMapper journalCursor = new TeltanexRecordMapper(cursor);
                // A negative index means the column is absent. Each check tests one column and
                // then adds its whole group. A table that has only part of a group fails on the
                // duplicate ADD COLUMN, which skips the remaining steps and makes the method
                // return false.
                if (journalCursor.subHorizontalDisIndex < 0) {
                    helper.execute("ALTER TABLE Teltanex ADD COLUMN Sub_HorizontalDis DOUBLE DEFAULT 0;");
                    helper.execute("ALTER TABLE Teltanex ADD COLUMN SublineOffset INT DEFAULT 0;");
                    helper.execute("ALTER TABLE Teltanex ADD COLUMN HostIMEI CHAR DEFAULT '';");
                }
                if (journalCursor.deletedSignIndex < 0) {
                    helper.execute("ALTER TABLE Teltanex ADD COLUMN DeletedSign INT DEFAULT 0;");
                }
                if (journalCursor.yawAngleIndex < 0) {
                    helper.execute("ALTER TABLE Teltanex ADD COLUMN YawAngle DOUBLE DEFAULT -9999;");
                    helper.execute("ALTER TABLE Teltanex ADD COLUMN WantedYawAngle DOUBLE DEFAULT -9999;");
                    helper.execute("ALTER TABLE Teltanex ADD COLUMN YawAngleDiff DOUBLE DEFAULT -9999;");
                }
                if (journalCursor.pointIdIndex < 0) {
                    helper.execute("ALTER TABLE Teltanex ADD COLUMN PointID INT NOT NULL DEFAULT -1;");
                }
                if (journalCursor.tiltXIndex < 0) {
                    helper.execute("ALTER TABLE Teltanex ADD COLUMN TiltX DOUBLE DEFAULT -9999;");
                    helper.execute("ALTER TABLE Teltanex ADD COLUMN TiltY DOUBLE DEFAULT -9999;");
                    helper.execute("ALTER TABLE Teltanex ADD COLUMN Tilt DOUBLE DEFAULT -9999;");
                }
                if (journalCursor.stakedPointIdIndex < 0) {
                    helper.execute("ALTER TABLE Teltanex ADD COLUMN StakedPointID INT NOT NULL DEFAULT -1;");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns the live row with the highest ID, read through the shared cached mapper. The result
     * is null when no live row exists or the query throws.
     */
    public static TeltanexRecord getLatest(SqliteHelper helper) {
        TeltanexRecord teltanexRecord = null;
        Cursor cursor = null;
        try {
            cursor = helper.rawQuery(StringFormat.formatWithLocale(Locale.ENGLISH, "select * from %s where DeletedSign==0 order by id desc limit 1;", "Teltanex"), null);
            if (cursor.moveToFirst()) {
                TeltanexRecordMapper journalCursor = CursorCache.getJournalCursor(cursor);
                TeltanexRecord latestRecord = new TeltanexRecord();
                if (journalCursor == null) {
                    journalCursor = CursorCache.getJournalCursor(cursor);
                }
                journalCursor.readRecord(cursor, latestRecord);
                teltanexRecord = latestRecord;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teltanexRecord;
    }

    /**
     * Counts only stakeouts whose point still exists and where neither row is deleted. Teltanex
     * uses DeletedSign while Point uses DeleteSign. Returns 0 on any error.
     */
    public static int countStakeouts(SqliteHelper helper) {
        int count = 0;
        Cursor cursor = null;
        try {
            // The inner join drops Teltanex rows whose PointID (default -1) matches no Point ID.
            cursor = helper.rawQuery("select count(*) as cnt from Teltanex as S inner join Point as P where S.PointID==P.ID and S.DeletedSign==0 and P.DeleteSign==0;", null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("cnt"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * The text is wrapped in % on both sides, so it matches anywhere inside the point's NAME or
     * CODE. The results are appended to pointLayerList.
     */
    public static boolean findPoint(SqliteHelper helper, ExtendedTaskCallbacks progressCallback, String searchText, ArrayList<PointLayer.PointExtras> pointLayerList) {
        // quotes are doubled so the text stays inside the SQL literals
        String escaped = searchText == null ? null : searchText.replace("'", "''");
        return query(StringFormat.formatWithLocale(Locale.ENGLISH, " and (P.NAME like '%%%s%%' or P.CODE like '%%%s%%')", escaped, escaped), helper, progressCallback, pointLayerList);
    }

    public static boolean findAllPoints(SqliteHelper helper, ExtendedTaskCallbacks progressCallback, ArrayList<PointLayer.PointExtras> pointLayerList) {
        return query((String) null, helper, progressCallback, pointLayerList);
    }

    /**
     * Takes the first joined row for the point and returns target.updateTime as filled by the
     * mapper's readRecord. It returns -1 when nothing matches or the query fails. The filter ends
     * the statement with ";".
     */
    public static long findTeltanexId(SqliteHelper helper, ExtendedTaskCallbacks progressCallback, long pointId) {
        ArrayList list = new ArrayList();
        boolean found = query(StringFormat.formatWithLocale(Locale.ENGLISH, " and P.ID = %s;", Long.valueOf(pointId)), helper, (ExtendedTaskCallbacks) null, list);
        return found && list.size() > 0 ? ((PointLayer.PointExtras) list.get(0)).extra.target.updateTime : -1L;
    }

    public static int findPointsByTime(SqliteHelper helper, ExtendedTaskCallbacks progressCallback, GnssTime timestamp) {
        // Builds the timestamp as year, month, day, then "_", then hour, minute, second and
        // milliseconds, each zero-padded. GPSID is compared as text, so this only orders like time
        // when stored GPSIDs use the same layout and year width. The result is the number of live
        // joined rows at or after that time, or -1 on failure.
        String format = StringFormat.formatWithLocale(Locale.ENGLISH, "%d%02d%02d_%02d%02d%02d%03d", Integer.valueOf(timestamp.getYear()), Integer.valueOf(timestamp.getMonth()), Integer.valueOf(timestamp.getDay()), Integer.valueOf(timestamp.getHour()), Integer.valueOf(timestamp.getMinute()), Integer.valueOf(timestamp.getSecond()), Integer.valueOf(timestamp.getMillisecond()));
        ArrayList<PointLayer.PointExtras> list = new ArrayList<>();
        boolean found = query(StringFormat.formatWithLocale(Locale.ENGLISH, " and S.GPSID >= \"%s\";", format), helper, (ExtendedTaskCallbacks) null, list);
        if (found) {
            return list.size();
        }
        return -1;
    }

    /**
     * Appends every live joined row to pointLayerList and returns false only when an exception
     * occurs. Rows added before a failure stay in the list. A null cursor still returns true with
     * nothing added.
     */
    private static boolean query(String filter, SqliteHelper helper, ExtendedTaskCallbacks progressCallback, ArrayList<PointLayer.PointExtras> pointLayerList) {
        String sql;
        Cursor cursor = null;
        int processed = 0;
        boolean result = true;
        try {
            // The literal "#" column sits between the Teltanex columns and the Point columns. Both
            // tables have columns such as ID, and the two readers below use the marker to tell
            // them apart.
            sql = "select S.*, \"#\", P.* from Teltanex as S inner join Point as P where S.PointID==P.ID and S.DeletedSign==0 and P.DeleteSign==0";
            // The filter text is appended right after the base WHERE clause, so it must begin with
            // " and". A null filter selects all live joined rows.
            if (filter != null) {
                sql = "select S.*, \"#\", P.* from Teltanex as S inner join Point as P where S.PointID==P.ID and S.DeletedSign==0 and P.DeleteSign==0" + filter;
            }
            if (progressCallback != null) {
                ((LongOpDialog.ProgressCallback) progressCallback).reportStart();
            }
            cursor = helper.rawQuery(sql, null);
            if (cursor != null) {
                int lastPercent;
                if (!cursor.isAfterLast()) {
                    TeltanexRecordMapper teltanexRecordMapper = new TeltanexRecordMapper("#", true, cursor);
                    CursorColumns cursorColumns = new CursorColumns("#", false, cursor);
                    int count = cursor.getCount();
                    lastPercent = 0;
                    // The cursor starts before the first row, so the first moveToNext lands on row
                    // one.
                    while (cursor.moveToNext()) {
                        PointLayer.PointExtras pointExtras = new PointLayer.PointExtras();
                        pointExtras.record = new SurveyRecord();
                        pointExtras.extra = new TeltanexRecord();
                        pointExtras.point = new PointRecord();
                        pointExtras.point.loadFromCursor(cursor, cursorColumns);
                        teltanexRecordMapper.readRecord(cursor, pointExtras.extra);
                        pointLayerList.add(pointExtras);
                        processed++;
                        // report progress in steps of at least 5 percent
                        if (progressCallback != null) {
                            // count is at least processed here, so the division never uses zero.
                            // With 40 rows, the second row gives floor(200/40)=5, so 5 is
                            // reported. The next report comes at row 4 with 10, and so on. Smaller
                            // steps are held back.
                            int percent = (int) Math.floor((100.0d * ((double) processed)) / ((double) count));
                            if (percent - lastPercent >= 5) {
                                ((LongOpDialog.ProgressCallback) progressCallback).reportProgress(percent);
                                lastPercent = percent;
                            }
                        }
                    }
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True when at least one live Teltanex row joins to a live Point with this ID. A query failure
     * also gives false.
     */
    public static boolean existsForPoint(SqliteHelper helper, ExtendedTaskCallbacks progressCallback, long pointId) {
        ArrayList<PointLayer.PointExtras> list = new ArrayList<>();
        boolean found = query(StringFormat.formatWithLocale(Locale.ENGLISH, " and P.ID = %s;", Long.valueOf(pointId)), helper, (ExtendedTaskCallbacks) null, list);
        return found && list.size() > 0;
    }

    /**
     * Fills teltanexRecord from the first live row with this GPSID. A null or blank id, the text
     * "NULL" in any case, or a closed helper all return false without a query. target and
     * subTarget must already hold PointRecord instances.
     */
    public static boolean lookup(SqliteHelper helper, String gpsId, TeltanexRecord teltanexRecord) {
        Cursor cursor = null;
        if (gpsId == null) {
            return false;
        }
        String trim = gpsId.trim();
        if (trim.isEmpty() || trim.equalsIgnoreCase("NULL") || !helper.isOpen()) {
            return false;
        }
        boolean found = false;
        try {
            // quotes are doubled so the id stays inside the SQL literal
            cursor = helper.rawQuery(StringFormat.formatWithLocale(Locale.ENGLISH, "select * from %s where DeletedSign==0 and GPSID=='%s';", "Teltanex", trim.replace("'", "''")), null);
            // Only the first matching row is read, even if several live rows share the GPSID.
            if (cursor != null && cursor.moveToNext()) {
                TeltanexRecordMapper journalCursor = CursorCache.getJournalCursor(cursor);
                // Column names do not match field names. For example, YawAngle goes into mileage,
                // and PointID goes into target.createTime, which insertTeltanex uses as the point
                // id.
                teltanexRecord.gpsId = cursor.getString(journalCursor.gpsIdIndex);
                com.bratania.survey.teltanex.TeltanexRecord pointRecord = teltanexRecord.target;
                pointRecord.index = cursor.getInt(journalCursor.workModeIndex);
                pointRecord = teltanexRecord.target;
                pointRecord.name = cursor.getString(journalCursor.targetIndex);
                pointRecord = teltanexRecord.target;
                pointRecord.north = cursor.getDouble(journalCursor.dxIndex);
                pointRecord = teltanexRecord.target;
                pointRecord.east = cursor.getDouble(journalCursor.dyIndex);
                pointRecord = teltanexRecord.target;
                pointRecord.orthoElev = cursor.getDouble(journalCursor.dhIndex);
                pointRecord = teltanexRecord.target;
                pointRecord.startNorth = cursor.getDouble(journalCursor.mileageIndex);
                pointRecord = teltanexRecord.target;
                pointRecord.startEast = cursor.getDouble(journalCursor.distanceIndex);
                pointRecord = teltanexRecord.target;
                pointRecord.mileage = cursor.getDouble(journalCursor.yawAngleIndex);
                pointRecord = teltanexRecord.target;
                pointRecord.distance = cursor.getDouble(journalCursor.wantedYawAngleIndex);
                pointRecord = teltanexRecord.target;
                pointRecord.bearing = cursor.getDouble(journalCursor.yawAngleDiffIndex);
                pointRecord = teltanexRecord.target;
                pointRecord.createTime = cursor.getLong(journalCursor.pointIdIndex);
                pointRecord = teltanexRecord.target;
                pointRecord.offsetNorth = cursor.getDouble(journalCursor.tiltXIndex);
                pointRecord = teltanexRecord.target;
                pointRecord.offsetEast = cursor.getDouble(journalCursor.tiltYIndex);
                pointRecord = teltanexRecord.target;
                pointRecord.offsetElev = cursor.getDouble(journalCursor.tiltIndex);
                // subTarget receives only the Sub_ columns. Sub_HorizontalDis, SublineOffset and
                // HostIMEI are not read here.
                pointRecord = teltanexRecord.subTarget;
                pointRecord.index = cursor.getInt(journalCursor.subWorkModeIndex);
                pointRecord = teltanexRecord.subTarget;
                pointRecord.name = cursor.getString(journalCursor.subTargetIndex);
                pointRecord = teltanexRecord.subTarget;
                pointRecord.north = cursor.getDouble(journalCursor.subDxIndex);
                pointRecord = teltanexRecord.subTarget;
                pointRecord.east = cursor.getDouble(journalCursor.subDyIndex);
                pointRecord = teltanexRecord.subTarget;
                pointRecord.orthoElev = cursor.getDouble(journalCursor.subDhIndex);
                pointRecord = teltanexRecord.subTarget;
                pointRecord.startNorth = cursor.getDouble(journalCursor.subMileageIndex);
                pointRecord = teltanexRecord.subTarget;
                pointRecord.startEast = cursor.getDouble(journalCursor.subDistanceIndex);
                pointRecord = teltanexRecord.target;
                pointRecord.updateTime = cursor.getLong(journalCursor.stakedPointIdIndex);
                found = true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    /**
     * Returns null without writing when the helper is closed or the target's work mode is survey.
     * Otherwise target.createTime is used as the point id, and the record is written through
     * TeltanexRecordMapper.toContentValues.
     */
    public static String insertTeltanex(SqliteHelper helper, TeltanexRecord teltanexRecord) {
        if (!helper.isOpen()) {
            return null;
        }
        if ((teltanexRecord.target).index == WorkMode.WORK_MODE_SURVEY.getCode()) {
            return null;
        }
        // The live IDs must be collected before markDeleted runs, because afterwards no row for
        // this point is live and the restore list would be empty.
        ArrayList<Long> liveIds = findLiveIds(helper, (teltanexRecord.target).createTime);
        markDeleted(helper, (teltanexRecord.target).createTime);
        try {
            helper.insertOrThrow("Teltanex", null, TeltanexRecordMapper.toContentValues(teltanexRecord));
            // Any non-null return means success. Callers should not rely on the text itself.
            return "*dummy*";
        } catch (Exception e) {
            e.printStackTrace();
            // the earlier rows are made live again, since nothing replaced them
            try {
                ContentValues live = new ContentValues();
                live.put("DeletedSign", 0);
                for (Long id : liveIds) {
                    helper.updateRows("Teltanex", live, "ID=?", new String[]{String.valueOf(id)});
                }
            } catch (Exception restoreError) {
                restoreError.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns the IDs of live rows for the point. On a query error it returns whatever was
     * collected so far, possibly empty, so a later restore covers only those rows.
     */
    private static ArrayList<Long> findLiveIds(SqliteHelper helper, long pointId) {
        ArrayList<Long> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = helper.rawQuery("select ID from Teltanex where DeletedSign==0 and PointID = ?",
                    new String[]{String.valueOf(pointId)});
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Soft-deletes every live row for the point. pointId is a long, so concatenating it needs no
     * quoting. Errors are printed and swallowed, so insertTeltanex still inserts even if marking
     * failed.
     */
    public static void markDeleted(SqliteHelper helper, long pointId) {
        try {
            helper.execute("update Teltanex set DeletedSign = 1 where PointID = " + pointId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
