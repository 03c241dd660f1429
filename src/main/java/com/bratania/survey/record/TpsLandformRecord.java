/*
 * Total-station terrain recording. While mode is 2, each onPrepare call copies the current station
 * reading into points and posts the running count. When the count reaches settings.smoothNumber,
 * onClear sets mode 1, runs setupTimestamps and posts success or failure with Teltanex notices.
 * doRecord reloads the terrain settings and opens the measure activity; resetInput opens the TPS
 * record screen and sets mode 2 so that readings are accepted.
 */
package com.bratania.survey.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bratania.calibration.imu.ImuCalibrationMessages;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.SurveyNotifier;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import app.activity.AppHelper;
import app.store.DataStore;
import app.store.StationSettings;

/**
 * Total-station terrain point: collects settings.smoothNumber station observations, then builds the
 * record in onClear.
 */
public class TpsLandformRecord extends SurveyRecorder {
    public TpsLandformRecord() {
        settings = RecordConfig.getInstance().getTopoPt();
    }

    @Override
    public void onPrepare() {
        if (2 != mode)
            return;

        // A full set with no computed point goes straight to onClear without taking another
        // reading.
        if (getPointCount() >= settings.smoothNumber && currentPoint == null) {
            onClear(); // 采集完毕，等待计算
            return;
        }
        DataStore station = StationSettings.getInstance().copy();
        // Notice 11 is sent for each reading only when more than one reading is required.
        if (settings.smoothNumber > 1) // 多次采集
            SurveyNotifier.getInstance().notifyTeltanexMode6(11);
        points.add(station);// 采集点，计入内存
        ImuCalibrationMessages.postNotice(0,
                "<" + getPointCount() + "/" + settings.smoothNumber + "> " + AppHelper.getString(R.string.string_collecting), station);
        if (getPointCount() >= settings.smoothNumber) {
            onClear(); // 采集点完毕，计算
        }
    }

    @Override
    protected void doRecord() {
        settings = RecordConfig.getInstance().getTopoPt();
        launchMeasureActivity();
    }

    @Override
    public PointRecordMode getRecorder() {
        return PointRecordMode.POINT_RECORD_MODE_LANDFORM;
    }

    @Override
    public long getElapsedTime() {
        // Returns the result of saveRecord(false) and leaves mode unchanged.
        return saveRecord(false);
    }

    @Override
    public void onStop() {
        mode = 2;
    }

    @Override
    public void resetInput() {
        try {
            Context context = getContext();
            if (context != null) {
                WorkMode workMode = WorkModeManager.getInstance().getTpsMode();
                Intent intent = new Intent();
                if (workMode == WorkMode.WORK_MODE_SURVEY) {
                    intent.setClass(context, RecordPointActivityTPS.class);
                    // In survey work mode, both hide extras are put as false; other work modes put
                    // no extras.
                    boolean code = false, height = false;
                    intent.putExtra("hideptnameandcode", code);
                    intent.putExtra("hideantennaheight", height);
                } else {
                    intent.setClass(context, RecordPointActivityTPS.class);
                }
                // An Activity context starts the screen with request code 9999 so that a result
                // can come back; any other context starts it without a result.
                if (context instanceof Activity)
                    ((Activity) context).startActivityForResult(intent, 9999);
                else
                    context.startActivity(intent);
                mode = 2;
                // With a single reading configured, onClear of the current recorder runs at once.
                if (1 == settings.smoothNumber)
                    RecordModeRegistry.getCurrentRecorder().onClear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClear() {

        // Returns in mode 1, so a repeated call does nothing. Mode 1 also stops onPrepare from
        // taking more readings.
        if (1 == mode)
            return;
        mode = 1; // 采集点完毕后，计算
        // The outcome of setupTimestamps decides what is posted. On success, status 2 is posted
        // with the count, plus notice 12 when more than one reading is required; on failure,
        // status 3 is posted with notice 2.
        if (setupTimestamps()) {
            ImuCalibrationMessages.postNotice(2, "<" + getPointCount() + "/" + settings.smoothNumber + "> " + AppHelper.getString(R.string.string_collected), currentPoint);
            if (settings.smoothNumber > 1)
                SurveyNotifier.getInstance().notifyTeltanexMode6(12);
        } else {
            ImuCalibrationMessages.postNotice(3, AppHelper.getString(R.string.dialog_message_collect_data_failed), currentPoint);
            SurveyNotifier.getInstance().notifyTeltanexMode6(2);
        }
    }

    @Override
    public void onResume() {
    }
}
