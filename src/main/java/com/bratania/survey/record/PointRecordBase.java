package com.bratania.survey.record;

import com.bratania.cube.config.GnssConfig;
import com.bratania.project.data.PointType;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.WorkModeManager;
import com.geo.coordconvert.xyhCoord;

import android.content.Context;

import app.files.SqliteHelper;
import app.project.MainController;
import app.survey.db.GpsPointRecorder;
import app.survey.db.PointQueries;

import gnss.solution.SolutionManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import naming.NameGenerator;

/**
 * A GNSS point record strategy (one per work mode, see RecordStrategyRegistry). The mode is 1 when
 * idle (or finished), 2 while epochs are collected and 3 while collection waits. Epochs pass
 * processGpsData; stopCollect turns the collected epochs into currentPoint, and collect stores it.
 */
public abstract class PointRecordBase {

    /** Told when a recording starts or is saved. */
    public interface RecordStateListener {
        boolean onRecordStateChanged(PointRecordBase recorder, com.bratania.survey.WorkMode mode, long elapsedTime);
    }

    /** Gets the point of a record started with startRecord(int, RecordListener, String). */
    public interface RecordListener {
        void onPointRecorded(PointRecordBase record);

        List<String> getInfoList(PointRecordBase record);
    }

    public interface StatusListener {
        void onStatusChanged();
    }

    /** Event that RecordStrategyRegistry.dispatchEvent hands to every status listener. */
    public static class StatusUpdate {
    }

    public GnssConfig settings = null;
    public RecordSettings recordSettings = new RecordSettings();
    public RecordStateListener listener = null;
    public StatusListener statusListener = new StatusListener() {
        @Override
        public void onStatusChanged() {
        }
    };
    protected int mode = 1;
    protected GpsPosData currentPoint = null;
    protected ArrayList<GpsPosData> collectedPoints = new ArrayList<GpsPosData>();
    /** The point stored by the last collect, or null. */
    public PointRecord recordedPoint = null;
    protected List<String> infoList = null;
    protected String pointCode = null;
    protected long startTime = 0;

    public abstract void suspend();

    public abstract long collect();

    public abstract void startSurvey();

    public abstract void openCollectActivity();

    /** Ends the collection; recorders that collect until stopped override it. */
    public void stopCollect() {
    }

    /** Takes the current epoch of the solution; recorders that sample epochs override it. */
    public void processGpsData() {
    }

    protected abstract void beginCollect();

    public abstract PointRecordMode getRecordMode();

    public synchronized void reset() {
        mode = 1;
        clearPoints();
        recordedPoint = null;
    }

    /**
     * Resets the record and offers the next point name (SurveyRecorder.updateStatus does it for
     * the total station): the current name, advanced by the configured step while a stored point
     * has it, the name MainSurveyActivity.applyWorkMode expects.
     */
    public synchronized void reload() {
        reset();
        String name = RecordPointSharedData.getInstance().getPointName();
        RecordPointSharedData.getInstance().setPointName(NameGenerator.numberedName(MainController.getInstance().getDatabase(),
                name, false, com.bratania.cube.config.RecordConfig.getInstance().getPointNameAddStep()), false);
    }

    /** Starts a recording from the survey screen. */
    public void start(boolean clear, boolean notify) {
        if (clear) {
            clearPoints();
        }
        // The survey screen reloads the recorder's state when told of the new record
        // (applyRecordMode reloads it), so it is told before the collection begins.
        if (notify && listener != null) {
            listener.onRecordStateChanged(this, WorkModeManager.getInstance().getGpsMode(), 0);
        }
        startTime = System.currentTimeMillis();
        beginCollect();
    }

    /** Starts the collection that the record screen waits for (tilt and house-corner points). */
    public void start() {
        startSurvey();
    }

    /** The HTML report of the record, or "" when the record makes none (only control points do). */
    public String buildReportHtml(Context context) {
        return "";
    }

    /** The epochs that the stored point is made of. */
    public ArrayList<GpsPosData> getQualifiedPoints() {
        return collectedPoints;
    }

    /**
     * Readies a record whose point goes to callback instead of the survey screen, with label
     * handed back in recordSettings; start(...) then begins the collection.
     */
    public void prepare(int recordIndex, RecordListener callback, String label) {
        reset();
        recordSettings.index = recordIndex;
        recordSettings.listener = callback;
        recordSettings.label = label;
    }

    /** Starts a record whose point goes to callback instead of the survey screen. */
    public void startRecord(int recordIndex, RecordListener callback, String label) {
        reset();
        recordSettings.index = recordIndex;
        recordSettings.listener = callback;
        recordSettings.label = label;
        startTime = System.currentTimeMillis();
        startSurvey();
    }

