/*
 * Handles clicks on the area measurement button. Each click flips the shared MeasureTool singleton
 * between enabled and disabled, redraws the host activity's draw panel, and then sets the button
 * image. The activity is held through a weak reference, so a click that arrives after the activity
 * has been collected does nothing.
 */
package app.survey.buttons;

import android.view.View;
import android.widget.ImageButton;

import app.map.overlay.MeasureTool;
import com.bratania.cube.v5.R;
import com.bratania.survey.BaseSurveyActivity;

import java.lang.ref.WeakReference;

/**
 * Toggle button listener for area measurement mode.
 * Toggles MeasureTool enable/disable and refreshes the button image.
 */
public class AreaToggleListener implements View.OnClickListener {

    private final WeakReference<BaseSurveyActivity> activityRef;

    public AreaToggleListener(BaseSurveyActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View view) {
        BaseSurveyActivity activity = activityRef.get();
        if (activity == null) return;

        ImageButton ib = (ImageButton) view;
        if (ib != null) {
            // Both branches call reset first, so any measurement in progress is dropped whether
            // the tool is being turned on or off.
            if (MeasureTool.getInstance().isEnabled()) {
                MeasureTool.getInstance().reset();
                activity.refreshDrawPanel();
            } else {
                MeasureTool.getInstance().reset();
                MeasureTool.getInstance().enable();
                activity.refreshDrawPanel();
            }

            // The image is chosen by reading isEnabled again after the change, not from the branch
            // taken, so it shows the state the tool actually ended in.
            if (MeasureTool.getInstance().isEnabled()) {
                ib.setImageResource(R.drawable.btnmsarea_active);
            } else {
                ib.setImageResource(R.drawable.btnmsarea_normal);
            }
        }
    }
}
