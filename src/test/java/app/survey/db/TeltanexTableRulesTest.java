/*
 * Writes stake-out rows for two points, then a second row for the first point in another stake-out
 * mode, then a row in survey mode, and counts the live rows for each point ID directly from the
 * table. Each row's point ID comes from the record's target createTime, and its work mode code
 * comes from target index.
 */
package app.survey.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.bratania.survey.WorkMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import app.files.SqliteHelper;
import teltanex.TeltanexRecord;

/**
 * The stake-out rows of a project (table Teltanex, written for each staked point): a row belongs to
 * its stored point through PointID; a new row for the same point replaces the earlier one, rows of
 * other points stay, and a plain survey point gets none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeltanexTableRulesTest {

    private static TeltanexRecord row(String target, long pointId, WorkMode mode) {
        TeltanexRecord r = new TeltanexRecord();
        r.target.index = mode.getCode();
        r.target.name = target;
        r.target.createTime = pointId;
        return r;
    }

    private static int liveRows(SqliteHelper db, long pointId) {
        // Counts only rows whose DeletedSign is 0, so a replaced row that stays in the table
        // flagged as deleted is not counted.
        Cursor c = db.rawQuery("select count(*) from Teltanex where DeletedSign==0 and PointID==?", new String[]{String.valueOf(pointId)});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void aNewRowReplacesTheRowOfTheSamePointOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = File.createTempFile("stake", ".db", app.getCacheDir());
        file.delete();
        SqliteHelper db = SqliteHelper.openWritable(app, file.getPath());
        // ensureTable must succeed on the new, empty file before any insert.
        assertTrue(TeltanexTable.ensureTable(db));

        assertNotNull(TeltanexTable.insertTeltanex(db, row("T1", 7, WorkMode.WORK_MODE_TELTANEX_POINT)));
        assertNotNull(TeltanexTable.insertTeltanex(db, row("T2", 8, WorkMode.WORK_MODE_TELTANEX_POINT)));
        assertNotNull(TeltanexTable.insertTeltanex(db, row("T1b", 7, WorkMode.WORK_MODE_TELTANEX_LINE)));
        // The survey-mode row is refused: insert returns null and point 9 gets no row.
        assertNull(TeltanexTable.insertTeltanex(db, row("S", 9, WorkMode.WORK_MODE_SURVEY)));

        assertEquals(1, liveRows(db, 7));
        assertEquals(1, liveRows(db, 8));
        assertEquals(0, liveRows(db, 9));
        // The newest row is the replacement for point 7, written last in line mode.
        TeltanexRecord latest = TeltanexTable.getLatest(db);
        assertEquals("T1b", latest.target.name);
        assertEquals(7, latest.target.createTime);
        db.close();
    }
}
