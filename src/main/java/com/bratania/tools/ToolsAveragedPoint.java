/*
 * Collects a series of position fixes into a PointStatsList, shows their count, mean and per-axis
 * RMS, and saves the mean as a new calculated point. Points arrive one at a time from
 * GpsRecordLauncher, or once a second from AutoRecordTask while auto recording is on. Every change
 * ends in refreshStats, which recomputes the stats and pushes them to ptView and the text fields.
 * pointStats is the shared state, and most paths lock on its own monitor before touching it.
 * Saving runs from OnBtnSaveClicked to QueryPointNameActivity for a name, then to
 * saveAveragedPoint, which writes the point, a statistics row and a source link, then finishes
 * with RESULT_OK.
 */
package com.bratania.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Optional;

import gnss.data.AttitudeData;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointType;
import com.bratania.project.data.PointLayer;
import com.bratania.survey.QueryPointNameActivity;
import com.bratania.survey.record.DrawPointSetView;
import com.bratania.survey.record.FeatureCodeType;
import com.bratania.survey.record.GpsRecordLauncher;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.PointStatsList;
import com.bratania.survey.record.RecordPointSharedData;

import app.project.MainController;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.activity.DialogUtils;
import events.CleanupStub;
import util.CoordOriginWriter;
import app.survey.db.GpsPointRecorder;
import app.survey.db.PointQueries;
import geodesy2.SettingsStore;
import gnss.solution.SolutionManager;
import app.files.SqliteHelper;
import app.state.StateHolder;
import text.StringFormat;

import java.util.List;
import java.util.Locale;

import unnamed.AntennaCodes;

public class ToolsAveragedPoint extends ActivityWithTopDeviceBar {

    /**
     * Points collected so far: OnBtnAddClicked and AutoRecordTask append, the delete buttons
     * remove, and several handlers synchronize on this object itself.
     */
    private final PointStatsList pointStats = new PointStatsList();

    /**
     * 1 when the launching Intent's Mode extra is 0 or missing, otherwise 2; only the value 2 lets
     * the checkbox change useRefPoint.
     */
    private int studyMode;

    /**
     * Passed to computeStats on every refresh; its starting value comes from the study-mode branch
     * in onCreate, and after that it follows the checkbox.
     */
    private boolean useRefPoint;

    /**
     * True between the two presses of start/stop; once it is false, AutoRecordTask stops
     * rescheduling itself and updateButtons re-enables the other buttons.
     */
    private boolean autoRecording = false;

    /**
     * Main-looper handler driving AutoRecordTask; it is created on start and set to null on stop,
     * so it is only usable while autoRecording is true.
     */
    private Handler autoRecHandler;

    @BindView(ch.leica.sdk.R.id.title)
    TextView tvTitle;

    @BindView(R.id.ptmapview)
    DrawPointSetView ptView;

    /**
     * Made visible only in the branch of onCreate where modeIndex(studyMode) is non-zero; it holds
     * the reference-point checkbox.
     */
    @BindView(R.id.layout_rmsstudyopts)
    LinearLayout layRMSStudyOpts;

    @BindView(R.id.opt_usefirstptasrefpt)
    CheckBox cbUseFirstPtAsRefPt;

    @BindView(R.id.info_ptcount)
    TextView tvPtCount;

    @BindView(R.id.info_xstddev)
    TextView tvXStdDev;

    @BindView(R.id.info_ystddev)
    TextView tvYStdDev;

    @BindView(R.id.info_zstddev)
    TextView tvZStdDev;

    @BindView(R.id.info_xavg)
    TextView tvXAvg;

    @BindView(R.id.info_yavg)
    TextView tvYAvg;

    @BindView(R.id.info_zavg)
    TextView tvZAvg;

    /**
     * Update point stats
     */

