/*
 * Carries top device bar actions from GpsStatusRouter to the hosting activity, opening settings,
 * connection, record and status screens. Each callback that touches the activity reads it through
 * barRef and returns early when the reference is cleared or the activity is destroyed, except
 * isRunning, which uses the bar field directly. isTpsMode also switches the survey device type to
 * TPS and triggers a menu refresh before it may open the TPS connect screen.
 */
package com.bratania.base;

import android.content.Intent;
import android.view.View;

import app.activity.LicenseState;
import com.bratania.cube.MainMenuController;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.device.activity.beltabex.BELTABEXDeviceConnectActivity;
import com.bratania.device.activity.gps.GPSStateActivity;
import com.bratania.device.activity.tps.TPSDeviceConnectActivity;
import com.bratania.setting.SensorConfigActivity;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.record.RecordModeRegistry;
import com.bratania.survey.record.RecordStrategyRegistry;
import device.SurveyDeviceManager;
import device.GpsConnectionState;
import app.gnss.ui.GpsStatusRouter;

import java.lang.ref.WeakReference;

class TopDeviceBarCallbacks implements GpsStatusRouter.GpsActions {

    final ActivityWithTopDeviceBar bar;
    /**
     * The weak reference is what every null or destroyed check below reads.
     */
    final WeakReference<ActivityWithTopDeviceBar> barRef;

    TopDeviceBarCallbacks(ActivityWithTopDeviceBar bar) {
        this.bar = bar;
        barRef = new WeakReference<>(bar);
    }

    public void onRefreshRequested() {
        final ActivityWithTopDeviceBar bar = barRef.get();
        if (bar == null || bar.isDestroyed()) {
            return;
        }
        bar.refreshTopBar();
    }

    @Override
    public boolean isRunning() {
        // Opens the data link settings on every call and always returns true.
        ActivityWithTopDeviceBar.openDataLinkSettings(bar);
        return true;
    }

    @Override
    public void onBluetoothStatusClicked() {
        final ActivityWithTopDeviceBar bar = barRef.get();
        if (bar == null || bar.isDestroyed()) {
            return;
        }
        bar.startActivity(new Intent(bar, BELTABEXDeviceConnectActivity.class));
    }

    @Override
    public void onBackPressed() {
        final ActivityWithTopDeviceBar bar = barRef.get();
        if (bar == null || bar.isDestroyed()) {
            return;
        }
        bar.onBackPressed();
    }

    @Override
    public void onRmsClicked() {

    }

    @Override
    public boolean isTpsMode() {

        // Returns true on every path; when the activity is gone, the device type is left
        // unchanged.
        final ActivityWithTopDeviceBar bar = barRef.get();
        if (bar == null || bar.isDestroyed()) {
            return true;
        }

        // Set before the refresh, so onRefresh already sees TPS.
        SurveyDeviceManager.getInstance().setDeviceType(SurveyDeviceType.TPS);

        if(bar instanceof MainMenuController.RefreshListener) {
            ((MainMenuController.RefreshListener)bar).onRefresh();
        }

        // The connect screen opens only when isConnected(true) reports no connection.
        if(!GpsConnectionState.isConnected(true)) {
            bar.startActivity(new Intent(bar, TPSDeviceConnectActivity.class));
        }

        return true;
    }

    @Override
    public void onAcqModePanelClicked(View sender) {
        final ActivityWithTopDeviceBar bar = barRef.get();
        if (bar == null || bar.isDestroyed()) {
            return;
        }

        // State 3 takes the recorder from RecordModeRegistry and state 2 from
        // RecordStrategyRegistry, both for the active work mode. Any other state does nothing.
        int licenseState = LicenseState.currentState();
        switch (licenseState) {
            case 3: {
                WorkMode mode = WorkModeManager.getInstance().getActiveMode();
                ActivityWithTopDeviceBar.startRecordPointSetting(bar, mode, RecordModeRegistry.getRecorder(mode).getRecorder(), null);
            }
            break;
            case 2: {
                WorkMode mode = WorkModeManager.getInstance().getActiveMode();
                ActivityWithTopDeviceBar.startRecordPointSetting(bar, mode, RecordStrategyRegistry.getInstance2().getStrategy(mode).getRecorder(), null);
            }
            break;
        }
    }

    @Override
    public void onSensorPanelClicked(View sender) {
        final ActivityWithTopDeviceBar bar = barRef.get();
        if (bar == null || bar.isDestroyed()) {
            return;
        }
        bar.startActivity(new Intent(bar, SensorConfigActivity.class));
    }

    @Override
    public void onFixClicked() {
        final ActivityWithTopDeviceBar bar = barRef.get();
        if (bar == null || bar.isDestroyed()) {
            return;
        }
        bar.startActivity(new Intent(bar, GPSStateActivity.class));
    }

    @Override
    public void onHrzInfoClicked() {
    }
}
