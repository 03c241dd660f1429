/*
 * Opens a new SQLite project file for each test, creates the Journal table from JournalTable's
 * column list, writes rows through JournalTable and reads them back by ID with DateTimeHolder. One
 * test checks that every field set before insert comes back and that insert stamps the record's
 * date and time. The other checks that update is refused for a missing ID and applied to an
 * existing one.
 */
package app.survey.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import app.files.SqliteHelper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every stored GNSS or total-station point gets a Journal row (GpsPointRecorder, TpsJournal): the
 * row written by JournalTable must read back through DateTimeHolder, with the date and time stamped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JournalTableTest {
    private SqliteHelper db;

    @Before
    public void openProjectDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = File.createTempFile("journal", ".db", app.getCacheDir());
        // createTempFile only reserves a unique name in the cache directory; the empty file is
        // removed so the helper creates the database itself at that path.
        file.delete();
        db = SqliteHelper.openWritable(app, file.getPath());
        assertTrue(db.createTable("Journal", JournalTable.journalColumns));
    }

    @After
    public void close() {
        db.close();
    }

    private JournalTable.JournalRecord read(long id) {
        // Fetches the row with the given ID; the assert on moveToFirst fails the test when no such
        // row exists.
        Cursor c = db.rawQuery("select * from Journal where ID=?", new String[]{String.valueOf(id)});
        try {
            assertTrue(c.moveToFirst());
            // DateTimeHolder is built from the cursor before it fills the record from the current
            // row; the finally block closes the cursor even when an assert throws.
            return new DateTimeHolder(c).readRecord(c, new JournalTable.JournalRecord());
        } finally {
            c.close();
        }
    }

    @Test
    public void insertedRowReadsBackWithTheStampedDateAndTime() {
        JournalTable.JournalRecord rec = new JournalTable.JournalRecord();
        rec.actionClass = 200;
        rec.actionType = 1;
        rec.actionDescr = "GPS point";
        rec.mainPointId = 7;
        rec.paramS1 = "P7";
        rec.paramF1 = 1.5;
        rec.paramL2 = 42L;

        long id = JournalTable.insertJournal(db, rec);
        assertTrue(id > 0);
        // insertJournal writes the stamp into the record passed in: a date of four, two and two
        // digits with slashes and a time with milliseconds; each failure message is the value
        // found.
        assertTrue(rec.utcDate, rec.utcDate.matches("\\d{4}/\\d{2}/\\d{2}"));
        assertTrue(rec.utcTime, rec.utcTime.matches("\\d{2}:\\d{2}:\\d{2}\\.\\d{3}"));

        JournalTable.JournalRecord back = read(id);
        assertEquals(id, back.id);
        assertEquals(200, back.actionClass);
        assertEquals(1, back.actionType);
        assertEquals("GPS point", back.actionDescr);
        assertEquals(7, back.mainPointId);
        assertEquals("P7", back.paramS1);
        assertEquals(1.5, back.paramF1, 0.0);
        assertEquals(42L, back.paramL2);
        assertEquals(rec.utcDate, back.utcDate);
        assertFalse(back.deleted);
    }

    @Test
    public void updateChangesOnlyAnExistingRow() {
        JournalTable.JournalRecord rec = new JournalTable.JournalRecord();
        rec.actionClass = 200;
        long id = JournalTable.insertJournal(db, rec);

        rec.actionType = 2;
        rec.deleted = true;
        // An ID 100 past the only row matches nothing, so update must return false; only the row's
        // own ID must return true and change actionType and deleted.
        assertFalse(JournalTable.updateJournal(db, id + 100, rec));
        assertTrue(JournalTable.updateJournal(db, id, rec));
        JournalTable.JournalRecord back = read(id);
        assertEquals(2, back.actionType);
        assertTrue(back.deleted);
    }
}