    private void refreshStats() {

        // Stats are recomputed first so that getStats below reads values matching the current
        // useRefPoint; ptView receives the whole list to redraw.
        pointStats.computeStats(useRefPoint);
        ptView.setPointSet(pointStats);

        // 显示标准差与平均值

        synchronized (pointStats) {

            // stats is null when nothing could be computed, and the display then falls back to a
            // count of 0 and a dash in every other field.
            PointStatsList.PointStats stats = pointStats.getStats();
            if (stats != null) {
                tvPtCount.setText(String.valueOf(stats.count));
                // Each value goes through formatLengthDigits with 3 digits; rms feeds the std-dev
                // fields and mean feeds the average fields.
                tvXStdDev.setText(UnitUtils.formatLengthDigits(stats.rms.xCoord, 3));
                tvYStdDev.setText(UnitUtils.formatLengthDigits(stats.rms.yCoord, 3));
                tvZStdDev.setText(UnitUtils.formatLengthDigits(stats.rms.zCoord, 3));
                tvXAvg.setText(UnitUtils.formatLengthDigits(stats.mean.xCoord, 3));
                tvYAvg.setText(UnitUtils.formatLengthDigits(stats.mean.yCoord, 3));
                tvZAvg.setText(UnitUtils.formatLengthDigits(stats.mean.zCoord, 3));
            } else {
                tvPtCount.setText("0");
                tvXStdDev.setText("-");
                tvYStdDev.setText("-");
                tvZStdDev.setText("-");
                tvXAvg.setText("-");
                tvYAvg.setText("-");
                tvZAvg.setText("-");
            }

        }

    }

    /**
     * Writes the averaged point and returns whether the main insert succeeded. It expects getStats
     * to be non-null, as it is right after computeStats has returned true. On success it also
     * closes the activity with RESULT_OK; on failure it shows a toast and leaves the collected
     * points in place.
     */
    static boolean saveAveragedPoint(ToolsAveragedPoint context, String pointName) {

        PointStatsList.PointStats stats = context.pointStats.getStats();

        SqliteHelper sql = MainController.getInstance().getDatabase();

        // 保存点

        PointRecord newPoint = new PointRecord();

        // The local offset takes the mean with axes crossed: mean y goes into Dx, mean x into Dy
        // and mean z into Dh; latitude, longitude and altitude below are derived from these same
        // three values.
        newPoint.localOffset.setDx(stats.mean.yCoord);
        newPoint.localOffset.setDy(stats.mean.xCoord);
        newPoint.localOffset.setDh(stats.mean.zCoord);

        SettingsStore setting = new SettingsStore();
        // The pooled coordinate is recycled as soon as its three values are copied out, so it must
        // not be read after that.
        PooledBlhCoord pooledBlh = BlhCoordPool.getInstance().obtain();
        com.bratania.project.CoordinateSystemManager prj = com.bratania.project.CoordinateSystemManager.getInstance();
        prj.convertXyhToBlh(newPoint.localOffset.getDx(), newPoint.localOffset.getDy(), newPoint.localOffset.getDh(), pooledBlh, setting);
        newPoint.latitude = pooledBlh.getLatitude();
        newPoint.longitude = pooledBlh.getLongitude();
        newPoint.altitude = pooledBlh.getAltitude();
        pooledBlh.recycle();

        newPoint.coordinateType = LocationSource.GPS;
        newPoint.pointType = PointType.POINT_TYPE_CALCULATE;
        newPoint.name = pointName;
        newPoint.code = "AveragedPoint";
        newPoint.codeMode = FeatureCodeType.Unknown;
        // A negative row id marks failure; 0 or above counts as saved.
        long retadd = PointQueries.insertRecord(sql, newPoint);
        boolean ret = (retadd >= 0);
        if (ret) {
            PointLayer dProject = PointLayer.getInstance();
            dProject.addPoint(newPoint.toProjectPoint(), true, false);

            MainController.getInstance().getDatabase();

            // 保存该点 平差参数信息

            Locale locale = Locale.ENGLISH;
            String sqlstatement = StringFormat.formatWithLocale(locale, "insert into CalcPtInfo (%s) values (%s);",
                    "[PointID],[CalcMode],[ParamS1],[ParamS2],[ParamS3],[ParamS4],[ParamS5],[ParamS6],[ParamF1],[ParamF2],[ParamF3],[ParamF4],[ParamF5],[ParamF6],[ParamF7],[ParamF8],[ParamF9],[ParamF10],[ParamI1],[ParamI2],[ParamI3],[ParamI4],[ParamI5],[ParamI6]",
                    StringFormat.formatWithLocale(locale, "%d,%d,'%s','%s','%s','%s','%s','%s',%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,%d,%d,%d,%d,%d,%d",
                            newPoint.id, AntennaCodes.calcModeCode(14), "", "", "", "", "", "", stats.rms.xCoord,
                            stats.rms.yCoord, stats.rms.zCoord, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, stats.count, 0, 0, 0, 0, 0));
            MainController.getInstance().getDatabase().execute(sqlstatement);
            // The GPS record id returned here becomes the third argument of saveSourcePoint, which
            // ties it to the new point's id.
            long ptid = GpsPointRecorder.recordGpsPoint(newPoint);
            // 保存源点
            CoordOriginWriter.saveSourcePoint(sql, 0, newPoint.id, ptid);

            context.setResult(Activity.RESULT_OK);
            context.finish();

        } else {
            context.showToastResource(R.string.toast_failed_save_to_library, Gravity.CENTER, false);
        }

        return ret;
    }

