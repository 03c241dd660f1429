/*
 * Stops a demo instrument session when the device type ordinal is 3 and the GPS connection check
 * reports connected; any other device type leaves the click without effect. The stop runs only
 * when the device manager has a driver. It then reloads the station from the active model, flushes
 * Bluetooth records, and closes the Bluetooth controller's current session if that controller is
 * in DEMO mode.
 */
package app.survey.buttons;

import android.view.View;

import device.SurveyDeviceManager;
import device.GpsConnectionState;
import app.instrument.TotalStationDriver;
import app.store.BluetoothController;
import app.store.ConnectionType;
import app.store.StationSettings;
import com.bratania.survey.MainSurveyActivity;

import java.lang.ref.WeakReference;

public class DemoControlListener implements View.OnClickListener {

    /**
     * Held weakly so the listener does not keep the activity alive; both methods return early once
     * it has been collected.
     */
    private WeakReference<MainSurveyActivity> activityRef;

    public DemoControlListener(MainSurveyActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private void stopDemoSession() {
        if (activityRef.get() == null) return;
        try {
            TotalStationDriver session = SurveyDeviceManager.getInstance().getDriver();
            if (session != null) {
                session.isReady();
                StationSettings.getInstance().loadStationFromActiveModel();
                BluetoothController.getInstance().flushRecords();

                BluetoothController btc = BluetoothController.getInstance();
                if (btc != null && btc.getCurrentMode() == ConnectionType.DEMO) {
                    // The session closed here is the controller's own, not the driver fetched
                    // above.
                    TotalStationDriver btSession = btc.getCurrentSession();
                    if (btSession != null) {
                        btSession.close();
                    }

                }
            }
        } catch(Exception e) {
            // Failures anywhere in the stop sequence are only printed, so an exception after the
            // flush leaves the records flushed and the session open.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        MainSurveyActivity activity = activityRef.get();
        if (activity == null) return;

        try {
            int deviceType = SurveyDeviceManager.getInstance().getDeviceType().ordinal();
            switch (deviceType) {
                case 3: {
                    if (GpsConnectionState.isConnected(false)) {
                        stopDemoSession();
                    }
                } break;

                default: {
                } break;
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
