/*
 * Walks the non-deleted rows of the Journal table, loads each row's main point and hands it to a
 * JournalCallback according to the row's action class and type, while reporting progress. Before
 * the walk it reloads the point layer and averages the accuracy values of the layer's points into
 * the shared ScanState. ScanState carries the current record, point and point record, the next
 * row's class and type read ahead, and the previous row's class. The static helpers lock the layer
 * snapshot while iterating and unlock it in finally.
 */
package survey.journal;

import android.database.Cursor;
import android.util.Log;

import app.activity.ExtendedTaskCallbacks;
import app.files.GeodeticPoint;
import app.project.MainController;
import app.survey.db.CursorCache;
import app.survey.db.DateTimeHolder;
import app.survey.db.JournalTable;
import app.survey.db.PointQueries;

import com.bratania.base.LongOpDialog;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.data.SyncPointList;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointTypeFilter;

import project.store.PointDatabase;

public class JournalScanner {

    /**
     * The callbacks receive the caller's info object unchanged; scanJournal ignores the return
     * value of each of these methods.
     */
    public static interface JournalCallback<T> {
        public boolean acceptPoint(T info, SurveyPoint point);

        /**
         * Called for rows of action class 200 once the state already holds the current row, its
         * point and its point record.
         */
        int handleType200(ScanState state, T info);
        int handleType300(ScanState state, T info);
        boolean isCancelled();
    }

    /**
     * A value of -1 in the code fields means there is no value.
     */
    public static final class ScanState {
        public GeodeticPoint averageCoords;
        public JournalTable.JournalRecord journalEntry;
        /**
         * This is set after dispatch, so during a callback it holds the previous row's action
         * class, or -1 on the first row.
         */
        public int pointCode;
        /**
         * nextCode and nextQualifier hold the next row's class and type, or -1 when the current
         * row is the last.
         */
        public int nextCode;
        public int nextQualifier;
        public PointRecord pointRecord;
        public SurveyPoint surveyPoint;

        public ScanState () {
            this.averageCoords = new GeodeticPoint();
            this.averageCoords.reset();

            this.journalEntry = new JournalTable.JournalRecord();

            this.nextCode = this.pointCode = -1;
            this.nextQualifier = -1;
            pointRecord = null;
            surveyPoint = null;
        }
    }


    protected PointDatabase database;

    protected ScanState state;

    public JournalScanner(PointDatabase database) {
        this.database = database;
        this.state = new ScanState();
    }


