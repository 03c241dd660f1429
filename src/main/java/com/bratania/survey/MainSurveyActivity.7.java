package com.bratania.survey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welrelio.ar.Fragment.WelrelioArFragment;
import com.bratania.cube.CubeApplication;
import com.bratania.cube.config.MapConvertConfig;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectFile;
import com.bratania.project.ProjectManager;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_ProjectDataViewActivity;
import com.bratania.setting.ShortcutKeysConfigActivity;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.fragment.AcqBarManager;
import com.bratania.survey.record.LandformRecord;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordModeRegistry;
import com.bratania.survey.record.RecordStrategyRegistry;
import com.bratania.survey.record.SurveyRecorder;
import com.bratania.survey.record.TpsLandformRecord;
import com.bratania.survey.teltanex.GeologyLineTeltanex;
import com.bratania.survey.teltanex.LineTeltanex;
import com.bratania.survey.teltanex.TeltanexLineAddPegActivity;
import com.bratania.survey.teltanex.TeltanexManager;

import app.activity.AppHelper;
import app.activity.License;
import app.activity.LicenseState;
import cad.model.Entity;
import app.gnss.cube.IndexedDouble;
import device.DeviceSettings;
import device.GpsConnectionState;
import app.project.MainController;
import events.DelayedEvent;
import link.LinkChannel;
import link.LinkManager;
import receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import app.gnss2.LevelSensorType;
import settings.ProjectSettings;
import app.survey2.ServiceSettings;
import app.store.DataStore;
import app.store.StationSettings;
import text.StringFormat;
import app.topbar.GnssStatusBar;
import app.topbar.TpsStatusBar;
import app.devices3.ActiveDevices;
import app.util.NumberFormats;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AntennaCodes;