    /**
     * While auto recording, the five buttons that edit the list or leave the screen are disabled
     * and grayed; btn_startstop is untouched so recording can still be stopped.
     */
    void updateButtons() {

        setViewEnabledIfFound(R.id.btn_clear, !autoRecording);
        setViewEnabledIfFound(R.id.btn_deletelast, !autoRecording);
        setViewEnabledIfFound(R.id.btn_add, !autoRecording);
        setViewEnabledIfFound(R.id.button_cancel, !autoRecording);
        setViewEnabledIfFound(R.id.btn_save, !autoRecording);

        setButtonTextColor(R.id.btn_clear, !autoRecording ? Color.WHITE : Color.GRAY);
        setButtonTextColor(R.id.btn_deletelast, !autoRecording ? Color.WHITE : Color.GRAY);
        setButtonTextColor(R.id.btn_add, !autoRecording ? Color.WHITE : Color.GRAY);
        setButtonTextColor(R.id.button_cancel, !autoRecording ? Color.WHITE : Color.GRAY);
        setButtonTextColor(R.id.btn_save, autoRecording ? Color.GRAY : Color.WHITE);

    }

    /**
     * Button:manual add point
     */

    @OnClick
    void OnBtnAddClicked() {

        // The recorder is given the listener below: each recorded point is copied field by field
        // into a fresh PointRecord, added to pointStats, and then the display is refreshed.
        new GpsRecordLauncher(this, 6, new PointRecordBase.RecordListener() {

            @Override
            public void onPointRecorded(PointRecordBase current) {

                // Store a copy of the recorded point
                PointRecord source = current.recordedPoint;
                PointRecord copy = new PointRecord();
                copy.id = source.id;
                copy.name = source.name;
                copy.code = source.code;
                copy.latitude = source.latitude;
                copy.longitude = source.longitude;
                copy.altitude = source.altitude;
                copy.localOffset = source.localOffset;
                copy.coordinateType = source.coordinateType;
                copy.pointType = source.pointType;
                copy.setSymbol(source.symbol);
                copy.gpsId = source.gpsId;
                copy.entityId = source.entityId;
                copy.netConvertType = source.netConvertType;
                copy.hostImei = source.hostImei;
                copy.totalXyhDis = source.totalXyhDis;
                copy.lastXyhDis = source.lastXyhDis;
                copy.totalSpaceDis = source.totalSpaceDis;
                copy.lastSpaceDis = source.lastSpaceDis;
                copy.elevMask = source.elevMask;
                copy.scanGoR = source.scanGoR;
                copy.codeMode = source.codeMode;
                copy.infoFlags = source.infoFlags;
                copy.startTime = source.startTime;
                copy.endTime = source.endTime;
                copy.initialLatitude = source.initialLatitude;
                copy.initialLongitude = source.initialLongitude;
                copy.initialAltitude = source.initialAltitude;
                copy.initialNorth = source.initialNorth;
                copy.initialEast = source.initialEast;
                copy.initialHeight = source.initialHeight;
                copy.layerId = source.layerId;
                copy.agriFlags = source.agriFlags;
                copy.symbolColor = source.symbolColor;
                copy.yawAngle = source.yawAngle;
                copy.pitchAngle = source.pitchAngle;
                copy.rollAngle = source.rollAngle;
                copy.depth = source.depth;
                pointStats.add(copy);
                refreshStats();
            }

            @Override
            public List<String> getInfoList(PointRecordBase current) {

                // No extra info lines are supplied to the recorder.
                return null;
            }

        }).startRecording();
    }

    /**
     * Button:back
     */

    @OnClick
    @Optional
    void OnBtnBack() {

        OnBtnCancelClicked();

    }

