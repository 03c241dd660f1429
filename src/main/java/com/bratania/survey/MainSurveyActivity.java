package com.bratania.survey;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import gnss.data.AttitudeData;
import app.survey.buttons.CubeSpButtonListener;
import app.survey.buttons.FakePosListener;
import app.survey.buttons.FindEntityNearTapListener;
import app.survey.buttons.MeasureButtonListener;
import app.survey.buttons.SelectPointListener;
import app.survey.buttons.SidePanelToggle;
import connection.ConnectionState;
import connection.DeviceManager;
import app.instrument.DriverProperty;
import app.instrument.TotalStationDriver;
import popup.PopupHelper;
import app.survey2.ServiceSettings;
import app.gnss2.LevelSensorType;
import settings.ConnectionSettings;
import settings.ConnectionType;
import settings.ReceiverSettings;
import gnss.solution.HeadMode;
import gnss.solution.MagneticInclineCalibration;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import app.store.StationSettings;
import station.StationStore;
import station.TpsConnection;
import station.TpsConnectionType;
import app.topbar.GnssStatusBar;
import app.topbar.TpsStatusBar;
import app.gnss.ui.GpsStatusRouter;
import app.gnss.ui.TpsStatusRouter;
import app.activity.AppHelper;
import app.activity.BaseFragment;
import app.activity.DialogUtils;
import app.activity.License;
import com.welrelio.ar.Fragment.WelrelioArFragment;
import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.activity.beltabex.BELTABEXDeviceConnectActivity;
import com.bratania.device.activity.gps.GPSDeviceConnectActivity;
import com.bratania.device.activity.gps.GPSStateActivity;
import com.bratania.device.activity.tps.TPSDeviceConnectActivity;
import com.bratania.device.GpsDeviceType;
import com.bratania.disp3d.ModelSurfaceView;
import com.bratania.project.cubesp.widgets.CubeSP_CustomLevelBar;
import com.bratania.setting.SensorConfigActivity;
import com.bratania.survey.cubesp.FeatureCodeManager;
import com.bratania.survey.fragment.AcqBarManager;
import com.bratania.survey.record.GpsPosData;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordStrategyRegistry;
import com.bratania.survey.record.RecordModeRegistry;
import com.bratania.survey.record.SurveyRecorder;
import com.bratania.survey.teltanex.LineTeltanex;
import com.bratania.survey.teltanex.LineTeltanexMaker;
import com.bratania.survey.teltanex.TeltanexManager;
import com.bratania.survey.teltanex.TeltanexSession;

import java.lang.ref.WeakReference;

import unnamed.AntennaCodes;

