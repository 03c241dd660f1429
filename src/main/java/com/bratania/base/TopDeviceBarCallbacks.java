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
import device.DeviceManager;
import device.GpsConnectionState;
import app.gnss.ui.GpsStatusRouter;

import java.lang.ref.WeakReference;

/**
 * Click and refresh callbacks for the top device bar. Each handler that reads barRef returns early
 * once the activity is collected or destroyed, so no Intent is started from a dead context.
 */
class TopDeviceBarCallbacks implements GpsStatusRouter.GpsActions {

    final ActivityWithTopDeviceBar bar;
    final WeakReference<ActivityWithTopDeviceBar> barRef;

    TopDeviceBarCallbacks(ActivityWithTopDeviceBar bar) {
        this.bar = bar;
        barRef = new WeakReference<>(bar);
    }

    @Override
    public void onRefreshRequested() {
        final ActivityWithTopDeviceBar bar = barRef.get();
        if (bar == null || bar.isDestroyed()) {
            return;
        }
        bar.refreshDeviceBar();
    }

    @Override
    public boolean onDataLinkClicked() {
        // Uses the bar field rather than barRef, and always returns true.
        ActivityWithTopDeviceBar.openDataLinkSettings(bar);
        return true;
    }

    @Override
    public void onBeltabexClicked() {
        final ActivityWithTopDeviceBar bar = barRef.get();
        if (bar == null || bar.isDestroyed()) {
            return;
        }
        bar.startActivity(new Intent(bar, BELTABEXDeviceConnectActivity.class));
    }

    @Override
    public void onDeviceIconClicked(View v) {

    }

    @Override
    public boolean onTpsClicked() {

        // Returns true even when the activity is gone.
        final ActivityWithTopDeviceBar bar = barRef.get();
        if (bar == null || bar.isDestroyed()) {
            return true;
        }

        // The device type switches to TPS before the callback refresh, so onRefresh sees the new
        // type. The connect screen opens only when tryConnect(true) returns false.
        DeviceManager.getInstance().setType(SurveyDeviceType.TPS);

        if(bar instanceof MainMenuController.GpsActivityCallback) {
            ((MainMenuController.GpsActivityCallback)bar).onRefresh();
        }

        if(!GpsConnectionState.tryConnect(true)) {
            bar.startActivity(new Intent(bar, TPSDeviceConnectActivity.class));
        }

        return true;
    }

    @Override
    public void onRecordSettingsClicked() {
        final ActivityWithTopDeviceBar bar = barRef.get();
        if (bar == null || bar.isDestroyed()) {
            return;
        }

        // License state 3 takes settings from RecordModeRegistry and state 2 from
        // RecordStrategyRegistry. Any other state opens nothing.
        int licenseState = LicenseState.currentState();
        switch (licenseState) {
            case 3: {
                WorkMode mode = WorkModeManager.getInstance().getActiveMode();
                ActivityWithTopDeviceBar.startRecordPointSetting(bar, mode, RecordModeRegistry.getRecorder(mode).getRecordSettings(), null);
            }
            break;
            case 2: {
                WorkMode mode = WorkModeManager.getInstance().getActiveMode();
                ActivityWithTopDeviceBar.startRecordPointSetting(bar, mode, RecordStrategyRegistry.getInstance().getStrategy(mode).getRecordSettings(), null);
            }
            break;
        }
    }

    @Override
    public void onSensorConfigClicked() {
        final ActivityWithTopDeviceBar bar = barRef.get();
        if (bar == null || bar.isDestroyed()) {
            return;
        }
        bar.startActivity(new Intent(bar, SensorConfigActivity.class));
    }

    @Override
    public void onGpsStateClicked() {
        final ActivityWithTopDeviceBar bar = barRef.get();
        if (bar == null || bar.isDestroyed()) {
            return;
        }
        bar.startActivity(new Intent(bar, GPSStateActivity.class));
    }

    @Override
    public void onStatusIconClicked(View v) {
    }
}
