/*
 * Records a track of total-station observations. While mode is 2, each onPrepare call copies the
 * current station reading and checks it against the last stored point by elapsed time or by
 * movement; the first reading is taken unconditionally. A chosen reading replaces the point list,
 * sets mode 3 and goes through resetInput, which runs setupTimestamps and then either opens the
 * TPS record screen or saves through getElapsedTime. getElapsedTime puts mode back to 2 for the
 * next reading. doRecord runs only in mode 1; it reloads the auto-point settings and opens the
 * measure activity.
 */
package com.bratania.survey.record;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import app.activity.AppHelper;
import app.files.Point3D;
import app.store.DataStore;
import app.store.StationSettings;
import com.bratania.calibration.imu.ImuCalibrationMessages;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.PointRecordMode;

/**
 * Continuous (track) point recording for station observations. After the first point, a new one is
 * stored only once the time or movement threshold from settings.autoMode is passed since the last
 * stored point.
 */
public class ContinuumRecord extends SurveyRecorder {
    /**
     * Handler bound to the main looper, so a toast can be requested from any thread that posts a
     * message. Message what 0 carries the text under key "Toast_Data"; null or empty text, or a
     * null context, shows nothing, and any exception is printed and swallowed.
     */
    private final Handler toastHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                // process incoming messages here
                switch (msg.what) {
                    case 0: {
                        String tipString = msg.getData().getString("Toast_Data");
                        if (tipString != null && !tipString.isEmpty()) {
                            // 弹出提示
                            Context context = getContext();
                            if (context != null) {
                                Toast.makeText(context, tipString, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Loads the auto-point settings once here; doRecord loads them again before each track so
     * later changes apply.
     */
    public ContinuumRecord() {
        settings = RecordConfig.getInstance().getAutoPt();
    }

    @Override
    public void onPrepare() {
        // Only mode 2 takes readings. Mode 3 is set while a reading is being stored, so readings
        // that arrive during that time return here.
        if (2 != mode)
            return;

        // The reading that is compared and stored is the object returned by copy().
        DataStore station = StationSettings.getInstance().copy();
        boolean record_point = false;
        if (currentPoint != null) // 已记录过一个点；
        {
            switch (settings.autoMode) {
                case 0: // 定时模式
                {
                    // A missing timestamp reads as Long.MIN_VALUE. If either is missing, the
                    // difference is taken as 0 and never triggers a record.
                    long startTime = currentPoint.getLong("lng.datetime", Long.MIN_VALUE);
                    long currentTime = station.getLong("lng.datetime", Long.MIN_VALUE);
                    long elapseTime = (startTime == Long.MIN_VALUE || currentTime == Long.MIN_VALUE)
                            ? 0 : currentTime - startTime;
                    // A negative difference, where the current timestamp is earlier than the
                    // stored one, is clamped to 0, so it waits rather than records.
                    if (elapseTime < 0) {
                        elapseTime = 0;
                    }
                    // The timestamp difference is multiplied by 1000 before it is compared with
                    // stepLength; for example a gap of 3 gives 3000, which passes a stepLength of
                    // 2000 but not one of 4000.
                    long interval_internal = elapseTime * 1000;
                    if (interval_internal >= settings.stepLength) {
                        record_point = true;
                    }
                    break;
                }
                case 1: // 移动模式
                {
                    Point3D startTarget = currentPoint.getTarget(null);
                    Point3D currentTarget = station.getTarget(null);
                    // If either target lacks finite coordinates, the reading is skipped and
                    // record_point stays false.
                    if (!startTarget.isFiniteCoords() || !currentTarget.isFiniteCoords()) {
                        break;
                    }
                    // Movement passes if the horizontal distance reaches stepLength. When it falls
                    // short, it passes only if both points have a valid Z and their height
                    // difference is at least a tenth of stepLength; e.g. with stepLength 5, a
                    // horizontal move of 2 with a height change of 0.6 records, while 0.4 waits.
                    final double horizontalDistance = startTarget.distanceTo2D(currentTarget);

                    // 水平距离不足时，只有高差足够才记录
                    if (horizontalDistance < settings.stepLength
                            && (!startTarget.hasValidZ() || !currentTarget.hasValidZ()
                            || Math.abs(startTarget.zCoord - currentTarget.zCoord) < settings.stepLength * 0.1)) {
                        break;
                    }
                    record_point = true;
                    break;
                }
            }
        } else {
            record_point = true;
        }
        if (!record_point) {
            return; //等待重新记录
        }
        // Mode 3 makes further onPrepare and doRecord calls return until the reading is saved.
        // currentPoint is cleared and the list is reduced to this single reading before resetInput
        // stores it.
        mode = 3;
        updateStatus();
        currentPoint = null;
        points.clear();
        points.add(station); // 将测量的点保存起来
        resetInput();
    }

    @Override
    protected void doRecord() {
        // 这里有可能设置发生变化
        if (1 != mode)
            return;
        // Reloaded here so that autoMode or stepLength changes made since construction apply to
        // this track.
        settings = RecordConfig.getInstance().getAutoPt();
        launchMeasureActivity();
    }

    @Override
    public PointRecordMode getRecorder() {
        return PointRecordMode.POINT_RECORD_MODE_CONTINUUM;
    }

    @Override
    public void onResume() {
        // Mode 3 makes onPrepare ignore readings until onStop or getElapsedTime sets mode 2 again.
        mode = 3;
    }

    @Override
    public long getElapsedTime() {
        // Saves through saveRecord(false) and passes on its return value, then sets mode 2 so that
        // onPrepare resumes comparing new readings against currentPoint.
        long time = saveRecord(false);
        mode = 2;
        return time;
    }

    @Override
    public void onStop() {
        mode = 2;
    }

    @Override
    public void resetInput() {
        try {
            // If setupTimestamps fails, mode returns to 2 and nothing is posted or saved, so the
            // next reading is tried afresh.
            if (!setupTimestamps()) {
                mode = 2;
                return;
            }
            ImuCalibrationMessages.postNotice(2, AppHelper.getString(R.string.string_collected), currentPoint);
            // In mode 1, when RecordPointSharedData reports no recording in progress, the TPS
            // record screen is opened instead of saving. In every other case the point is saved at
            // once through getElapsedTime.
            if (1 == mode) // 准备阶段
            {
                boolean recording = RecordPointSharedData.getInstance().getRecording();
                if (!recording) {
                    Context context = getContext();
                    if (context != null) {
                        Intent intent = new Intent();
                        intent.setClass(context, RecordPointActivityTPS.class);
                        context.startActivity(intent);
                    }
                } else {
                    getElapsedTime();
                }
            } else {
                getElapsedTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClear() {
        mode = 1;
    }
}
