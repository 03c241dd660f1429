/*
 * Flips a stored boolean preference on the location-mode button. When the flip returns true, it
 * recentres the draw panel: moveToGps is used for a GPS device and moveToTps for any other device
 * type. The follow-me button is refreshed on every click that finds the activity, even when the
 * panel or the preference store is missing.
 */
package app.survey.buttons;

import android.view.View;

import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.survey.BaseSurveyActivity;
import com.bratania.survey.DrawPanelViewBase;
import app.activity.PreferenceStore;
import device.SurveyDeviceManager;

import java.lang.ref.WeakReference;

/**
 * Click listener for the location-mode button.
 */
public class LocationModeClickListener implements View.OnClickListener {

    private WeakReference<BaseSurveyActivity> activityRef;

    public LocationModeClickListener(BaseSurveyActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View v) {
        BaseSurveyActivity activity = activityRef.get();
        if (activity == null) return;

        DrawPanelViewBase panel = activity.getDrawPanel();
        if (panel != null) {
            PreferenceStore cfg = activity.getNavigationHelper();
            if (cfg != null) {
                // The flag is toggled in the preference store with false as its default. The panel
                // moves only when this call returns true, so a click that returns false changes
                // the stored value without moving the view.
                boolean useSurveyPoint = cfg.toggleBoolean(
                        "{E7312C41-44BF-40ef-856B-2DE1B07E668B}", false);
                if (useSurveyPoint) {
                    SurveyDeviceType deviceType = SurveyDeviceManager.getInstance().getDeviceType();
                    boolean isGPS = (deviceType == SurveyDeviceType.GPS);
                    if (isGPS) {
                        panel.moveToGps();
                    }
                    else {
                        panel.moveToTps();
                    }
                }
            }
        }

        // refresh the button
        activity.updateFollowMeButton();
    }
}