    public void stopRecord() {
        stopCollect();
    }

    public long saveRecord() {
        return collect();
    }

    public void setInfoList(List<String> list) {
        infoList = list;
    }

    public void setPointCode(String code) {
        pointCode = code;
    }

    /** The code set for the next point; null when none was set. */
    public String getPointCode() {
        return pointCode;
    }

    public int getStatus() {
        return mode;
    }

    /** A recording is running, or ended with a point to store (the record screen's OK saves it then). */
    public boolean isStarted() {
        return mode == 2 || currentPoint != null;
    }

    public PointRecordMode getRecorder() {
        return getRecordMode();
    }

    public GpsPosData getRecordPoint() {
        return currentPoint;
    }

    public void clearPoints() {
        collectedPoints.clear();
        currentPoint = null;
    }

    /** True once the required number of epochs has been collected. */
    public boolean isFinished() {
        return getCollectedCount() >= getRequiredCount();
    }

    public int getCollectedCount() {
        return collectedPoints.size();
    }

    public int getRequiredCount() {
        return (settings == null || settings.smoothNumber < 1) ? 1 : settings.smoothNumber;
    }

    /** Reads the epoch count of the settings, at least 1. */
    protected int getPointCount() {
        return getRequiredCount();
    }

    /** Drops a screen that is being destroyed as listener (see RecordStrategyRegistry.dispatchEvent). */
    public void handleEvent(Object event) {
        if (event != null && event == listener) {
            listener = null;
        }
    }

    public void onDestroy() {
        listener = null;
    }

    /**
     * Empty when the epoch passes the horizontal and vertical precision limits of settings;
     * otherwise the reason.
     */
    protected String checkStatus(GpsPosData data) {
        if (data == null || !data.isValid()) {
            return "no solution";
        }
        if (settings == null) {
            return "";
        }
        if (data.getHorizontalError() > settings.horizontalLimit) {
            return String.format(Locale.ENGLISH, "H %.3f > %.3f", data.getHorizontalError(), settings.horizontalLimit);
        }
        if (data.getVerticalError() > settings.verticalLimit) {
            return String.format(Locale.ENGLISH, "V %.3f > %.3f", data.getVerticalError(), settings.verticalLimit);
        }
        return "";
    }

    /**
     * Whether a fix is at least the solution the settings require, in the order the settings
     * screens list them: single (GPS) < DGPS < float RTK < fixed RTK; a fixed position counts as
     * fixed RTK, an invalid fix never passes.
     */
    public boolean isFixAccepted(app.gnss2.FixStatus fix, com.geo.parse.GnssSolutionStatus required) {
        if (fix == null || fix == app.gnss2.FixStatus.ST_INVALID_FIX) {
            return false;
        }
        return required == null || fixRank(fix.getValue()) >= fixRank(required.swigValue());
    }

    /** Rank of a GGA quality code: 1 GPS, 2 DGPS, 3 float RTK (5), 4 fixed RTK (4) or fixed position (7). */
    private static int fixRank(int code) {
        switch (code) {
            case 1: return 1;
            case 2: return 2;
            case 5: return 3;
            case 4:
            case 7: return 4;
            default: return 0;
        }
    }

    /**
     * Whether the record may go on from the level (e-bubble) screen: the current solution must
     * pass checkStatus. The reason it does not goes to fault[0].
     */
    public boolean checkCanFinish(android.app.Activity activity, String[] fault) {
        GpsPosData current;
        gnss.solution.SolutionManager solutionManager = (gnss.solution.SolutionManager) gnss.solution.SolutionManager.getSharedInstance();
        try {
            current = solutionManager.lockWithTrace("checkCanFinish()").fillRecord(new GpsPosData(), "checkCanFinish");
        } finally {
            solutionManager.profiler.endSection("checkCanFinish()");
        }
        String reason = checkStatus(current);
        if (fault != null && fault.length > 0) {
            fault[0] = reason;
        }
        return reason.isEmpty();
    }

    /** Makes the last collected epoch the current point; false when none was collected. */
    protected boolean calculateCorners() {
        // A single-epoch record is stopped as soon as its screen opens, before any epoch arrived
        // (LandformRecord.openCollectActivity): it takes the solution's current epoch.
        if (collectedPoints.isEmpty()) {
            GpsPosData now = SolutionManager.getInstance().fillRecordLocked(new GpsPosData(), "calculateCorners");
            if (checkStatus(now).isEmpty())
                collectedPoints.add(now);
        }
        int n = collectedPoints.size();
        currentPoint = n == 0 ? null : collectedPoints.get(n - 1);
        return currentPoint != null;
    }

