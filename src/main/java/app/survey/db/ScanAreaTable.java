/*
 * Stores surveying station setups in SQLite as scan areas: one TSScanAreas row per area and
 * TSScanAreaVertices rows that point back to it through IDScanArea. ensureTables creates both
 * tables when they are missing. toAreaValues and toVertexValues turn a StationSetup and its
 * reference points into insertable rows. loadArea reads them back into the same StationSetup. Rows
 * are soft-deleted through DeleteSign, and every read skips rows where it is not 0. Column readers
 * are cached in shared static CursorCache fields and reused across calls.
 */
package app.survey.db;

import android.content.ContentValues;
import android.database.Cursor;

import app.files.SqliteHelper;
import com.bratania.survey.tps.StationSetup;

public class ScanAreaTable {
    /**
     * Creates either table only when it is absent and the helper is open. An existing table is
     * only queried for one row, and any exception from that probe is printed and ignored. Existing
     * tables are never altered here, and the method returns true on every path.
     */
    public static boolean ensureTables(SqliteHelper helper) {
        boolean tableExists = helper.tableExists("TSScanAreas");
        Cursor cursor = null;
        if (tableExists) {
            try {
                // Read 1 record
                cursor = helper.rawQuery("select * from TSScanAreas limit 1;", null);
                // Look up the expected columns
                cursor.getColumnIndex("ID");
                cursor.getColumnIndex("DeleteSign");
                cursor.getColumnIndex("Name");
                cursor.getColumnIndex("StnPtID");
                cursor.getColumnIndex("StnName");
                cursor.getColumnIndex("StnHeight");
                cursor.getColumnIndex("StnCoordX");
                cursor.getColumnIndex("StnCoordY");
                cursor.getColumnIndex("StnCoordZ");
                cursor.getColumnIndex("StnAzmCorr");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (helper.isOpen()) {
            // ID is INTEGER PRIMARY KEY, so SQLite assigns it on insert when the row values leave
            // it out, as toAreaValues does.
            helper.execute("CREATE TABLE TSScanAreas ("
                    + "ID INTEGER PRIMARY KEY, "
                    + "DeleteSign INTEGER, "
                    + "Name CHAR, "
                    + "StnPtID INTEGER, "
                    + "StnName CHAR, "
                    + "StnHeight DOUBLE, "
                    + "StnCoordX DOUBLE, "
                    + "StnCoordY DOUBLE, "
                    + "StnCoordZ DOUBLE, "
                    + "StnAzmCorr DOUBLE "
                    + ");");
        }
        // The vertex table is checked on its own, so a database that already has TSScanAreas still
        // gets TSScanAreaVertices created.
        if (!helper.tableExists("TSScanAreaVertices")) {
            if (helper.isOpen()) {
                helper.execute("CREATE TABLE TSScanAreaVertices (" +
						"ID INTEGER PRIMARY KEY, "
						+ "IDScanArea INTEGER NOT NULL, "
						+ "Ordering INTEGER DEFAULT -1, "
						+ "DeleteSign INTEGER DEFAULT 0, "
						+ "V1 DOUBLE DEFAULT 0, "
						+ "V2 DOUBLE DEFAULT 0, "
						+ "V3 DOUBLE DEFAULT 0, "
						+ "V4 DOUBLE DEFAULT 0 "
						+ ");");
            }
        } else {
            cursor = null;
            try {
                cursor = helper.rawQuery("select * from TSScanAreaVertices limit 1;", null);
                cursor.getColumnIndex("ID");
                cursor.getColumnIndex("IDScanArea");
                cursor.getColumnIndex("V1");
                cursor.getColumnIndex("V2");
                cursor.getColumnIndex("V3");
                cursor.getColumnIndex("V4");
                cursor.getColumnIndex("DeleteSign");
                cursor.getColumnIndex("Ordering");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return true;
    }

    /**
     * No ID is put, so the database assigns one. DeleteSign 0 makes the row visible to loadArea.
     * stationCoords must be non-null, or reading its coordinates throws.
     */
    public static ContentValues toAreaValues(StationSetup stationSetup) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("DeleteSign", Integer.valueOf(0));
        contentValues.put("Name", stationSetup.scanAreaName);
        contentValues.put("StnPtID", Long.valueOf(stationSetup.stationPtId));
        contentValues.put("StnName", stationSetup.stationName);
        contentValues.put("StnHeight", Double.valueOf(stationSetup.stationHeight));
        contentValues.put("StnCoordX", Double.valueOf(stationSetup.stationCoords.xCoord));
        contentValues.put("StnCoordY", Double.valueOf(stationSetup.stationCoords.yCoord));
        contentValues.put("StnCoordZ", Double.valueOf(stationSetup.stationCoords.zCoord));
        contentValues.put("StnAzmCorr", Double.valueOf(stationSetup.azimuthCorr));
        return contentValues;
    }

    /**
     * IDScanArea comes from stationSetup.id, so that id must already be the saved area's ID for
     * loadArea to find these vertices. Ordering keeps refPoint.order, and V4 is always written as
     * 0.
     */
    public static ContentValues toVertexValues(StationSetup stationSetup, StationSetup.RefPoint refPoint) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("IDScanArea", Long.valueOf(stationSetup.id));
        contentValues.put("V1", Double.valueOf(refPoint.measure.getDouble("dbl.ha", 0.0d)));
        // A measure without an "dbl.va" entry is stored as PI/2, while missing "dbl.ha" and
        // "dbl.sd.cor" default to 0.
        contentValues.put("V2", Double.valueOf(refPoint.measure.getDouble("dbl.va", Math.PI / 2)));
        contentValues.put("V3", Double.valueOf(refPoint.measure.getDouble("dbl.sd.cor", 0.0d)));
        contentValues.put("V4", Double.valueOf(0.0d));
        contentValues.put("DeleteSign", Integer.valueOf(0));
        contentValues.put("Ordering", Integer.valueOf(refPoint.order));
        return contentValues;
    }

    /**
     * Resets the setup first, reads the live area row, then reads its live vertices into the same
     * setup. Only after both reads does it set stationSetup.id. An exception resets the setup
     * again. The boolean result is just whether stationSetup.id ends up equal to the requested id.
     */
    public static boolean loadArea(SqliteHelper helper, long id, StationSetup stationSetup) {
        boolean result = true;
        Cursor cursor = null;
        try {
            stationSetup.reset();
            cursor = helper.rawQuery("Select * From TSScanAreas where ID==? and DeleteSign=0;",
                    new String[]{"" + id});
            if (cursor != null && cursor.moveToFirst()) {
                // Column readers are built once from the first cursor seen and kept in static
                // fields. Later calls reuse the same column indices, which assumes every "select
                // *" on these tables returns the same column layout.
                if (CursorCache.measureSlotAlt == null) {
                    CursorCache.measureSlotAlt = new StationColumns(cursor, 1);
                }
                CursorCache.measureSlotAlt.readStation(cursor, stationSetup);
                cursor.close();
                cursor = helper.rawQuery("Select * From TSScanAreaVertices where IDScanArea==? and DeleteSign=0;",
                        new String[]{"" + id});
                if (cursor != null) {
                    if (CursorCache.recordCursor == null) {
                        CursorCache.recordCursor = new ObservationCursorReader(cursor);
                    }
                    CursorCache.recordCursor.readObservations(cursor, stationSetup);
                }
                stationSetup.id = id;
            }
        } catch (Exception e) {
            e.printStackTrace();
            stationSetup.reset();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // If no live area row matched, this method never assigns id, so the outcome depends on
        // what reset left in stationSetup.id.
        if (stationSetup.id != id) {
            result = false;
        }
        return result;
    }
}
