/*
 * Opens the compass screen when its view is clicked. The activity is held only through a weak
 * reference, so this listener does not keep it alive, and a click that arrives after the activity
 * has been collected does nothing.
 */
package app.survey.buttons;

import android.content.Intent;
import android.view.View;

import com.bratania.survey.BaseSurveyActivity;
import com.bratania.survey.compass.CompassActivity;

import java.lang.ref.WeakReference;

/**
 * Compass button click listener, opening the compass screen.
 */
public class CompassButtonListener implements View.OnClickListener {

    private WeakReference<BaseSurveyActivity> activityRef;

    /**
     * Constructor.
     *
     * @param activity The activity to manage.
     */
    public CompassButtonListener(BaseSurveyActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View v) {
        BaseSurveyActivity mActivity = activityRef.get();
        if (mActivity == null) {
            return;
        }

        Intent intent = new Intent(mActivity, CompassActivity.class);
        mActivity.startActivity(intent);
    }
}