public class MainSurveyActivity extends BaseSurveyActivity implements View.OnTouchListener, fragment_ptstakeout_modes.ModeChangeListener, com.bratania.survey.OnFragmentInteractionListener,
    PointRecordBase.RecordListener, SurveyRecorder.RecordCallback, WelrelioArFragment.OnLocationChangeListener {

  /**
   * Held weakly so this static slot never keeps a destroyed activity in memory; read it only
   * through getInstance().
   */
  private static WeakReference<MainSurveyActivity> activeInstance;
  @BindView(R.id.tv_prjname)
  TextView tvPrjName;

  @BindView(R.id.ll_compass)
  LinearLayout llCompass;

  @BindView(R.id.ll_leveling_bar)
  CubeSP_CustomLevelBar mLevelBar;

  @BindView(R.id.ll_topbar_container)
  View mTopBarContainer;

  @BindView(R.id.modelSurfaceView)
  ModelSurfaceView mModelSurfaceView;

  @BindView(R.id.rl_area_follow_background)
  RelativeLayout mFrameLayout;

  @BindView(R.id.btn_Exit)
  ImageButton mBtnSurveyExit;

  @BindView(R.id.cv_exit)
  CardView mCardViewExit;

  // ui elements
  public GnssStatusBar measureController = null;
  public TpsStatusBar gpsControl      = null;

  public TitlePopupCallback sensorModePopup;
  MeasureButtonListener fieldHelper;
  protected FakePosListener areaOverlay;

  CubeSpButtonListener cubeSpHelper;
  SelectPointListener mapController;
  protected FindEntityNearTapListener cadElementTapListener;

  AcqBarManager acqBarFragment = null;

  private SurveyDeviceType configMode  = SurveyDeviceType.Invalid;
  private WorkMode workMode            = WorkMode.WORK_MODE_NULL;
  private WorkMode pendingWorkMode     = WorkMode.WORK_MODE_NULL;

  protected static DefaultFlagsConfig featureSettings;

  protected int currentPage = 1;

  private boolean continueLayoutMissing = false;
  private LinearLayout continueLayout = null;

  /**
   * Holds the activity through a weak reference, so a status bar that keeps this callback does not
   * keep the activity alive. Each action first checks that the activity is neither collected nor
   * destroyed.
   */
  GpsStatusRouter.GpsActions panelActionListener = new GpsStatusRouter.GpsActions() {
    final WeakReference<MainSurveyActivity> activityRef = new WeakReference<>(MainSurveyActivity.this);

    @Override
    public void onClose() {
      if (activityRef.get() == null || activityRef.get().isDestroyed()) {
        return;
      }
      activityRef.get().finish();
    }

    @Override
    public boolean onDeviceStatus() {
      GeoBaseActivity context = activityRef.get();
      if (context == null || context.isDestroyed()) {
        return false;
      }
      return ActivityWithTopDeviceBar.showDeviceStatus(context);
    }

    @Override
    public void onOpenBeltaBex() {
      GeoBaseActivity context = activityRef.get();
      if (context == null || context.isDestroyed()) {
        return;
      }
      Intent intent = new Intent(context, BELTABEXDeviceConnectActivity.class);
      MainSurveyActivity.this.startActivity(intent);
    }

    @Override
    public void onShowModePopup(View view) {
      if (activityRef.get() == null || activityRef.get().isDestroyed() || view == null || activityRef.get().sensorModePopup == null) {
        return;
      }
      ((SurveyModePopup) activityRef.get().sensorModePopup).show(view, null);
    }

    // Returns false only when the activity is gone. If TPS is not connected, this opens the
    // connect screen and leaves the active device type unchanged. Otherwise it switches to TPS and
    // refreshes the work-mode UI.
    @Override
    public boolean onSwitchToTps() {
      GeoBaseActivity context = activityRef.get();
      if (context == null || context.isDestroyed()) {
        return false;
      }
      if (!ConnectionState.isTpsConnected(true)) {
        Intent intent = new Intent(context, TPSDeviceConnectActivity.class);
        context.startActivity(intent);
      } else {
        DeviceManager.getInstance().setActiveType(SurveyDeviceType.TPS);
        activityRef.get().updateWorkModeUi(false);
      }
      return true;
    }

    @Override
    public void onRecordSettings() {
      GeoBaseActivity context = activityRef.get();
      if (context == null || context.isDestroyed()) {
        return;
      }
      SurveyDeviceType deviceType = DeviceManager.getInstance().getActiveType();
      WorkMode workMode = WorkModeManager.getInstance().getActiveMode();
      // Cases match SurveyDeviceType ordinals, so reordering that enum changes which registry is
      // used. Any ordinal other than 2 or 3 opens nothing.
      switch (deviceType.ordinal()) {
        case 2: {
          PointRecordMode recordMode = RecordStrategyRegistry.getInstance().getStrategy(workMode).getRecordMode();
          ActivityWithTopDeviceBar.openRecordSettings(context, workMode, recordMode, null);
          break;
        }
        case 3: {
          PointRecordMode recordMode = RecordModeRegistry.forWorkMode(workMode).getRecordMode();
          ActivityWithTopDeviceBar.openRecordSettings(context, workMode, recordMode, null);
          break;
        }
      }
    }

    @Override
    public void onSensorConfig() {
      GeoBaseActivity context = activityRef.get();
      if (context == null || context.isDestroyed()) {
        return;
      }
      Intent intent = new Intent(context, SensorConfigActivity.class);
      context.startActivity(intent);
    }

    @Override
    public void onGpsState() {
      if (activityRef.get() == null || activityRef.get().isDestroyed()) {
        return;
      }
      Intent intent = new Intent();
      intent.setClass(activityRef.get(), GPSStateActivity.class);
      MainSurveyActivity.this.startActivity(intent);
    }

    @Override
    public void onShowPopup(View view) {
      if (activityRef.get() == null || activityRef.get().isDestroyed()) {
        return;
      }
      PopupHelper.getInstance(activityRef.get()).showAnchored(view, null);
    }
  };

  TpsStatusRouter.TpsActions toolbarActionListener = new TpsStatusRouter.TpsActions() {
    final WeakReference<MainSurveyActivity> activityRef = new WeakReference<>(MainSurveyActivity.this);

    @Override
    public void onControlPanel(View view) {
      if (activityRef.get() == null || activityRef.get().isDestroyed()) {
        return;
      }
      GeoBaseActivity context = activityRef.get();
      if (ConnectionState.isTpsConnected(false)) {
        Intent intent = new Intent(context, TSControlPanelActivity.class);
        context.startActivity(intent);
      }
    }

    @Override
    public void onStatusClick() {
      if (activityRef.get() == null || activityRef.get().isDestroyed()) {
        return;
      }
    }

    @Override
    public void onClose() {
      if (activityRef.get() == null || activityRef.get().isDestroyed()) {
        return;
      }
      activityRef.get().finish();
    }

    // Does not check the activity reference. It only turns the TPS connection on when it is not
    // already active.
    @Override
    public void onConnect() {
      if (!TpsConnection.getInstance().isActive()) {
        TpsConnection.getInstance().setActive(true);
      }
    }

    // Same contract as onSwitchToTps: false only when the activity is gone, and the connect screen
    // opens instead of a switch when GPS is not connected.
    @Override
    public boolean onSwitchToGps() {
      GeoBaseActivity context = activityRef.get();
      if (context == null || context.isDestroyed()) {
        return false;
      }
      if (!ConnectionState.isGpsConnected(true)) {
        Intent intent = new Intent(context, GPSDeviceConnectActivity.class);
        context.startActivity(intent);
      } else {
        DeviceManager.getInstance().setActiveType(SurveyDeviceType.GPS);
        activityRef.get().updateWorkModeUi(false);
      }
      return true;
    }
  };

  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private final GpsPosData periodicStatus = new GpsPosData();

  /**
   * Returns 2 when GPS is not connected. Otherwise the result is 1 unless a sensor check below
   * yields another code. A 1 can still become 3 in the house-corner check at the end. Toasts are
   * shown only when requestFocus is false.
   */
  private int getMeasureState(boolean requestFocus) {
    if (!ConnectionState.isGpsConnected(true)) {
      return 2;
    }
    int state = 1;
    int antennaMode = AntennaCodes.fromMode(HeadMode.getInstance().getMode());
    if (antennaMode <= 1) {
      state = 1;
    } else if (antennaMode == 2) {
      if (SystemConfig.getInstance().getSensorMode() != 3 || ReceiverSettings.getInstance().device.sensorType != LevelSensorType.Incline) {
        state = 1;
      } else if (MagneticInclineCalibration.getInstance().isCalibrated()) {
        state = 1;
      } else {
        if (!requestFocus) {
          showToastResource(R.string.toast_magnetic_not_calibrated, 17, false);
        }
        state = 6;
      }
    } else if (antennaMode != 3) {
      state = 1;
    } else if (ReceiverSettings.getInstance().device.sensorType != LevelSensorType.Incline || SystemConfig.getInstance().getSensorMode() != 3) {
      state = 1;
    } else {
      // The lock is paired with profiler.end in finally, so the trace entry is closed even if
      // reading the attitude throws.
      SessionHandle session = SolutionManager.getSharedInstance();
      AttitudeData attitude;
      try {
        attitude = ((SolutionManager)session).lockWithTrace("IsGPSSensorCorrect").getAttitudeData();
      } finally {
        ((SolutionManager)session).profiler.end("IsGPSSensorCorrect");
      }
      // With no attitude data, or attitude status 3, the sensor check passes as 1.
      if (attitude == null) {
        state = 1;
      } else if (attitude.getStatus() == 3) {
        state = 1;
      } else {
        // The bits are tested in a fixed order, so the first match wins. For example, 0x90 gives 4
        // because 0x80 is tested before 0x10. 0x401 gives 6 because 0x400 is only looked at when
        // bit 0x1 is clear. 0x404 gives 7.
        int qualityFlags = attitude.qualityFlags;
        if ((qualityFlags & 0x80) != 0) {
          state = 4;
        } else if ((qualityFlags & 0x10) != 0) {
          state = 5;
        } else if ((qualityFlags & 1) == 0) {
          if ((qualityFlags & 0x400) != 0) {
            state = 7;
          } else if ((qualityFlags & 4) != 0) {
            state = 8;
          } else {
            state = 1;
          }
        } else {
          state = 6;
        }
      }
    }

    // Only a passing state is checked here. Any sensor mode other than 1 turns a house-corner
    // record strategy into 3.
    if (state == 1) {
      PointRecordBase recordStrategy = RecordStrategyRegistry.getInstance().getCurrentStrategy();
      if (SystemConfig.getInstance().getSensorMode() != 1 && recordStrategy.getRecordMode() == PointRecordMode.POINT_RECORD_MODE_HOUSE_CORNER) {
        if (!requestFocus) {
          showToastResource(R.string.house_point_is_not_allowed_To_Use_tilt, 17, false);
        }
        return 3;
      }
    }

    return state;
  }

  /**
   * Returns false without a dialog when TPS is not connected. When no station is defined, it
   * returns false at once while the yes/no dialog stays open. Choosing yes finishes the caller
   * with RESULT_OK (-1) and an exit-action extra that the receiving activity acts on.
   */
  public static boolean ensureStationDefined(GeoBaseActivity context) {
    if (!ConnectionState.isTpsConnected(false)) {
      return false;
    }
    if (!isStationDefined()) {
      String message = AppHelper.getResString(R.string.ts_mustdefinestnfirst1) + AppHelper.getResString(R.string.ts_mustdefinestnfirst2);
      DialogUtils.showYesNoDialog(message, context, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface di, int i1) {
          Intent _intent = new Intent();
          _intent.putExtra("activityExitAction", "fromsurvey:go:ts_def_stn");
          context.setResult(-1, _intent);
          context.finish();
        }
      }, null);
      return false;
    }
    return true;
  }

  /**
   * Null when there is no acquisition bar manager, or when the bar for the current work mode is
   * not a TeltanexFragment.
   */
  private TeltanexFragment getTsFragment() {
    if (acqBarFragment != null) {
      BaseFragment acqBar = acqBarFragment.getAcqBar(workMode);
      if (acqBar instanceof TeltanexFragment) {
        return (TeltanexFragment)acqBar;
      }
    }
    return null;
  }

  /**
   * Null when there is no acquisition bar manager, or when the bar for the current work mode is
   * not an AcqBarSurveyFragment.
   */
  private AcqBarSurveyFragment getGpsFragment() {
    if (acqBarFragment != null) {
      BaseFragment acqBar = acqBarFragment.getAcqBar(workMode);
      if (acqBar instanceof AcqBarSurveyFragment) {
        return (AcqBarSurveyFragment)acqBar;
      }
    }
    return null;
  }

  /**
   * Cases match WorkMode ordinals. Reordering the enum constants changes which manager is
   * returned. Every unlisted mode falls back to TeltanexManager.
   */
  public static TeltanexManager getTeltanexPage() {
    WorkMode workMode = WorkModeManager.getInstance().getActiveMode();
    switch (workMode.ordinal()) {
      case 11: {
        return TeltanexSession.getInstance();
      }
      case 10: {
        return LineTeltanexMaker.getInstance();
      }
      case 4: {
        return LineTeltanex.getInstance().getLineData();
      }
      default: {
        return TeltanexManager.getInstance();
      }
    }
  }

  /**
   * Returns null when no instance has been stored, the reference has been collected, or the
   * activity is destroyed. Exceptions are printed and also give null.
   */
  public static MainSurveyActivity getInstance() {
    try {
      MainSurveyActivity activity = null;
      if (activeInstance != null) {
        activity = activeInstance.get();
      }
      if (activity != null && !AppHelper.isActivityDestroyed(activity)) {
        return activity;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Buttons are reset to white first. Then the status bars are swapped, and only then are
   * visibilities recomputed from the new state. Ordinal 2 shows the GNSS bar; ordinal 3 shows the
   * TPS bar.
   */
  private void updateWorkModeUi(boolean hideLabel) {
    resetMeasureButtons();
    int mode = configMode.ordinal();

    switch (mode) {
      case 2: {
        resetTsPanel();
        TpsStatusBar panel = gpsControl;
        if (panel != null) {
          panel.hide();
        }
        GnssStatusBar sb = measureController;
        if (sb != null) {
          sb.show();
        }
        break;
      }
      case 3: {
        TpsStatusBar panel = gpsControl;
        if (panel != null) {
          panel.reset();
        }
        GnssStatusBar sb = measureController;
        if (sb != null) {
          sb.hide();
        }
        panel = gpsControl;
        if (panel != null) {
          panel.show();
        }
        break;
      }
    }

    updateButtonVisibility();
    // The background map is hidden only for ordinal 2 on a DEMO connection while currentPage is 2.
    setViewVisibility(R.id.bgndmapcontainer, configMode.ordinal() == 2 && ConnectionSettings.getInstance().getConnectionType() == ConnectionType.DEMO && currentPage == 2 ? View.GONE : View.VISIBLE);
    updateTeltanexRefIcon();
  }

  private void resetMeasureButtons() {
    ImageButton startBtn = (ImageButton)findViewById(R.id.btn_StartMeasure);
    ImageButton nostoreBtn = (ImageButton)findViewById(R.id.btn_ts_measnostore);
    if (startBtn != null) {
      startBtn.setBackgroundColor(Color.WHITE);
    }
    if (nostoreBtn != null) {
      nostoreBtn.setBackgroundColor(Color.WHITE);
    }
  }

  private void resetTsPanel() {
    GnssStatusBar sb = measureController;
    if (sb != null) {
      sb.reset();
    }
  }

  /**
   * Visibility values are View constants: 0 is VISIBLE and 8 is GONE.
   */
  private void updateButtonVisibility() {
    TotalStationDriver driver = DeviceManager.getInstance().getDriver();
    int color = AppHelper.BRAND_COLOR;
    int tsVisible = 8;

    switch (configMode.ordinal()) {
      case 2: {
        GpsDeviceType deviceType = GpsConfig.getInstance().getDeviceModel();
        // The fake-position toggle appears only on a DEMO connection and off pages 2 and 3. The
        // panel it opens always starts hidden here.
        int visibility = ConnectionSettings.getInstance().getConnectionType() == ConnectionType.DEMO && currentPage != 2 && currentPage != 3 ? 0 : 8;
        setViewVisibility(R.id.btn_showfakegpsctrlpanel, visibility);
        setViewVisibility(R.id.ll_fakegpsctrlpanel, 8);
        setViewVisibility(R.id.btn_setfakecurrpos_ts, 8);
        // the heading panel shows when the receiver or the solution provides a heading
        visibility = deviceType.supportsHeading() || ((SolutionManager)SolutionManager.getInstance()).getHeadingData() != null ? 0 : 8;
        setViewVisibility(R.id.ll_hdtpanel, visibility);
        break;
      }
      case 3: {
        // The set-fake-position button is shown only when the TPS connection type is DEMO.
        int visibility = TpsConnection.getInstance().getConnectionType() == TpsConnectionType.DEMO ? 0 : 8;
        setViewVisibility(R.id.btn_showfakegpsctrlpanel, 8);
        setViewVisibility(R.id.ll_fakegpsctrlpanel, 8);
        setViewVisibility(R.id.btn_setfakecurrpos_ts, visibility);
        break;
      }
    }

    if (License.isExpired()) {
      ServiceSettings settings = ServiceSettings.getInstance();
      if (workMode.isTeltanex()) {
        // The compass is hidden only in a teltanex mode when the "hidecompass" setting is exactly
        // "yes". A missing setting reads as "" and keeps it visible.
        if (settings.getString("hidecompass", "").equals("yes")) {
          setViewVisibility(R.id.ll_compass, 8);
        } else {
          setViewVisibility(R.id.ll_compass, 0);
        }
        setViewVisibility(R.id.btn_undoptstakeout, 0);
      } else {
        setViewVisibility(R.id.ll_compass, 0);
        setViewVisibility(R.id.btn_undoptstakeout, 8);
      }
      setViewVisibility(R.id.btn_showptnamesopts, 0);
    } else {
      setViewVisibility(R.id.ll_compass, 0);
      setViewVisibility(R.id.btn_showptnamesopts, 8);
      setViewVisibility(R.id.btn_undoptstakeout, 8);
    }

    updateContinueLayout();
    updateContinuumLayout();
    setViewVisibility(R.id.arview, View.INVISIBLE);

    SidePanelToggle barController = this.barController;
    if (barController != null) {
      barController.update();
    }

    updateEntTypeButton(false);
    setViewVisibility(R.id.btn_stkout_mode_augreality, View.INVISIBLE);
    // Aim-to-rover needs a driver that supports MotorRotateTo together with License.isBlocked().
    // Aim-to-point also needs License.isVersionAtLeast(5). The stop button follows the driver's
    // CanStop property. With no driver, all three stay hidden.
    if (configMode == SurveyDeviceType.TPS) {
      boolean supportsMovement = false;
      boolean canStop = false;
      if (driver != null) {
        if (License.isBlocked() && driver.isPropertySupported(DriverProperty.MotorRotateTo)) {
          supportsMovement = true;
        }
        canStop = driver.isPropertySupported(DriverProperty.CanStop);
      }
      setViewVisibility(R.id.btn_tsaimtorover, supportsMovement ? 0 : 8);
      if (License.isVersionAtLeast(5)) {
        setViewVisibility(R.id.btn_tsaimtopt, supportsMovement ? 0 : 8);
      } else {
        setViewVisibility(R.id.btn_tsaimtopt, 8);
      }
      setViewVisibility(R.id.btn_StopMeasure, canStop ? 0 : 8);
      setViewVisibility(R.id.btn_ts_measnostore, 0);
      // In TPS mode the start button is 80dp tall, matching the no-store button shown beside it.
      // Otherwise it is 100dp tall and stands alone.
      ImageButton nostoreBtn = (ImageButton)findViewById(R.id.btn_ts_measnostore);
      if (nostoreBtn != null) {
        nostoreBtn.getLayoutParams().height = dpToPx(80.0f);
      }
      ImageButton startBtn = (ImageButton)findViewById(R.id.btn_StartMeasure);
      if (startBtn != null) {
        startBtn.getLayoutParams().height = dpToPx(80.0f);
      }
      setViewVisibility(R.id.btn_stkout_mode_navdir, 8);
      setViewVisibility(R.id.btn_stkout_mode_bigdir, 8);
    } else {
      setViewVisibility(R.id.btn_tsaimtorover, 8);
      setViewVisibility(R.id.btn_tsaimtopt, 8);
      setViewVisibility(R.id.btn_ts_measnostore, 8);
      setViewVisibility(R.id.btn_StopMeasure, 8);
      ImageButton startBtn = (ImageButton)findViewById(R.id.btn_StartMeasure);
      if (startBtn != null) {
        startBtn.getLayoutParams().height = dpToPx(100.0f);
      }
      setViewVisibility(R.id.btn_stkout_mode_navdir, 0);
      setViewVisibility(R.id.btn_stkout_mode_bigdir, 0);
    }

    if (License.isExpired()) {
      if (workMode.isTeltanex()) {
        if (fieldHelper != null) {
          fieldHelper.refresh();
        }
        ServiceSettings settings = ServiceSettings.getInstance();
        String cls = FeatureCodeManager.getInstance().getTemplateName();
        switch (cls.hashCode()) {
          case -2049948978:
            cls.equals("STD-BYPTS");
            break;
          case -1641147071:
            cls.equals("STD-BYPTS-NOAB");
            break;
          case 478338855:
            cls.equals("STD-ROOFTROLLEY");
            break;
          case 876146106:
            cls.equals("STD-BYROWS");
            break;
          case 1384522214:
            cls.equals("STD-POSINCAZMCHK");
            break;
          default:
            break;
        }
        // The movement panel is hidden (tsVisible, GONE) when arrows are set to "onscreen".
        // Otherwise it is shown. Nothing happens when there is no teltanex fragment or it has no
        // view yet.
        boolean hasArrows = settings.getString("stkarrowsmode", "").equals("onscreen");
        Fragment fragment = getTsFragment();
        if (fragment != null) {
          boolean visible = !hasArrows;
          View view = fragment.getView();
          if (view != null) {
            View panel = view.findViewById(R.id.stkout_movement_panel);
            if (panel != null) {
              panel.setVisibility(visible ? 0 : tsVisible);
            }
          }
        }
      }
    }
    onAlarmStateChanged(false);
  }

  /**
   * A station counts as defined only when it is valid and the stored point id is positive. The
   * default -1 (never stored) and 0 both count as undefined.
   */
  public static boolean isStationDefined() {
    StationSettings store = StationStore.getInstance();
    if (!store.getStation(null).isValid()) {
      return false;
    }
    return store.getLong("lng.stnptid", -1L) > 0L;
  }
}
