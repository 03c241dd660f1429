/*
 * Adds a Journal row of class 200, action 1 for a recorded GNSS point. This is the row kind
 * CoordinateAverager replays as a GNSS correction for that point. It returns the row id given by
 * insertJournal, or -1 when no database is open.
 */
package app.survey.db;

import app.activity.AppHelper;
import app.files.SqliteHelper;
import app.project.MainController;
import com.bratania.survey.record.PointRecord;

import com.bratania.cube.v5.R;

public class GpsPointRecorder {
    public static long recordGpsPoint(PointRecord epoch) {
        SqliteHelper db;
        JournalTable.JournalRecord jrec;

        db = MainController.getInstance().getDatabase();
        if (db == null) return -1;

        //确保记录一条日志
        jrec = new JournalTable.JournalRecord();

        jrec.actionClass = 200;
        jrec.actionType = 1;
        jrec.deleted = false;
        jrec.actionDescr = AppHelper.getString(R.string.journal_gpsacqpoint);
        jrec.utcDate = "*";
        jrec.utcTime = "*";
        jrec.linkedActionRecId = -1;
        // mainPointId links the entry to the recorded point, and CoordinateAverager uses it to
        // look the point up in its cache.
        jrec.mainPointId = (int) epoch.id;
        jrec.paramS1 = "";
        jrec.paramS2 = "";
        jrec.paramS3 = "";
        jrec.paramS4 = "";
        jrec.paramF1 = 0.0;
        jrec.paramF2 = 0.0;
        jrec.paramF3 = 0.0;
        jrec.paramF4 = 0.0;
        jrec.infoFlags = 0;
        return JournalTable.insertJournal(db, jrec);
    }

}
