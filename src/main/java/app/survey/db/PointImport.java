/*
 * Writes import entries into the journal table, one record per imported station or point, each
 * with action class 100, action type 1 and the localized import description. Every builder fills
 * the same layout: the source name in the first string slot, "*" for date and time, unused slots
 * set to 0 or -1, and a bit mask in paramL1. What the numeric slots hold depends on the method:
 * grid coordinates with accuracies for a station, raw xyz for a plain point, or offsets with a
 * geodetic position for a recorded point. Each method returns the id from insertJournal, or -1
 * when it rejects its inputs.
 */
package app.survey.db;

import app.activity.AppHelper;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.project.MainController;
import com.bratania.cube.v5.R;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.record.PointRecord;

public class PointImport {

    /**
     * Writes to the database passed in rather than fetching one from MainController. A null
     * station, or one whose row id is below 0, skips the insert and returns -1.
     */
    public static long addStationRecords(SqliteHelper db, String srcName, boolean isUseH, boolean isUseV,SurveyPoint activeStn) {
        long recId = -1;
        if (activeStn != null && activeStn.getRowId() >= 0L) {
            JournalTable.JournalRecord rec = new JournalTable.JournalRecord();
            rec.actionClass = 100;
            rec.actionType = 1;
            rec.deleted = false;
            rec.actionDescr = AppHelper.getString(R.string.journal_importpt);
            rec.utcDate = "*";
            rec.utcTime = "*";
            rec.linkedActionRecId = -1;
            // The long row id is narrowed to int for the journal's point reference.
            rec.mainPointId = (int) activeStn.getRowId();

            rec.paramS1 = srcName;
            rec.paramS2 = "";
            rec.paramS3 = "";
            rec.paramS4 = "";

            // Easting, northing and elevation fill F1 to F3, and the three accuracies fill F5 to
            // F7; F4 stays 0.
            rec.paramF1 = activeStn.getCoordEasting();
            rec.paramF2 = activeStn.getCoordNorthing();
            rec.paramF3 = activeStn.getCoordElevation();
            rec.paramF4 = 0.0;
            rec.paramF5 = activeStn.getAccuracyE();
            rec.paramF6 = activeStn.getAccuracyN();
            rec.paramF7 = activeStn.getAccuracyU();
            rec.paramF8 = 0.0;
            rec.paramF9 = 0.0;
            rec.paramF10 = 0.0;
            rec.paramF11 = 0.0;
            rec.paramF12 = 0.0;
            rec.paramF13 = 0.0;
            rec.paramF14 = 0.0;
            rec.paramF15 = 0.0;
            rec.paramF16 = 0.0;

            rec.infoFlags = 0;
            // Bit 1 records isUseH and bit 2 records isUseV, so both true gives 3 and vertical
            // alone gives 2.
            rec.paramL1 = (isUseH ? 1 : 0) | (isUseV ? 2 : 0);
            rec.paramL2 = -1L;
            rec.paramL3 = -1L;
            rec.paramL4 = -1L;

            recId = JournalTable.insertJournal(db, rec);
        }
        return recId;
    }

    /**
     * Needs a current database, a non-negative point id and a point; otherwise nothing is written
     * and -1 is returned.
     */
    public static long addPointRecord(String srcName, long pointId, Point3D pt3d) {
        SqliteHelper db = MainController.getInstance().getDatabase();
        long recId = -1;
        if (db != null && pointId >= 0L && pt3d != null) {
            JournalTable.JournalRecord rec = new JournalTable.JournalRecord();
            rec.actionClass = 100;
            rec.actionType = 1;
            rec.deleted = false;
            rec.actionDescr = AppHelper.getString(R.string.journal_importpt);
            rec.utcDate = "*";
            rec.utcTime = "*";
            rec.linkedActionRecId = -1;
            rec.mainPointId = (int)pointId;

            rec.paramS1 = srcName;
            rec.paramS2 = "";
            rec.paramS3 = "";
            rec.paramS4 = "";

            // The point's x, y and z go straight into F1 to F3, with every other numeric slot left
            // at 0.
            rec.paramF1 = pt3d.xCoord;
            rec.paramF2 = pt3d.yCoord;
            rec.paramF3 = pt3d.zCoord;
            rec.paramF4 = 0.0;
            rec.paramF5 = 0.0;
            rec.paramF6 = 0.0;
            rec.paramF7 = 0.0;
            rec.paramF8 = 0.0;
            rec.paramF9 = 0.0;
            rec.paramF10 = 0.0;
            rec.paramF11 = 0.0;
            rec.paramF12 = 0.0;
            rec.paramF13 = 0.0;
            rec.paramF14 = 0.0;
            rec.paramF15 = 0.0;
            rec.paramF16 = 0.0;

            rec.infoFlags = 0;
            // Fixed at 2, the same value addStationRecords produces when only isUseV is set.
            rec.paramL1 = 2;
            rec.paramL2 = -1L;
            rec.paramL3 = -1L;
            rec.paramL4 = -1L;

            recId = JournalTable.insertJournal(db, rec);
        }
        return recId;
    }

    /**
     * Fetches the current database before delegating, and returns -1 when none is open.
     */
    public static long addStationRecordsToCurrentDb(String srcName, boolean isUseH, boolean isUseV, SurveyPoint activeStn) {
        SqliteHelper db = MainController.getInstance().getDatabase();
        if (db != null) {
            return addStationRecords(db, srcName, isUseH, isUseV, activeStn);
        }
        return -1L;
    }

    /**
     * Skips the insert when there is no database, no record, or a record id below 0.
     */
    public static long addRecordedPoint(String srcName, boolean isUseH, boolean isUseV, PointRecord pt) {
        SqliteHelper db = MainController.getInstance().getDatabase();
        long recId = -1;
        if (db != null && pt != null && pt.id >= 0L) {
            JournalTable.JournalRecord rec = new JournalTable.JournalRecord();
            rec.actionClass = 100;
            rec.actionType = 1;
            rec.deleted = false;
            rec.actionDescr = AppHelper.getString(R.string.journal_importpt);
            rec.utcDate = "*";
            rec.utcTime = "*";
            rec.linkedActionRecId = -1;
            rec.mainPointId = (int) pt.id;

            rec.paramS1 = srcName;
            rec.paramS2 = "";
            rec.paramS3 = "";
            rec.paramS4 = "";

            // The dy offset goes in F1 and dx in F2, the slots where addStationRecords puts
            // easting and northing. Latitude, longitude and altitude follow in F5 to F7, where a
            // station record keeps its accuracies.
            rec.paramF1 = pt.localOffset.getDy();
            rec.paramF2 = pt.localOffset.getDx();
            rec.paramF3 = pt.localOffset.getDh();
            rec.paramF4 = 0.0;
            rec.paramF5 = pt.latitude;
            rec.paramF6 = pt.longitude;
            rec.paramF7 = pt.altitude;
            rec.paramF8 = 0.0;
            rec.paramF9 = 0.0;
            rec.paramF10 = 0.0;
            rec.paramF11 = 0.0;
            rec.paramF12 = 0.0;
            rec.paramF13 = 0.0;
            rec.paramF14 = 0.0;
            rec.paramF15 = 0.0;
            rec.paramF16 = 0.0;

            rec.infoFlags = 0;
            rec.paramL1 = (isUseH ? 1 : 0) | (isUseV ? 2 : 0);
            rec.paramL2 = -1L;
            rec.paramL3 = -1L;
            rec.paramL4 = -1L;

            recId = JournalTable.insertJournal(db, rec);
        }
        return recId;
    }
}
