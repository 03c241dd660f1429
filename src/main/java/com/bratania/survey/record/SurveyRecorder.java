/*
 * Base class for recorders that take a total-station measurement and save it as a point record
 * plus a teltanex record. launchMeasureActivity first refreshes the suggested point name through
 * updateStatus. It then either feeds the stored station settings straight to resultHandler or
 * starts the screen for the connected device model. resultHandler appends each returned
 * measurement to points, checks the 2D range in point teltanex mode, and calls resetInput either
 * directly or after a dialog. setupTimestamps picks currentPoint from points, and saveRecord needs
 * that point to build the session, write the database rows and notify listener. The recording and
 * height-lock flags in RecordPointSharedData are shared with subclasses and steer naming and
 * resets.
 */
package com.bratania.survey.record;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.geo.roadlib.tagStakeResult;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.GnssConfig;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.config.TeltanexPointConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.SurveyNotifier;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.teltanex.LineTeltanex;
import com.bratania.survey.teltanex.TeltanexManager;
import com.bratania.survey.teltanex.TeltanexPolyline;
import com.bratania.survey.tps.TPSDoMeasureActivity;

import app.activity.AppHelper;
import app.activity.License;
import device.protocol2.RecordingDevice;
import app.files.SqliteHelper;
import prism.PrismMeasure;
import app.survey.measure.TpsMeasure;
import naming.NameGenerator;
import util.CoordOriginWriter;
import app.map.overlay.ScreenProjection;
import app.project.BaseSurveyController;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import teltanex.TeltanexRecord;
import tracking.LockOnMeasure;
import app.store.BluetoothController;
import app.store.DataStore;
import app.store.StationSettings;
import app.survey.db.PointQueries;
import app.survey.db.TeltanexTable;
import app.survey.db.TpsJournal;
import app.lockon.task.MeasureCommands;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/*
 * Measurement is started from the current activity, which is required to be a GeoBaseActivity subtype.
 */
public abstract class SurveyRecorder {