    /**
     * Adds the E, N and U accuracy of every point that has accuracy into latitude, longitude and
     * altitude, then divides by their count. When no point qualifies, the reset result is
     * returned. Progress moves from startPercent to endPercent.
     */
    public static GeodeticPoint averageCoords(ExtendedTaskCallbacks callback, int startPercent, int endPercent) {
        GeodeticPoint result = new GeodeticPoint();
        result.reset();
        PointLayer layer = PointLayer.getInstance();
        if (layer != null) {
            // The layer monitor is held for the whole computation, on top of the snapshot's own
            // lock.
            synchronized (layer) {
                SyncPointList snapshot = layer.snapshot();
                int cnt = 0;
                try {
                    try {
                        snapshot.lock("CalcAvgCoordsOfAllGPSPoints");

                        int index = 0;
                        int pointsCount = snapshot.size();

                        int reportProgress = startPercent;
                        for (SurveyPoint point : snapshot) {
                            if (point.hasAccuracy()) {
                                // The first qualifying point assigns rather than adds, so whatever
                                // reset left does not enter the sum.
                                if (cnt == 0) {
                                    result.latitude = point.getAccuracyE();
                                    result.longitude = point.getAccuracyN();
                                    result.altitude = point.getAccuracyU();
                                }
                                else {
                                    result.latitude += point.getAccuracyE();
                                    result.longitude += point.getAccuracyN();
                                    result.altitude += point.getAccuracyU();
                                }
                                ++cnt;
                            }
                            ++index;

                            if (callback != null) {
                                // Example: start 30, end 60, 10 points and index 4 give
                                // 30+30*4/10=42. A report is made only when the integer percentage
                                // rises.
                                int progress = startPercent + (endPercent - startPercent) * index / pointsCount;

                                if (progress > reportProgress) {
                                    ((LongOpDialog.ProgressCallback) callback).reportProgress(progress);
                                    reportProgress = progress;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } finally {
                    // Runs even when the loop throws, so every lock is paired with an
                    // unlock.
                    snapshot.unlock("CalcAvgCoordsOfAllGPSPoints");
                }

                // This guard avoids dividing by zero when no point had accuracy.
                if (cnt > 0) {
                    result.latitude = result.latitude / cnt;
                    result.longitude = result.longitude / cnt;
                    result.altitude = result.altitude / cnt;
                }
            }
        }
        return result;
    }

    /**
     * Scans the snapshot in order and returns the first point whose row id matches. It returns
     * null when the layer is absent, nothing matches or an exception occurs. Returning from inside
     * the try still runs the finally unlock.
     */
    public static SurveyPoint findPointById(long pointId) {
        PointLayer layer = PointLayer.getInstance();
        if (layer != null) {
            SyncPointList snapshot = layer.snapshot();
            try {
                snapshot.lock("PointFromPointTable");

                for (SurveyPoint result : snapshot) {
                    if (result.getRowId() == pointId)
                        return result;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                snapshot.unlock("PointFromPointTable");
            }
        }
        return null;
    }

    public <T> void scanJournal(JournalCallback<T> callback, T info, ExtendedTaskCallbacks taskCallback, int startPercent, int endPercent) {
        Cursor journalCursor = null;
        try
        {
            // The progress range is split into thirds: reload, averaging, journal scan.
            final int step = (endPercent - startPercent) / 3;
            final int reloadEnd = startPercent + step;
            // The range is split in thirds with integer division. For 0 to 100 the step is 33, so
            // the reload covers 0 to 33, averaging covers 33 to 66 and the scan covers 66 to 99;
            // the remainder is dropped.
            final int journalStart = step * 2 + startPercent;
            final int journalEnd = journalStart + step;

            PointLayer layer = PointLayer.getInstance();
            if (layer != null)
                layer.reloadPoints(taskCallback, startPercent, reloadEnd);

            this.state.averageCoords = JournalScanner.averageCoords(taskCallback, reloadEnd, journalStart);

            callback.isCancelled();

            // Only rows with Deleted=0 are walked, in the order the query returns them.
            journalCursor = database.query("select * from Journal where Deleted=0;", null);
            // moveToNext places the cursor on the first row; an empty result skips the loop, so
            // rowsCount is at least 1 wherever it divides.
            if (journalCursor != null && journalCursor.moveToNext()) {
                int rowsCount = journalCursor.getCount();

                // The holder is a static slot built from the first cursor seen and reused by every
                // later scan.
                if (CursorCache.recordSlot == null)
                    CursorCache.recordSlot = new DateTimeHolder(journalCursor);

                DateTimeHolder recordHolder = CursorCache.recordSlot;
                // record is the state's own journal entry, refilled in place for each row, so a
                // callback that keeps it sees it overwritten by the next row.
                JournalTable.JournalRecord record = state.journalEntry;

                JournalTable.JournalRecord tmpRecord = new JournalTable.JournalRecord();
                int cnt = 0;
                int reportProgress = journalStart;
                while (!journalCursor.isAfterLast()) {
                    recordHolder.readRecord(journalCursor, record);
                    state.nextCode = state.nextQualifier = -1;
                    // Reads ahead into tmpRecord and then steps back so the loop continues from
                    // the current row. On the last row the move fails, the cursor stays after the
                    // last row and both next fields stay -1.
                    if (journalCursor.moveToNext()) {
                        recordHolder.readRecord(journalCursor, tmpRecord);
                        state.nextCode = tmpRecord.actionClass;
                        state.nextQualifier = tmpRecord.actionType;
                        journalCursor.moveToPrevious();
                    }
                    int recordType = record.actionClass;
                    int msgType = record.actionType;
                    boolean deleted = record.deleted;
                    long pointId = record.mainPointId;

                    PointRecord tmpRec = null;
                    // The point is loaded from the main controller's database, not from
                    // this.database, and only when a point layer exists.
                    if (PointLayer.getInstance() != null)
                        tmpRec = PointQueries.loadPoint(MainController.getInstance().getDatabase(), pointId, null);

                    if (tmpRec != null) {
                        SurveyPoint tmpPoint = tmpRec.toProjectPoint();

                        state.journalEntry = record;
                        state.surveyPoint = tmpPoint;
                        state.pointRecord = tmpRec;

                        callback.isCancelled();

                        final PointType ptype = tmpPoint.getPointType();
                        // Only points whose type is visible under filter 1 reach a callback; other
                        // rows are skipped but still update pointCode.
                        if (PointTypeFilter.getFilter(1).isTypeVisible(ptype)) {
                            switch (recordType) {
                                // Only class 100 with type 1 on a row that is not deleted reaches
                                // acceptPoint; other types of class 100 and any other class are
                                // ignored.
                                case 100:
                                    switch (msgType) {
                                        case 1:
                                            if (!deleted)
                                                callback.acceptPoint(info, tmpPoint);
                                            break;
                                    }
                                    break;
                                case 200:
                                    callback.handleType200(state, info);
                                    break;
                                case 300:
                                    callback.handleType300(state, info);
                                    break;
                            }

                            callback.isCancelled();
                        }

                    } else {
                        Log.d("JrnlScnnr", "Failed to get point (deleted?)!");
                    }

                    // Set after dispatch, so the next row's callbacks see this row's class as
                    // pointCode.
                    state.pointCode = record.actionClass;

                    // After a failed read-ahead on the last row the cursor is already after the
                    // last row, so the scan ends here without counting that row toward progress.
                    if (journalCursor.isAfterLast()) break;

                    ++cnt;
                    journalCursor.moveToNext();
                    if (taskCallback != null) {
                        // Example: journalStart 66, journalEnd 99, 10 rows and cnt 5 give
                        // 66+33*5/10=82.
                        final int progress = journalStart + (journalEnd - journalStart) * cnt / rowsCount;
                        if (progress > reportProgress) {
                            ((LongOpDialog.ProgressCallback)taskCallback).reportProgress(progress);
                            reportProgress = progress;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, including when the scan throws.
            if (journalCursor != null)
                journalCursor.close();
        }
    }
}
