package app.survey.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.files.SqliteHelper;

import com.bratania.survey.record.SurveyRecord;

import gnss.receiver.BaseStation;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Rules of the GPSCoordinate rows that every stored GNSS point writes (its epoch and base): the
 * base list of the change-base job (getDistinctBases) and the repair that opening a project runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GpsCoordinateRulesTest {

    private static boolean insert(SqliteHelper db, String id, boolean valid, String baseId, double baseLat) {
        SurveyRecord r = new SurveyRecord();
        r.pointName = id;
        r.pointData.setValid(valid);
        r.pointData.setGeodeticPosition(45.5, 11.05, 100.0);
        BaseStation base = new BaseStation();
        base.setRawBaseId(baseId);
        base.setBaseLatitude(baseLat);
        base.setBaseLongitude(11.04);
        base.setBaseAltitude(150.0);
        r.pointData.setAntennaModel(base);
        return GpsCoordinateTable.insertRecord(db, r, "GPSCoordinate");
    }

    @Test
    public void basesSharingAnIdAtAnotherPlaceAreRenamedAndInvalidEpochsNeverStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = File.createTempFile("project", ".db", app.getCacheDir());
        file.delete();
        SqliteHelper db = SqliteHelper.openWritable(app, file.getPath());
        GpsCoordinateTable.createOrRepairTable(db);

        assertTrue(insert(db, "P1", true, "B1", 45.49));
        assertTrue(insert(db, "P2", true, "B1", 45.49));
        // the same base id received at another place (a base moved between two sessions)
        assertTrue(insert(db, "P3", true, "B1", 45.60));
        assertFalse("an invalid epoch is stored", insert(db, "P4", false, "B2", 45.0));
        assertEquals(2, GpsCoordinateTable.getDistinctBases(db).size());

        // opening the project again gives the second place its own id; the first keeps B1
        assertTrue(GpsCoordinateTable.createOrRepairTable(db));
        List<BaseStation> bases = GpsCoordinateTable.getDistinctBases(db);
        assertEquals(2, bases.size());
        BaseStation first = bases.get(0).getBaseLatitude() < 45.5 ? bases.get(0) : bases.get(1);
        BaseStation moved = first == bases.get(0) ? bases.get(1) : bases.get(0);
        assertEquals("B1", first.getBaseId());
        assertNotEquals("B1", moved.getBaseId());
        db.close();
    }
}