    /**
     * Called at the end of saveRecord with the resulting index, -1 included, but not when
     * saveRecord stops early for a missing point or a cancel.
     */
    public RecordCallback listener = null;
    /**
     * Last point of the point layer, refreshed by updateStatus only while not recording;
     * saveRecord measures distances from it.
     */
    SurveyPoint currentJob = null;
    /**
     * Chosen by setupTimestamps and cleared by launchMeasureActivity; saveRecord refuses to run
     * while it is null.
     */
    protected DataStore currentPoint = null;
    /**
     * Measurements in arrival order; onOkResult appends to it, and the dialog's Cancel button and
     * launchMeasureActivity clear it.
     */
    protected ArrayList<DataStore> points = new ArrayList<DataStore>();
    public GnssConfig settings = null;
    /**
     * Returned by getMode; nothing here changes it.
     */
    protected int mode = 1;
    /**
     * Receives measurement outcomes, both from device launchers and from the direct shortcut in
     * launchMeasureActivity.
     */
    protected ActivityResultHandler resultHandler = new ActivityResultHandler() {

        @Override
        public void onCancelResult(Intent data) {
            // Drops the parameters placed for the measurement screen, so no stale entry stays
            // under that key.
            GlobalObjRefsMgr.requireInstance().removeEntry("TPSDoMeasureActivityParams");
        }

        @Override
        public void onOkResult(Intent data) {
            // Clears the new-measurement flag before anything else, even when data is null, so the
            // shortcut in launchMeasureActivity fires once per setting.
            StationSettings.getInstance().putString("bln.isnewms", "0");

            // With null data the parameters are never taken and stay in the registry.
            if (data == null) {
                return;
            }

            TPSDoMeasureActivity.MeasureParams param = (TPSDoMeasureActivity.MeasureParams) GlobalObjRefsMgr.requireInstance().take("TPSDoMeasureActivityParams");
            if (param == null) {
                return;
            }

            // The value returned by copy() is what gets stored; a null result shows an empty toast
            // and records nothing.
            DataStore point = param.result.copy();
            if (point == null) {
                Context ctx = getContext();
                if (ctx != null) {
                    Toast.makeText(ctx, "", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // The point is appended before the range check; Cancel in the dialog below clears the
            // whole list, while Ok keeps it.
            points.add(point);

            /* 点放样时检查记录限差 */
            String sErrorMessage = "";
            // Only point teltanex checks the 2D distance to the target against the configured
            // record range. With no stake result the check is skipped.
            if (WorkModeManager.getInstance().getTpsMode() == WorkMode.WORK_MODE_TELTANEX_POINT) {
                tagStakeResult info = TeltanexManager.getInstance().computeStakeResult(point);
                double limite = TeltanexPointConfig.getInstance().getTeltanexRecordRange2D();
                // A missing stake result skips the check, and a distance equal to the limit
                // passes. Example: limit 0.05 and distance 0.06 add the message.
                if (info != null && info.getDistance() > limite) {
                    sErrorMessage += AppHelper.getString(R.string.string_teltanex_record_range_limit2D) + " ( > "
                            + UnitUtils.formatLengthDigits(limite, 2) + " )";
                }
            }

            // A non-empty message gets a leading line break before it is shown.
            if (sErrorMessage != null && !sErrorMessage.isEmpty()) {
                sErrorMessage = "\r\n" + sErrorMessage;
            }
            if (sErrorMessage == null) {
                sErrorMessage = "";
            }
            // Within range: the input resets at once, without a dialog.
            if (sErrorMessage.isEmpty()) {
                resetInput();
            } else {
                // Without a context only this toast appears; the point stays in points and
                // resetInput is not called.
                AppHelper.showToast(sErrorMessage);

                final Context ctx = getContext();
                if (ctx != null) {
                    // The flags are captured when the dialog opens and restored around resetInput
                    // on Ok, so resetInput sees the values current at measurement time; both are
                    // then cleared to false.
                    boolean recordingFlag = RecordPointSharedData.getInstance().getRecording();
                    boolean hlFlag = RecordPointSharedData.getInstance().getHeightLocked();
                    sErrorMessage = sErrorMessage.replace("\n\n", "\n");
                    String message = StringFormat.formatWithLocale(Locale.ENGLISH, AppHelper.getString(R.string.dialog_message_record_inlimit_error), sErrorMessage);

                    AlertDialog.Builder b = new AlertDialog.Builder(ctx);
                    b.setIcon(R.drawable.menu_icon_3_pressed);
                    b.setTitle(R.string.dialog_prompt);
                    b.setMessage(message);
                    b.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            RecordPointSharedData.getInstance().setRecording(recordingFlag);
                            RecordPointSharedData.getInstance().setHeightLocked(hlFlag);
                            resetInput();
                            RecordPointSharedData.getInstance().setRecording(false);
                            RecordPointSharedData.getInstance().setHeightLocked(false);
                        }
                    });
                    b.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Discards every collected point, not only the one just added.
                                    points.clear();
                                }
                            });
                    b.create().show();
                }
            }

        }
    };

    /**
     * Holds the point and teltanex records built by the latest saveRecord call.
     */
    public static class RecordSession {
        public PointRecord point = new PointRecord();
        public TeltanexRecord detail = new TeltanexRecord();
    }

    /**
     * Replaced by a new RecordSession on each saveRecord call that gets past the currentPoint
     * check; null before the first such call.
     */
    public RecordSession session = null;

    public interface RecordObserver {
    }

    public interface RecordCallback {
        boolean onRecordSaved(SurveyRecorder recorder, WorkMode mode, long index);
    }

    public abstract void onPrepare();

    public abstract void onResume();

    public abstract void onStop();

    public abstract void onClear();

    /**
     * Returns the project database from MainController; saveRecord and the name generators both
     * use it.
     */
    public SqliteHelper getCoordSystem() {
        return MainController.getInstance().getDatabase();
    }

    /**
     * Prefers the current activity and falls back to the application context, which fails
     * launchMeasureActivity's GeoBaseActivity check.
     */
    protected Context getContext() {
        Context context = AppHelper.getCurrentActivity();
        if (context == null) {
            context = AppHelper.getAppContext();
        }
        return context;
    }

    /**
     * Returns false and leaves currentPoint null when nothing was measured. Otherwise it takes the
     * first point, even when there are several, and stamps start and end with its lng.datetime, or
     * with the current time if that key is absent.
     */
    protected boolean setupTimestamps() {
        currentPoint = null;
        if (points.size() <= 0) {
            return false;
        }
        if (points.size() == 1) {
            currentPoint = points.get(0);
            Long timestamp = currentPoint.getLong("lng.datetime", System.currentTimeMillis());
            currentPoint.putLong("lng.startdatetime", timestamp);
            currentPoint.putLong("lng.enddatetime", timestamp);
        } else {
            currentPoint = points.get(0);
            Long timestamp = currentPoint.getLong("lng.datetime", System.currentTimeMillis());
            currentPoint.putLong("lng.startdatetime", timestamp);
            currentPoint.putLong("lng.enddatetime", timestamp);
        }
        return true;
    }

    /* 保存测量记录；返回记录在数据库中的下标 */
    protected long saveRecord(boolean isCancel) {
        getCoordSystem();
        // Without a chosen point it shows a toast and returns -1; session and listener are left
        // untouched.
        if (currentPoint == null) {
            Context context = getContext();
            if (context != null) {
                Toast.makeText(context, //
                        R.string.toast_collect_no_finish, //
                        Toast.LENGTH_SHORT).show();
            }
            return -1;
        }

        // Used only by the line teltanex stake computation below.
        ScreenProjection projection = (ScreenProjection) GlobalObjRefsMgr.requireInstance().get("srvsmc");

        // The session is assigned before any database work, so even a cancel leaves the built
        // records readable through session.
        RecordSession current = session = new RecordSession();
        PointRecord point = current.point;
        TeltanexRecord detail = current.detail;
        point.name = RecordPointSharedData.getInstance().getPointName(); // 设置点名
        // The layer is set only from license version 5 upward and is read again just before
        // insertion.
        if (License.isVersionAtLeast(5)) {
            point.layerId = RecordPointSharedData.getInstance().getLayerId();
        }

        // The point is stored as local coordinates (coordinateType Local), so the geodetic fields
        // stay 0.
        point.latitude = 0.0;
        point.longitude = 0.0;
        point.altitude = 0.0;

        double e_raw, n_raw, z_raw;
        // Missing keys become NaN. dx receives the northing and dy the easting.
        e_raw = currentPoint.getDouble("dbl.tgt.e", Double.NaN);
        n_raw = currentPoint.getDouble("dbl.tgt.n", Double.NaN);
        z_raw = currentPoint.getDouble("dbl.tgt.z", Double.NaN);
        point.localOffset.setDx(n_raw);
        point.localOffset.setDy(e_raw);
        point.localOffset.setDh(z_raw);
        point.pointType = PointType.POINT_TYPE_SURVEY;
        point.coordinateType = LocationSource.Local;
        // 点位附加信息
        if (currentJob != null) {
            // Distance fields are filled only when the layer had a last point; otherwise they keep
            // their initial values.
            point.lastXyhDis = UnitUtils.planarDistance(point.localOffset.getDx(), point.localOffset.getDy(), currentJob.getCoordNorthing(), currentJob.getCoordEasting());
            point.totalXyhDis = currentJob.getAntennaHeight() + point.lastXyhDis;
            point.lastSpaceDis = 0.0;
            point.totalSpaceDis = currentJob.getScale() + point.lastSpaceDis;
        }

        // 当前放样模式
        WorkMode mode = WorkModeManager.getInstance().getTpsMode();
        // target.index holds the TPS work mode's code. The branches below fill the rest of the
        // target only for the two teltanex modes; other modes leave it as constructed.
        detail.target.index = mode.getCode();
        // Point teltanex stores the offsets in north, east and orthoElev, the distance in
        // startEast, and always 0 in startNorth. Line teltanex puts the mileage in startNorth
        // instead.
        if (mode == WorkMode.WORK_MODE_TELTANEX_POINT) {
            tagStakeResult info = TeltanexManager.getInstance().computeStakeResult(currentPoint);
            if (info != null) {
                detail.target.name = info.getName();
                detail.target.north = info.getDetalN();
                detail.target.east = info.getDetalE();
                detail.target.orthoElev = info.getDetalH();
                detail.target.startEast = info.getDistance();
                // createTime is overwritten with the stored point's id before the teltanex row is
                // inserted.
                detail.target.createTime = -1L;
            }
            detail.target.startNorth = 0.0;
        } else if (mode == WorkMode.WORK_MODE_TELTANEX_LINE) {
            // Line teltanex takes the name from the current element and the offsets from
            // computeStake; a null result leaves those fields unset.
            TeltanexPolyline entity = LineTeltanex.getInstance().getCurrentElement();
            if (entity != null) {
                detail.target.name = entity.getName();
            }
            tagStakeResult info = LineTeltanex.getInstance().computeStake(projection, currentPoint);
            if (info != null) {
                detail.target.north = info.getDetalN();
                detail.target.east = info.getDetalE();
                detail.target.orthoElev = info.getDetalH();
                detail.target.startEast = info.getDistance();
                detail.target.startNorth = info.getMileage();
            }
        }

        RecordTargetResolver layerInfo = RecordPointSharedData.getInstance().getLayerCache();
        // The code is the cached target name; codeMode records whether that cache refers to the
        // feature code by index or by value.
        point.code = layerInfo.getTargetName();
        if (layerInfo.isByIndex()) {
            point.codeMode = FeatureCodeType.CodeIsIDOfFeatureCode;
        } else {
            point.codeMode = FeatureCodeType.CodeIsValueOfFeatureCode;
        }
        // Chained assignment gives the instrument and hostImei the same string, for example
        // "TS:TS" when no instrument name is stored.
        detail.instrument = point.hostImei = "TS:" + currentPoint.getString("str.instrname", "TS");
        point.gpsId = "";
        // The point keeps the project's coordinate conversion type (NetConvertType column).
        point.netConvertType = ProjectManager.getInstance().getCoordSystemType();
        detail.operatorId = point.gpsId;
        point.infoFlags = 0;
        // 记录时刻
        long startdatetime = Long.MIN_VALUE;
        long enddatetime = Long.MIN_VALUE;
        // A missing lng.datetime falls back to now. If either the start or the end is missing,
        // both take datetime; for example, a start without an end becomes datetime for both.
        long datetime = currentPoint.getLong("lng.datetime", Long.MIN_VALUE);
        if (datetime == Long.MIN_VALUE) {
            datetime = System.currentTimeMillis();
        }
        startdatetime = currentPoint.getLong("lng.startdatetime", Long.MIN_VALUE);
        enddatetime = currentPoint.getLong("lng.enddatetime", Long.MIN_VALUE);
        if (startdatetime == Long.MIN_VALUE || enddatetime == Long.MIN_VALUE) {
            startdatetime = datetime;
            enddatetime = datetime;
        }

        // The calendars are in GMT, so the strings are UTC whatever the device zone is. Month gets
        // +1 because Calendar.MONTH starts at 0; an instant of 0 ms prints as 1970-01-01 00:00:00.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(startdatetime);
        Calendar calendar2 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar2.setTimeInMillis(enddatetime);
        point.startTime = StringFormat.formatWithLocale(Locale.ENGLISH, "%d-%02d-%02d %02d:%02d:%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)
        );
        point.endTime = StringFormat.formatWithLocale(Locale.ENGLISH, "%d-%02d-%02d %02d:%02d:%02d",
                calendar2.get(Calendar.YEAR),
                calendar2.get(Calendar.MONTH) + 1,
                calendar2.get(Calendar.DAY_OF_MONTH),
                calendar2.get(Calendar.HOUR_OF_DAY),
                calendar2.get(Calendar.MINUTE),
                calendar2.get(Calendar.SECOND)
        );

        // 只生成记录，不写入数据库
        if (isCancel) {
            // The sentinel means the records were built but nothing was written; listener is not
            // called.
            return -9999;
        }

        // 点位存储
        long index = -1;
        SqliteHelper mdb2 = getCoordSystem();
        // These are the same objects as point and detail above.
        PointRecord pt = session.point;
        TeltanexRecord pt2 = session.detail;
        // Points are matched by name. A new name inserts the point and its teltanex record; an
        // existing name only reuses its id for the journal and origin entries.
        long id_cache = PointQueries.findPointIdByName(mdb2, pt.name);
        if (id_cache < 0) {

            if (License.isVersionAtLeast(5)) {
                pt.layerId = RecordPointSharedData.getInstance().getLayerId();
            }

            // 关联草图标记
            if (PointQueries.hasSketchFile(pt.name)) {
                // Bit 0 of infoFlags records whether a sketch file exists for this name.
                pt.infoFlags |= 1;
            } else {
                pt.infoFlags &= (~1);
            }

            // A negative index skips the journal entry, the teltanex row, the layer update and the
            // controller update.
            index = PointQueries.insertRecord(mdb2, pt);

            if (index >= 0) {
                // pt.id is read only after insertRecord, and the same id goes into the origin row
                // and the teltanex createTime.
                long result = TpsJournal.addMeasuredPoint(currentPoint, pt);
                CoordOriginWriter.write(mdb2, 1, pt.id, result);
                pt2.target.createTime = pt.id; // the row's PointID, the stored point
                TeltanexTable.insertTeltanex(mdb2, pt2);

                WorkMode work = WorkModeManager.getInstance().getTpsMode();
                // Adds the point to the in-memory layer snapshot as well as to the database.
                PointLayer.getInstance().snapshot().addPoint(pt.toProjectPoint());

                BaseSurveyController controller = MainController.getInstance();
                // addRecord runs under the controller's lock and only in plain survey mode.
                synchronized (controller) {
                    if (work == WorkMode.WORK_MODE_SURVEY) {
                        controller.addRecord(pt);
                    }
                }
            }

        } else {
            // For an existing name nothing is inserted and no teltanex row or layer point is
            // added; the old id is reused, its sketch is marked, and a journal entry and an origin
            // row are written.
            pt.id = id_cache;
            PointQueries.markSketchAttached(id_cache, pt.name);

            long result = TpsJournal.addMeasuredPoint(currentPoint, pt);
            CoordOriginWriter.write(mdb2, 1, pt.id, result);
            index = id_cache;
        }

        // 写入失败
        if (index < 0) {
            // Only a failed insert reaches this point, since an existing id is never negative.
            SurveyNotifier.getInstance().notifyTeltanex(2);
        }

        if (listener != null) {
            // mode here is the local TPS WorkMode, not the int field of the same name.
            listener.onRecordSaved(this, mode, index);
        }
        return index;
    }

    protected abstract void doRecord();

    /**
     * Sets both flags for the duration of doRecord, then clears them to false whatever they held
     * before.
     */
    public void recordWithFlags(boolean state, boolean flag) {
        RecordPointSharedData.getInstance().setRecording(state);
        RecordPointSharedData.getInstance().setHeightLocked(flag);
        doRecord();
        RecordPointSharedData.getInstance().setRecording(false);
        RecordPointSharedData.getInstance().setHeightLocked(false);
    }

    public abstract void resetInput();

    protected void launchMeasureActivity() {
        // The point name is refreshed first, then the earlier measurement state is discarded. A
        // null settings object or a non-GeoBaseActivity context ends the method silently.
        updateStatus();
        currentPoint = null;
        points.clear();
        if (settings == null) {
            return;
        }

        Context context = getContext();
        if (!(context instanceof GeoBaseActivity)) {
            return;
        }

        GeoBaseActivity activity = (GeoBaseActivity) context;
        StationSettings st = StationSettings.getInstance();
        // A new measurement with a valid target point bypasses the instrument: a copy of the station settings
        // goes straight to onOkResult, which clears the flag.
        if (st.getBoolean("bln.isnewms", false) && st.getTarget(null).isValid()) {
            TPSDoMeasureActivity.MeasureParams params = new TPSDoMeasureActivity.MeasureParams();
            params.result = st.copy();
            GlobalObjRefsMgr.requireInstance().put("TPSDoMeasureActivityParams", params);
            Intent data = new Intent();
            resultHandler.onOkResult(data);
        } else {
            // The launcher is chosen by the device model's ordinal, so the mapping follows that
            // enum's declaration order: 3 and 5 use PrismMeasure, 4 LockOnMeasure, 6 TpsMeasure
            // and 7 MeasureCommands; any other model, or no device at all, starts nothing.
            ActivityResultHandler handler = resultHandler;
            RecordingDevice brecord = BluetoothController.getInstance().getDevice();
            if (brecord == null) {
                return;
            }
            switch (brecord.getModel().ordinal()) {
                case 3:
                case 5:
                    PrismMeasure.launch(activity, handler);
                    break;

                case 4:
                    LockOnMeasure.start(activity, handler);
                    break;

                case 6:
                    TpsMeasure.startMeasure(activity, handler);
                    break;

                case 7:
                    MeasureCommands.start(activity, handler);
                    break;

                default:
                    break;
            }
        }
    }

    public int getPointCount() {
        return points.size();
    }

    /**
     * Prefers the chosen point, then the most recent measurement, and returns null when there is
     * neither.
     */
    public DataStore getLastPoint() {
        if (currentPoint != null) {
            return currentPoint;
        } else if (getPointCount() > 0) {
            return points.get(getPointCount() - 1);
        }

        return null;
    }

    public abstract long getElapsedTime();

    public int getMode() {
        return mode;
    }

    protected void updateStatus() {
        // Skipped while recording, so a name set for the current record is not replaced. With an
        // empty layer, "99" is used as the seed.
        if (!RecordPointSharedData.getInstance().getRecording()) {
            // 取基准点名，用于生成新点名
            currentJob = PointLayer.getInstance().getLastPoint();
            String name = "99";

            if (currentJob != null) {
                name = currentJob.getPointName();
            }

            String point_name;

            WorkMode mode = WorkModeManager.getInstance().getTpsMode();
            // Point teltanex with naming enabled and a target uses a unique name derived from the
            // seed. Otherwise the seed is numbered with the configured step.
            if ((mode == WorkMode.WORK_MODE_TELTANEX_POINT && TeltanexPointConfig.getInstance().isSettingName()
                    ? TeltanexManager.getInstance().getTargetPoint() : null) != null) {
                point_name = NameGenerator.uniqueName(getCoordSystem(), name);
            } else {
                // Retrieve point number addition increment.
                RecordConfig conf = RecordConfig.getInstance();
                int inc = conf.getPointNameAddStep();

                // Generates point name automatically.
                point_name = NameGenerator.numberedName(getCoordSystem(), name, true, inc);
            }

            // Falls back to "1" when the generator returns nothing usable.
            if (point_name == null || point_name.isEmpty()) {
                point_name = "1";
            }

            RecordPointSharedData.getInstance().setPointName(point_name, false);
        }
    }

    /**
     * Public entry to updateStatus, so it too does nothing while recording.
     */
    public void refreshStatus() {
        updateStatus();
    }

    public abstract PointRecordMode getRecorder();

    public boolean isMultiRecord() {
        return false;
    }
}
