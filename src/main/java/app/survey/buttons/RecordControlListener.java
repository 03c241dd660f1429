/*
 * Handles the close and stop buttons of the record control panel, and branches on the value of
 * LicenseState.currentState(). Value 2 drives the current PointRecordBase strategy and refreshes
 * the continue layout. Value 3 drives the current SurveyRecorder and refreshes the continuum
 * layout. Within each branch, close ends the current recording and stop switches between two
 * states according to the object's own status.
 */
package app.survey.buttons;

import android.view.View;

import app.activity.LicenseState;
import com.bratania.cube.v5.R;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordModeRegistry;
import com.bratania.survey.record.RecordStrategyRegistry;
import com.bratania.survey.record.SurveyRecorder;

import java.lang.ref.WeakReference;

/**
 * Click listener for the close and stop buttons of the record control panel.
 */
public class RecordControlListener implements View.OnClickListener {

    private WeakReference<MainSurveyActivity> activityRef;

    public RecordControlListener(MainSurveyActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View btn) {
        MainSurveyActivity activity = activityRef.get();
        if (activity == null) return;

        int licState = LicenseState.currentState();
        // Only the values 2 and 3 have cases. For any other value the click does nothing and no
        // layout is refreshed.
        switch (licState) {
            case 2: {
                // A current strategy is assumed to be set whenever this state is in effect,
                // because it is used directly.
                PointRecordBase pointRecordBase = RecordStrategyRegistry
                        .getInstance2().getCurrentStrategy();

                int btnId = btn.getId();
                if (btnId == R.id.button_close) {
                    // Close ends recording with stopRecord rather than pausing, then refreshes the
                    // continue layout.
                    pointRecordBase.stopRecord();
                    activity.updateContinueLayout();
                }
                else {
                    if (btnId == R.id.button_stop) {
                        int mode = pointRecordBase.getStatus();
                        // In state 2 (collecting, the button reads Pause) the button suspends; in
                        // any other state (3, the button reads Start) it starts collecting again.
                        if (mode == 2) {
                            pointRecordBase.suspend();
                        }
                        else {
                            pointRecordBase.startSurvey();
                        }
                        activity.updateContinueLayout();
                    }
                }
                break;
            }
            case 3: {
                SurveyRecorder recorder = RecordModeRegistry.getCurrentRecorder();

                int btnId = btn.getId();
                if (btnId == R.id.button_close) {
                    // In this state close clears the recorder with onClear instead of stopping a
                    // strategy.
                    recorder.onClear();
                    activity.updateContinuumLayout();
                }
                else {
                    if (btnId == R.id.button_stop) {
                        int mode = recorder.getMode();
                        // The test runs the other way round from the strategy branch: mode 2
                        // resumes the recorder, and any other mode stops it.
                        if (mode == 2) {
                            recorder.onResume();
                        }
                        else {
                            recorder.onStop();
                        }
                        activity.updateContinuumLayout();
                    }
                }
                break;
            }
        }
    }
}