    /**
     * Stores currentPoint as a survey point named by RecordPointSharedData, with its journal row.
     * With noStore the record is built but not written (-9999). Returns the point id, or -1.
     */
    protected long saveRecordTimed(boolean noStore) {
        if (currentPoint == null) {
            return -1;
        }
        PointRecord pt = new PointRecord();
        pt.name = RecordPointSharedData.getInstance().getPointName();
        pt.code = pointCode != null ? pointCode : "";
        pt.layerId = RecordPointSharedData.getInstance().getLayerId();
        pt.pointType = PointType.POINT_TYPE_SURVEY;
        // The stored coordinates are the mean of the collected epochs when the current point is one
        // of them; a point solved from them (house corner, tilted readings) is stored alone.
        List<GpsPosData> epochs = collectedPoints.contains(currentPoint) ? collectedPoints : java.util.Collections.singletonList(currentPoint);
        double north = 0, east = 0, height = 0;
        // Each epoch holds the corrected geodetic position of the point (getNorthing/getEasting/
        // getAltitude, filled from SolutionManager's blhOrigin) and its local grid position
        // (getPosition: X north, Y east, H height).
        for (GpsPosData p : epochs) {
            pt.latitude += p.getNorthing() / epochs.size();
            pt.longitude += p.getEasting() / epochs.size();
            pt.altitude += p.getAltitude() / epochs.size();
            north += p.getPosition().getX() / epochs.size();
            east += p.getPosition().getY() / epochs.size();
            height += p.getPosition().getH() / epochs.size();
        }
        pt.localOffset = new xyhCoord();
        pt.localOffset.setDx(north);
        pt.localOffset.setDy(east);
        pt.localOffset.setDh(height);
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(startTime > 0 ? startTime : System.currentTimeMillis());
        pt.startTime = String.format(Locale.ENGLISH, "%d-%02d-%02d %02d:%02d:%02d", c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        pt.endTime = pt.startTime;
        // The GNSS point's GPSID keys its GPSCoordinate row: its UTC epoch as
        // TeltanexTable.findPointsByTime compares it (yyyyMMdd_HHmmssSSS).
        app.gnss2.GnssTime t = currentPoint.getRawEpochs();
        pt.gpsId = String.format(Locale.ENGLISH, "%d%02d%02d_%02d%02d%02d%03d", t.getYear(), t.getMonth(),
                t.getDay(), t.getHour(), t.getMinute(), t.getSecond(), t.getMillisecond());
        recordedPoint = pt;
        if (noStore) {
            return -9999;
        }
        SqliteHelper db = MainController.getInstance().getDatabase();
        long index = PointQueries.insertRecord(db, pt);
        if (index >= 0) {
            GpsPointRecorder.recordGpsPoint(pt);
            // Its epoch (position, quality, base) as PregeoImporter stores an imported one.
            SurveyRecord epoch = new SurveyRecord();
            epoch.pointName = pt.gpsId;
            epoch.pointData = currentPoint;
            app.survey.db.GpsCoordinateTable.insertRecord(db, epoch, "GPSCoordinate");
            saveStakeRow(db, pt);
        }
        if (recordSettings.listener != null) {
            recordSettings.listener.onPointRecorded(this);
        }
        if (listener != null) {
            listener.onRecordStateChanged(this, WorkModeManager.getInstance().getGpsMode(),
                    System.currentTimeMillis() - startTime);
        }
        return index;
    }

    /**
     * A point stored while staking out also gets its stake-out row (table Teltanex, PointID = the
     * stored point), as SurveyRecorder writes it for the total station.
     */
    private static void saveStakeRow(SqliteHelper db, PointRecord pt) {
        com.bratania.survey.WorkMode work = WorkModeManager.getInstance().getGpsMode();
        com.geo.roadlib.tagStakeResult info = work == com.bratania.survey.WorkMode.WORK_MODE_TELTANEX_POINT
                ? com.bratania.survey.teltanex.TeltanexManager.getInstance().getStakeResult()
                : work == com.bratania.survey.WorkMode.WORK_MODE_TELTANEX_LINE
                ? com.bratania.survey.teltanex.LineTeltanex.getInstance().getStakeResult() : null;
        if (info == null) {
            return;
        }
        teltanex.TeltanexRecord detail = new teltanex.TeltanexRecord();
        detail.target.index = work.getCode();
        detail.target.name = info.getName();
        detail.target.north = info.getDetalN();
        detail.target.east = info.getDetalE();
        detail.target.orthoElev = info.getDetalH();
        detail.target.startEast = info.getDistance();
        detail.target.startNorth = work == com.bratania.survey.WorkMode.WORK_MODE_TELTANEX_LINE ? info.getMileage() : 0.0;
        detail.target.createTime = pt.id;
        detail.gpsId = pt.gpsId;
        app.survey.db.TeltanexTable.insertTeltanex(db, detail);
    }
}
