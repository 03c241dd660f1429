/*
 * Creates the CalcPtInfo table on demand and writes calculated-point parameter records into it.
 * Each record holds a point id, a calculation mode and fixed slots of six text, ten floating and
 * six integer parameters, copied field by field from CalcPointParams. The table must exist before
 * saveCalcPtInfo writes to it, which createCalcPtInfoTable provides.
 */
package app.survey.db;

import android.content.ContentValues;

import app.files.SqliteHelper;
import unnamed.AntennaCodes;
import app.survey.db.CovarianceCursor.CalcPointParams;

public final class CalcPtInfoTable {
    /**
     * Skips creation when the table already exists, and creates nothing when the database is
     * closed; it returns true in every case.
     */
    public static boolean createCalcPtInfoTable(SqliteHelper db) {
        if (db.tableExists("CalcPtInfo")) return true;

        if (db.isOpen()) {
            // Columns left out of an insert take these defaults: -1 for PointID and CalcMode, and
            // 0 for the numeric parameters.
            db.execute("CREATE TABLE CalcPtInfo (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE" +
                    ",PointID INTEGER DEFAULT (-1)" +
                    ",CalcMode INTEGER DEFAULT (-1)" +
                    ",ParamS1 CHAR DEFAULT ''" +
                    ",ParamS2 CHAR DEFAULT ''" +
                    ",ParamS3 CHAR DEFAULT ''" +
                    ",ParamS4 CHAR DEFAULT ''" +
                    ",ParamS5 CHAR DEFAULT ''" +
                    ",ParamS6 CHAR DEFAULT ''" +
                    ",ParamF1 DOUBLE DEFAULT 0" +
                    ",ParamF2 DOUBLE DEFAULT 0" +
                    ",ParamF3 DOUBLE DEFAULT 0" +
                    ",ParamF4 DOUBLE DEFAULT 0" +
                    ",ParamF5 DOUBLE DEFAULT 0" +
                    ",ParamF6 DOUBLE DEFAULT 0" +
                    ",ParamF7 DOUBLE DEFAULT 0" +
                    ",ParamF8 DOUBLE DEFAULT 0" +
                    ",ParamF9 DOUBLE DEFAULT 0" +
                    ",ParamF10 DOUBLE DEFAULT 0" +
                    ",ParamI1 INTEGER DEFAULT 0" +
                    ",ParamI2 INTEGER DEFAULT 0" +
                    ",ParamI3 INTEGER DEFAULT 0" +
                    ",ParamI4 INTEGER DEFAULT 0" +
                    ",ParamI5 INTEGER DEFAULT 0" +
                    ",ParamI6 INTEGER DEFAULT 0" +
                    ");");
        }

        return true;
    }

    /**
     * Rows are matched by ID, so params.id picks the row to change. A negative id, or one with no
     * row yet, adds a new row.
     */
    public static void saveCalcPtInfo(SqliteHelper db, CalcPointParams params) {
        ContentValues values = new ContentValues();
        // A negative id leaves ID out of the values, so its row takes the next AUTOINCREMENT key.
        if (params.id >= 0)
            values.put("ID", params.id);
        values.put("PointID", params.pointId);
        // The mode is stored as whatever AntennaCodes.calcModeValue maps it to, not as the field
        // itself.
        values.put("CalcMode", AntennaCodes.calcModeValue(params.calcMode));
        values.put("ParamS1", params.paramS1);
        values.put("ParamS2", params.paramS2);
        values.put("ParamS3", params.paramS3);
        values.put("ParamS4", params.paramS4);
        values.put("ParamS5", params.paramS5);
        values.put("ParamS6", params.paramS6);
        values.put("ParamF1", params.paramF1);
        values.put("ParamF2", params.paramF2);
        values.put("ParamF3", params.paramF3);
        values.put("ParamF4", params.paramF4);
        values.put("ParamF5", params.paramF5);
        values.put("ParamF6", params.paramF6);
        values.put("ParamF7", params.paramF7);
        values.put("ParamF8", params.paramF8);
        values.put("ParamF9", params.paramF9);
        values.put("ParamF10", params.paramF10);
        values.put("ParamI1", params.paramI1);
        values.put("ParamI2", params.paramI2);
        values.put("ParamI3", params.paramI3);
        values.put("ParamI4", params.paramI4);
        values.put("ParamI5", params.paramI5);
        values.put("ParamI6", params.paramI6);
        // updateRows reports how many rows matched, and zero falls through to an insert that still
        // carries ID. Example: id 7 with no row 7 updates nothing, then inserts a row with ID 7.
        // With id -1 the short-circuit skips the update and the insert gets a new key.
        if (params.id < 0 || db.updateRows("CalcPtInfo", values, "ID=?", new String[]{String.valueOf(params.id)}) == 0)
            db.insertRow("CalcPtInfo", null, values);
    }
}
