/*
 * Records a quick GPS point in one step. beginCollect reloads the quick-point settings and calls
 * startMeasure, which takes one filled epoch from the solution manager and checks it. If the epoch
 * passes, it becomes the only collected point and stopCollect saves it and notifies the main
 * survey activity. Failures post a message with result code 3 instead of throwing.
 */
package com.bratania.survey.record;

import android.content.Context;

import app.activity.AppHelper;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.PointRecordMode;

import com.bratania.calibration.imu.ImuCalibrationMessages;
import gnss.solution.SolutionManager;

public class QuickGpsRecorder extends PointRecordBase {
    public QuickGpsRecorder() {
        settings = RecordConfig.getInstance().getQuickPt();
    }

    @Override
    public synchronized void reset() {
        super.reset();
        // Settings are reloaded after the base reset, so a reset recorder uses the current
        // quick-point settings.
        this.settings = RecordConfig.getInstance().getQuickPt();
    }

    @Override
    public long collect() {
        return this.saveRecordTimed(false);
    }


    @Override
    public void stopCollect() {
        try {
            // Saves only when exactly one point has been collected. With zero or several points it
            // returns without saving and without clearing the shared flags.
            if (this.collectedPoints.size() != 1) {
                return;
            }
            this.currentPoint = this.collectedPoints.get(0);
            this.collect();
            RecordPointSharedData pointRecord = RecordPointSharedData.getInstance();
            // On success the recording and height-lock flags are cleared only after the point has been saved.
            pointRecord.setRecording(false);
            pointRecord.setHeightLocked(false);
            Context context = AppHelper.getContextOrApp();
            if (context != null && context instanceof MainSurveyActivity) {
                MainSurveyActivity activity = (MainSurveyActivity) context;
                // Tells the main survey activity, when that is the current context, with request
                // code 9999 and result -1.
                activity.dispatchActivityResult(activity, 9999, -1, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            RecordPointSharedData pointRecord = RecordPointSharedData.getInstance();
            pointRecord.setRecording(false);
            pointRecord.setHeightLocked(false);
            // The size check has already passed by the time anything here can throw, so get(0)
            // exists. The failure message carries that epoch.
            ImuCalibrationMessages.postResult(3, AppHelper.getString(R.string.dialog_message_collect_data_failed), this.collectedPoints.get(0));
        }
    }

    @Override
    protected void beginCollect() {
        this.settings = RecordConfig.getInstance().getQuickPt();
        this.startMeasure();
    }

    /**
     * A quick point is one epoch: the current solution, if it passes the settings' limits, is the
     * only sample and is stored at once (stopCollect); otherwise the reason is posted and nothing
     * is stored.
     */
    protected void startMeasure() {
        // mode is 2 while the epoch is measured and returns to 1 on both the rejected path and the
        // stored path.
        mode = 2;
        GpsPosData epoch = SolutionManager.getInstance().fillRecordLocked(new GpsPosData(), "QuickGpsRecorder.startMeasure()");
        String statusText = checkStatus(epoch);
        // A non-empty status text means the epoch failed a check. The text is posted and nothing
        // is collected.
        if (!statusText.isEmpty()) {
            mode = 1;
            ImuCalibrationMessages.postResult(3, statusText, epoch);
            return;
        }
        // Clearing before adding leaves exactly one point, which is what stopCollect's size check
        // requires.
        collectedPoints.clear();
        collectedPoints.add(epoch);
        stopCollect();
        mode = 1;
    }

    @Override
    public PointRecordMode getRecordMode() {
        return PointRecordMode.POINT_RECORD_MODE_QUICK;
    }

    @Override
    public void suspend() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void startSurvey() {

    }

    @Override
    public void openCollectActivity() {

    }


}
