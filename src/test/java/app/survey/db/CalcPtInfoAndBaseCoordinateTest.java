/*
 * Each test opens a new writable SQLite project file through SqliteHelper and closes it
 * afterwards. Two tests create CalcPtInfo, insert or save point parameters, and read them back
 * through the CovarianceCursor that CursorCache hands out for a query. The third builds a
 * GPSCoordinate table by hand and loads a base position with GpsCoordinateTable.loadCoordinate.
 * CursorCache is cleared before each test so that no reader cached in an earlier test is reused.
 */
package app.survey.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import app.files.SqliteHelper;

import com.geo.coordconvert.BLHCoord;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The coordinate averaging of a project reads the stored two-point calculations back from
 * CalcPtInfo and rewrites them (CovarianceCursor, CalcPtInfoTable); base stations are loaded from
 * their own GPSCoordinate row (ParamCursor).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalcPtInfoAndBaseCoordinateTest {
    private SqliteHelper db;

    @Before
    public void openProjectDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The temp file is deleted right after creation, so the path is unique but nothing exists
        // there, and openWritable creates the database itself.
        File file = File.createTempFile("project", ".db", app.getCacheDir());
        file.delete();
        db = SqliteHelper.openWritable(app, file.getPath());
        CursorCache.clearCursors();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Fails unless a row exists for pointId, and reads only the first matching row. The finally
     * block closes the cursor even when the assertion or the read throws.
     */
    private CovarianceCursor.CalcPointParams readCalc(long pointId) {
        Cursor c = db.rawQuery("select * from CalcPtInfo where PointID=?", new String[]{String.valueOf(pointId)});
        try {
            assertTrue(c.moveToFirst());
            return CursorCache.getCovarianceCursor(c).readParams(c);
        } finally {
            c.close();
        }
    }

    @Test
    public void calculatedPointSlotsReadBackAndAreRewrittenInPlace() {
        assertTrue(CalcPtInfoTable.createCalcPtInfoTable(db));
        ContentValues v = new ContentValues();
        // Only some slots are filled. An unset text slot such as ParamS3 reads back as an empty
        // string, not null.
        v.put("PointID", 7);
        v.put("CalcMode", 2);
        v.put("ParamS1", "A1");
        v.put("ParamS2", "A2");
        v.put("ParamF1", 100.5);
        v.put("ParamF5", 200.25);
        v.put("ParamF7", 12.0);
        v.put("ParamI1", 3);
        v.put("ParamI4", 1);
        assertTrue(db.insertRow("CalcPtInfo", null, v) > 0);

        CovarianceCursor.CalcPointParams p = readCalc(7);
        assertEquals(7, p.pointId);
        assertEquals(2, p.calcMode);
        assertEquals("A2", p.paramS2);
        assertEquals("", p.paramS3);
        assertEquals(100.5, p.paramF1, 0.0);
        assertEquals(200.25, p.paramF5, 0.0);
        assertEquals(3, p.paramI1);
        assertEquals(1, p.paramI4);

        // Only paramF1 changes before the save. The re-read shows that ParamF7 and ParamS1 keep
        // their stored values.
        p.paramF1 = 101.0;
        CalcPtInfoTable.saveCalcPtInfo(db, p);
        CovarianceCursor.CalcPointParams again = readCalc(7);
        assertEquals(101.0, again.paramF1, 0.0);
        assertEquals(12.0, again.paramF7, 0.0);
        assertEquals("A1", again.paramS1);
    }

    @Test
    public void aNewCalculatedPointIsSavedAsANewRow() {
        assertTrue(CalcPtInfoTable.createCalcPtInfoTable(db));
        // Point 9 has no row yet, so the save must insert one for readCalc to find it.
        CovarianceCursor.CalcPointParams p = new CovarianceCursor.CalcPointParams();
        p.pointId = 9;
        p.paramS1 = "B1";
        p.paramF1 = 55.5;
        CalcPtInfoTable.saveCalcPtInfo(db, p);
        CovarianceCursor.CalcPointParams saved = readCalc(9);
        assertEquals("B1", saved.paramS1);
        assertEquals(55.5, saved.paramF1, 0.0);
    }

    @Test
    public void baseCoordinateIsTheRowsWgs84PositionLessUndulation() {
        // The Base_* columns get different values below, so the assertions show that the loader
        // reads the WGS84 columns and not the base ones.
        db.execute("CREATE TABLE GPSCoordinate (ID CHAR NOT NULL, WGS84Latitude DOUBLE, WGS84Longitude DOUBLE,"
                + " WGS84Altitude DOUBLE, Undulation DOUBLE, Base_ID CHAR, Base_Latitude DOUBLE,"
                + " Base_Longitude DOUBLE, Base_Altitude DOUBLE);");
        ContentValues v = new ContentValues();
        v.put("ID", "BASE1");
        v.put("WGS84Latitude", 45.5);
        v.put("WGS84Longitude", 9.25);
        v.put("WGS84Altitude", 150.0);
        v.put("Undulation", 40.0);
        v.put("Base_ID", "OTHER");
        v.put("Base_Latitude", 1.0);
        v.put("Base_Longitude", 2.0);
        v.put("Base_Altitude", 3.0);
        assertTrue(db.insertRow("GPSCoordinate", null, v) >= 0);

        BLHCoord coord = new BLHCoord();
        assertTrue(GpsCoordinateTable.loadCoordinate(db, "BASE1", coord));
        assertEquals(45.5, coord.getDLatitude(), 0.0);
        assertEquals(9.25, coord.getDLongitude(), 0.0);
        // The altitude is WGS84Altitude less Undulation: 150.0 − 40.0 = 110.0.
        assertEquals(110.0, coord.getDAltitude(), 1e-9);

        // An ID with no matching row makes loadCoordinate return false, and the text "null" is
        // refused the same way.
        assertFalse(GpsCoordinateTable.loadCoordinate(db, "MISSING", coord));
        assertFalse(GpsCoordinateTable.loadCoordinate(db, "null", coord));
    }
}
