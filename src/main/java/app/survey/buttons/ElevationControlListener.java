/*
 * Opens the elevation control screen and asks for its result. On a click it first registers the
 * optional result handler with the host activity under the listener's request code. It then starts
 * ElevationControlActivity with that same code, so the activity can pair the returned result with
 * the handler.
 */
package app.survey.buttons;

import android.content.Intent;
import android.view.View;

import com.bratania.base.ActivityResultHandler;
import com.bratania.survey.BaseSurveyActivity;
import com.bratania.survey.triangle.ElevationControlActivity;

import java.lang.ref.WeakReference;

/**
 * Click listener that opens {@link ElevationControlActivity}.
 */
public class ElevationControlListener implements View.OnClickListener {

    private final WeakReference<BaseSurveyActivity> activityRef;
    private final int requestCode;
    private final ActivityResultHandler callback;

    public ElevationControlListener(BaseSurveyActivity activity,
                                    int requestCode, ActivityResultHandler callback) {
        activityRef = new WeakReference<>(activity);
        this.requestCode = requestCode;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        BaseSurveyActivity activity = activityRef.get();
        if (activity == null) return;

        // Registration happens before the launch so the handler is already pending when the result
        // arrives. With a null callback the screen still opens, but no handler is registered.
        if (callback != null) {
            callback.setRequestCode(requestCode);
            activity.addPendingResult(callback);
        }

        activity.startActivityForResult(
                new Intent(activity, ElevationControlActivity.class),
                requestCode);
    }
}
