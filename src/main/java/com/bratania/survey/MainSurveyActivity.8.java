package com.bratania.survey;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import beltabex.CommConnection;
import com.welrelio.ar.Fragment.WelrelioArFragment;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.v5.R;
import com.bratania.survey.compass.SimpleCompass;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointSharedData;
import com.bratania.survey.record.RecordModeRegistry;
import com.bratania.survey.record.RecordStrategyRegistry;
import com.bratania.survey.record.SurveyRecorder;
import app.activity.AppHelper;
import app.activity.License;
import app.activity.PreferenceStore;
import app.device.DeviceManager;
import app.gnss.cube.SensorState;
import app.instrument.LockStatus;
import app.map.overlay.ScreenProjection;
import app.model.CacheFlushEvent;
import app.speech.Speaker;
import app.store.BluetoothController;
import app.store.DataStore;
import app.store.StationSettings;
import app.survey.buttons.CubeSpButtonListener;
import app.survey2.ServiceSettings;
import app.topbar.TpsStatusBar;
import app.project.MainController;
import events.CleanupStub;
import events.DisposableStub;
import events2.EventPoster;
import events2.ScaleRange;
import gnss.data.AttitudeData;
import gnss.receiver.ReceiverBase;
import gnss.receiver.ReceiverManager;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main survey screen: it ties GNSS or total-station updates, the record strategy and the map panel
 * to the on-screen controls, and it is driven by EventBus events on the main thread.
 */
