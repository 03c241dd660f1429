/*
 * Starts an auxiliary GPS point record from an activity. When the solution is valid, it builds a
 * recorder for the survey-aux work mode, switches the GPS work mode, and starts recording with a
 * listener that forwards only records carrying a point. It then opens the GPS point record screen.
 * Otherwise it shows a toast and returns false.
 */
package com.bratania.survey.record;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import gnss.solution.SolutionManager;

import java.util.List;

public class GpsRecordLauncher {
    protected GeoBaseActivity activity;
    protected int recordMode;
    protected PointRecordBase.RecordListener callback;

    public GpsRecordLauncher(GeoBaseActivity activity, int recordMode, PointRecordBase.RecordListener callback) {
        this.activity = activity;
        this.recordMode = recordMode;
        this.callback = callback;
    }

    public boolean startRecording() {
        if (SolutionManager.getInstance().isSolutionValidLocked()) {
            PointRecordBase recorder = RecordStrategyRegistry.getInstance2().createStrategy(WorkMode.WORK_MODE_SURVEY_AUX, PointRecordMode.POINT_RECORD_MODE_LANDFORM_AUX);
            WorkModeManager.getInstance().setGpsMode(WorkMode.WORK_MODE_SURVEY_AUX);
            // The caller's listener supplies the info list before recording starts.
            recorder.setInfoList(this.callback.getInfoList(recorder));
            recorder.startRecord(this.recordMode, new PointRecordBase.RecordListener() {
                @Override
                public void onPointRecorded(PointRecordBase record) {
                    // Records without a recorded point are dropped here and never reach the
                    // caller's listener.
                    if (record.recordedPoint != null) {
                        GpsRecordLauncher.this.callback.onPointRecorded(record);
                    }
                }

                @Override
                public List<String> getInfoList(PointRecordBase record) {
                    return GpsRecordLauncher.this.callback.getInfoList(record);
                }
            }, "");
            // Reads the shared point name and layer target, then sets them again with the same
            // values, passing false to setPointName.
            RecordPointSharedData pointRecord = RecordPointSharedData.getInstance();
            String pointName = pointRecord.getPointName();
            RecordTargetResolver resolver = pointRecord.getLayerCache();
            String targetName = resolver.getTargetName();
            boolean isByIndex = resolver.isByIndex();
            pointRecord.setPointName(pointName, false);
            resolver.setTarget(targetName, isByIndex);
            // The recorder is destroyed right after startRecord returns, before the record screen
            // opens.
            recorder.onDestroy();
            Intent intent = new Intent();
            intent.putExtra("GetGpsPoint", false);
            intent.setClass(this.activity, RecordPointActivityGPS.class);
            // The OK handler is empty, so the launched screen's result is not used here.
            this.activity.startTrackedActivity(intent, '\uFFFC', new ActivityResultHandler() {
                @Override
                public void onOkResult(Intent data) {
                }
            });
            return true;

        } else {
            this.activity.showToastResource(R.string.toast_communication_not_connected_checked, 17, false);
            return false;
        }
    }
}
