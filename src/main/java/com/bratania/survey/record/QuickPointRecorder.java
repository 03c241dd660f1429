/*
 * Quick-point recorder in the survey recorder family. doRecord reloads the quick-point settings,
 * clears the shared recording flag and opens the measure activity. resetInput saves the single
 * collected point through getElapsedTime and notifies the main survey activity.
 */
package com.bratania.survey.record;

import android.content.Context;

import com.bratania.cube.config.RecordConfig;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.PointRecordMode;

public class QuickPointRecorder extends SurveyRecorder {

    public QuickPointRecorder() {
        this.settings = RecordConfig.getInstance().getQuickPt();
    }

    @Override
    protected void doRecord() {
        this.settings = RecordConfig.getInstance().getQuickPt();
        RecordPointSharedData pointRecord = RecordPointSharedData.getInstance();
        pointRecord.setRecording(false);
        launchMeasureActivity();
    }

    @Override
    public PointRecordMode getRecorder() {
        return PointRecordMode.POINT_RECORD_MODE_QUICK;
    }

    @Override
    public long getElapsedTime() {
        // Saves the current point with saveRecord(false) and returns its result; resetInput relies
        // on this call to store the point.
        return saveRecord(false);
    }

    @Override
    public void resetInput() {
        try {
            // Acts only when exactly one point is held. Exceptions are printed and otherwise
            // ignored, and no failure message is posted.
            if (this.points.size() != 1) {
                return;
            }
            this.currentPoint = this.points.get(0);
            this.getElapsedTime();
            Context context = this.getContext();
            if (context != null && context instanceof MainSurveyActivity) {
                MainSurveyActivity activity = (MainSurveyActivity) context;
                activity.dispatchActivityResult(activity, 9999, -1, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClear() {
    }

    @Override
    public void onPrepare() {
    }


    @Override
    public void onResume() {}

    @Override
    public void onStop() { }
}
