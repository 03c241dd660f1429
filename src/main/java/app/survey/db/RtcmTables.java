/*
 * Makes sure the RTCMDataIndex table and its child RTCMData table exist, creating each one when it
 * is missing, and reports the outcome as a state code.
 */
package app.survey.db;

import android.database.Cursor;

import app.files.SqliteHelper;

public class RtcmTables {

    public static int createRtcmTables(SqliteHelper sqliteHelper) {
        boolean tableExist = true;
        // State 1 means the table could not be created because the helper was closed or execute
        // failed. State 2 means the table already existed, and state 3 means it was just created.
        int state = 1;
        if (!sqliteHelper.tableExists("RTCMDataIndex")) {
            state = sqliteHelper.isOpen() && sqliteHelper.execute("CREATE TABLE RTCMDataIndex (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,CasterName CHAR NOT NULL DEFAULT '',CasterAddress CHAR NOT NULL DEFAULT '127.0.0.1',CasterPort INTEGER NOT NULL DEFAULT 2101,MountPointName CHAR NOT NULL DEFAULT '',UTCDate DATETIME,UTCTime DATETIME,ParamS1 CHAR NOT NULL DEFAULT '',ParamS2 CHAR NOT NULL DEFAULT '',ParamF1 DOUBLE DEFAULT 0,ParamF2 DOUBLE DEFAULT 0,ParamI1 INTEGER NOT NULL DEFAULT 0,ParamI2 INTEGER NOT NULL DEFAULT 0,Flags INTEGER NOT NULL DEFAULT 0);") ? 3 : 1;
        } else {
            state = 2;
        }

        if (state == 2) {
            Cursor fieldmgr = null;
            try {
                // For an existing table, a one-row query is opened and closed and its result
                // discarded. There is no catch, so any exception from rawQuery reaches the caller.
                fieldmgr = sqliteHelper.rawQuery("select * from RTCMDataIndex limit 1;", null);
            } finally {
                if (fieldmgr != null) {
                    fieldmgr.close();
                }
            }
        }

        if ((state != 2 && state != 3 && state != 4)) {
            tableExist = false;
        }

        // RTCMData is attempted only when the index table is available. The return value is then
        // the RTCMData state, and otherwise it is 1. For example, an existing index (2) and a
        // newly created data table (3) return 3.
        if (tableExist) {

            if (!sqliteHelper.tableExists("RTCMData")) {
                state = sqliteHelper.isOpen() && sqliteHelper.execute("CREATE TABLE RTCMData (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,ParentID INTEGER NOT NULL DEFAULT -1,MsgID INTEGER NOT NULL DEFAULT -1,FieldID INTEGER NOT NULL DEFAULT -1,FieldValue CHAR NOT NULL DEFAULT '');") ? 3 : 1;
            } else {
                state = 2;
            }

            if (state == 2) {
                Cursor fieldmgr = null;
                try {
                    fieldmgr = sqliteHelper.rawQuery("select * from RTCMData limit 1;", null);
                } finally {
                    if (fieldmgr != null) {
                        fieldmgr.close();
                    }
                }
            }
        }

        return state;
    }
}
