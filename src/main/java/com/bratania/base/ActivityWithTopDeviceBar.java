/*
 * Abstract base for activities that show device status bars at the top: a GnssStatusBar held in
 * dataLinkBar and a TpsStatusBar held in statusBar. onCreate builds both bars when useTopBar is
 * set. updateBars, run from onCreate, onStart, onResume and on ScaleRange events, shows one bar
 * and removes the other according to the current survey device type. For the GPS type it also
 * schedules a poll that resumes DeviceManager communication once GPSCommandSendActivity is no
 * longer active. Main-thread event-bus handlers refresh the bars, and BooleanEvent changes are
 * throttled to one per 1500 ms. Static helpers open data-link settings for the connected receiver
 * model and switch the point recording mode.
 */
package com.bratania.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bratania.calibration.imu.IMUMagneticInitializationActivity;
import com.bratania.calibration.imu.IMUTiltInitializationActivity;
import com.bratania.cube.config.ElectricConfig;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.v5.R;
import com.bratania.device.DataLinkSelectDialog_M5;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.rtk_setting.DataLink_Set_Activity;
import com.bratania.setting.SettingContinumConfigActivity;
import com.bratania.setting.SettingControlConfigActivity;
import com.bratania.setting.SettingFastpointConfigActivity;
import com.bratania.setting.SettingHousePointConfigActivity;
import com.bratania.setting.SettingLandFormConfigActivity;
import com.bratania.setting.SettingStopAndGoConfigActivity;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.TSControlPanelActivity;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.record.ContinuumRecord;
import com.bratania.survey.record.QuickPointRecorder;
import com.bratania.survey.record.RecordModeRegistry;
import com.bratania.survey.record.RecordPointSharedData;
import com.bratania.survey.record.RecordStrategyRegistry;
import com.bratania.survey.record.RecordTargetResolver;
import com.bratania.survey.record.TpsLandformRecord;

