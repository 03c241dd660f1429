/*
 * Stores a 3x3 position covariance for each point ID in the Covariance table, and moves it to and
 * from KalmanState objects. Writers store all nine cells, filling the lower triangle from the
 * upper one, while the reader reads back only the upper triangle. fetchCovariance loads one point
 * by ID. loadCovariance walks every row, runs sqrtUpdate on each, and writes the row back when
 * that returns true. insertCovariance builds a literal INSERT, creating the table first if needed.
 * Errors are printed rather than thrown.
 */
package app.survey.db;

import android.content.ContentValues;
import android.database.Cursor;

import app.files.SqliteHelper;
import app.gnss2.KalmanState;
import text.StringFormat;

import java.util.Locale;

public final class CovarianceTable {
    public static boolean createCovarianceTable(SqliteHelper sqliteHelper)
    {
        // The table is created only when it is missing and the helper is open. The method returns
        // true either way, so the result does not show whether a table now exists.
        if (!sqliteHelper.tableExists("Covariance"))
        {
            if (sqliteHelper.isOpen())
            {
                sqliteHelper.execute("CREATE TABLE Covariance ( ID CHAR NOT NULL,Covxx DOUBLE,Covxy DOUBLE,Covxz DOUBLE,Covyx DOUBLE,Covyy DOUBLE,Covyz DOUBLE,Covzx DOUBLE,Covzy DOUBLE,Covzz DOUBLE);");
            }
        }
        return true;
    }

    public static boolean fetchCovariance(SqliteHelper sqliteHelper, String pointID, KalmanState measure)
    {
        boolean failed = true;
        Cursor cursor = null;
        final String query;

        if (pointID != null)
        {
            pointID = pointID.trim();
        }
        if (pointID != null && !pointID.isEmpty() && !pointID.equalsIgnoreCase("NULL") &&
                sqliteHelper.isOpen() &&
                (sqliteHelper.tableExists("Covariance")))
        {
            try
            {
                query = StringFormat.formatWithLocale(Locale.ENGLISH, "select * from Covariance where ID=='%s';", new Object[]{escapeSql(pointID)});
                if ((cursor = sqliteHelper.rawQuery(query, null)) != null)
                {
                    // Only the first matching row is read. When no row matches, failed still
                    // becomes false, so the method returns true and measure keeps whatever values
                    // it already held.
                    if (cursor.moveToNext())
                    {
                        readCovariance(cursor, measure, false);
                    }
                    cursor.close();
                    failed = false;

                    cursor = null;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }

        if (failed)
        {
            // Reached for a null, blank or NULL ID, a closed helper, a missing table, a null
            // cursor or an exception, so a false result always comes with a reset measure.
            measure.reset();
        }

        return !failed;
    }

    public static void loadCovariance(SqliteHelper sqliteHelper)
    {
        try {
            if (SqliteHelper.checkState2(sqliteHelper, 3) && sqliteHelper.tableExists("Covariance")) {
                Cursor cursor = null;
                try {
                    cursor = sqliteHelper.rawQuery("select * from Covariance;", null);
                    if (cursor != null) {
                        // One KalmanState is reused for every row. readCovariance overwrites the
                        // six stored fields each time, and valid is forced true before sqrtUpdate.
                        KalmanState covariance = new KalmanState();
                        while (cursor.moveToNext()) {
                            String pointID = readCovariance(cursor, covariance, false);
                            covariance.valid = true;
                            // A row is written back only when sqrtUpdate returns true. The update
                            // matches the ID just read, passed as a bound parameter.
                            if (covariance.sqrtUpdate()) {
                                updateCovariance(sqliteHelper, pointID, covariance);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static boolean insertCovariance(SqliteHelper sqliteHelper, String pointID, KalmanState measure)
    {
        if (!sqliteHelper.isOpen())
        {
            return false;
        }

        if (!sqliteHelper.tableExists("Covariance"))
        {
            createCovarianceTable(sqliteHelper);
        }
        try {
            String covCols = "[ID],[Covxx],[Covxy],[Covxz],[Covyx],[Covyy],[Covyz],[Covzx],[Covzy],[Covzz]";
            // Locale.ENGLISH keeps a dot as the decimal separator, and %.10f rounds each value to
            // ten decimals, so 0.000123456789012 is stored as 0.0001234568.
            String covFormat = "'%s',%.10f,%.10f,%.10f,%.10f,%.10f,%.10f,%.10f,%.10f,%.10f";
            // The argument order follows covCols, so Covyx, Covzx and Covzy receive covXY, covXZ
            // and covYZ, which keeps the stored matrix symmetric.
            String query = StringFormat.formatWithLocale(Locale.ENGLISH, covFormat, escapeSql(pointID), measure.varX, measure.covXY, measure.covXZ, measure.covXY, measure.varY, measure.covYZ, measure.covXZ, measure.covYZ, measure.varZ);
            query = StringFormat.formatWithLocale(Locale.ENGLISH, "insert into Covariance(%s) values(%s);", covCols, query);
            sqliteHelper.execute(query);
            // True is returned once execute has been called, whatever execute itself reports.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Reads the point ID and the upper triangle of the symmetric covariance matrix.
    private static String readCovariance(Cursor cursor, KalmanState measure, boolean update) {
        // These indexes follow the column order of the CREATE TABLE statement, because callers
        // query with select *. Cells 4, 7 and 8 are the mirrored lower triangle and are skipped.
        String pointID = cursor.getString(0);
        measure.varX = cursor.getDouble(1);
        measure.covXY = cursor.getDouble(2);
        measure.covXZ = cursor.getDouble(3);
        measure.varY = cursor.getDouble(5);
        measure.covYZ = cursor.getDouble(6);
        measure.varZ = cursor.getDouble(9);
        if (update) {
            measure.sqrtUpdate();
        }
        return pointID;
    }

    private static void updateCovariance(SqliteHelper sqliteHelper, String pointID, KalmanState measure) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("Covxx", Double.valueOf(measure.varX));
            contentValues.put("Covxy", Double.valueOf(measure.covXY));
            contentValues.put("Covxz", Double.valueOf(measure.covXZ));
            contentValues.put("Covyx", Double.valueOf(measure.covXY));
            contentValues.put("Covyy", Double.valueOf(measure.varY));
            contentValues.put("Covyz", Double.valueOf(measure.covYZ));
            contentValues.put("Covzx", Double.valueOf(measure.covXZ));
            contentValues.put("Covzy", Double.valueOf(measure.covYZ));
            contentValues.put("Covzz", Double.valueOf(measure.varZ));
            // All nine cells are rewritten, so a row becomes symmetric after this update even if
            // it was not before.
            sqliteHelper.updateRows("Covariance", contentValues, "ID=?", new String[]{pointID});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Doubles single quotes so the value can sit inside an SQL string literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
