/*
 * Brings a survey database up to the expected schema in one pass. It creates ActiveTSStn,
 * ActionRecords, CoordOrigins and Journal when they are absent, and adds missing groups of numeric
 * columns to an existing Journal. Each table gets a state of 1, 2 or 3, and the later steps branch
 * on those states. A newly created Journal is seeded with one entry per Point row, each paired
 * with a CoordOrigins row, and an empty CoordOrigins table is then rebuilt from the Journal rows;
 * the steps run in this order because the seeding writes to CoordOrigins and the rebuild reads the
 * columns the Journal step adds.
 */
package app.survey.db;

import android.database.Cursor;

import app.files.SqliteHelper;
import com.bratania.survey.record.PointRecord;
import util.CoordOriginWriter;

public class DatabaseUpgrader {

    /**
     * All steps act on this one connection; the local db variable in upgrade is only an alias of
     * it.
     */
    private final SqliteHelper database;

    public DatabaseUpgrader(SqliteHelper database) {
        this.database = database;
    }

    public void upgrade() {
        SqliteHelper db = database;
        // table states: 1 = not available, 2 = already present, 3 = newly created
        int activeState;
        // activeState is reused for ActionRecords below, so its value after that step says nothing
        // about ActiveTSStn; on a closed database nothing is created and the state is 1.
        if (!db.tableExists("ActiveTSStn")) {
            if (db.isOpen()) {
                db.execute("CREATE TABLE ActiveTSStn (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,Active BOOL NOT NULL DEFAULT 0,PointID INTEGER NOT NULL DEFAULT 0,UTCDate DATETIME,UTCTime DATETIME,LinkedActionRecID INTEGER NOT NULL DEFAULT 0,ParamS1 CHAR NOT NULL DEFAULT '',ParamS2 CHAR NOT NULL DEFAULT '',ParamS3 CHAR NOT NULL DEFAULT '',ParamS4 CHAR NOT NULL DEFAULT '',ParamF1 DOUBLE DEFAULT 0,ParamF2 DOUBLE DEFAULT 0,ParamF3 DOUBLE DEFAULT 0,ParamF4 DOUBLE DEFAULT 0,InfoFlags INTEGER NOT NULL DEFAULT 0);");
                activeState = 3;
            } else {
                activeState = 1;
            }
        } else {
            activeState = 2;
        }
        // For a table that already existed, a one-row cursor is opened and closed without reading
        // from it.
        if (activeState == 2) {
            Cursor c = null;
            try {
                c = db.rawQuery("select * from ActiveTSStn limit 1;", null);
            } finally {
                if (c != null) c.close();
            }
        }
        db = database;
        if (!db.tableExists("ActionRecords")) {
            // The state follows the result of execute: 3 when creation reports success, and 1 when
            // the database is closed or the statement fails.
            activeState = db.isOpen() && db.execute("CREATE TABLE ActionRecords (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,ActionID INTEGER NOT NULL DEFAULT 0,SubActionID INTEGER NOT NULL DEFAULT 0,UTCDate DATETIME,UTCTime DATETIME,ParamS1 CHAR NOT NULL DEFAULT '',ParamS2 CHAR NOT NULL DEFAULT '',ParamS3 CHAR NOT NULL DEFAULT '',ParamS4 CHAR NOT NULL DEFAULT '',ParamS5 CHAR NOT NULL DEFAULT '',ParamF1 DOUBLE DEFAULT 0,ParamF2 DOUBLE DEFAULT 0,ParamF3 DOUBLE DEFAULT 0,ParamF4 DOUBLE DEFAULT 0,ParamF5 DOUBLE DEFAULT 0,ParamF6 DOUBLE DEFAULT 0,ParamF7 DOUBLE DEFAULT 0,ParamF8 DOUBLE DEFAULT 0,ParamI1 INTEGER NOT NULL DEFAULT '',ParamI2 INTEGER NOT NULL DEFAULT '',ParamI3 INTEGER NOT NULL DEFAULT '',ParamI4 INTEGER NOT NULL DEFAULT '',ParamI5 INTEGER NOT NULL DEFAULT '',InfoFlags INTEGER NOT NULL DEFAULT 0);")
                    ? 3 : 1;
        } else {
            activeState = 2;
        }
        if (activeState == 2) {
            Cursor c = null;
            try {
                c = db.rawQuery("select * from ActionRecords limit 1;", null);
            } finally {
                if (c != null) c.close();
            }
        }
        db = database;
        int coordOriginsState;
        // CoordOrigins is handled before Journal so that a freshly created table already exists
        // when the journal seeding below writes origins into it.
        if (db.tableExists("CoordOrigins")) {
            Cursor c = null;
            try {
                c = db.rawQuery("select * from CoordOrigins limit 1;", null);
                c.getColumnIndex("ID");
                c.getColumnIndex("CTYPE");
                c.getColumnIndex("PID");
                c.getColumnIndex("JID");
                c.getColumnIndex("DeleteSign");
                coordOriginsState = 2;
            } catch (Exception e) {
                e.printStackTrace();
                // A failing probe, such as a null cursor from the query, leaves state 1, which
                // also skips the rebuild step at the end.
                coordOriginsState = 1;
            } finally {
                if (c != null) c.close();
            }
        } else if (!db.isOpen()) {
            coordOriginsState = 1;
        } else {
            db.execute("CREATE TABLE CoordOrigins (ID INTEGER PRIMARY KEY,CTYPE INTEGER NOT NULL, PID INTEGER NOT NULL,JID INTEGER NOT NULL,DeleteSign INTEGER DEFAULT 0);");
            coordOriginsState = 3;
        }
        db = database;
        int journalState;
        if (db.tableExists("Journal")) {
            journalState = 2;
        } else if (!db.isOpen() || !db.createTable("Journal", JournalTable.journalColumns)) {
            journalState = 1;
        } else {
            journalState = 3;
        }
        if (journalState == 2) {
            Cursor c = db.rawQuery("select * from Journal limit 1;", null);
            if (c != null) {
                try {
                    c.getColumnIndex("ID");
                    c.getColumnIndex("ActionClass");
                    c.getColumnIndex("ActionType");
                    c.getColumnIndex("Deleted");
                    c.getColumnIndex("ActionDescr");
                    c.getColumnIndex("UTCDate");
                    c.getColumnIndex("UTCTime");
                    c.getColumnIndex("LinkedActionRecID");
                    c.getColumnIndex("MainPointID");
                    c.getColumnIndex("ParamS1");
                    c.getColumnIndex("ParamS2");
                    c.getColumnIndex("ParamS3");
                    c.getColumnIndex("ParamS4");
                    c.getColumnIndex("ParamF1");
                    c.getColumnIndex("ParamF2");
                    c.getColumnIndex("ParamF3");
                    c.getColumnIndex("ParamF4");
                    // getColumnIndex gives -1 for a missing column, so ParamF5, ParamF13 and
                    // ParamL1 act as markers: each stands for its whole group, and the group is
                    // added at once when its marker is absent.
                    int idxF5 = c.getColumnIndex("ParamF5");
                    c.getColumnIndex("ParamF6");
                    c.getColumnIndex("ParamF7");
                    c.getColumnIndex("ParamF8");
                    c.getColumnIndex("ParamF9");
                    c.getColumnIndex("ParamF10");
                    c.getColumnIndex("ParamF11");
                    c.getColumnIndex("ParamF12");
                    int idxF13 = c.getColumnIndex("ParamF13");
                    c.getColumnIndex("ParamF14");
                    c.getColumnIndex("ParamF15");
                    c.getColumnIndex("ParamF16");
                    c.getColumnIndex("InfoFlags");
                    int idxL1 = c.getColumnIndex("ParamL1");
                    c.getColumnIndex("ParamL2");
                    c.getColumnIndex("ParamL3");
                    c.getColumnIndex("ParamL4");
                    // Example: a journal that has ParamF1 to ParamF12 but no ParamF13 skips this
                    // block, gets ParamF13 to ParamF16 below, and gets ParamL1 to ParamL4 only if
                    // ParamL1 is also absent.
                    if (idxF5 < 0) {
                        db.addColumn(true, "Journal", "ParamF5", "DOUBLE DEFAULT 0");
                        db.addColumn(true, "Journal", "ParamF6", "DOUBLE DEFAULT 0");
                        db.addColumn(true, "Journal", "ParamF7", "DOUBLE DEFAULT 0");
                        db.addColumn(true, "Journal", "ParamF8", "DOUBLE DEFAULT 0");
                        db.addColumn(true, "Journal", "ParamF9", "DOUBLE DEFAULT 0");
                        db.addColumn(true, "Journal", "ParamF10", "DOUBLE DEFAULT 0");
                        db.addColumn(true, "Journal", "ParamF11", "DOUBLE DEFAULT 0");
                        db.addColumn(true, "Journal", "ParamF12", "DOUBLE DEFAULT 0");
                    }
                    if (idxF13 < 0) {
                        db.addColumn(true, "Journal", "ParamF13", "DOUBLE DEFAULT 0");
                        db.addColumn(true, "Journal", "ParamF14", "DOUBLE DEFAULT 0");
                        db.addColumn(true, "Journal", "ParamF15", "DOUBLE DEFAULT 0");
                        db.addColumn(true, "Journal", "ParamF16", "DOUBLE DEFAULT 0");
                    }
                    if (idxL1 < 0) {
                        db.addColumn(true, "Journal", "ParamL1", "INT DEFAULT -1");
                        db.addColumn(true, "Journal", "ParamL2", "INT DEFAULT -1");
                        db.addColumn(true, "Journal", "ParamL3", "INT DEFAULT -1");
                        db.addColumn(true, "Journal", "ParamL4", "INT DEFAULT -1");
                    }
                } finally {
                    c.close();
                }
            }
        }
        // a new journal gets one entry per existing point
        if (journalState == 3) {
            Cursor c = null;
            try {
                // One date and time are taken before the loop, so every seeded entry carries the
                // same timestamp.
                String date = TimeUtil.currentDateString();
                String time = TimeUtil.currentTimeString();
                c = database.rawQuery("select * from Point", null);
                if (c != null) {
                    while (c.moveToNext()) {
                        PointRecord record = new PointRecord();
                        record.loadFromCursor(c, null);
                        JournalTable.JournalRecord journal;
                        // A point with no gpsId is recorded as action class 100 (imported), and
                        // one with a gpsId as class 200 (surveyed); both use action type 1.
                        if (record.gpsId == null || record.gpsId.isEmpty()) {
                            journal = new JournalTable.JournalRecord();
                            journal.actionClass = 100;
                            journal.actionType = 1;
                            journal.deleted = false;
                            journal.actionDescr = "DB upgrade: imported point";
                            journal.utcDate = date;
                            journal.utcTime = time;
                            journal.linkedActionRecId = -1;
                            journal.mainPointId = (int) record.id;
                            journal.paramS1 = "";
                            journal.paramS2 = "";
                            journal.paramS3 = "";
                            journal.paramS4 = "";
                            journal.paramF1 = 0.0;
                            journal.paramF2 = 0.0;
                            journal.paramF3 = 0.0;
                            journal.paramF4 = 0.0;
                            journal.infoFlags = 0;
                        } else {
                            journal = new JournalTable.JournalRecord();
                            journal.actionClass = 200;
                            journal.actionType = 1;
                            journal.deleted = false;
                            journal.actionDescr = "DB upgrade: surveyed point";
                            journal.utcDate = date;
                            journal.utcTime = time;
                            journal.linkedActionRecId = -1;
                            journal.mainPointId = (int) record.id;
                            journal.paramS1 = "";
                            journal.paramS2 = "";
                            journal.paramS3 = "";
                            journal.paramS4 = "";
                            journal.paramF1 = 0.0;
                            journal.paramF2 = 0.0;
                            journal.paramF3 = 0.0;
                            journal.paramF4 = 0.0;
                            journal.infoFlags = 0;
                        }
                        // The origin is written after the insert and links the point id to
                        // journal.id as it stands after that call.
                        JournalTable.insertJournal(database, journal);
                        // Class 200 maps to origin type 0 and class 100 to origin type 10; for
                        // example, a surveyed point with id 42 gives addOrigin(database, 0, 42,
                        // journal.id).
                        if (journal.actionClass == 200) {
                            CoordOriginWriter.addOrigin(database, 0, record.id, journal.id);
                        } else {
                            CoordOriginWriter.addOrigin(database, 10, record.id, journal.id);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure stops the seeding at the current point; rows already written stay in
                // place.
                e.printStackTrace();
            } finally {
                if (c != null) c.close();
            }
        }
        // an empty CoordOrigins table is filled from the journal
        if (coordOriginsState == 2 || coordOriginsState == 3) {
            Cursor coordCursor = null;
            Cursor journalCursor = null;
            try {
                coordCursor = database.rawQuery("select * from CoordOrigins", null);
                // A null cursor or any existing row ends upgrade here, after finally closes the
                // cursors; because seeding a new journal already writes origins, this step
                // normally fills only when Journal existed before or Point had no rows.
                if (coordCursor == null || coordCursor.moveToNext()) {
                    return;
                }
                journalCursor = database.rawQuery("select * from Journal", null);
                if (journalCursor != null) {
                    // Only ID, ActionClass, ActionType and MainPointID are kept as indexes and
                    // read in the loop below.
                    int idxId = journalCursor.getColumnIndex("ID");
                    int idxClass = journalCursor.getColumnIndex("ActionClass");
                    int idxType = journalCursor.getColumnIndex("ActionType");
                    journalCursor.getColumnIndex("Deleted");
                    journalCursor.getColumnIndex("ActionDescr");
                    journalCursor.getColumnIndex("UTCDate");
                    journalCursor.getColumnIndex("UTCTime");
                    journalCursor.getColumnIndex("LinkedActionRecID");
                    int idxMainPointId = journalCursor.getColumnIndex("MainPointID");
                    journalCursor.getColumnIndex("ParamS1");
                    journalCursor.getColumnIndex("ParamS2");
                    journalCursor.getColumnIndex("ParamS3");
                    journalCursor.getColumnIndex("ParamS4");
                    journalCursor.getColumnIndex("ParamF1");
                    journalCursor.getColumnIndex("ParamF2");
                    journalCursor.getColumnIndex("ParamF3");
                    journalCursor.getColumnIndex("ParamF4");
                    journalCursor.getColumnIndex("ParamF5");
                    journalCursor.getColumnIndex("ParamF6");
                    journalCursor.getColumnIndex("ParamF7");
                    journalCursor.getColumnIndex("ParamF8");
                    journalCursor.getColumnIndex("ParamF9");
                    journalCursor.getColumnIndex("ParamF10");
                    journalCursor.getColumnIndex("ParamF11");
                    journalCursor.getColumnIndex("ParamF12");
                    journalCursor.getColumnIndex("ParamF13");
                    journalCursor.getColumnIndex("ParamF14");
                    journalCursor.getColumnIndex("ParamF15");
                    journalCursor.getColumnIndex("ParamF16");
                    journalCursor.getColumnIndex("InfoFlags");
                    journalCursor.getColumnIndex("ParamL1");
                    journalCursor.getColumnIndex("ParamL2");
                    journalCursor.getColumnIndex("ParamL3");
                    journalCursor.getColumnIndex("ParamL4");
                    while (journalCursor.moveToNext()) {
                        long journalId = journalCursor.getLong(idxId);
                        int actionClass = journalCursor.getInt(idxClass);
                        int actionType = journalCursor.getInt(idxType);
                        long mainPointId = journalCursor.getLong(idxMainPointId);
                        // Class 200 entries give origin type 0 only for action type 1, and other
                        // types are skipped; class 100 entries, which the seeding maps to type 10,
                        // get no origin here.
                        if (actionClass == 200) {
                            if (actionType == 1) {
                                CoordOriginWriter.addOrigin(database, 0, mainPointId, journalId);
                            }
                        } else if (actionClass == 300 && (actionType == 100 || actionType == 101 || actionType == 102 || actionType == 110)) {
                            // Class 300 entries with action type 100, 101, 102 or 110 give origin
                            // type 1; for example, journal ID 7 with class 300, type 101 and
                            // MainPointID 42 becomes addOrigin(database, 1, 42, 7).
                            CoordOriginWriter.addOrigin(database, 1, mainPointId, journalId);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (journalCursor != null) journalCursor.close();
                if (coordCursor != null) coordCursor.close();
            }
        }
    }
}
