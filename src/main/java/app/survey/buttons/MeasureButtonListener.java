/*
 * Handles the measure button: a click calls handleMeasure(true), which branches on the device type
 * ordinal. For ordinal 2 in the CubeSP teltanex GPS mode, it stores a stake point through
 * storeTeltanexPoint, which can call handleMeasure(false) again. Otherwise it starts recording
 * with the current strategy. For ordinal 3 it either records in place or, when directLaunch is
 * set, opens a measuring screen chosen by the connected device model. A long click, gated by
 * license version and state, opens sensor settings or a sideshot measuring screen.
 */
package app.survey.buttons;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.activity.License;
import app.activity.LicenseState;
import device.SurveyDeviceManager;
import device.GpsConnectionState;
import app.gnss2.LevelSensorType;
import app.lockon.task.MeasureCommands;
import app.refs.GlobalObjRefsMgr;
import app.store.BluetoothController;
import app.store.StationSettings;
import prism.PrismMeasure;
import app.survey.measure.TpsMeasure;
import tracking.LockOnMeasure;
import app.survey2.ObservationStyle;
import app.survey2.ServiceSettings;
import app.survey2.SurveyConfig;
import device.protocol2.RecordingDevice;
import gnss.receiver.ReceiverBase;
import gnss.solution.SolutionManager;
import gnss.solution.SessionHandle;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.setting.SensorConfigActivity;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordModeRegistry;
import com.bratania.survey.record.RecordStrategyRegistry;
import com.bratania.survey.record.SurveyRecorder;
import com.bratania.survey.teltanex.StakeCalculator2;
import com.bratania.survey.teltanex.TeltanexState;
import com.bratania.survey.tps.TPSDoMeasureActivity;

import java.io.File;
import java.lang.ref.WeakReference;

public class MeasureButtonListener implements View.OnClickListener, View.OnLongClickListener {

    private final WeakReference<MainSurveyActivity> activityRef;
    /**
     * Used only for device type ordinal 3: false starts recording in place, true opens the
     * model-specific measuring screen through launchModeActivity.
     */
    private final boolean directLaunch;
    /**
     * False once the dredge run is stopped (CubeSP DRG): handleMeasure, from the button or the
     * teltanex poll, then does nothing.
     */
    private boolean enabled = true;

    public MeasureButtonListener(MainSurveyActivity activity, boolean directLaunch) {
        this.activityRef = new WeakReference<>(activity);
        this.directLaunch = directLaunch;
    }