    @OnClick
    void OnBtnCancelClicked() {
        // Confirmation is asked only when points would be lost; with an empty list the activity
        // returns RESULT_CANCELED at once.
        int count = 0;
        synchronized (pointStats) {
            count = pointStats.size();
        }
        if (count > 0) {
            DialogUtils.showConfirmDialog(R.string.prompt_quitcurrfunction, ToolsAveragedPoint.this, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    ToolsAveragedPoint.this.setResult(Activity.RESULT_CANCELED);
                    finish();

                }
            }, null);
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

    }

    /**
     * Button:delete all points
     */

    @OnClick
    void OnBtnClearClicked() {

        int size;
        synchronized (pointStats) {
            size = pointStats.size();
        }
        if (size > 0) {
            // The list is cleared only after the user confirms; it is then emptied under its lock
            // and the display is refreshed.
            DialogUtils.showConfirmDialog(R.string.dialog_message_delete_all, ToolsAveragedPoint.this, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    synchronized (pointStats) {
                        pointStats.clear();
                    }
                    refreshStats();
                    showToastResource(R.string.prompt_pointsdeleted, Gravity.NO_GRAVITY, false);

                }
            }, null);
        } else {
            showToastResource(R.string.prompt_nothingtodelete, Gravity.NO_GRAVITY, false);
        }

    }

    /**
     * Button:delete last point
     */

    @OnClick
    void OnBtnDeleteLastClicked() {

        int count = 0;
        synchronized (pointStats) {
            count = pointStats.size();
        }
        if (count > 0) {
            // With one point left in reference-point mode, that point is also the first one, so
            // its removal needs confirmation; otherwise the last point is removed straight away.
            if ((count == 1) && useRefPoint) {
                DialogUtils.showConfirmDialog(R.string.prompt_delete_refpoint, ToolsAveragedPoint.this, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        synchronized (pointStats) {
                            // The size is checked again inside the callback because the list can
                            // change while the dialog is open, for example through auto recording.
                            if (pointStats.size() > 0) {
                                pointStats.remove(pointStats.size() - 1);
                                refreshStats();
                            }
                        }
                    }
                }, null);
            } else {
                synchronized (pointStats) {
                    if (pointStats.size() > 0) {
                        pointStats.remove(pointStats.size() - 1);
                        refreshStats();
                    }
                }
            }
        } else {
            showToastResource(R.string.prompt_nothingtodelete, Gravity.NO_GRAVITY, false);
        }

    }

    /**
     * Button:save averaged point
     */

    @OnClick
    void OnBtnSaveClicked() {

        synchronized (pointStats) {
            // When computeStats returns false there is nothing to average, so no name is asked
            // for.
            if (!pointStats.computeStats(useRefPoint)) {
                showToastResource(R.string.prompt_nothingtosave, Gravity.NO_GRAVITY, false);
            } else {

                Intent intent = new Intent(ToolsAveragedPoint.this, QueryPointNameActivity.class);
                String newPtName = RecordPointSharedData.getInstance().getPointName();
                // The suggested name comes from RecordPointSharedData, and the name screen is told
                // not to accept an existing point name.
                intent.putExtra("str_point_name", newPtName);
                intent.putExtra("bol_allowexistingptname", false);

                // Only an OK result that carries data reaches saveAveragedPoint; a cancel or null
                // data leaves the screen as it was.
                startTrackedActivity(intent, 65532, new ActivityResultHandler() {

                    @Override
                    public void onOkResult(Intent data) {

                        if (data != null) {

                            String pointName = data.getStringExtra("str_point_name");
                            saveAveragedPoint(ToolsAveragedPoint.this, pointName);

                        }
                    }
                });
            }
        }
    }

    /**
     * Button:start/stop auto recording
     */

    @OnClick
    void OnBtnStartStopClicked() {

        // Starting schedules the first AutoRecordTask one second out on the main looper. Stopping
        // only clears the flag and the handler; a task that is already posted sees the flag and
        // does not repost.
        if (!autoRecording) {
            autoRecording = true;
            autoRecHandler = new Handler(Looper.getMainLooper());
            autoRecHandler.postDelayed(new AutoRecordTask(), 1000);
            setButtonTextRes(R.id.btn_startstop, R.string.button_stop);
        } else {
            autoRecording = false;
            autoRecHandler = null;
            setButtonTextRes(R.id.btn_startstop, R.string.button_start);
        }
        updateButtons();
    }

    /**
     * Button:view all points
     */

    @OnClick
    void OnBtnZoomAllClicked() {
        // Runs refreshStats again, which hands the full point set to ptView.
        refreshStats();
    }

    /**
     * Button:zoom in
     */

    @OnClick
    void OnBtnZoomInClicked() {
        // Fixed step factors: 1.2 here and 0.8 for zoom out.
        ptView.zoom(1.2);
    }

    /**
     * Button:zoom out
     */

    @OnClick
    void OnBtnZoomOutClicked() {
        ptView.zoom(0.8);

    }

    /**
     * Checkbox:use first point
     */

    @OnCheckedChanged
    void OnUseFirstPtAsRefPtCheckedChanged() {
        // Outside study mode 2 the checkbox change is ignored, and useRefPoint keeps its value
        // from onCreate.
        if (studyMode == 2) {
            useRefPoint = cbUseFirstPtAsRefPt.isChecked();
            refreshStats();
        }

    }

    /**
     * Event:stop auto recording when the solution quality drops to 1
     */

    @Override
    public void onEventMainThread(CleanupStub cleanupStub) {

        super.onEventMainThread(cleanupStub);

        // There is nothing to check unless auto recording is running.
        if (!autoRecording) {
            return;
        }

        int mode = SystemConfig.getInstance().getSensorMode();
        // The shared attitude copy is consulted only in sensor modes 3 or 2. A valid copy with fix
        // quality 1 toggles start/stop, which stops recording because the flag is true at this
        // point.
        if (mode == 3 || mode == 2) {
            AttitudeData attData = StateHolder.copyOfShared();
            if (attData.valid && attData.getFixQuality() == 1) {
                OnBtnStartStopClicked();
            }
        }

    }

    /**
     * System:back button
     */

    @Override
    public void onBackPressed() {

        int count = 0;
        synchronized (pointStats) {
            count = pointStats.size();
        }
        // With points collected, back goes through the confirm-and-cancel flow; otherwise the
        // default back handling runs.
        if (count > 0) {
            OnBtnCancelClicked();
        } else {
            super.onBackPressed();

        }

    }

    /**
     * System:initialization
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // layoutResId is assigned before super.onCreate, and the bound views are used only after
        // that call returns.
        layoutResId = R.layout.activity_tools_averaged_point;
        super.onCreate(savedInstanceState);

        // A Mode of 0 or missing maps to studyMode 1 and any other value to 2; the branch below
        // then sets the title, the default useRefPoint and whether the options are visible.
        studyMode = getIntent().getIntExtra("Mode", 0) == 0 ? 1 : 2;
        if (AntennaCodes.modeIndex(studyMode) != 0) {
            tvTitle.setText(R.string.title_rmsstudy);
            useRefPoint = true;
            layRMSStudyOpts.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText(R.string.title_cogopointaveraging);
            useRefPoint = false;
            layRMSStudyOpts.setVisibility(View.GONE);
        }

        // The checkbox is set to match the chosen default before the first refresh; if this fires
        // the listener, only studyMode 2 acts on it, and it reads back the same value.
        cbUseFirstPtAsRefPt.setChecked(useRefPoint);
        refreshStats();
        updateButtons();
    }

    @Override
    protected void initContent() {

        // Routes to the cancel flow, so the screen closes at once when the list is empty and asks
        // first otherwise.
        OnBtnCancelClicked();

    }

    /**
     * Task:auto recording
     */

    private class AutoRecordTask implements Runnable {

        public AutoRecordTask() {
        }

        @Override
        public void run() {

            // Validity and the snapshot are read together while the solution manager is locked,
            // and the unlock is in finally so an exception cannot leave the lock held.
            if (autoRecording) {
                SolutionManager solutionManager = (SolutionManager) SolutionManager.getSharedInstance();
                boolean isSolutionValid = false;
                PointRecord solutionSnapshot = null;
                try {
                    SolutionManager lockedManager = solutionManager.lockWithTrace("AutoRecRunnable");
                    isSolutionValid = lockedManager.isSolutionValid();
                    solutionSnapshot = lockedManager.getSnapshot();
                } finally {
                    solutionManager.traceLock.unlock("AutoRecRunnable");
                }

                // An invalid solution is skipped without stopping the loop.
                if (isSolutionValid) {

                    synchronized (pointStats) {

                        pointStats.add(solutionSnapshot);
                        refreshStats();
                    }
                }
            }

            // The flag is checked again after the work so that a stop during this run ends the
            // chain; autoRecHandler is null once stopped, so this guard also keeps it from being
            // used.
            if (autoRecording) {
                autoRecHandler.postDelayed(this, 1000);
            }

        }
    }

}
