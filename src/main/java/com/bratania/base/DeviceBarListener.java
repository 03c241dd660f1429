/*
 * Handles taps from the device status bar, arriving as TpsStatusRouter.TpsActions callbacks, by
 * forwarding them to the activity it was built with. Each callback first reads the activity
 * through the weak reference and does nothing once it is gone or destroyed. switchToGps makes GPS
 * the survey device and refreshes a listening menu. It then either opens the GPS connect screen
 * or, when already connected, polls once a second until the GPS command screen is no longer active
 * before refreshing the receiver.
 */
package com.bratania.base;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.bratania.cube.MainMenuController;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.device.activity.gps.GPSDeviceConnectActivity;
import device.SurveyDeviceManager;
import device.GpsConnectionState;
import app.gnss.ui.TpsStatusRouter;
import app.devices3.ActiveDevices;
import app.store.BluetoothController;

import java.lang.ref.WeakReference;

class DeviceBarListener implements TpsStatusRouter.TpsActions {
    final ActivityWithTopDeviceBar activity;
    private final WeakReference<ActivityWithTopDeviceBar> activityRef;

    DeviceBarListener(ActivityWithTopDeviceBar activity) {
        this.activity = activity;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onOpenCtrlPanel(View view) {
        ActivityWithTopDeviceBar a = activityRef.get();
        if (a != null && !a.isDestroyed()) {
            a.openTsControlPanel();
        }
    }

    @Override
    public void onLockStatusClicked() {
        GeoBaseActivity a = activityRef.get();
        if (a != null && !a.isDestroyed()) {
            // The liveness check uses the weak reference, while the call goes through the activity
            // field; both hold the object passed to the constructor.
            activity.resetSession();
        }
    }

    @Override
    public void onBackClicked() {
        ActivityWithTopDeviceBar a = activityRef.get();
        if (a != null && !a.isDestroyed()) {
            a.initContent();
        }
    }

    @Override
    public void onFaceInfoClicked() {
        // The connection is checked again inside, so a link lost between the two checks skips the
        // face change.
        if (GpsConnectionState.isConnected(false)) {
            GeoBaseActivity a = activityRef.get();
            if (a != null && !a.isDestroyed()) {
                // A tap while a face change is still queued cancels it; otherwise the face is
                // changed (after asking).
                if (GpsConnectionState.isConnected(false) && !BluetoothController.getInstance().handlePendingFaceChange()) {
                    BluetoothController.getInstance().changeFace(true);
                }
            }
        }
    }

    @Override
    public boolean switchToGps() {
        GeoBaseActivity a = activityRef.get();
        if (a != null && !a.isDestroyed()) {
            // Set before onRefresh so that the refreshed menu already reflects GPS.
            SurveyDeviceManager.getInstance().setDeviceType(SurveyDeviceType.GPS);
            if (a instanceof MainMenuController.RefreshListener) {
                ((MainMenuController.RefreshListener) a).onRefresh();
            }
            // Without a connection the user is sent to the connect screen, and the receiver
            // refresh below is skipped.
            if (!GpsConnectionState.isConnected(true)) {
                a.startActivity(new Intent(a, GPSDeviceConnectActivity.class));
            } else {
                // wait until the GPS command screen is closed before refreshing the receiver
                new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActiveDevices.isActive(ActiveDevices.DeviceType.GPSCommandSendActivity)) {
                            gnss.receiver.DeviceManager.getInstance().refresh();
                        } else {
                            // Re-posting this same runnable repeats the check every 1000 ms, with
                            // no limit, for as long as the command screen stays active.
                            new Handler(activity.getMainLooper()).postDelayed(this, 1000);
                        }
                    }
                }, 1000);
            }
        }
        // Returns true on every path, even when the activity is gone.
        return true;
    }
}