public class MainSurveyActivity extends BaseSurveyActivity implements
		fragment_ptstakeout_modes.ModeListener, com.bratania.survey.OnFragmentInteractionListener,
		View.OnTouchListener, PointRecordBase.StateListener, SurveyRecorder.RecordCallback,
		WelrelioArFragment.OnLocationChangeListener {

    public SurveyPopupWindow sensorModePopup;
    @BindView
    CardView mCardViewExit;;
    @BindView
    TextView tvPrjName;;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public GnssStatusBar measureController = null;
    public TpsStatusBar gpsControl = null;
    AcqBarManager acqBarFragment = null;

    private SurveyDeviceType configMode = SurveyDeviceType.Invalid;

    private WorkMode workMode;
    /**
     * The chained assignment starts both fields at WORK_MODE_NULL. onCreate overwrites both before
     * anything reads them.
     */
    private WorkMode pendingWorkMode = workMode = WorkMode.WORK_MODE_NULL;

    @OnClick
    public void onBtnSurverExit() {
        finish();
    }

    @Override
    public void onClick(View clicked) {
        super.onClick(clicked);
        if (R.id.imageButton_Peg == clicked.getId()) {
            // Request code 1 marks a line-teltanex peg and 3 a geology-line peg, with the extra
            // "GeologyLineStake" set to true. Any other active mode ignores the peg button.
            switch (WorkModeManager.getInstance().getActiveMode().ordinal()) {
                case 4: {
                    LineTeltanex line = LineTeltanex.getInstance();
                    // No peg screen is opened without a current element. A toast is shown instead.
                    if (null == line.getCurrentElement()) {
                        AppHelper.showMessage(R.string.toast_can_not_add_stake_peg, false);
                    } else {
                        Intent intent = new Intent(this, TeltanexLineAddPegActivity.class);
                        startActivityForResult(intent, 1);
                    }
                    break;
                }
                case 10: {
                    GeologyLineTeltanex line = GeologyLineTeltanex.getInstance();
                    if(null == line.getCurrent()) {
                        AppHelper.showMessage(R.string.toast_can_not_add_stake_peg, false);
                    } else {
                        Intent intent = new Intent(this, TeltanexLineAddPegActivity.class);
                        intent.putExtra("GeologyLineStake", true);
                        startActivityForResult(intent, 3);
                    }
                }
            }
        }
    }

    private class PeriodicRefresher implements Runnable {
        @Override
        public void run() {
            if(mTopBarContainer != null) {
                applyWorkState();
            }
            // It reschedules itself every 200 ms whether or not the refresh ran. applyWorkState is
            // skipped until mTopBarContainer exists.
            mainHandler.postDelayed(this, 200L);
        }
    }

    /**
     * Asks whether the entity still open is committed or discarded before the selection changes.
     **/
    public void showCommitOrDiscardDialog(int clickedId, Entity pendingEnt, boolean isComplete,
                                          final int groupId, final int childId) {
        // Both paths use the same discard-then-reopen logic. The complete case also offers commit,
        // delegated to ConfirmClickListener.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.dialog_prompt);
        if (!isComplete) {
            dialog.setMessage(R.string.dialog_message_askdiscardnotcompleteopenentity);
            dialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainController.getInstance().discardOpenEntity();
                    // A valid group index reopens that selection after discarding. Otherwise, only
                    // a click on the entity-type button reopens the command panel.
                    if (NumberFormats.isValidIndex(groupId)) {
                        applySelection(groupId, childId); //ReOpen
                        updateEntTypeButton(false);
                    } else if (clickedId == R.id.btn_change_enttype){
                        setCommandPanelVisible(true, false);
                    }
                    dialog.dismiss();
                }
            });

            dialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            dialog.setMessage(R.string.dialog_message_askcommitordiscardopenentity);
            dialog.setPositiveButton(R.string.dialog_message_btn_commit, new ConfirmClickListener(
                    this, pendingEnt, clickedId, groupId, childId));
			dialog.setNegativeButton(R.string.dialog_message_btn_discard, new DialogInterface.OnClickListener() {
				@Override
                public void onClick(DialogInterface dialog, int which) {
					MainController.getInstance().discardOpenEntity();
                    if (NumberFormats.isValidIndex(groupId)) {
                        applySelection(groupId, childId); //ReOpen
                        updateEntTypeButton(false);
                    } else if (clickedId == R.id.btn_change_enttype){
                        setCommandPanelVisible(true, false);
                    }
                    dialog.dismiss();
				}
			});

            dialog.setNeutralButton(R.string.dialog_message_btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        // Not cancelable, so back or an outside tap cannot close it. The user has to pick one of
        // the buttons.
        dialog.setCancelable(false);

        dialog.show();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // Published at the start of creation and cleared in onDestroy. The weak reference does not
        // keep a destroyed activity alive.
        activeInstance = new WeakReference<>(this);
        configMode = DeviceSettings.getInstance().getDeviceType();
        // A missing extra and an explicit WORK_MODE_NULL code both resolve to WORK_MODE_SURVEY, so
        // workMode is never NULL after this.
        int wid = getIntent().getIntExtra(
                "SurveyWorkModeId", WorkMode.WORK_MODE_NULL.getCode());
        wid = wid == WorkMode.WORK_MODE_NULL.getCode() ?
                WorkMode.WORK_MODE_SURVEY.getCode() : wid;
        workMode = WorkMode.fromCode(wid);
        int prevWid = getIntent().getIntExtra(
                "PrevSurveyWorkModeId", WorkMode.WORK_MODE_NULL.getCode());
        // The previous mode is not defaulted. Without the extra it stays WORK_MODE_NULL.
        pendingWorkMode = WorkMode.fromCode(prevWid);
        // The manager is given the mode before super.onCreate, so anything it triggers already
        // sees the new mode.
        WorkModeManager.getInstance().setWorkMode(workMode);

        // Assigned before super.onCreate. Moving these after the call would leave them unset while
        // it runs.
        layoutId = R.layout.activity_main_survey;
        defaultName = "SurveyActivity";
		super.onCreate(savedInstanceState);

        initCompass();

        CubeApplication.setCurrentActivity(this);

        setViewVisibility(R.id.arview, View.INVISIBLE);

        int path = AppHelper.BRAND_COLOR;
        activityType = 1;


        switch(configMode.ordinal()) {
            case 2: {
                // This retries every 1000 ms while GPSCommandSendActivity is active. The startup
                // commands are sent once it is not, at the earliest one second after creation.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!ActiveDevices.isActive(ActiveDevices.Target.GPSCommandSendActivity))
                            DeviceManager.getInstance().sendStartupCommands();
                        else
                            new Handler(getMainLooper()).postDelayed(this, 1000);
                    }
                }, 1000);
                // In survey mode the strategy is rebuilt only when the existing one is a
                // LandformRecord with a non-empty code, and it keeps that record's mode. Other
                // modes always get a fresh landform strategy.
                if(workMode == WorkMode.WORK_MODE_SURVEY) {
                    PointRecordBase r = RecordStrategyRegistry.getInstance2().getStrategy(workMode);
                    LandformRecord lfr = r instanceof LandformRecord ? (LandformRecord) r : null;
                    if (lfr != null && !AntennaCodes.isEmpty(lfr.getConfig().code))
                        RecordStrategyRegistry.getInstance2().createStrategy(workMode, lfr.getMode());
                } else {
                    RecordStrategyRegistry.getInstance2().createStrategy(
                            workMode, PointRecordMode.POINT_RECORD_MODE_LANDFORM);
                }
                break;
            }
            case 3:
                // In survey mode a TPS recorder is replaced only when it is multi-record. Any
                // other mode always gets a new TpsLandformRecord.
                if(workMode == WorkMode.WORK_MODE_SURVEY) {
                    SurveyRecorder recorder = RecordModeRegistry.getRecorder(workMode);
                    SurveyRecorder trsr = recorder instanceof TpsLandformRecord ? (TpsLandformRecord) recorder : null;
                    if (trsr != null && trsr.isMultiRecord()) {
                        RecordModeRegistry.putRecorder(workMode, new TpsLandformRecord());
                    }
                } else {
                    RecordModeRegistry.putRecorder(workMode, new TpsLandformRecord());
                }
                break;
        }

        // The top bar is built when the license is not expired, or when the service setting
        // "showtopbaronsurvey" is exactly "yes". The exit card is shown only when the top bar is
        // not.
        boolean isEand = (!License.isExpired() || ServiceSettings.getInstance().getString(
                "showtopbaronsurvey", "").equals("yes"));

		mCardViewExit.setVisibility(isEand ? View.GONE : View.VISIBLE);

        if(isEand) {
            initController(savedInstanceState);
            // gpsControl stays null unless the top bar was built, which is why it is checked again
            // before refreshTopBar.
            gpsControl = new TpsStatusBar(this, toolbarActionListener);
            gpsControl.showTopBar(false, !License.isBlocked(), false);
        }

        // Make acquisition bar
        acqBarFragment = new AcqBarManager(this);
        acqBarFragment.showAcqBar(savedInstanceState, workMode);

        // Set project name to display at tvPrjName
        try {
            final String prjStringFormat = getString(R.string.textview_project);
            final ProjectFile prjFile = ProjectManager.getInstance();

            final String formattedPrjName = StringFormat.format(prjStringFormat,
                    prjFile.getName().toUpperCase(), prjFile.getDataFileName().toLowerCase());

            tvPrjName.setText(formattedPrjName);
        } catch (Exception e) { e.printStackTrace(); }

        onViewsReady();

        updateButtonVisibility();

        bindButtons2();

        updateWorkModeUi(false);

        updateTeltanexRefIcon();

        if (gpsControl != null)
            gpsControl.refreshTopBar();

        int width = getResources().getDisplayMetrics().widthPixels;
        // The popup is two thirds of the screen width, e.g. 1080 px wide gives 720 px.
        sensorModePopup = new TitlePopupWindow(this, width * 2 / 3, WindowManager.LayoutParams.WRAP_CONTENT);
        ((TitlePopupWindow) sensorModePopup).addItem(new PopupItem(this, getString(R.string.radiobutton_disable), R.drawable.sensormode_none, 0));
        boolean addEBubble = false;
        boolean addIn = false;
        if (DeviceManager.getInstance().getSensorState() == 1) {
            // An Incline sensor offers both e-bubble and tilt, while E_Bubble offers only
            // e-bubble. When getSensorState() is not 1, only "disable" is offered.
            if (ReceiverBase.ensureInstance().deviceInfo.levelSensorType == LevelSensorType.Incline)
                addIn = addEBubble = true;
            else if (ReceiverBase.ensureInstance().deviceInfo.levelSensorType == LevelSensorType.E_Bubble)
                addEBubble = true;
        }
        if (addEBubble) {
            ((TitlePopupWindow) sensorModePopup).addItem(new PopupItem(this, getString(R.string.radiobutton_e_bubble),
                R.drawable.sensormode_ebubble, 1));
        }
        if (addIn) {
            ((TitlePopupWindow) sensorModePopup).addItem(new PopupItem(this, getString(R.string.radiobutton_tilt_correction),
                    R.drawable.sensormode_inclined, 2));
        }
        ((TitlePopupWindow) sensorModePopup).setListener(new ConfigSelectionListener(this));
        if (DeviceManager.getInstance().getSensorState() == 1) {
            // A stored sensor mode whose item was not added falls back to item 0. The selection
            // therefore always names an existing entry.
            switch (AntennaCodes.ordinalOf(SystemConfig.getInstance().getSensorMode())) {
                case 1:
                    ((TitlePopupWindow) sensorModePopup).selectItem(addEBubble ? 1 : 0);
                    break;
                case 2:
                    ((TitlePopupWindow) sensorModePopup).selectItem(addIn ? 2 : 0);
                    break;
                default:
                    ((TitlePopupWindow) sensorModePopup).selectItem(0);
                    break;
            }
        } else
            ((TitlePopupWindow) sensorModePopup).selectItem(0);

        super.updateFollowMeButton();

        // The work mode is applied only after the acquisition bar, buttons and popup exist.
        // Ordinal 2 uses the GPS mode and ordinal 3 the TPS mode.
        switch(configMode.ordinal()) {
            case 2:
                applyWorkModeWithoutSurvey(
                        WorkModeManager.getInstance().getGpsMode(), false, true);
                break;
            case 3:
                applyWorkMode(WorkModeManager.getInstance().getTpsMode(), false, true);
                break;
        }


        int path2 = AppHelper.BRAND_COLOR;
        // The first refresh runs one second after creation.
        mainHandler.postDelayed(new PeriodicRefresher(), 1000);

        setViewVisibility(R.id.gl3dview, View.GONE);
        setViewVisibility(R.id.arview, View.GONE);

        if (License.isExpired() && WorkModeManager.getInstance().getGpsMode() == WorkMode.WORK_MODE_CUBESP_TELTANEX) {
            String teltanexMode = CustomizationManager.getInstance().getTeltanexMode();
            switch (teltanexMode) {
                case "STD-BYPTS":
                    break;
                case "STD-BYPTS-NOAB":
                    break;
                case "STD-ROOFTROLLEY":
                    break;
                case "STD-BYROWS":
                    break;
                case "STD-POSINCAZMCHK":
                    break;
                default:
                    break;
            }
            ProjectSettings projectSettings = (ProjectSettings) ProjectManager.getInstance().getSettings(false);

            // Send the three project values to the connected link, indexed 0, 1 and 2
            double valueX = projectSettings.valueX;
            LinkManager xLink = LinkManager.getInstance();
            // Nothing is sent if the link is not connected or has no channel.
            if (xLink.isConnected()) {
                LinkChannel channel = xLink.getChannel();
                if (channel != null) {
                    try {
                        IndexedDouble param = new IndexedDouble();
                        param.index = 0;
                        param.value = valueX;
                        channel.send(true, xLink.encode(param));
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }
            double valueY = projectSettings.valueY;
            LinkManager yLink = LinkManager.getInstance();
            if (yLink.isConnected()) {
                LinkChannel channel = yLink.getChannel();
                if (channel != null) {
                    try {
                        IndexedDouble param = new IndexedDouble();
                        param.index = 1;
                        param.value = valueY;
                        channel.send(true, yLink.encode(param));
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }
            double valueZ = projectSettings.valueZ;
            LinkManager zLink = LinkManager.getInstance();
            if (zLink.isConnected()) {
                LinkChannel channel = zLink.getChannel();
                if (channel != null) {
                    try {
                        IndexedDouble param = new IndexedDouble();
                        param.index = 2;
                        param.value = valueZ;
                        channel.send(true, zLink.encode(param));
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }
        }

        // The new-CAD button is hidden unless mode A is active.
        if(!AppHelper.isModeA())
            setViewVisibility(R.id.btn_new_cad, View.GONE);

        if(License.isOffline()) {
            DataStore ds = StationSettings.getInstance();
            // Writes to the shared station store are made while holding its lock.
            synchronized (ds) {
                ds.putString("bln.isnewms", "0");
            }
        }
    }

	@Override
	protected void onDestroy() {
		// Map settings and callbacks are cleaned up after the base class is torn down. Any
		// exception here is logged so destruction still completes.
		super.onDestroy();

        try {
            // The start correction and scale are saved only when a sensor hub exists.
            if(sensorHub != null) {
                MapConvertConfig mapConfig = MapConvertConfig.getInstance();
                mapConfig.setStartCorrection(sensorHub.getStartCorrection());
                mapConfig.setScale(sensorHub.getScale());
                mapConfig.save();
            }

            // The strategy registry and the recorder registry are both told about this activity,
            // so neither keeps it as a callback target.
            RecordStrategyRegistry.getInstance2().dispatchEvent(this);
            RecordModeRegistry.clearCallback(this);
            // Cleared last. If an earlier step throws, the static reference is left set.
            activeInstance = null;
        } catch(Exception e) { e.printStackTrace(); }
	}

    private static WeakReference<MainSurveyActivity> activeInstance;

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DelayedEvent pev) {
        super.onEventMainThread(pev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Normalize first so every comparison below, and the call to super, sees the same key code
        // the shortcut configuration uses.
        keyCode = ShortcutKeysConfigActivity.normalizeKeyCode(keyCode, event);

        int licenseState = LicenseState.currentState();
        // State 2 drives the GPS strategy registry and state 3 the TPS recorder registry. Any
        // other state goes straight to super.
        switch(licenseState) {
            case 2:
                PointRecordBase gpsRecord = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
                WorkMode curGpsMode = WorkModeManager.getInstance().getGpsMode();
                // Key codes 220 and 142 skip the configurable shortcut table. They only start a
                // landform recording with the flag set, and only when recording is allowed and the
                // strategy state is 1. Otherwise they fall through to super.
                if (keyCode != 220 && keyCode != 142) {
                    // Configured keys are tested in this order and the first match wins. If two
                    // actions share a key code, the later one can never fire.
                    if (SystemConfig.getInstance().getKeyCodeCollectPoint() == keyCode) {
                        if (gpsRecord.getState() == 1) {
                            startRecording(gpsRecord.getMode(), true);
                            return true;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeLandformPoint() == keyCode) {
                        // Landform point
                        if (gpsRecord.getState() == 1) {
                            startRecording(PointRecordMode.POINT_RECORD_MODE_LANDFORM, false);
                            return true;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeControlPoint() == keyCode) {
                        // Control point
                        if (gpsRecord.getState() == 1 && curGpsMode == WorkMode.WORK_MODE_SURVEY) {
                            startRecording(PointRecordMode.POINT_RECORD_MODE_CONTROL, false);
                            return true;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeQuickPoint() == keyCode) {
                        // Quick point
                        if (gpsRecord.getState() == 1) {
                            startRecording(PointRecordMode.POINT_RECORD_MODE_QUICK, false);
                            return true;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeContinuumPoint() == keyCode) {
                        if (gpsRecord.getState() == 1 && curGpsMode == WorkMode.WORK_MODE_SURVEY) {
                            startRecording(PointRecordMode.POINT_RECORD_MODE_CONTINUUM, false);
                            return true;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeHouseCornerPoint() == keyCode) {
                        if (gpsRecord.getState() == 1 && curGpsMode == WorkMode.WORK_MODE_SURVEY) {
                            startRecording(PointRecordMode.POINT_RECORD_MODE_HOUSE_CORNER, false);
                            return true;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeTiltPoint() == keyCode) {
                        if (gpsRecord.getState() == 1 && curGpsMode == WorkMode.WORK_MODE_SURVEY) {
                            startRecording(PointRecordMode.POINT_RECORD_MODE_PTFROM3TILTEDREADINGS, false);
                            return true;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeFarthestPoint() == keyCode && curGpsMode == WorkMode.WORK_MODE_TELTANEX_POINT) {
                        // Farthest point
                        if (TeltanexManager.getInstance().hasTarget()) {
                            TeltanexManager.getInstance().selectFarthest(sensorHub);
                            return true;
                        } else {
                            // Toast message
                            showToastResource(R.string.toast_teltanex_point_message, 0, false);
                            return false;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeLatestPoint() == keyCode && curGpsMode == WorkMode.WORK_MODE_TELTANEX_POINT) {
                        if (TeltanexManager.getInstance().hasTarget()) {
                            TeltanexManager.getInstance().selectNearest(sensorHub);
                            return true;
                        } else {
                            // Toast message
                            showToastResource(R.string.toast_teltanex_point_message, 0, false);
                            return false;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeLastPoint() == keyCode) {
                        // Last and next do not return here, so the key also reaches
                        // super.onKeyDown even when the teltanex step succeeded.
                        if (WorkModeManager.getInstance().stopTeltanex(sensorHub))
                            refreshDrawPanel();
                    } else if (SystemConfig.getInstance().getKeyCodeNextPoint() == keyCode) {
                        if (WorkModeManager.getInstance().startTeltanex(sensorHub))
                            refreshDrawPanel();
                    } else if (SystemConfig.getInstance().getKeyCodeSurveyLibrary() == keyCode) {
                        // Library
                        if(AppHelper.isModeAlt())
                            startActivity(new Intent(this, NewPointListActivity.class));
                        else
                            startActivity(new Intent(this, Old_ProjectDataViewActivity.class));
                        return true;
                    }
                } else if (GpsConnectionState.canRecord(false) && gpsRecord.getState() == 1)
                    startRecording(PointRecordMode.POINT_RECORD_MODE_LANDFORM, true);
                break;
            case 3:
                SurveyRecorder tpsRecord = RecordModeRegistry.getCurrentRecorder();
                WorkMode curTpsWorkMode = WorkModeManager.getInstance().getTpsMode();
                if (keyCode != 220 && keyCode != 142) {
                    if (SystemConfig.getInstance().getKeyCodeLandformPoint() == keyCode) {
                        // Landform point
                        if (tpsRecord.getMode() == 1) {
                            startRecording(PointRecordMode.POINT_RECORD_MODE_LANDFORM, false);
                            return true;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeQuickPoint() == keyCode) {
                        // Quick point
                        if (tpsRecord.getMode() == 1) {
                            startRecording(PointRecordMode.POINT_RECORD_MODE_QUICK, false);
                            return true;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeFarthestPoint() == keyCode && curTpsWorkMode == WorkMode.WORK_MODE_TELTANEX_POINT) {
                        // Farthest point
                        if (TeltanexManager.getInstance().hasTarget()) {
                            TeltanexManager.getInstance().selectFarthest(sensorHub);
                            return true;
                        } else {
                            // Toast message
                            showToastResource(R.string.toast_teltanex_point_message, 0, false);
                            return false;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeLatestPoint() == keyCode && curTpsWorkMode == WorkMode.WORK_MODE_TELTANEX_POINT) {
                        if (TeltanexManager.getInstance().hasTarget()) {
                            TeltanexManager.getInstance().selectNearest(sensorHub);
                            return true;
                        } else {
                            // Toast message
                            showToastResource(R.string.toast_teltanex_point_message, 0, false);
                            return false;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeLastPoint() == keyCode) {
                        if (WorkModeManager.getInstance().stopTeltanex(sensorHub))
                            refreshDrawPanel();
                    } else if (SystemConfig.getInstance().getKeyCodeNextPoint() == keyCode) {
                        if (WorkModeManager.getInstance().startTeltanex(sensorHub))
                            refreshDrawPanel();
                    } else if (SystemConfig.getInstance().getKeyCodeSurveyLibrary() == keyCode) {
                        // Library
                        if(AppHelper.isModeAlt())
                            startActivity(new Intent(this, NewPointListActivity.class));
                        else
                            startActivity(new Intent(this, Old_ProjectDataViewActivity.class));
                        return true;
                    }
                } else if (GpsConnectionState.canRecordTps(false) && tpsRecord.getMode() == 1)
                    startRecording(PointRecordMode.POINT_RECORD_MODE_LANDFORM, true);
                break;
        }

        return super.onKeyDown(keyCode, event);
	}
}
