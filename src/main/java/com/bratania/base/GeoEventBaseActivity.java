/*
 * Abstract activity that ties the CAN connection, the shared GNSS solution and two event systems
 * (EventBus and the AsyncEventDispatcher tags AE:GEPOSE and AE:GEYAW) to heading and
 * IMU-calibration handling. AE:GEYAW events and CleanupStub bus events both lead to
 * updateGpsSensorControls. That method copies values from the solution under lockWithTrace and,
 * depending on the compasssrcdev setting, hands at most one heading in degrees to the
 * applyHeadingDegrees hook. showNewImuCalibrationUiIfRequired checks fix, accuracy and attitude
 * flags and returns a status code, which the CleanupStub handler turns into a deduplicated text
 * message. Dispatcher observers are added in onCreate and onResume and dropped in onPause and
 * onDestroy, while EventBus stays registered until onDestroy.
 */
package com.bratania.base;

import beltabex.CanLogger;
import beltabex.CanPacket;
import beltabex.CommConnection;
import beltabex.ConnectionEvent;
import beltabex.PacketSink;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;

import app.activity.AppHelper;
import app.activity.License;
import bus.GenericEvent;
import org.greenrobot.eventbus.EventBus;
import unnamed.AntennaCodes;
import device.SurveyDeviceManager;
import device.GpsConnectionState;
import events3.AsyncEventDispatcher;
import events3.EventObserver;
import events.RefreshEvent;
import app.ralvelix.RalveLixConfig;
import events.BooleanEvent;
import events.CleanupStub;
import events.DelayedEvent;
import events.DisposableStub;
import events.FinalStub;
import events.IntegerEvent;
import events.LabeledString;
import events.SettingsEvent;
import events.StatusEvent;
import events.StringEvent;
import events.StringPair;
import nmea.handlers2.GeyawSentenceHandler;
import events2.LayerInfo;
import events2.RecordEntry;
import events2.ScaleRange;
import app.model.CacheFlushEvent;
import app.model.Toggle;
import gnss.data.AttitudeData;
import gnss.data.GeoPose;
import gnss.data.Measurement;
import app.nmea2.SatelliteInfo;
import gnss.receiver.ReceiverBase;
import gnss.receiver.UbloxReceiver;
import app.gnss.cube.SensorState;
import app.survey2.ServiceSettings;
import app.calribex.CalriBexSetup;
import gnss.solution.HeadMode;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import app.state.StateHolder;
import app.tracking.TrackFilterManager;

import com.bratania.calibration.imu.IMUMagneticInitializationActivity;
import com.bratania.calibration.imu.IMUTiltCalibrationActivity;
import com.bratania.calibration.imu.IMUTiltInitializationActivity;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.setting.SensorConfigActivity;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.record.GpsPosData;