import device.GpsConnectionState;
import device.SurveyDeviceManager;
import app.devices3.ActiveDevices;
import events.BooleanEvent;
import events.DelayedEvent;
import events.DisposableStub;
import events.FinalStub;
import events2.Messages;
import events2.ScaleRange;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import app.gnss2.Config2;
import app.gnss2.Settings2;
import app.activity.License;
import app.model.CacheFlushEvent;
import util.CoordOriginWriter;
import app.topbar.GnssStatusBar;
import app.topbar.TpsStatusBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ActivityWithTopDeviceBar extends GeoBaseSensorsActivity {
    /**
     * Subclasses must set this before super.onCreate, because onCreate passes it straight to
     * setContentView.
     */
    protected int layoutResId = -1;
    protected boolean readOnly = false;
    protected boolean showPopup = true;
    protected boolean useTopBar = true;
    /**
     * Starting at -1500 makes the first BooleanEvent always pass the throttle: any current time
     * minus -1500 is above 1500.
     */
    protected long lastEventTime = -1500;
    /**
     * -1 means no BooleanEvent has been accepted yet; otherwise it holds 1 or 0 for the last
     * accepted value.
     */
    protected int lastState = -1;
    TpsStatusBar statusBar = null;
    GnssStatusBar dataLinkBar = null;
    /**
     * Created on first use on the main looper, reused by every updateBars call, and cleared in
     * onDestroy.
     */
    private Handler devicePollHandler = null;

    protected abstract void initContent();

    /**
     * Drops every pending callback on the shared handler, then posts a check after 1 s. The check
     * re-posts itself every second while GPSCommandSendActivity is active. Once that activity is
     * inactive, it calls resumeCommunication a single time and stops. Callers ignore the returned
     * handler.
     */
    private Handler takeOverDeviceManager() {
        if (devicePollHandler == null) {
            devicePollHandler = new Handler(this.getMainLooper());
        }
        final Handler handler = devicePollHandler;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!ActiveDevices.isActive(ActiveDevices.DeviceType.GPSCommandSendActivity)) {
                    DeviceManager.getInstance().resumeCommunication();
                } else {
                    handler.postDelayed(this, 1000L);
                }
            }
        }, 1000L);
        return handler;
    }

    /**
     * Does nothing under a trial licence; otherwise updates the status bar's panels when the bar
     * exists.
     */
    protected void stopStatusBar() {
        if (License.isTrial()) {
            return;
        }
        if (null != statusBar) {
            statusBar.updateStatusPanels();
        }
    }

    /**
     * Runs when an accepted BooleanEvent changes state. The data-link bar is updated whenever it
     * exists, and the status bar only outside a trial licence.
     */
    protected void refreshBars() {
        releaseDataLinkBar();
        stopStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        // Binding must follow setContentView, so that the bound views already exist in the decor
        // view.
        ButterKnife.bind(this, getWindow().getDecorView());

        if (useTopBar) {
            TopDeviceBarCallbacks callbacks = new TopDeviceBarCallbacks(this);
            dataLinkBar = new GnssStatusBar(this, callbacks);
            // The data-link bar's second flag is false only when the screen is read-only and the
            // licence is offline.
            boolean showDataLinkBar = !readOnly || !License.isOffline();
            dataLinkBar.showTopBar(true, showDataLinkBar);

            DeviceBarListener statusBarListener = new DeviceBarListener(this);
            statusBar = new TpsStatusBar(this, statusBarListener);
            // Likewise, this flag is false only when the screen is read-only and the licence is
            // blocked.
            boolean showStatusBar = !readOnly || !License.isBlocked();
            statusBar.showTopBar(true, showStatusBar, showPopup);
        }
        // This runs even when useTopBar is false. The null checks in updateBars then skip the
        // bars, but for the GPS type the poll is still posted.
        updateBars();

        // Creating any activity of this base other than these two classes clears their static
        // flags, so a value set by one of them only lasts until another such activity is created.
        if (!(this instanceof IMUMagneticInitializationActivity)) {
            IMUMagneticInitializationActivity.launchSucceeded = false;
        }

        if (!(this instanceof IMUTiltInitializationActivity)) {
            IMUTiltInitializationActivity.resultReceived = false;
        }
    }

    protected void onDestroy() {
        // Stops any queued poll, so resumeCommunication is not called after this activity is gone.
        if (devicePollHandler != null) {
            devicePollHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Returns true whenever the connection state equals 1, even if a toast is shown instead of a
     * screen; it returns false only when not connected. Example: connected, RTK receiver, config
     * version 1 gives the static-mode toast and true.
     */
    public static boolean openDataLinkSettings(GeoBaseActivity host) {
        boolean isCommunicationConnected = false;
        final int LINKED = 1;
        boolean handled = false;
        if (LINKED != DeviceManager.getInstance().getConnectionState()) {
            isCommunicationConnected = false;
            host.showToastResource(R.string.toast_communication_not_connected, Toast.LENGTH_SHORT, false);
        } else {
            isCommunicationConnected = true;
        }

        if (isCommunicationConnected) {
            handled = true;
            GpsDeviceType gpsDeviceModel = GpsConfig.getInstance().getDeviceModel();
            // This check comes first, so a model for which isRtkReceiver is true never reaches the
            // explicit model comparisons below.
            if (gpsDeviceModel.isRtkReceiver()) {
                final boolean isStaticMode = ReceiverBase.ensureInstance().config.version == 1;
                if (isStaticMode) {
                    host.showToastResource(R.string.toast_static_not_allowed_to_set_datalink, Toast.LENGTH_SHORT, false);
                } else {
                    Intent intent = new Intent(host, DataLink_Set_Activity.class);
                    host.startActivity(intent);
                }
            } else if (gpsDeviceModel == GpsDeviceType.BrataniaS5RTK) {
                // The receiver's config is wrapped in a new Config2 and stored in the shared
                // settings before the dialog starts, so the dialog finds it there.
                Config2 config = new Config2(ReceiverBase.ensureInstance().config.config);
                GpsConfigManager.getInstance().getConfig().config = config;
                Intent intent = new Intent(host, DataLinkSelectDialog_M5.class);
                host.startActivity(intent);
            } else if (gpsDeviceModel == GpsDeviceType.BrataniaS70G_UBloxRTK || gpsDeviceModel == GpsDeviceType.BrataniaS70_UBloxM8T || gpsDeviceModel == GpsDeviceType.BrataniaUT30_PlugInGPSRTK) {
                final Settings2 settings = GpsConfigManager.getInstance().getConfig();

                // Below licence version 5 the receiver's config is used; otherwise the config is
                // loaded through CoordOriginWriter.
                if (License.isVersionBelow(5)) {
                    settings.config = new Config2(ReceiverBase.ensureInstance().config.config);
                } else {
                    settings.config = CoordOriginWriter.loadConfig();
                }

                Intent intent = new Intent(host, DataLink_Set_Activity.class);
                host.startActivity(intent);
            } else {
                // Any other model gets a toast, and the method still returns true.
                host.showToastResource(R.string.toast_notsupportedbycurrentdevice, Toast.LENGTH_SHORT, false);
            }
        }

        return handled;
    }

    /**
     * Switches the point recording mode for the current device type. It registers a recorder for
     * TPS, or builds a strategy and may change the GPS work mode for GPS. It picks a settings
     * screen by the record mode's ordinal, restores the saved point name and resolver target, and
     * then opens that screen tracked under request code 10001.
     */
    public static void startRecordPointSetting(final GeoBaseActivity host, final WorkMode gpsMode, final PointRecordMode gpsRecordMode, final Runnable doSomethingAfterOK) {
        Intent intent = null;

        RecordPointSharedData impl = RecordPointSharedData.getInstance();
        try {
            final String tag = "SetRecordPointMode";

            // begin and end use the same tag, and the finally block guarantees the
            // end. The label and resolver state captured below are written back after the
            // mode changes.
            impl.begin(tag);
            SurveyDeviceType device = SurveyDeviceManager.getInstance().getDeviceType();

            String recordLabel = impl.getPointName();
            // For the GPS type this is forced to false below, so after a GPS switch the saved
            // point name is written back unlocked.
            boolean isAutoLabel = impl.getNameLocked();
            RecordTargetResolver resolver = impl.getLayerCache();
            String resolverName = resolver.getTargetName();
            boolean resolverEnabled = resolver.isByIndex();
            // Device types other than these two change nothing and leave intent null, but the
            // saved name and resolver are still written back.
            switch (device.ordinal()) {
                case 3:
                    // TPS
                    WorkMode tpsWorkMode = WorkModeManager.getInstance().getTpsMode();
                    // TPS: ordinals 0, 2, 5, 6 and 7, plus any unknown ordinal, only register the
                    // landform recorder and open no screen. Ordinals 1 and 8 open landform
                    // settings with the selected mode's own code, 3 opens quick point settings and
                    // 4 opens continuum settings.
                    switch (gpsRecordMode.ordinal()) {
                        case 0:
                        case 2:
                        case 5:
                        case 6:
                        case 7:
                            RecordModeRegistry.registerRecorder(tpsWorkMode, new TpsLandformRecord());
                            break;
                        case 1:
                        case 8:
                            RecordModeRegistry.registerRecorder(tpsWorkMode, new TpsLandformRecord());
                            intent = new Intent(host, SettingLandFormConfigActivity.class);
                            intent.putExtra("EditWhichOne", gpsRecordMode.getCode());
                            break;
                        case 3:
                            RecordModeRegistry.registerRecorder(tpsWorkMode, new QuickPointRecorder());
                            intent = new Intent(host, SettingFastpointConfigActivity.class);
                            break;
                        case 4:
                            RecordModeRegistry.registerRecorder(tpsWorkMode, new ContinuumRecord());
                            intent = new Intent(host, SettingContinumConfigActivity.class);
                            break;
                        default:
                            RecordModeRegistry.registerRecorder(tpsWorkMode, new TpsLandformRecord());
                            break;
                    }
                    break;
                case 2:
                    // GPS
                    isAutoLabel = false;
                    RecordStrategyRegistry.getInstance2().createStrategy(gpsMode, gpsRecordMode);
                    // The work mode is only written when it differs from the current GPS mode.
                    if (gpsMode != WorkModeManager.getInstance().getGpsMode()) {
                        WorkModeManager.getInstance().setGpsMode(gpsMode);
                    }

                    // GPS: ordinal 0 and any ordinal above 8 open no screen. Ordinals 1, 7 and 8
                    // share the landform screen, each passing a different fixed mode code.
                    switch (gpsRecordMode.ordinal()) {
                        case 1:
                            intent = new Intent(host, SettingLandFormConfigActivity.class);
                            intent.putExtra("EditWhichOne", PointRecordMode.POINT_RECORD_MODE_LANDFORM.getCode());
                            break;
                        case 2:
                            intent = new Intent(host, SettingControlConfigActivity.class);
                            break;
                        case 3:
                            intent = new Intent(host, SettingFastpointConfigActivity.class);
                            break;
                        case 4:
                            intent = new Intent(host, SettingContinumConfigActivity.class);
                            break;
                        case 5:
                            intent = new Intent(host, SettingHousePointConfigActivity.class);
                            break;
                        case 6:
                            intent = new Intent(host, SettingStopAndGoConfigActivity.class);
                            break;
                        case 7:
                            intent = new Intent(host, SettingLandFormConfigActivity.class);
                            intent.putExtra("EditWhichOne", PointRecordMode.POINT_RECORD_MODE_PTFROM3TILTEDREADINGS.getCode());
                            break;
                        case 8:
                            intent = new Intent(host, SettingLandFormConfigActivity.class);
                            intent.putExtra("EditWhichOne", PointRecordMode.POINT_RECORD_MODE_LANDFORM_AUX.getCode());
                            break;
                        default:
                            break;
                    }
                    break;
            }

            ElectricConfig electricConfig = ElectricConfig.getInstance();
            PointRecordMode towerSurveyMode = PointRecordMode.POINT_RECORD_MODE_TOWERSURVEY;
            electricConfig.getClass();

            impl.setPointName(recordLabel, isAutoLabel);
            resolver.setTarget(resolverName, resolverEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // The tag string must equal the one passed to begin above.
            impl.end("SetRecordPointMode");
        }

        // intent stays null when no settings screen applies to the chosen mode and device.
        if (intent != null && intent.getComponent() != null) {
            host.startTrackedActivity(intent, 10001, new ActivityResultHandler() {
                @Override
                public void dispatchResult(int resultCode, Intent data) {
                    // A MainSurveyActivity host is told its views are ready on every result,
                    // before the result code is checked.
                    if (host instanceof MainSurveyActivity) {
                        ((MainSurveyActivity) host).onViewsReady();
                    }

                    // The caller's follow-up only runs when the settings screen returns RESULT_OK.
                    if (resultCode == RESULT_OK) {
                        if (null != doSomethingAfterOK) {
                            doSomethingAfterOK.run();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Both onStart and onResume call updateBars. For the GPS type each call re-posts the poll, and
     * the new post cancels the pending one.
     */
    protected void onResume() {
        super.onResume();
        updateBars();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateBars();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Under a trial licence it behaves like the GPS case but posts no poll. Outside a trial,
     * device types other than GPS and TPS change neither bar.
     */
    protected void updateBars() {
        SurveyDeviceType device = SurveyDeviceManager.getInstance().getDeviceType();
        if (!License.isTrial()) {
            switch (device.ordinal()) {
                case 2:
                    // GPS
                    releaseDataLinkBar();
                    if (statusBar != null) {
                        statusBar.removeTopBar();
                    }

                    if (dataLinkBar != null) {
                        dataLinkBar.restoreTopBar();
                    }

                    // A poll is posted on every call and replaces any pending one, so only one
                    // runs at a time.
                    takeOverDeviceManager();
                    break;
                case 3:
                    // TPS
                    stopStatusBar();
                    if (dataLinkBar != null) {
                        dataLinkBar.removeTopBar();
                    }
                    if (statusBar != null) {
                        statusBar.restoreTopBar();
                    }
                    break;
            }
        } else {
            releaseDataLinkBar();
            if (statusBar != null) {
                statusBar.removeTopBar();
            }

            if (dataLinkBar != null) {
                dataLinkBar.restoreTopBar();
            }
        }
    }

    protected void resetSession() {
        if (!License.isTrial()) {
            GpsConnectionState.isConnected(false);
        }
    }

    /**
     * Opens the control panel only outside a trial licence and only when isConnected(false)
     * returns true.
     */
    protected void openTsControlPanel() {
        if (!License.isTrial()) {
            if (GpsConnectionState.isConnected(false)) {
                Intent intent = new Intent(this, TSControlPanelActivity.class);
                startActivity(intent);
            }
        }
    }

    protected void releaseDataLinkBar() {
        if (null != dataLinkBar) {
            dataLinkBar.updateStatusPanels();
        }
    }

    /**
     * This handler and the similar ones below pass the event to the base class first. A null event
     * then stops before refreshing the bars.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DisposableStub event) {
        super.onEventMainThread(event);
        if (null == event) {
            return;
        }
        refreshTopBar();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinalStub event) {
        super.onEventMainThread(event);
        if (null == event) {
            return;
        }
        refreshTopBar();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BooleanEvent event) {
        super.onEventMainThread(event);
        if (null == event) {
            return;
        }

        // Example: an event is accepted at t=10000 with value true. A false event at t=10500 has
        // span 500 and is dropped entirely, not deferred, and lastState stays 1. lastEventTime is
        // updated for every event that passes the 1500 ms check, even when the value did not
        // change.
        boolean bChanged = false;
        long time = System.currentTimeMillis();
        long span = time - lastEventTime;
        if (span > 1500) {
            lastEventTime = time;
            if (lastState < 0) {
                bChanged = true;
            } else {
                if ((lastState == 1) != event.getValue()) {
                    bChanged = true;
                }
            }

            if (bChanged) {
                lastState = event.getValue() ? 1 : 0;
                refreshBars();
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DelayedEvent event) {
        super.onEventMainThread(event);
        if (null == event) {
            return;
        }
        refreshTopBar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Messages.MessageEvent event) {
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScaleRange event) {
        // Unlike the handlers that only call refreshTopBar, this reruns updateBars. It re-chooses
        // the visible bar and, for the GPS type, re-posts the poll.
        updateBars();
    }

    /**
     * The data-link bar is refreshed whenever it exists; the status bar only outside a trial
     * licence.
     */
    protected void refreshTopBar() {
        if (dataLinkBar != null) {
            dataLinkBar.refreshTopBar();
        }
        if (!License.isTrial()) {
            if (null != statusBar) {
                statusBar.refreshTopBar();
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CacheFlushEvent event) {
        if (null == event) {
            return;
        }

        refreshTopBar();
    }
}
