/*
 * Wraps one SQLite project database of survey points. open resolves a file name, opens it writable
 * and runs the table creation and upgrade steps, some only under licence conditions; close closes
 * it and hands its path to AppHelper.copyDatabase. The static queryPoints and findRecordById work
 * on any helper, and listSurveyNames and listPointKeys combine them. For each survey point, those
 * two look up its GPSCoordinate record and read the antenna model's base id, then collect distinct
 * base ids or distinct point-name-and-code keys. Returned cursors belong to the caller, who must
 * close them.
 */
package project.store;

import android.database.Cursor;
import android.util.Log;

import app.activity.AppHelper;
import app.activity.License;
import app.files.SqliteHelper;
import app.survey.db.CalcPtInfoTable;
import app.survey.db.CovarianceTable;
import app.survey.db.CursorCache;
import app.survey.db.CursorColumns;
import app.survey.db.DatabaseUpgrader;
import app.survey.db.GpsBackupTable;
import app.survey.db.GpsCoordinateTable;
import app.survey.db.PointQueries;
import app.survey.db.RtcmTables;
import app.survey.db.ScanAreaTable;
import app.survey.db.TeltanexTable;
import app.util.SupportUtils;
import app.util.VersionTable;
import cad.model.CadSchema;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointType;
import com.bratania.survey.record.GpsPosData;
import com.bratania.survey.record.SurveyRecord;
import text.StringFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PointDatabase {

    /**
     * Full path given to the last open call; it stays empty for instances built on an existing
     * helper.
     */
    protected String dbPath = "";
    private SqliteHelper database = null;

    /**
     * The helper is used as given: no table setup runs and dbPath stays empty.
     */
    public PointDatabase(SqliteHelper db) {
        this();
        database = db;
    }

    public PointDatabase() {
    }

    public final boolean isOpen() {
        return (database != null && database.isOpen());
    }

    public boolean open(String dbName) {
        // A name without a slash is placed under the project data path, e.g. "job.db" becomes the
        // data path plus "/job.db"; a blank name fails at once.
        dbName = dbName.trim();
        if (dbName.isEmpty()) {
            return false;
        }
        if (!dbName.contains("/")) {
            dbName = ProjectManager.getInstance().getDataPath() + "/" + dbName;
        }
        dbPath = dbName;
        // opened keeps the handle so the catch block can close it even if a later step fails.
        SqliteHelper opened = null;
        try {
            database = opened = SqliteHelper.openWritable(AppHelper.getAppContext(), dbPath);
            if (!database.isOpen()) {
                return false;
            }
            // The table steps run in this order on every open, each on the open helper; the GIS
            // and scan area steps are skipped when the licence checks fail.
            PointQueries.createOrUpgradeTable(database);
            GpsCoordinateTable.createOrRepairTable(database);
            GpsBackupTable.createGpsBackupTable(database);
            TeltanexTable.ensureTable(database);
            CalcPtInfoTable.createCalcPtInfoTable(database);
            VersionTable.createVersionTable(database);
            CadSchema.upgradeSchema(database);
            RtcmTables.createRtcmTables(database);
            if (License.isProLicense()) {
                SupportUtils.ensureGisAttributesTable(database);
            }
            if (!License.isExpired() && License.isVersionAtLeast(5)) {
                ScanAreaTable.ensureTables(database);
            }
            // porta a layer 1 i punti con LayerID<=0
            if (SqliteHelper.needsUpgrade(database, 3)) {
                // A failed update is only printed and does not stop the open.
                try {
                    database.execute("update Point set LayerID=1 where LayerID<=0;");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (!License.isExpired() && License.isVersionAtLeast(5)) {
                CovarianceTable.loadCovariance(database);
            }

            String TAG_UPG = PointDatabase.class.getSimpleName();
            Log.d(TAG_UPG, "Upgrading DB to support TS...");
            // The upgrader runs last, after every table step has succeeded.
            new DatabaseUpgrader(database).upgrade();
            Log.d(TAG_UPG, "DB upgrade terminated.");

        } catch (Exception ex) {
            ex.printStackTrace();
            if (opened != null) {
                try {
                    opened.close();
                } catch (Exception closeEx) {
                    closeEx.printStackTrace();
                }
                database = null;
            }
            return false;
        }
        dbPath = dbName;
        return true;
    }

    /**
     * The path is copied after closing even when the helper was already closed; errors are
     * printed, and database always ends null, so a second close does nothing.
     */
    public void close() {
        if (database != null) {
            try {
                if (database.isOpen()) {
                    database.close();
                }
                AppHelper.copyDatabase(database.getPath());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            database = null;
        }
    }

    public SqliteHelper getDatabase() {
        return database;
    }

    /**
     * Passes the current helper, so with none it returns null.
     */
    public Cursor queryAllPoints() {
        return queryPoints(database);
    }

    /**
     * Returns null instead of throwing when nothing is open; errors from rawQuery propagate.
     */
    public final Cursor query(String sql, String[] args) {
        if (database != null && database.isOpen()) {
            return database.rawQuery(sql, args);
        }
        return null;
    }

    /**
     * Closes a helper still held when the object is collected; unlike close, it does not call
     * AppHelper.copyDatabase.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Only rows with DeleteSign 0; returns null for a null helper or a failed query.
     */
    public static Cursor queryPoints(SqliteHelper db) {
        Cursor cursor = null;
        if (db != null) {
            try {
                cursor = db.rawQuery("select * from Point where DeleteSign=0;", null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return cursor;
    }

    /**
     * Returns null for a closed helper, a null, blank or "NULL" id, no matching row, or any error;
     * only the first match is loaded.
     */
    public static SurveyRecord findRecordById(SqliteHelper db, String recordId) {
        if (db == null || !db.isOpen()) {
            return null;
        }
        if (recordId == null) {
            return null;
        }
        recordId = recordId.trim();
        if (recordId.isEmpty() || recordId.equalsIgnoreCase("NULL")) {
            return null;
        }
        SurveyRecord sr = null;
        Cursor c = null;
        try {
            // raddoppia gli apici per non rompere la stringa SQL
            c = db.rawQuery(StringFormat.formatWithLocale(Locale.ENGLISH, "select * from GPSCoordinate where ID=='%s';",
                    recordId.replace("'", "''")), null);
            if (c != null) {
                if (c.moveToNext()) {
                    sr = new SurveyRecord();
                    sr.loadFromCursor(c, null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            sr = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return sr;
    }

    /**
     * Scans every non-deleted point, keeps survey-type ones with a GPS record id, loads that
     * record and adds its antenna base id once, in first-seen order. Each point costs one extra
     * query; an error stops the scan but returns what was found so far.
     */
    public final ArrayList<String> listSurveyNames() {
        ArrayList<String> result = new ArrayList<String>();
        if (database != null) {
            Cursor c = null;
            try {
                c = queryAllPoints();
                if (c != null) {
                    // Column positions are looked up once per cursor, before the loop.
                    CursorColumns cc = CursorCache.getPositionCursor(c);
                    while (c.moveToNext()) {
                        int pointType = c.getInt(cc.pointTypeColumn);
                        // solo i rilievi con riferimento alla stringa di rilievo
                        if (PointType.fromCode(pointType) != PointType.POINT_TYPE_SURVEY) {
                            continue;
                        }
                        String recordId = c.getString(cc.gpsIdColumn);
                        if (recordId != null && !recordId.isEmpty()) {
                            // trova il codice di rilievo relativo
                            SurveyRecord sr = findRecordById(database, recordId);
                            if (sr == null) {
                                continue;
                            }
                            GpsPosData posData = sr.pointData;
                            if (posData == null) {
                                continue;
                            }
                            String sludge = posData.getAntennaModel().getBaseId();
                            if (!result.contains(sludge)) {
                                result.add(sludge);
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * @param surveyNames sono le stringhe di rilievo per una lista
     * @param maxCount    -1 oppure numero massimo di punti per la lista desiderata
     */
    public final ArrayList<String> listPointKeys(List<String> surveyNames, int maxCount) {
        // Same scan as listSurveyNames, but it keeps only records whose base id is in surveyNames
        // and builds keys such as "P1|TREE". Duplicate keys are not counted. Any negative maxCount
        // means no limit and 0 gives an empty list; with 2, the loop stops at the row after the
        // second new key.
        ArrayList<String> result = new ArrayList<String>();
        if (database != null) {
            Cursor c = null;
            try {
                c = queryAllPoints();
                if (c != null) {
                    CursorColumns cc = CursorCache.getPositionCursor(c);
                    int count = 0;
                    while (c.moveToNext()) {
                        // stop se count varra' maxCount
                        if (maxCount >= 0 && count >= maxCount) {
                            break;
                        }
                        int pointType = c.getInt(cc.pointTypeColumn);
                        // solo i rilievi con riferimento alla stringa di rilievo
                        if (PointType.fromCode(pointType) != PointType.POINT_TYPE_SURVEY) {
                            continue;
                        }
                        String recordId = c.getString(cc.gpsIdColumn);
                        if (recordId != null && !recordId.isEmpty()) {
                            // trova il codice di rilievo relativo
                            SurveyRecord sr = findRecordById(database, recordId);
                            if (sr == null) {
                                continue;
                            }
                            GpsPosData posData = sr.pointData;
                            if (posData == null) {
                                continue;
                            }
                            String sludge = posData.getAntennaModel().getBaseId();
                            if (!surveyNames.contains(sludge)) {
                                continue;
                            }
                            // compone la stringa con nome punto + codice
                            String key = sr.pointName + '|' + c.getString(cc.codeColumn);
                            if (!result.contains(key)) {
                                result.add(key);
                                count++;
                            }
                        }
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return result;
    }
}