import java.util.concurrent.Executor;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class GeoEventBaseActivity extends GeoBaseActivity implements PacketSink, EventObserver {

    /**
     * Empty event type; its subscriber below has an empty body.
     */
    public static class EventHandlerMarker {}

    /**
     * Static, so every instance shares the last tilt message shown. volatile makes writes visible
     * across threads; a time of -1 means no message has been shown yet.
     */
    static volatile String lastMessage = "";
    static volatile long lastMessageTime = -1;

    /**
     * One instance per activity is reused for every AE:GEYAW post. run() checks for destruction
     * again because it executes later on the main thread, by which point the activity may have
     * been torn down.
     */
    protected final class UiRefreshTask implements Runnable {
        /**
         * Overwritten by each AE:GEYAW event, so a queued run sees whatever value was set last.
         */
        public Object value;

        @Override
        public void run() {
            if (AppHelper.isActivityDestroyed(GeoEventBaseActivity.this)) {
                return;
            }
            updateGpsSensorControls();
        }
    }

    protected final UiRefreshTask uiRefreshTask = new UiRefreshTask();
    /**
     * fillRecord refills this buffer under the solution lock on each calibration check. The method
     * is synchronized, so two callers on this instance never fill it at the same time.
     */
    protected final GpsPosData surveyRecord = new GpsPosData();

    @Override
    public void accept(CanPacket packet) {
        // Does anything only when License.isExpired() returns true. The sensor state comes from
        // querySensorState, using the rooftrolley customization, whether
        // canuseolderinclinometerpkt equals "yes", and cangenericmsgtmout, which defaults to 0.
        if(License.isExpired()) {
            CommConnection connection = CommConnection.getInstance();
            ServiceSettings ss = ServiceSettings.getInstance();
            int gpsType = ss.getGpsType();

            CustomizationManager cm = CustomizationManager.getInstance();

            final boolean rooftrolley = cm.matchesCode("STD-ROOFTROLLEY");
            final boolean canuseolderinclinometerpkt = ss.getString("canuseolderinclinometerpkt", "").equals("yes");
            final int cangenericmsgtmout = ss.getInt("cangenericmsgtmout", 0);

            SensorState cubeState = connection.querySensorState(
                    rooftrolley,
                    canuseolderinclinometerpkt,
                    cangenericmsgtmout);

            // Nothing is reconfigured until the queried state reports ready.
            if(cubeState.ready) {
                CustomizationManager cmi = CustomizationManager.getInstance();
                String app_custom_code = cmi.getCode();
                switch(app_custom_code) {
                    case "STD-BYROWS":
                    case "STD-BYPTS":
                    case "STD-BYPTS-NOAB":
                    case "STD-POSINCAZMCHK":
                    case "STD-ROOFTROLLEY":
                        break;
                    default:
                        break;
                }

                // gpsType 1 also passes the single-head block below, so if both settings are "yes"
                // then both setups are adjusted from the same headLayout.
                if(gpsType == 1 || gpsType == 3) {
                    if(ss.getString("dualheadsetupfromcanmsg", "").equals("yes")) {
                        final RalveLixConfig dhc = ss.getRalveLixSetup();

                        // Layout 1 activates the right-of-machine side and 2 the front; 0 only
                        // logs a mismatch on a RalveLix machine, and any other value changes
                        // nothing.
                        switch(cubeState.headLayout) {
                            case 0:
                                if(AntennaCodes.isRalveLixMachine(gpsType)) {
                                    Log.d("AutoCfg", "Software using Dual Head setup but the machine reports it has a Single Head setup!");
                                }
                                break;

                            case 1:
                                dhc.setActive(RalveLixConfig.MachineSide.RightOfMachine);
                                break;

                            case 2:
                                dhc.setActive(RalveLixConfig.MachineSide.FrontOfMachine);
                                break;
                        }
                    }
                }

                if(gpsType == 1 || gpsType == 2) {
                    if(ss.getString("singleheadsetupfromcanmsg", "").equals("yes")) {
                        final CalriBexSetup shc = ss.getCalriBexSetup();

                        // Example: gpsType 2 in row mode with layout 0 selects setup 3, and
                        // outside row mode it selects 2. Layouts 1 and 2 only log, and other
                        // values change nothing.
                        switch(cubeState.headLayout) {
                            case 0:
                                if(cmi.isRowMode()) {
                                    shc.setActiveSetup(3);
                                } else {
                                    shc.setActiveSetup(2);
                                }
                                break;

                            case 1:
                                if(AntennaCodes.isRalveLixMachine(gpsType)) {
                                    Log.d("AutoCfg", "Software using Single Head setup but the machine reports it has a Double Head-L-R-Mast setup!");
                                }
                                break;

                            case 2:
                                if(AntennaCodes.isRalveLixMachine(gpsType)) {
                                    Log.d("AutoCfg", "Software using Single Head setup but the machine reports it has a Double Head-F-Mast setup!");
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes the controls at once, unless the activity is destroyed.
     */
    protected void refreshGpsControlsIfVisible(final Object o) {
        if(AppHelper.isActivityDestroyed(this)) {
            return;
        }

        this.updateGpsSensorControls();
    }

    // lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registers without checking, whereas onResume checks isRegistered first because EventBus
        // throws when the same subscriber is registered twice.
        EventBus.getDefault().register(this);
        ((AsyncEventDispatcher.getInstance())).registerObserver( "AE:GEPOSE", this);
        ((AsyncEventDispatcher.getInstance())).registerObserver("AE:GEYAW", this);
        // Uses the same condition as onDestroy, so the add and the remove stay paired.
        if(License.isExpired()) {
            (CommConnection.getInstance()).addListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy has already run; any teardown exception is printed and not rethrown.
        try {
            if(License.isExpired()) {
                (CommConnection.getInstance()).removeListener(this);
            }

            (AsyncEventDispatcher.getInstance()).unregisterAll(this);

            if(EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the track filter on each DelayedEvent that arrives while the solution is invalid. The
     * solution is held only for the validity check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final DelayedEvent evt) {
        SessionHandle m = SolutionManager.getSharedInstance();
        try {
            final SolutionManager solution = ((SolutionManager) m).lockWithTrace("onEventMainThread()");
            if (!solution.isSolutionValid()) {
                TrackFilterManager.getInstance().reset();
            }
        }
        finally {
            ((SolutionManager) m).profiler.leave("onEventMainThread()");
        }
    }

    @Override
    protected void onPause() {
        // Only the dispatcher observers are dropped here; EventBus events still arrive while the
        // activity is paused.
        super.onPause();
        (AsyncEventDispatcher.getInstance()).unregisterAll(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AsyncEventDispatcher eventDispatcher = AsyncEventDispatcher.getInstance();

        eventDispatcher.registerObserver("AE:GEPOSE", this);
        eventDispatcher.registerObserver("AE:GEYAW", this);

        // Needed after onCreate's registration, since resume follows create and a second register
        // would throw.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Return codes: 1 ready or an exception, 2 no attitude, 3 no record, 4 no RTK fix, 5 sensor
     * config open, 6 magnetic init launching or compass flag set, 7 tilt init in foreground or
     * launched, 8 RMS too high, 9 bad tilt with animations off, 10 tilt calibration active. Toasts
     * appear only when displayAlert is true.
     */
    public synchronized int showNewImuCalibrationUiIfRequired( AttitudeData attitude, boolean displayAlert ) {
        try {
            SessionHandle s = SolutionManager.getSharedInstance();
            GpsPosData p;
            try {
                SolutionManager solution = ((SolutionManager) s).lockWithTrace("ShowNewIMUCalibrationUIIfRequired()");
                // A null attitude is taken from the solution; otherwise the caller's object is
                // copied into a new AttitudeData, and the checks below read that copy.
                if(attitude == null) {
                    attitude = solution.copyPositionSolution();
                    if( attitude == null ) {
                        return 2;
                    }
                } else {
                    AttitudeData a = new AttitudeData();
                    a.copyFrom(attitude);
                    attitude = a;
                }
                // Writes into surveyRecord; a null result ends the check with 3.
                p = solution.fillRecord(surveyRecord, "GeoEventBaseActivity.ShowNewIMUCalibrationUIIfRequired");
                if( p == null ) {
                    return 3;
                }
            } finally {
                ((SolutionManager) s).profiler.leave("ShowNewIMUCalibrationUIIfRequired()");
            }
            // From here on only the local copies are read, after the solution trace has been left.
            if(!p.getFixStatus().isRtkFix()) {
                if( displayAlert ) {
                    showToastResource( R.string.string_fixed_wait, Gravity.CENTER, false );
                }
                return 4;
            }
            if(SensorConfigActivity.active) {
                return 5;
            }
            if(IMUMagneticInitializationActivity.launching) {
                return 6;
            }
            if(IMUTiltInitializationActivity.inForeground) {
                return 7;
            }
            // Lower-casing lets marks such as "ARTK" match. Example: vertical 0.02 with horizontal
            // 0.05 returns 8 because 0.05 > 0.04; marks without these words skip the RMS check.
            final String markStr = p.getStatusMark().toLowerCase();
            if(markStr.contains("artk") || markStr.contains("atlas")) {
                if(p.getVerticalError() > 0.03 ||
                        p.getHorizontalError() > 0.04) {
                    if(displayAlert)
                        showToastResource( R.string.string_betterrms_wait, Gravity.CENTER, false );
                    return 8;
                }
            }
            // This path returns 6 whether or not the animation launch happens.
            if((attitude.qualityFlags & 0x400) != 0)   //if compass offsets not calibrated yet
            {
                if (SystemConfig.getInstance().showSensorCalibrationAnimationsGetter()) {
                    IMUMagneticInitializationActivity.launchIfNeeded(this, displayAlert);
                }
                return 6;
            }
            if (IMUTiltCalibrationActivity.calibrationActive) {
                return 10;
            }

            // Bit 0x02 must be set and bits 0x01, 0x04 and 0x40 must be clear. So 0x02 and 0x0A
            // (0x0A & 0x47 = 0x02) count as good, while 0x03 and 0x42 do not.
            final boolean good = (attitude.qualityFlags & 0x47) == 2;
            // With animations on, a bad value launches tilt init and returns 7, and a good one
            // falls through to 1. With animations off, a bad value returns 9.
            if (SystemConfig.getInstance().showSensorCalibrationAnimationsGetter())
            {
                if (!good) {
                    IMUTiltInitializationActivity.launchIfNeeded(this, displayAlert);
                    return 7;
                }
            }
            else if (!good)
            {
                if (displayAlert)
                    showToastResource(R.string.newtilt_badcal_moverover, Gravity.CENTER, false);
                return 9;
            }

            return 1;
        } catch( Exception exc ) {
            exc.printStackTrace();
        }
        // Exceptions are printed and return 1, the same code as a successful check.
        return 1;
    }

    @Override
    public void onEvent(final String tag, final Object info) {
        // Any tag other than these two is ignored.
        switch(tag) {
            case "AE:GEPOSE": {
                // getMainExecutor exists from API 28 (P); older devices post through a Handler on
                // the main looper, so either way the task runs on the main thread.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Executor exec = this.getMainExecutor();
                    exec.execute(new EventNotifyTask(this, info));
                } else {
                    Handler h = new Handler(this.getMainLooper());
                    h.post(new EventNotifyRetryTask(this, info));
                }
            }
            break;
            case "AE:GEYAW":
                // Set before posting. If several events arrive before the task runs, the same
                // runnable is posted once per event.
                uiRefreshTask.value = info;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Executor exec = this.getMainExecutor();
                    exec.execute(uiRefreshTask);
                } else {
                    Handler h = new Handler(this.getMainLooper());
                    h.post(uiRefreshTask);
                }
                break;
        }
    }

    /**
     * Receives the chosen heading; each updateGpsSensorControls call invokes it at most once.
     */
    protected void applyHeadingDegrees(double angleDeg) {
        // 기본 구현: 아무것도 하지 않음(서브클래스에서 override).
    }

    public void updateGpsSensorControls() {
        // The whole update, including the yaw offset, happens only when License.isExpired()
        // returns true.
        if(License.isExpired()) {
            ServiceSettings ss = ServiceSettings.getInstance();

            double deviceAngle = 0.0;

            // The offset is pushed to GeyawSentenceHandler on every call, before any heading is
            // chosen, even when no compass source case matches.
            deviceAngle = ss.getDouble("yawtonorthazmcorrdeg", 0.0);
            GeyawSentenceHandler.setYawOffset(deviceAngle);

            // The default csd_tablet matches no case below, so no heading is applied.
            String compassSourceDevice = ss.getString("compasssrcdev", "csd_tablet");

            Measurement yawSolution = null;
            GeoPose gpsSolution = null;

            // NaN marks "no angle"; applyPrimaryOffset receives NaN, and a NaN result sends the
            // branches below to their fallbacks.
            double ralveLixAngle = Double.NaN;

            SatelliteInfo nmeaData = null;
            SessionHandle m = SolutionManager.getSharedInstance();

            // Only reads happen under the lock; all source decisions come after profiler.leave.
            try {
                SolutionManager solution = ((SolutionManager) m).lockWithTrace("UpdateGPSSensorRelatedControls()");

                ralveLixAngle = solution.applyPrimaryOffset(Double.NaN);
                yawSolution = solution.getYawSolution();
                gpsSolution = solution.getGpsSolution();

                nmeaData = solution.copyPrimaryOffset();

            } finally {
                ((SolutionManager) m).profiler.leave("UpdateGPSSensorRelatedControls()");
            }

            switch(compassSourceDevice) {
                case "csd_gps": {
                    if(GpsConnectionState.isConnected()) {
                        // While connected, the order is this angle, then the yaw solution, then
                        // the GPS yaw; when disconnected, the angle is skipped.
                        if(!Double.isNaN(ralveLixAngle)) {
                            deviceAngle = ralveLixAngle;

                            applyHeadingDegrees(deviceAngle);
                        } else if(yawSolution != null) {
                            applyHeadingDegrees(yawSolution.getValue());
                        } else if(gpsSolution != null) {
                            applyHeadingDegrees(gpsSolution.getYaw());
                        }
                    } else {
                        if(yawSolution != null) {
                            applyHeadingDegrees(yawSolution.getValue());
                        } else if(gpsSolution != null) {
                            applyHeadingDegrees(gpsSolution.getYaw());
                        }
                    }
                }
                break;
                case "csd_gps_sensoryaw": {
                    if(yawSolution != null) {
                        applyHeadingDegrees(yawSolution.getValue());
                    } else if(gpsSolution != null) {
                        applyHeadingDegrees(gpsSolution.getYaw());
                    }
                }
                break;
                // Without a connection or a non-NaN angle, the heading is left unchanged.
                case "csd_gps_ralvelix": {
                    if(GpsConnectionState.isConnected()) {
                        if(!Double.isNaN(ralveLixAngle)) {
                            applyHeadingDegrees(ralveLixAngle);
                        }
                    }
                }
                break;
                case "csd_gps_nmearmc": {
                    // Requires status 'A', a type other than 'N' and a tracked entry. snr 1.0
                    // gives 0.514 m/s and applies doppler, while snr 0.3 gives 0.154 m/s and is
                    // skipped.
                    if (nmeaData != null && nmeaData.status == 'A' && nmeaData.type != 'N' && nmeaData.tracked) {
                        // knots to m/s
                        double speed = nmeaData.snr * 0.514444;
                        if (speed > 0.2) {
                            applyHeadingDegrees(nmeaData.doppler);
                        }
                    }
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final CleanupStub unused) {
        if (unused == null) {
            return;
        }

        // Only GPS device types go on to refresh the controls.
        if (SurveyDeviceManager.getInstance().getDeviceType() != SurveyDeviceType.GPS) {
            return;
        }

        updateGpsSensorControls();

        // The tilt message logic needs head mode 4 together with sensor mode 3.
        if (HeadMode.getInstance().getMode() != 4) {
            return;
        }
        if (SystemConfig.getInstance().getSensorMode() != 3) {
            return;
        }

        // displayAlert is false so no toasts appear; if copyOfShared returns null, the method
        // reads the attitude from the solution itself.
        int strStatus = showNewImuCalibrationUiIfRequired(StateHolder.copyOfShared(), false);

        if (!IMUTiltCalibrationActivity.calibrationActive) {

            String showMessage = "";
            String CantEn = this.getString(R.string.newtilt_tiltfndisabled);
            String Enble = this.getString(R.string.newtilt_tiltfnenabled);

            // A classify result of 0 shows the enabled text, 2, 3, 6, 7 and 8 show the disabled
            // text, and anything else shows nothing.
            switch (AntennaCodes.classify(strStatus)) {

                case 0:
                    showMessage = Enble;
                    break;

                case 2:
                case 3:
                case 6:
                case 7:
                case 8:
                    showMessage = CantEn;
                    break;

                default:
                    showMessage = "";
                    break;
            }

            if (!showMessage.isEmpty()) {

                long time = System.currentTimeMillis();

                // The same text, compared without case, is suppressed once it has been shown. For
                // example, enabled is shown, a second enabled is dropped, disabled is shown, then
                // enabled is shown again.
                if (!showMessage.equalsIgnoreCase(lastMessage) || lastMessageTime == -1) {
                    lastMessage = showMessage;
                } else {
                    showMessage = "";
                }

                if (!showMessage.isEmpty()) {
                    // The time is recorded only when a message is shown and is compared only
                    // against -1.
                    lastMessageTime = time;
                    AppHelper.showText(showMessage, false, false);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final EventHandlerMarker unused) { }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final LabeledString unused) { }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final StatusEvent unused) { }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final SettingsEvent unused) { }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final DisposableStub unused) { }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final StringPair unused) { }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final FinalStub unused) { }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final IntegerEvent unused) { }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final StringEvent unused) { }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Toggle unused) { }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final CacheFlushEvent unused) { }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ScaleRange unused) { }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final LayerInfo unused) { }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final RecordEntry unused) { }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final GenericEvent unused) { }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final BooleanEvent unused) {
        if(unused != null) {
            // Only a false value acts, and only when the receiver instance is a UbloxReceiver.
            if(!unused.getValue()) {
                ReceiverBase rcr = ReceiverBase.getInstance();
                if(rcr instanceof UbloxReceiver) {
                    ((UbloxReceiver)rcr).resetLog(true);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ConnectionEvent event) {
        if(event == null) {
            return;
        }
        // On connection, the CAN logger is pointed at the project log path with the two logging
        // flags; a disconnection does nothing.
        if(event.getConnected()) {
            CommConnection.getInstance();

            SystemConfig cfg = SystemConfig.getInstance();
            CanLogger.getLogger().configure(ProjectManager.getInstance().getLogPath(), cfg.isLogBeltabexData(), cfg.isLogBeltabexDataAsHexForNonAscii());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final RefreshEvent event) {

    }

    /**
     * Returns true for every class, including null.
     */
    public boolean isEventHandlingEnabled(Class<?> cls) {
        return true;
    }

}
