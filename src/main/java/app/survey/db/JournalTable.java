/*
 * Inserts and updates rows of the Journal table. Each row records an action with a class, type,
 * description, UTC date and time, links to other records, and generic string, number and integer
 * parameters. Both writers first replace a missing date or time with the current one, then convert
 * the record with DateTimeHolder.toContentValues. journalColumns lists the column definitions, and
 * JournalRecord is the in-memory row.
 */
package app.survey.db;

import app.files.SqliteHelper;

public class JournalTable {
    /**
     * Each entry is a column name followed by its SQLite type and constraints. ID is an
     * autoincrementing primary key, and UTCDate and UTCTime have no default. ParamL1 to ParamL4
     * default to -1, while the other numeric columns default to 0.
     */
    public static final String[] journalColumns = { "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE", "ActionClass INTEGER NOT NULL DEFAULT 0", "ActionType INTEGER NOT NULL DEFAULT 0", "Deleted BOOL NOT NULL DEFAULT 0", "ActionDescr CHAR NOT NULL DEFAULT ''", "UTCDate DATETIME", "UTCTime DATETIME", "LinkedActionRecID INTEGER NOT NULL DEFAULT 0", "MainPointID INTEGER NOT NULL DEFAULT 0", "ParamS1 CHAR NOT NULL DEFAULT ''", "ParamS2 CHAR NOT NULL DEFAULT ''", "ParamS3 CHAR NOT NULL DEFAULT ''", "ParamS4 CHAR NOT NULL DEFAULT ''", "ParamF1 DOUBLE DEFAULT 0", "ParamF2 DOUBLE DEFAULT 0", "ParamF3 DOUBLE DEFAULT 0", "ParamF4 DOUBLE DEFAULT 0", "ParamF5 DOUBLE DEFAULT 0", "ParamF6 DOUBLE DEFAULT 0", "ParamF7 DOUBLE DEFAULT 0", "ParamF8 DOUBLE DEFAULT 0", "ParamF9 DOUBLE DEFAULT 0", "ParamF10 DOUBLE DEFAULT 0", "ParamF11 DOUBLE DEFAULT 0", "ParamF12 DOUBLE DEFAULT 0", "ParamF13 DOUBLE DEFAULT 0", "ParamF14 DOUBLE DEFAULT 0", "ParamF15 DOUBLE DEFAULT 0", "ParamF16 DOUBLE DEFAULT 0", "InfoFlags INTEGER NOT NULL DEFAULT 0", "ParamL1 INT DEFAULT -1", "ParamL2 INT DEFAULT -1", "ParamL3 INT DEFAULT -1", "ParamL4 INT DEFAULT -1" };

    public static long insertJournal(SqliteHelper sqliteHelper, JournalRecord journalRecord) {
        // A null, empty or "*" date is replaced with the current date. The record itself is
        // changed, so the caller sees the stamped value afterwards.
        if (journalRecord.utcDate == null || journalRecord.utcDate.isEmpty() || journalRecord.utcDate.equals("*")) {
            journalRecord.utcDate = TimeUtil.currentDateString();
        }
        if (journalRecord.utcTime == null || journalRecord.utcTime.isEmpty() || journalRecord.utcTime.equals("*")) {
            journalRecord.utcTime = TimeUtil.currentTimeString();
        }
        // The row ID returned by insertRow is narrowed to int and stored in the record before
        // being returned.
        journalRecord.id = (int) sqliteHelper.insertRow("Journal", null, DateTimeHolder.toContentValues(journalRecord));
        return journalRecord.id;
    }

    public static boolean updateJournal(SqliteHelper sqliteHelper, long journalID, JournalRecord journalRecord) {
        if (journalRecord.utcDate == null || journalRecord.utcDate.isEmpty() || journalRecord.utcDate.equals("*")) {
            journalRecord.utcDate = TimeUtil.currentDateString();
        }
        if (journalRecord.utcTime == null || journalRecord.utcTime.isEmpty() || journalRecord.utcTime.equals("*")) {
            journalRecord.utcTime = TimeUtil.currentTimeString();
        }
        // Success means exactly one row changed. An ID with no matching row changes zero rows and
        // gives false.
        return sqliteHelper.updateRows("Journal", DateTimeHolder.toContentValues(journalRecord), "ID=?", new String[]{"" + journalID}) == 1;
    }

    public static final class JournalRecord {
        public int id = -1;
        public int actionClass = 0;
        public int actionType = 0;
        public boolean deleted = false;
        public String actionDescr = "";
        /**
         * A value of "*" marks a date or time to be stamped with the current moment when the
         * record is saved.
         */
        public String utcDate = "*";
        public String utcTime = "*";
        /**
         * These -1 and NaN defaults differ from the table's 0 defaults. What is actually stored
         * for them is decided by DateTimeHolder.toContentValues.
         */
        public int linkedActionRecId = -1;
        public int mainPointId = -1;
        public String paramS1 = "";
        public String paramS2 = "";
        public String paramS3 = "";
        public String paramS4 = "";
        public double paramF1 = Double.NaN;
        public double paramF2 = Double.NaN;
        public double paramF3 = Double.NaN;
        public double paramF4 = Double.NaN;
        public double paramF5 = Double.NaN;
        public double paramF6 = Double.NaN;
        public double paramF7 = Double.NaN;
        public double paramF8 = Double.NaN;
        public double paramF9 = Double.NaN;
        public double paramF10 = Double.NaN;
        public double paramF11 = Double.NaN;
        public double paramF12 = Double.NaN;
        public double paramF13 = Double.NaN;
        public double paramF14 = Double.NaN;
        public double paramF15 = Double.NaN;
        public double paramF16 = Double.NaN;
        public int infoFlags = 0;
        public long paramL1 = -1L;
        public long paramL2 = -1L;
        public long paramL3 = -1L;
        public long paramL4 = -1L;

        public JournalRecord() {
        }
    }
}
