/*
 * Opens the password dialog of the service configuration screen when the service menu button is
 * clicked. Only the view with id btn_spservicemenu triggers it. The activity is held weakly, and a
 * click after it has been collected does nothing.
 */
package app.survey.buttons;

import android.view.View;

import com.bratania.cube.config.CubeSP_ServiceActivity;
import com.bratania.cube.v5.R;
import com.bratania.survey.BaseSurveyActivity;

import java.lang.ref.WeakReference;

/**
 * Service menu button click listener.
 */
public class ServiceMenuListener implements View.OnClickListener, View.OnLongClickListener {

    private WeakReference<BaseSurveyActivity> activityRef;

    /**
     * Constructor.
     *
     * @param activity The activity to manage.
     */
    public ServiceMenuListener(BaseSurveyActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View v) {
        BaseSurveyActivity mActivity = activityRef.get();
        if (mActivity == null) {
            return;
        }

        // Service menu button
        if (v.getId() == R.id.btn_spservicemenu) {
            CubeSP_ServiceActivity.showPasswordDialog(mActivity, -1, null);
        }
    }

    /**
     * Consumes the long press while the activity exists, so it is not also handled as a click.
     * Nothing else happens.
     */
    @Override
    public boolean onLongClick(View v) {
        BaseSurveyActivity mActivity = activityRef.get();
        return (mActivity != null);
    }
}