    /**
     * Requires a defined station; without one ensureStationDefined returns false and nothing
     * launches. Model ordinals 3 and 5 open the prism measure, 4 lock-on, 6 TPS and 7 the measure
     * commands; a null device or any other model ordinal opens nothing.
     */
    private void launchModeActivity() {
        MainSurveyActivity activity = activityRef.get();
        if (activity == null) return;
        if (!MainSurveyActivity.ensureStationDefined(activity)) return;
        try {
            // The station is reloaded and pending records flushed before any screen opens, so the
            // launched screen starts from current station data.
            StationSettings.getInstance().loadStationFromActiveModel();
            BluetoothController.getInstance().flushRecords();

            RecordingDevice device = BluetoothController.getInstance().getDevice();
            if (device != null) {
                // Measuring screen depends on the connected device model
                switch (device.getModel().ordinal()) {
                    case 3:
                    case 5: {
                        PrismMeasure.launch(activity, null);
                    } break;
                    case 4: {
                        LockOnMeasure.start(activity, null);
                    } break;
                    case 6: {
                        TpsMeasure.startMeasure(activity, null);
                    } break;
                    case 7: {
                        MeasureCommands.start(activity, null);
                    } break;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fromButton is true for a real click and false for the re-entry from storeTeltanexPoint; it
     * only decides whether the suspended-license toast appears.
     */
    public void handleMeasure(boolean fromButton) {
        MainSurveyActivity activity = activityRef.get();
        if (activity == null || !enabled) return;

        // The toast only informs the user and measuring continues. It is shown only for calls not
        // coming from the button, such as the re-entry from storeTeltanexPoint.
        if (License.isSuspended() && !fromButton) {
            Toast.makeText(activity, R.string.cubesp_sfs_toast_measure_auto_point_installed, Toast.LENGTH_SHORT).show();
        }

        try {
            // Only ordinals 2 and 3 act; any other device type falls through the switch and the
            // call does nothing.
            int deviceType = SurveyDeviceManager.getInstance().getDeviceType().ordinal();
            switch (deviceType) {
                case 2: {
                    activity.updateGpsSensorControls();
                    if (WorkModeManager.getInstance().getGpsMode() == WorkMode.WORK_MODE_CUBESP_TELTANEX) {
                        // With no teltanex result, the point is stored only under the
                        // STD-ROOFTROLLEY code when the project lists no .dxf file. In every other
                        // case the method returns here.
                        if (StakeCalculator2.getInstance().getResult() == null) {
                            boolean noDxfFiles = false;
                            if (CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY")) {
                                File[] dxfFiles = ProjectManager.getInstance().listFilesWithSuffix(".dxf");
                                if (dxfFiles == null || dxfFiles.length == 0) {
                                    noDxfFiles = true;
                                }
                            }
                            if (!noDxfFiles) {
                                return;
                            }
                        }
                        // Reached when a teltanex result exists, or with no result under
                        // STD-ROOFTROLLEY when the .dxf listing is null or empty.
                        storeTeltanexPoint();

                        // A missing setting defaults to the empty string, so only the exact,
                        // case-sensitive value "no" clears the selected stake point and resets the
                        // draw panel's touch action.
                        String force_free_sel = ServiceSettings.getInstance().getString("forcefreeselinstkout", "");

                        if (force_free_sel.equals("no")) {
                            StakeCalculator2.getInstance().clearSelectedPoint();
                            DrawPanelViewBase drawPanel = activity.getDrawPanel();
                            if (drawPanel != null) {
                                drawPanel.setAction(DrawPanelViewBase.TouchAction.NoAction, activity);
                            }
                        }
                    } else {
                        PointRecordBase recordStrategy = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
                        // Recording needs both strategy status 1 and a connected GPS; if either
                        // fails the click does nothing.
                        if (recordStrategy.getStatus() == 1 && GpsConnectionState.isConnected(false)) {
                            activity.startRecording(recordStrategy.getRecorder(), true);
                        }
                    }
                } break;

                case 3:  {
                    activity.updateMeasureButtons();
                    SurveyRecorder recorder = RecordModeRegistry.getCurrentRecorder();
                    // Same gate as the strategy branch: recorder mode 1 and a connected GPS, else
                    // nothing happens.
                    if (recorder.getMode() == 1 && GpsConnectionState.isConnected(false)) {
                        if(!directLaunch) {
                            activity.startRecording(recorder.getRecorder(), true);
                        } else {
                            launchModeActivity();
                        }
                    }
                } break;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works only for device type ordinal 2 and dispatches on the customization code. The four row
     * and point codes record a landform point. STD-ROOFTROLLEY records one when the teltanex
     * result lies within the symbol size; otherwise it adds the current position and refreshes the
     * work mode before re-entering handleMeasure. Any other code does nothing.
     */
    public void storeTeltanexPoint() {
        MainSurveyActivity activity = activityRef.get();
        if (activity == null) return;

        CustomizationManager customizationManager = CustomizationManager.getInstance();
        try {
            if (SurveyDeviceManager.getInstance().getDeviceType().ordinal() != 2) {
                return;
            }

            String code = customizationManager.getCode();

            switch (code) {
                case "STD-BYROWS":
                case "STD-BYPTS":
                case "STD-BYPTS-NOAB":
                case "STD-POSINCAZMCHK": {
                    if (RecordStrategyRegistry.getInstance2().getCurrentStrategy().getStatus() == 1 && GpsConnectionState.isConnected(false)) {
                        activity.startRecording(PointRecordMode.POINT_RECORD_MODE_LANDFORM, true);
                    }
                } break;

                case "STD-ROOFTROLLEY": {
                    TeltanexState teltanexResult = StakeCalculator2.getInstance().getResult();
                    SurveyConfig config = ProjectManager.getInstance().getSurveyConfig(false);
                    boolean symbolSizeCheckOk = false;
                    // The check passes only when all three hold: the config exists and is an
                    // ObservationStyle, a teltanex result exists, and that result lies within
                    // symbolSizeX. Any missing piece counts as outside.
                    if (!(config == null || !(config instanceof ObservationStyle) || teltanexResult == null) && (teltanexResult.isWithin(((ObservationStyle) config).symbolSizeX))) {
                        symbolSizeCheckOk = true;
                    }

                    if (!symbolSizeCheckOk) {
                        // Add the current position as a point
                        SurveyPoint sp = SolutionManager.getInstance().getSnapshotLocked().toProjectPoint();
                        PointLayer pointLayer = PointLayer.getInstance();
                        pointLayer.addPoint(sp, false, false);

                        SessionHandle source = SolutionManager.getSharedInstance();
                        try {
                            // lockWithTrace returns the locked solution used for the update. The
                            // finally block releases the trace lock with the same tag, so the
                            // release also happens when onDataReceived throws.
                            SolutionManager solSnapshot = ((SolutionManager) source).lockWithTrace("DoStoreCubeSPStakePoint()");
                            WorkModeManager.getInstance().onDataReceived(activity.getSensorHub(), solSnapshot);
                        } finally {
                            ((SolutionManager) source).traceLock.release("DoStoreCubeSPStakePoint()");
                        }

                        // Re-enters handleMeasure with fromButton false after the data update, but
                        // only once a teltanex result exists. In teltanex mode this can call this
                        // method again.
                        if (StakeCalculator2.getInstance().getResult() != null) {
                            handleMeasure(false);
                        }
                    } else {
                        if (RecordStrategyRegistry.getInstance2().getCurrentStrategy().getStatus() == 1 && GpsConnectionState.isConnected(false)) {
                            activity.startRecording(PointRecordMode.POINT_RECORD_MODE_LANDFORM, true);
                        }
                    }
                } break;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Passing false makes handleMeasure return at once for both button clicks and the re-entry
     * from storeTeltanexPoint; passing true restores normal handling.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onClick(View v) {
        // A real click, so the suspended-license toast is skipped.
        handleMeasure(true);
    }

    @Override
    public boolean onLongClick(View v) {
        // Every path returns false, so the platform does not treat the long press as consumed;
        // below license version two nothing else happens.
        if (License.isBelowVersion(License.versionTwo))
            return false;

        MainSurveyActivity activity = activityRef.get();
        if (activity == null) return false;

        // License state 2 opens the sensor settings, 3 the sideshot measuring screen, and any
        // other state does nothing.
        switch (LicenseState.currentState()) {
            case 2: {
                // Only open the sensor settings when a level sensor is present
                if (SystemConfig.getInstance().getSensorMode() == 1
                        && ReceiverBase.ensureInstance().deviceInfo.sensorType != LevelSensorType.None) {
                    Intent intent = new Intent(activity, SensorConfigActivity.class);
                    activity.startActivity(intent);
                }
            } break;

            case 3: {
                if (MainSurveyActivity.ensureStationDefined(activity)) {

                    // Horizontal-angle and full measurement are allowed in the launched screen;
                    // setting the horizontal angle and zeroing are not.
                    TPSDoMeasureActivity.MeasureParams measureParams = new TPSDoMeasureActivity.MeasureParams();
                    measureParams.haMeasureEnabled     = true;
                    measureParams.fullMeasureEnabled   = true;
                    measureParams.haSetEnabled         = false;
                    measureParams.zeroSetEnabled       = false;
                    measureParams.instructions         = activity.getString(R.string.tsinstr_mssideshot);
                    measureParams.title                = activity.getString(R.string.tstitle_mssideshot);
                    // Launched with request code 20000; the two handlers below deal with its
                    // result.
                    TPSDoMeasureActivity.launch(activity, 20000, measureParams, new ActivityResultHandler() {
                        @Override
                        public void onCancelResult(Intent data) {
                            // On cancel the parameters entry is removed from the global registry
                            // under the shared key "TPSDoMeasureActivityParams".
                            GlobalObjRefsMgr.requireInstance().removeEntry("TPSDoMeasureActivityParams");
                        }

                        @Override
                        public void onOkResult(Intent data) {
                            // On OK the entry under the same key is fetched with take and cast
                            // back to MeasureParams.
                            TPSDoMeasureActivity.MeasureParams pair = (TPSDoMeasureActivity.MeasureParams)GlobalObjRefsMgr.requireInstance().take("TPSDoMeasureActivityParams");
                        }
                    });
                }
            } break;
        }

        return false;
    }
}