public class MainSurveyActivity extends BaseSurveyActivity implements View.OnTouchListener,
        fragment_ptstakeout_modes.Callback, com.bratania.survey.OnFragmentInteractionListener,
        PointRecordBase.Listener, SurveyRecorder.RecordCallback, WelrelioArFragment.OnLocationChangeListener {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static, so every instance of this activity shares one settings object, and setupViews
     * creates it at most once per process.
     */
    protected static DefaultFlagsConfig featureSettings;

    private WorkMode workMode;
    CubeSpButtonListener cubeSpHelper;

    protected int currentPage = 1;

    public TpsStatusBar gpsControl = null;

    private SurveyDeviceType configMode = SurveyDeviceType.Invalid;

    /**
     * Set once the layout is known to lack the continue panel, so updateContinueLayout stops
     * calling findViewById on every location update.
     */
    private boolean continueLayoutMissing = false;
    private LinearLayout continueLayout = null;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void applyHeadingDegrees(double deg) {
        SimpleCompass compass = (SimpleCompass) findViewById(R.id.simplecompass);
        androidx.core.content.b_2.a(deg, drawPanel, sensorHub, compass);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateWorkModeUi(true);

        boolean isNameLocked = RecordPointSharedData.getInstance().getNameLocked();

        // The last flag is the inverse of the shared name lock, so a locked point name is not
        // reset while the work mode is applied again.
        applyWorkMode(workMode, false, false, !isNameLocked, true);

        updateTeltanexIndications();

        ReceiverManager.getInstance().getClass();
        BluetoothController.getInstance().getClass();

        applyWorkState();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int color = AppHelper.BRAND_COLOR;
    }

    @Override
    public void onStart() {
        super.onStart();

        updateWorkModeUi(false);

        if (cubeSpHelper != null) {
            cubeSpHelper.getActivity();
            cubeSpHelper.updatePtSetSwitch();
        }
    }


    @BindView
    View mTopBarContainer;;

    /**
     * Reposts itself every 200 ms on the main looper, but refreshes the work state only once the
     * top bar view has been bound.
     */
    private class PeriodicRefresher implements Runnable {
        @Override
        public void run() {

            if (mTopBarContainer != null) {
                applyWorkState();
            }
            // always repeat
            mainHandler.postDelayed(this, (long) (200));
        }
    }

    /**
     * On press, every listed button except the touched one is re-enabled; on release, all of them
     * are. Returning false lets the touched view still handle the event itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {

        List<Integer> BUTTONS = new ArrayList<Integer>();
        BUTTONS.add(R.id.btnLeftBar);
        BUTTONS.add(R.id.btnRightBar);
        BUTTONS.add(R.id.btnFollowMeOnOff);
        BUTTONS.add(R.id.btn_pointlist);
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < BUTTONS.size(); i++) {
                if (BUTTONS.get(i) != v.getId()) {
                    View view = findViewById(BUTTONS.get(i));
                    if (view != null) view.setEnabled(true);
                }
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < BUTTONS.size(); i++) {
                //设置已经禁用的按钮可用
                View view = findViewById(BUTTONS.get(i));
                if (view != null) view.setEnabled(true);
            }
        }
        return false;
    }


    @Override
    public synchronized int showNewImuCalibrationUiIfRequired(AttitudeData attitudeData, boolean isGyroImuActivated) {

        return super.showNewImuCalibrationUiIfRequired(attitudeData, isGyroImuActivated);
    }

    public void toggleFastCodingPanel() {
        FragmentManager fm = this.getSupportFragmentManager();
        fragment_fastcoding fcPanel = fm != null ? (fragment_fastcoding) (fm.findFragmentById(R.id.panel_fastcoding)) : null;
        if (fcPanel != null) {
            PreferenceStore prefs = featureSettings;
            View fcView = fcPanel.getView();
            if (fcView != null) {
                // The visibility is saved under the same preference key in both branches, so the
                // stored flag always matches what is shown. The panel is refreshed only when it
                // becomes visible.
                if (fcPanel.isVisible()) {
                    fcView.setVisibility(View.GONE);
                    if (prefs != null) {
                        prefs.putValue("{2A9685AA-B34C-4002-B94E-7F21CD26178E}", Boolean.FALSE);
                    }
                } else {
                    fcView.setVisibility(View.VISIBLE);
                    if (prefs != null) {
                        prefs.putValue("{2A9685AA-B34C-4002-B94E-7F21CD26178E}", Boolean.TRUE);
                    }
                    fcPanel.refreshPanel();
                }
            }
        }
    }

    @Override
    public void updateGpsSensorControls() {
        super.updateGpsSensorControls();

        // Only the GPS configuration colours the measure button; other device types leave it
        // unchanged.
        if (configMode == SurveyDeviceType.GPS) {
            ImageButton btn = (ImageButton) this.findViewById(R.id.btn_StartMeasure);
            if (btn != null) {
                boolean buttonEnabled = true;
                int colorSpecular = Color.argb(200, 255, 0, 0);

                // Recording is allowed only when the measure state is exactly 1. Stop-and-go mode
                // then also needs receiver type 502 and a usable solution.
                buttonEnabled = getMeasureState(true) == 1 ? true : false;
                if (buttonEnabled) {
                    // Check current recording mode to find out if record button should be enabled or not
                    PointRecordMode mode = RecordStrategyRegistry.getInstance().getCurrentStrategy().getRecordMode();
                    if (mode == PointRecordMode.POINT_RECORD_MODE_STOP_AND_GO) {
                        boolean rtkMode = (ReceiverBase.ensureInstance().config.receiver.type == 502);
                        if (rtkMode) {
                            boolean baseLinkAvailable = false;

                            SessionHandle handle = SolutionManager.getSharedInstance();
                            try {
                                String sessionId = "UpdateGPSSensorRelatedControls()";
                                // The solution lock is released in the finally block, so an
                                // exception while reading the solution cannot leave the lock held.
                                SolutionManager solution = ((SolutionManager) handle).lockWithTrace(sessionId);

                                // Check for VDOP < 36
                                baseLinkAvailable = solution.isSolutionValid() && (solution.getVdop() < 36.0);
                            } finally {
                                ((SolutionManager) handle).lock.unlock("UpdateGPSSensorRelatedControls()");
                            }

                            if (!baseLinkAvailable) {
                                buttonEnabled = false;
                            }
                        } else {
                            buttonEnabled = false;
                        }
                    }
                }
                if (btn != null) {
                    // -1 is 0xFFFFFFFF, opaque white, for an enabled button. A disabled one gets
                    // argb(200,255,0,0), which is 0xC8FF0000, a translucent red.
                    btn.setBackgroundColor((buttonEnabled) ? (-1) : colorSpecular);
                }
            }
        }
    }


    @Override
    protected void handleLocationUpdate() {
        // The work mode manager is fed only with a valid solution from a GPS device, and this is
        // done while the solution lock is held. The inner catch keeps a failure there from
        // skipping the unlock.
        super.handleLocationUpdate();

        try {
            // Check for valid solution
            SessionHandle handle = SolutionManager.getSharedInstance();
            boolean isSolutionValid;
            try {
                String sessionId = "HandleLocationUpdate())";
                SolutionManager solution = ((SolutionManager) handle).lockWithTrace(sessionId);

                isSolutionValid = solution.isSolutionValid();
                if (isSolutionValid) {
                    if (DeviceManager.getInstance().getDeviceType() == SurveyDeviceType.GPS) {
                        // work mode states are GNSS only...

                        try {
                            WorkModeManager m = WorkModeManager.getInstance();
                            ScreenProjection sceneToUse = sensorHub;
                            if (sceneToUse != null) {
                                m.onDataReceived(sceneToUse, solution);
                            }

                            License.isExpired();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } finally {
                ((SolutionManager) handle).lock.unlock("HandleLocationUpdate()");
            }

            // isSolutionValid was read under the lock, so this check can run after the lock has
            // been released.
            if (isSolutionValid && License.isExpired()
                    && WorkModeManager.getInstance().getGpsMode() == WorkMode.WORK_MODE_CUBESP_TELTANEX) {
                if (cubeSpHelper != null) {
                    cubeSpHelper.getActivity();
                }
            }

            // The continue panel and the work state are updated before the map redraws, so the
            // repaint shows the current recording state.
            updateContinueLayout();
            applyWorkState();

            if (drawPanel != null) {
                drawPanel.onGpsUpdate();
                drawPanel.invalidate();    // update map panel if visible
            }

            if (License.isVersionAtLeast(4)) {
                updateEntTypeButton(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only plain and user landscape are remapped; reverse and sensor landscape requests pass
     * through unchanged.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // landscape requests are turned into portrait
        if ((requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                || (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public float getPanelRatio() {
        return 4.5f;
    }


    @Override
    public void onPostSetup() {
        // Set top bar button configuration
        int[] btns = new int[]{
                R.id.btnMapMode
        };

        setTopBarButtons(btns);
    }

    public void setCommandPanelVisible(boolean visible, boolean forceOn) {
        View view = this.findViewById(R.id.panel_survey_commands2);
        if (view != null) {
            // with forceOn set, a visible panel is hidden and a hidden one is shown
            boolean showView = (visible == false) ? false : (forceOn ? (view.getVisibility() != View.VISIBLE) : true);
            view.setVisibility(showView ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void updateFollowMeButton() {
        super.updateFollowMeButton();
    }

    @Override
    public void onChangeLocationClass(Location location) {
    }

    public void applySelection(int stationIdx, int antennaIdx) {
        // -1 means no station is selected; in that case neither the selection nor the button
        // changes. antennaIdx is passed on without a check.
        if (stationIdx != -1) {
            MainController.getInstance().setSelection(stationIdx, antennaIdx);
            updateEntTypeButton(false);
        }
    }

    public void updateContinueLayout() {
        PointRecordMode mode;
        int state;
        if (continueLayout == null) {
            if (continueLayoutMissing) {
                return;
            }
            continueLayout = (LinearLayout) this.findViewById(R.id.continue_show_layout);
            if (continueLayout == null) {
                continueLayoutMissing = true;
                return;
            }
        }

        com.bratania.survey.record.PointRecordBase c = RecordStrategyRegistry.getInstance().getCurrentStrategy();
        mode = c.getRecordMode();
        state = c.getRecordState();
        // Only continuum mode shows the panel: state 3 labels the button Start, state 2 labels it
        // Pause, and any other state hides the panel.
        if (PointRecordMode.POINT_RECORD_MODE_CONTINUUM == mode) {
            continueLayout.setVisibility(View.VISIBLE);
            if (3 == state) {
                setButtonTextRes(R.id.button_stop, R.string.button_start);
            } else if (2 == state) {
                setButtonTextRes(R.id.button_stop, R.string.button_pause);
            } else {
                continueLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            continueLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same rules as updateContinueLayout, but it reads the registry's current recorder and looks
     * up the layout on every call without caching it.
     */
    public void updateContinuumLayout() {
        PointRecordMode mode;
        int state;
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.continue_show_layout);
        if (layout == null) {
            return;
        }
        SurveyRecorder recorder = RecordModeRegistry.getCurrentRecorder();
        mode = recorder.getRecorder();
        state = recorder.getMode();
        if (PointRecordMode.POINT_RECORD_MODE_CONTINUUM == mode) {
            layout.setVisibility(View.VISIBLE);
            if (3 == state) {
                setButtonTextRes(R.id.button_stop, R.string.button_start);
            } else if (2 == state) {
                setButtonTextRes(R.id.button_stop, R.string.button_pause);
            } else {
                layout.setVisibility(View.INVISIBLE);
            }
        } else {
            layout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void attachSensorHub(ScreenProjection arg) {
        // The layout must contain R.id.view3d; the result is used without a null check.
        drawPanel = (DrawPanelViewBase) this.findViewById(R.id.view3d);
        drawPanel.scene = arg;
        drawPanel.onProjectChanged();

        if (drawPanel instanceof DrawPanelView) {
            DrawPanelView panel = (DrawPanelView) drawPanel;
            if (License.isExpired()) {
                // every customization code ends up with the same teltanex renderer
                switch (CustomizationManager.getInstance().getCode()) {
                    case "STD-BYPTS":
                    case "STD-BYPTS-NOAB":
                    case "STD-ROOFTROLLEY":
                    case "STD-BYROWS":
                    case "STD-POSINCAZMCHK":
                    default:
                        break;
                }
                // The teltanex target is installed only when License.isExpired() returns true.
                panel.setTeltaNexTarget(new TeltanexRenderer(drawPanel, this.getApplicationContext()));
            }
        }
    }

    @Override
    public boolean onRecordSaved(SurveyRecorder recorder, WorkMode mode, long recordedId) {
        if (mode == WorkMode.WORK_MODE_SURVEY) {
            BaseAcqBarSurveyFragment f = getGpsFragment();
            if (f != null) {
                f.applyRecordMode(true);
            }
        }
        // Returns true for every mode; only survey mode re-applies the record mode on the GPS
        // fragment.
        return true;
    }

    @Override
    protected void setupViews() {
        if (featureSettings != null) {
            return;
        }

        featureSettings = new DefaultFlagsConfig();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DisposableStub arg) {
        super.onEventMainThread(arg);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CacheFlushEvent event) {
        super.onEventMainThread(event);
        if (event == null) {
            return;
        }

        // Both the stored config and the current device type must be TPS for the teltanex point to
        // update. The config check alone lets the rest of the handler run.
        if (configMode != SurveyDeviceType.TPS) {
            return;
        }

        StationSettings stationSettings = StationSettings.getInstance();
        DataStore settings = stationSettings.getSettings();

        if (DeviceManager.getInstance().getDeviceType() == SurveyDeviceType.TPS) {

            WorkModeManager m = WorkModeManager.getInstance();

            m.updateTeltanexPoint(sensorHub, settings);
        }

        applyWorkState();

        if (drawPanel != null) {
            drawPanel.invalidate();
        }

        if (License.isVersionAtLeast(4)) {
            updateEntTypeButton(true);
        }

        {
            // Missing keys default to LockedOut for both values, so unset settings count as no
            // change and show no toast.
            LockStatus prevSts = LockStatus.fromCode(settings.getInt(
                    "int.prevlockstatus", LockStatus.LockedOut.getCode()));
            LockStatus currSts = LockStatus.fromCode(settings.getInt(
                    "int.lockstatus", LockStatus.LockedOut.getCode()));
            boolean lockEnabled = settings.getBoolean("bln.lockon", false);

            if (lockEnabled && (prevSts != currSts)) {
                // The previous status is stored before the toast is shown, so each change is
                // announced once even if more flush events follow.
                StationSettings.getInstance().putInt("int.prevlockstatus", currSts.getCode());

                String s = null;

                // This switch uses the enum ordinal, not the stored code. Ordinal 0 and ordinals
                // above 7 show nothing, and reordering the LockStatus constants changes which
                // message is shown.
                switch (currSts.ordinal()) {
                    case 1:
                        s = getString(R.string.ts_lockstatus_locked);
                        break;
                    case 2:
                        s = getString(R.string.ts_lockstatus_lost);
                        break;
                    case 3:
                        s = getString(R.string.ts_lockstatus_prediction);
                        break;
                    case 4:
                        s = getString(R.string.ts_lockstatus_unlocked);
                        break;
                    case 5:
                        s = getString(R.string.ts_prismsearchstarted_stoptoabort);
                        break;
                    case 6:
                        s = getString(R.string.ts_prismsearchended_prismfound);
                        break;
                    case 7:
                        s = getString(R.string.ts_prismsearchended_prismnotfound);
                        break;
                    default:
                        break;
                }

                // so, we've got a string to show to the user
                if (s != null) {
                    showToastText(s, false);
                }
            }
        }

    }    // onEventMainThread(CacheFlushEvent)


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventPoster.MessageEvent event) {
        if (event == null) {
            return;
        }

        if (event.id == 1) {
            // Only id 1 with the "aftersave" message is handled, and for that id the message must
            // not be null. Other ids are ignored.
            if (event.message.equals("aftersave")) {
                this.resetTsPanel();
                if (this.gpsControl != null) {
                    this.gpsControl.updateStatusPanels();
                }
            }

            return;
        }

    }    // onEventMainThread(MessageEvent)


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScaleRange event) {
        super.onEventMainThread(event);

        // The device type is refreshed before the UI update so that updateWorkModeUi and the later
        // GPS or TPS checks see the new configuration.
        configMode = DeviceManager.getInstance().getDeviceType();
        updateWorkModeUi(false);
    }

    @Override
    public void onEventMainThread(CleanupStub arg) {
        super.onEventMainThread(arg);
    }

    /**
     * Polls the machine state every 250 ms. It does nothing while the status row is missing or not
     * visible.
     */
    private final class MachineStatusTask extends GeoBaseActivity.PeriodicTask {
        public MachineStatusTask(Handler arg2) {
            super(arg2);
        }

        @Override
        public void tick() {
            super.tick();
            Activity activity = MainSurveyActivity.this;
            try {
                LinearLayout llCubeSpMachstatus = (LinearLayout) activity.findViewById(R.id.ll_cubesp_machstatus);
                if (llCubeSpMachstatus == null || llCubeSpMachstatus.getVisibility() != View.VISIBLE) {
                    return;
                }

                ImageView ivSpCubeMachstatus = (ImageView) llCubeSpMachstatus.findViewById(R.id.iv_cubesp_matchstatus);
                if (ivSpCubeMachstatus == null) {
                    return;
                }

                Drawable d = null;
                CommConnection cspCommObj = CommConnection.getInstance();
                ServiceSettings serviceSettings = ServiceSettings.getInstance();

                // The older packet is used only when the setting is exactly "yes"; an unset value
                // reads as "", so it is off by default. The V3 packet depends on the customization
                // code alone.
                boolean useV2Pkt = serviceSettings.getString("canuseolderinclinometerpkt", "").equals("yes");
                boolean useV3Pkt = CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY");

                // An unset timeout reads as 0.
                int waitDelay = serviceSettings.getInt("cangenericmsgtmout", 0);
                SensorState state = cspCommObj.getMachineState(useV3Pkt, useV2Pkt, waitDelay);
                int stringId = R.string.empty_string;
                // The idle icon is the fallback for a state that is not ready, for status 0 and
                // for unknown status values; only 1 to 4 change it.
                int icon = R.drawable.cubesp_machctrl_idle;

                if (state.ready) {
                    switch (state.machineStatus) {
                        case 0:
                            stringId = R.string.cubesp_machstatus_idle;
                            break;
                        case 1:
                            icon = R.drawable.cubesp_machctrl_automov;
                            stringId = R.string.cubesp_machstatus_autopos;
                            break;
                        case 2:
                            icon = R.drawable.cubesp_machctrl_poleplanting;
                            stringId = R.string.cubesp_machstatus_planting;
                            break;
                        case 3:
                            icon = R.drawable.cubesp_machctrl_levelling;
                            stringId = R.string.cubesp_machstatus_levelling;
                            break;
                        case 4:
                            icon = R.drawable.cubesp_machctrl_emergencystop;
                            stringId = R.string.cubesp_machstatus_emergencystop;
                            break;
                        default:
                            stringId = R.string.empty_string;
                            break;
                    }
                } else {
                    stringId = R.string.empty_string;
                }

                d = AppHelper.getResourceDrawable(activity, icon);
                if (d != null) {
                    // The tag holds the last string id. On the first tick there is no Integer tag
                    // yet, so nothing is spoken. After that, speech happens only when the status
                    // changes to a non-empty text. For example, a change from 1 to 2 speaks, while
                    // a repeated 2 does not.
                    boolean shouldNotify = (ivSpCubeMachstatus.getTag() instanceof Integer) && (!ivSpCubeMachstatus.getTag().equals(stringId));
                    ivSpCubeMachstatus.setTag(stringId);
                    ivSpCubeMachstatus.setImageDrawable(d);

                    if (shouldNotify && stringId != R.string.empty_string) {
                        String text = activity.getString(stringId);
                        // The status is spoken only when notifier mode 6 is enabled.
                        if (SurveyNotifier.isModeEnabled(6)) {
                            Speaker.speak(6, text);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are logged here so a failing tick does not propagate out of tick().
                e.printStackTrace();
            }
        }

        @Override
        public long getInterval() {
            return 250;
        }
    }
}
