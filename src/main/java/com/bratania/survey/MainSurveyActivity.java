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
import app.instrument.DriverProperty;
import app.instrument.TotalStationDriver;
import popup.AcqModeMenu;
import app.survey2.ServiceSettings;
import app.gnss2.LevelSensorType;
import gnss.receiver.ConnectionType;
import gnss.solution.HeadMode;
import gnss.solution.MagneticInclineCalibration;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import app.store.StationSettings;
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
import android.widget.ImageView;
import com.geo.roadlib.tagStakeResult;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.TeltanexPointConfig;
import com.bratania.project.ProjectManager;
import com.bratania.survey.teltanex.TeltaNexResult;
import java.util.Locale;
import androidx.core.content.res.ResourcesCompat;
import text.StringFormat;
import survey.teltanex.StakeSlopeStaker;
import androidx.fragment.app.FragmentManager;
import app.activity.CoordHolder;
import com.bratania.cube.config.RecordConfig;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectSurveyUtil;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.RecordPointSharedData;
import com.bratania.survey.teltanex.StakeNodeWrapper;
import app.project.MainController;
import app.survey.db.PointQueries;
import app.files.SqliteHelper;
import geodesy2.SettingsStore;
import java.util.ArrayList;
import naming.NameGenerator;
import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.config.BoundingBox;
import com.bratania.survey.fragment.WorkModeListener;
import com.bratania.survey.record.RecordPoint;
import com.bratania.survey.teltanex.StakeCalculator2;
import com.bratania.survey.teltanex.TeltanexState;
import app.activity.PreferenceStore;
import cad.model.Entity;
import app.files.Point3D;
import java.util.List;
import android.os.Bundle;
import com.google.gson.Gson;
import com.bratania.CAD.ActivityNewCAD;
import com.bratania.gis.ui.EnterGISAttributesActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.survey.record.ContinuumRecord;
import com.bratania.survey.record.QuickPointRecorder;
import com.bratania.survey.record.RecordTargetResolver;
import com.bratania.survey.record.TpsLandformRecord;
import app.activity.ResultCallback;
import app.activity.ResultHandler;
import gis.attribute.PolylineAttributeStore;
import buttons.SurveyButtonHandler;
import app.survey.buttons.AreaToggleListener;
import app.survey.buttons.CompassButtonListener;
import app.survey.buttons.DemoControlListener;
import app.survey.buttons.ElevationControlListener;
import app.survey.buttons.PointListOpenListener;
import app.survey.buttons.RecordControlListener;
import app.survey.buttons.ServiceMenuListener;
import app.survey.buttons.StakedPointListListener;
import app.survey.buttons.TeltanexNavListener;
import app.survey.buttons.TeltanexPointPicker;
import app.survey.buttons.TeltanexToolbarListener;
import app.survey.buttons.SurveyButtonListener;
import cad.model.OpenEntityStore;
import app.project.BaseSurveyController;
import gnss.receiver.ReceiverBase;
import app.refs.GlobalObjRefsMgr;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import beltabex.CanPacket;
import beltabex.CommConnection;
import beltabex.Connection;
import beltabex.DoubleHolder;
import app.activity.LicenseState;
import app.coord.PooledBlhCoord;
import org.greenrobot.eventbus.EventBus;
import app.gis.util.GisFeatureSets;
import app.gnss.cube.AzimuthTracker;
import sensors.LevelData;
import app.util.NumberFormats;
import com.bratania.cube.DialogHelper;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.survey.cubesp.GeometryUtils;
import com.bratania.survey.cubesp.TeltanexPoller;
import android.view.KeyEvent;
import android.view.WindowManager;
import butterknife.OnClick;
import com.bratania.cube.CubeApplication;
import com.bratania.cube.config.MapConvertConfig;
import com.bratania.project.ProjectFile;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_ProjectDataViewActivity;
import com.bratania.setting.ShortcutKeysConfigActivity;
import com.bratania.survey.record.LandformRecord;
import com.bratania.survey.teltanex.GeologyLineTeltanex;
import com.bratania.survey.teltanex.TeltanexLineAddPegActivity;
import app.gnss.cube.IndexedDouble;
import device.GpsConnectionState;
import device.SurveyDeviceManager;
import events.DelayedEvent;
import app.store.DataStore;
import app.devices3.ActiveDevices;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.SensorEvent;
import android.location.Location;
import android.view.MotionEvent;
import com.bratania.survey.compass.SimpleCompass;
import gnss.receiver.DeviceManager;
import app.gnss.cube.SensorState;
import app.instrument.LockStatus;
import app.map.overlay.ScreenProjection;
import app.model.CacheFlushEvent;
import app.speech.Speaker;
import app.store.BluetoothController;
import events.CleanupStub;
import events.DisposableStub;
import events2.EventPoster;
import events2.ScaleRange;
import app.survey2.SurveySettings;

/**
 * Besides being the survey screen, the activity is the listener for touch on toolbar buttons, for
 * stake-mode and fast-coding fragments, for both recorder families (`onRecordStateChanged`,
 * `onRecordSaved`) and for AR location changes; `startRecording` and `startRecordingPoint` set
 * `recorder.listener = this` so record callbacks arrive here.
 */
public class MainSurveyActivity extends BaseSurveyActivity implements View.OnTouchListener, fragment_ptstakeout_modes.ModeChangeListener, fragment_fastcoding.OnFragmentInteractionListener,
    PointRecordBase.RecordStateListener, SurveyRecorder.RecordCallback, WelrelioArFragment.OnLocationChangeListener {

  /**
   * Set in `onCreate` and cleared in `onDestroy` only when it still points at the instance being
   * destroyed. A second screen created before the first is destroyed therefore keeps its own
   * reference. `getInstance` reads it and also rejects an activity that is already destroyed.
   */
  private static WeakReference<MainSurveyActivity> activeInstance;
  @BindView(R.id.tv_prjname)
  TextView tvPrjName;

  @BindView(R.id.ll_compass)
  LinearLayout llCompass;

  /**
   * Redrawn for every CAN packet with id 404 in `accept`, whether or not that packet also sent
   * level data.
   */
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
  /**
   * Both status bars stay null unless `onCreate` shows the top bar, which happens when the license
   * is not expired or "showtopbaronsurvey" is exactly "yes". `measureController` holds the
   * `GnssStatusBar` and `gpsControl` the `TpsStatusBar`; every use checks for null.
   */
  public TpsStatusBar gpsControl      = null;

  /**
   * Built in `onCreate` as a `TitlePopupWindow` with item 0 always present, item 1 only for
   * E-bubble or incline sensors and item 2 only for incline sensors. It is typed as the callback
   * interface, so each use casts it back to `TitlePopupWindow`.
   */
  public TitlePopupCallback sensorModePopup;
  /**
   * Click and long-click listener of `btn_StartMeasure`, created in `bindButtons2`. `onCreate`
   * runs `updateButtonVisibility` before `bindButtons2`, so it can still be null there. It is also
   * handed to `TeltanexPoller` when CAN packet 116 arrives.
   */
  protected MeasureButtonListener fieldHelper;
  /**
   * Shared listener for every fake-position button and the heading seek bar;
   * `onTouchActionChanged` refreshes its buttons and heading.
   */
  protected FakePosListener areaOverlay;

  /**
   * Created only when the license is expired and the work mode is a teltanex mode; otherwise it
   * stays null, which is why `onStart` and `handleLocationUpdate` check it.
   */
  CubeSpButtonListener cubeSpHelper;
  SelectPointListener mapController;
  protected FindEntityNearTapListener cadElementTapListener;

  /**
   * Created in `onCreate` before any view update, and holds one acquisition bar per work mode.
   * `getTsFragment` and `getGpsFragment` ask it for the bar of the current `workMode`. `lookup`
   * returns it for both listener names.
   */
  AcqBarManager acqBarFragment = null;

  /**
   * Device type read from `SurveyDeviceManager` in `onCreate`, then reread in `finish` and on the
   * `ScaleRange` event. Most branches here switch on its ordinal (2 or 3), so other device types
   * leave those branches untouched.
   */
  private SurveyDeviceType configMode  = SurveyDeviceType.Invalid;
  private WorkMode workMode            = WorkMode.WORK_MODE_NULL;
  /**
   * Mode from the "PrevSurveyWorkModeId" extra. Unless it is `WORK_MODE_NULL`, `finish` writes it
   * back into `WorkModeManager` before leaving, so the mode that was active before this screen
   * opened comes back.
   */
  private WorkMode pendingWorkMode     = WorkMode.WORK_MODE_NULL;

  /**
   * Static and created only once, in `setupViews`, so every instance of the screen shares the same
   * flag store. Its boolean keys are fixed string ids read by `isFeatureEnabled`, `applyWorkState`
   * and `applyWorkMode`, and written by `toggleFastCodingPanel`.
   */
  protected static DefaultFlagsConfig featureSettings;

  /**
   * Display page set by `setDisplayMode` and returned by `getViewMode`. On device ordinal 2, pages
   * 2 and 3 hide the fake-GPS panel button. Page 2 together with a DEMO connection also hides the
   * background map container.
   */
  protected int currentPage = 1;

  /**
   * Caches the result of the `continue_show_layout` lookup in `updateContinueLayout`. After a
   * failed lookup the flag makes later calls return at once instead of searching the view tree on
   * every location update.
   */
  private boolean continueLayoutMissing = false;
  private LinearLayout continueLayout = null;

  /**
   * Callbacks for the GNSS status bar. Every handler first checks that the referenced activity
   * still exists and is not destroyed, and does nothing (or returns false) otherwise.
   */
  GpsStatusRouter.GpsActions panelActionListener = new GpsStatusRouter.GpsActions() {
    final WeakReference<MainSurveyActivity> activityRef = new WeakReference<>(MainSurveyActivity.this);

    @Override
    public void onBackPressed() {
      if (activityRef.get() == null || activityRef.get().isDestroyed()) {
        return;
      }
      activityRef.get().finish();
    }

    @Override
    public boolean isRunning() {
      GeoBaseActivity context = activityRef.get();
      if (context == null || context.isDestroyed()) {
        return false;
      }
      // Returns whatever `openDataLinkSettings` reports for this activity; false only when the
      // activity is gone.
      return ActivityWithTopDeviceBar.openDataLinkSettings(context);
    }

    @Override
    public void onBluetoothStatusClicked() {
      GeoBaseActivity context = activityRef.get();
      if (context == null || context.isDestroyed()) {
        return;
      }
      Intent intent = new Intent(context, BELTABEXDeviceConnectActivity.class);
      MainSurveyActivity.this.startActivity(intent);
    }

    @Override
    public void onSensorPanelClicked(View view) {
      // The view serves as the popup's anchor, so both it and the popup built in `onCreate` must
      // exist.
      if (activityRef.get() == null || activityRef.get().isDestroyed() || view == null || activityRef.get().sensorModePopup == null) {
        return;
      }
      ((TitlePopupWindow) activityRef.get().sensorModePopup).showAnchored(view, null);
    }

    @Override
    public boolean isTpsMode() {
      GeoBaseActivity context = activityRef.get();
      if (context == null || context.isDestroyed()) {
        return false;
      }
      // Returns true in both branches. When no TPS is connected, the connect screen opens instead
      // of a device switch. `updateWorkModeUi` branches on `configMode`, which this call does not
      // change; that field is reread in `finish` and on the `ScaleRange` event.
      if (!GpsConnectionState.isTpsConnected(true)) {
        Intent intent = new Intent(context, TPSDeviceConnectActivity.class);
        context.startActivity(intent);
      } else {
        SurveyDeviceManager.getInstance().setDeviceType(SurveyDeviceType.TPS);
        activityRef.get().updateWorkModeUi(false);
      }
      return true;
    }

    @Override
    public void onAcqModePanelClicked(View sender) {
      GeoBaseActivity context = activityRef.get();
      if (context == null || context.isDestroyed()) {
        return;
      }
      SurveyDeviceType deviceType = SurveyDeviceManager.getInstance().getDeviceType();
      WorkMode workMode = WorkModeManager.getInstance().getActiveMode();
      // Device ordinal 2 reads the record mode from the `RecordStrategyRegistry` strategy, and
      // ordinal 3 from the `RecordModeRegistry` recorder; both open the same record-point settings
      // screen. Any other device type ignores the click.
      switch (deviceType.ordinal()) {
        case 2: {
          PointRecordMode recordMode = RecordStrategyRegistry.getInstance2().getStrategy(workMode).getRecordMode();
          ActivityWithTopDeviceBar.startRecordPointSetting(context, workMode, recordMode, null);
          break;
        }
        case 3: {
          PointRecordMode recordMode = RecordModeRegistry.getRecorder(workMode).getRecorder();
          ActivityWithTopDeviceBar.startRecordPointSetting(context, workMode, recordMode, null);
          break;
        }
      }
    }

    @Override
    public void onHrzInfoClicked() {
      GeoBaseActivity context = activityRef.get();
      if (context == null || context.isDestroyed()) {
        return;
      }
      Intent intent = new Intent(context, SensorConfigActivity.class);
      context.startActivity(intent);
    }

    @Override
    public void onFixClicked() {
      if (activityRef.get() == null || activityRef.get().isDestroyed()) {
        return;
      }
      Intent intent = new Intent();
      intent.setClass(activityRef.get(), GPSStateActivity.class);
      MainSurveyActivity.this.startActivity(intent);
    }

    @Override
    public void onRmsClicked() {
    }

    public void onShowPopup(View view) {
      if (activityRef.get() == null || activityRef.get().isDestroyed()) {
        return;
      }
      // Shows the acquisition mode menu anchored at the tapped view, with no extra argument.
      AcqModeMenu.from(activityRef.get()).show(view, null);
    }
  };

  /**
   * Callbacks for the TPS status bar, with the same liveness check as `panelActionListener`.
   */
  TpsStatusRouter.TpsActions toolbarActionListener = new TpsStatusRouter.TpsActions() {
    final WeakReference<MainSurveyActivity> activityRef = new WeakReference<>(MainSurveyActivity.this);

    @Override
    public void onOpenCtrlPanel(View view) {
      if (activityRef.get() == null || activityRef.get().isDestroyed()) {
        return;
      }
      GeoBaseActivity context = activityRef.get();
      // The control panel opens only while a TPS is connected; without one the tap does nothing
      // and no connect screen appears.
      if (GpsConnectionState.isTpsConnected(false)) {
        Intent intent = new Intent(context, TSControlPanelActivity.class);
        context.startActivity(intent);
      }
    }

    @Override
    public void onLockStatusClicked() {
      if (activityRef.get() == null || activityRef.get().isDestroyed()) {
        return;
      }
    }

    @Override
    public void onBackClicked() {
      if (activityRef.get() == null || activityRef.get().isDestroyed()) {
        return;
      }
      activityRef.get().finish();
    }

    @Override
    public void onFaceInfoClicked() {
    }

    // Turns the TPS connection on when it is not already active: the TPS link is started from its
    // connect screen, as isTpsMode does.
    public void onConnect() {
      if (!GpsConnectionState.isTpsConnected(false) && activityRef.get() != null) {
        activityRef.get().startActivity(new Intent(activityRef.get(), TPSDeviceConnectActivity.class));
      }
    }

    // Same contract as isTpsMode: false only when the activity is gone, and the connect screen
    // opens instead of a switch when GPS is not connected.
    @Override
    public boolean switchToGps() {
      GeoBaseActivity context = activityRef.get();
      if (context == null || context.isDestroyed()) {
        return false;
      }
      if (!GpsConnectionState.isGpsConnected(true)) {
        Intent intent = new Intent(context, GPSDeviceConnectActivity.class);
        context.startActivity(intent);
      } else {
        SurveyDeviceManager.getInstance().setDeviceType(SurveyDeviceType.GPS);
        activityRef.get().updateWorkModeUi(false);
      }
      return true;
    }
  };

  /**
   * Posts to the main looper, so `PeriodicRefresher` and its UI work run on the UI thread.
   * `onDestroy` removes all its callbacks and messages, which stops the 200 ms loop.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * One reusable record that `checkTrolleyAlarm` and `onPeriodicTick` fill under the solution
   * lock; only its fix status is read afterwards.
   */
  private final GpsPosData periodicStatus = new GpsPosData();

  /**
   * Returns 1 when a point may be recorded. The other codes are: 2 for GPS not connected, 3 for a
   * house-corner record with sensor mode other than 1, 6 for an uncalibrated magnetic incline or
   * attitude flag bit 0 set, and 4, 5, 7 and 8 for other attitude flags. `requestFocus` true
   * suppresses the toasts; `updateGpsSensorControls` passes true on every refresh, and
   * `startRecordingPoint` passes false so the user sees the reason.
   */
  private int getMeasureState(boolean requestFocus) {
    if (!GpsConnectionState.isGpsConnected(true)) {
      return 2;
    }
    int state = 1;
    // Antenna codes of 1 or less skip every sensor check and go straight to the house-corner test
    // below.
    int antennaMode = AntennaCodes.fromMode(HeadMode.getInstance().getMode());
    if (antennaMode <= 1) {
      state = 1;
    } else if (antennaMode == 2) {
      // Code 2 checks calibration only when sensor mode is 3 and the receiver's sensor is
      // `Incline`; every other combination counts as allowed.
      if (SystemConfig.getInstance().getSensorMode() != 3 || ReceiverBase.ensureInstance().deviceInfo.sensorType != LevelSensorType.Incline) {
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
    } else if (ReceiverBase.ensureInstance().deviceInfo.sensorType != LevelSensorType.Incline || SystemConfig.getInstance().getSensorMode() != 3) {
      state = 1;
    } else {
      // The position solution is copied while the shared `SolutionManager` is locked under the
      // "IsGPSSensorCorrect" tag. The `finally` block closes the same tag even when the copy
      // throws.
      SessionHandle session = SolutionManager.getSharedInstance();
      AttitudeData attitude;
      try {
        attitude = ((SolutionManager)session).lockWithTrace("IsGPSSensorCorrect").copyPositionSolution();
      } finally {
        ((SolutionManager)session).profiler.end("IsGPSSensorCorrect");
      }
      if (attitude == null) {
        state = 1;
      } else if (attitude.getFixQuality() == 3) {
        state = 1;
      } else {
        int qualityFlags = attitude.qualityFlags;
        // Bit order decides the code. 0x80 wins over everything, for example flags 0x81 give 4;
        // 0x10 comes next and gives 5. With bit 0 set the result is 6; with it clear, 0x400 gives
        // 7 before 4 gives 8. So flags 0x404 give 7 and flags 0x05 give 6.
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

    // The house-corner rule runs only after the sensor checks pass, so a sensor error code takes
    // priority over 3.
    if (state == 1) {
      PointRecordBase recordStrategy = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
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
   * Returns true only when a TPS is connected and a station is defined. Without a TPS it returns
   * false and shows no dialog. Without a station, the yes button sets an OK result carrying an
   * "activityExitAction" extra and finishes the passed activity. The caller then gets false at
   * once, not after the dialog.
   */
  public static boolean ensureStationDefined(GeoBaseActivity context) {
    if (!GpsConnectionState.isTpsConnected(false)) {
      return false;
    }
    if (!isStationDefined()) {
      String message = AppHelper.getString(R.string.ts_mustdefinestnfirst1) + AppHelper.getString(R.string.ts_mustdefinestnfirst2);
      DialogUtils.showYesNoDialog(message, context, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface di, int i1) {
          Intent _intent = new Intent();
          // The activity that started this screen reads this action string from the result.
          _intent.putExtra("activityExitAction", "fromsurvey:go:ts_def_stn");
          context.setResult(RESULT_OK, _intent);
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
   * Same lookup as `getTsFragment`, for the survey acquisition bar. Callers treat null as "no
   * survey bar in this mode" and skip their refresh.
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
        return TeltanexSession.getInstance3();
      }
      case 10: {
        return LineTeltanexMaker.getInstance();
      }
      case 4: {
        // Ordinal 4 returns the line data object held by `LineTeltanex`, not `LineTeltanex`
        // itself; the other cases return the singletons directly.
        return LineTeltanex.getInstance().getLineData();
      }
      default: {
        return TeltanexManager.getInstance();
      }
    }
  }

  /**
   * Null when no instance has been created, when the last one was collected, or when it is already
   * destroyed. Any exception during the check is printed and also yields null, so callers must
   * always test the result.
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
   * Resets the measure buttons to white, then lets the status bar that matches the device ordinal
   * own the top bar. Ordinal 2 removes the TPS bar and restores the GNSS bar; ordinal 3 does the
   * opposite, after refreshing the TPS panels. Button visibility, the background map and the
   * reference icon are refreshed afterwards. `hideLabel` is not read.
   */
  private void updateWorkModeUi(boolean hideLabel) {
    resetMeasureButtons();
    int mode = configMode.ordinal();

    switch (mode) {
      case 2: {
        resetTsPanel();
        TpsStatusBar panel = gpsControl;
        if (panel != null) {
          panel.removeTopBar();
        }
        GnssStatusBar sb = measureController;
        if (sb != null) {
          sb.restoreTopBar();
        }
        break;
      }
      case 3: {
        TpsStatusBar panel = gpsControl;
        if (panel != null) {
          panel.updateStatusPanels();
        }
        GnssStatusBar sb = measureController;
        if (sb != null) {
          sb.removeTopBar();
        }
        panel = gpsControl;
        if (panel != null) {
          panel.restoreTopBar();
        }
        break;
      }
    }

    updateButtonVisibility();
    // The background map is hidden only when all three hold: device ordinal 2, a DEMO connection
    // and page 2. Page 3 with DEMO, for example, keeps it visible.
    setViewVisibility(R.id.bgndmapcontainer, configMode.ordinal() == 2 && DeviceManager.getInstance().getConnectionType() == ConnectionType.DEMO && currentPage == 2 ? View.GONE : View.VISIBLE);
    updateTeltanexRefIcon();
  }

  /**
   * White is the neutral color; `updateMeasureButtons` and `updateGpsSensorControls` later repaint
   * red when recording is not possible.
   */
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

  /**
   * Refreshes the GNSS status bar's panels; no-op until `initController` has created it.
   */
  private void resetTsPanel() {
    GnssStatusBar sb = measureController;
    if (sb != null) {
      sb.updateStatusPanels();
    }
  }

  /**
   * Recomputes every device- and license-dependent control: fake-position controls, heading panel,
   * compass, undo and name-option buttons, continuum layouts, TPS motor and stop buttons with
   * their heights, and, for expired licenses, the teltanex movement panel. Ends with the base
   * alarm-state refresh.
   */
  private void updateButtonVisibility() {
    TotalStationDriver driver = SurveyDeviceManager.getInstance().getDriver();
    int color = AppHelper.BRAND_COLOR;
    int tsVisible = View.GONE;

    switch (configMode.ordinal()) {
      case 2: {
        GpsDeviceType deviceType = GpsConfig.getInstance().getDeviceModel();
        // On device ordinal 2, the fake-GPS panel toggle shows only with a DEMO connection and
        // only off pages 2 and 3. The panel itself and the TPS fake-position button are always
        // hidden.
        int visibility = DeviceManager.getInstance().getConnectionType() == ConnectionType.DEMO && currentPage != 2 && currentPage != 3 ? View.VISIBLE : View.GONE;
        setViewVisibility(R.id.btn_showfakegpsctrlpanel, visibility);
        setViewVisibility(R.id.ll_fakegpsctrlpanel, View.GONE);
        setViewVisibility(R.id.btn_setfakecurrpos_ts, View.GONE);
        // the heading panel shows when the receiver or the solution provides a heading
        visibility = deviceType.hasDualAntenna() || SolutionManager.getInstance().getYawSolution() != null ? View.VISIBLE : View.GONE;
        setViewVisibility(R.id.ll_hdtpanel, visibility);
        break;
      }
      case 3: {
        // Device ordinal 3 reads the DEMO state from `BluetoothController` with the
        // `app.store.ConnectionType` enum, not from `DeviceManager` as ordinal 2 does.
        int visibility = BluetoothController.getInstance().getCurrentMode() == app.store.ConnectionType.DEMO ? View.VISIBLE : View.GONE;
        setViewVisibility(R.id.btn_showfakegpsctrlpanel, View.GONE);
        setViewVisibility(R.id.ll_fakegpsctrlpanel, View.GONE);
        setViewVisibility(R.id.btn_setfakecurrpos_ts, visibility);
        break;
      }
    }

    // With an expired license, the point-name options button always shows. In teltanex modes the
    // undo button shows and the compass follows the "hidecompass" setting; other modes keep the
    // compass and hide undo. With a valid license both buttons are hidden and the compass shows.
    if (License.isExpired()) {
      ServiceSettings settings = ServiceSettings.getInstance();
      if (workMode.isTeltanex()) {
        // The compass is hidden only in a teltanex mode when the "hidecompass" setting is exactly
        // "yes". A missing setting reads as "" and keeps it visible.
        if (settings.getString("hidecompass", "").equals("yes")) {
          setViewVisibility(R.id.ll_compass, View.GONE);
        } else {
          setViewVisibility(R.id.ll_compass, View.VISIBLE);
        }
        setViewVisibility(R.id.btn_undoptstakeout, View.VISIBLE);
      } else {
        setViewVisibility(R.id.ll_compass, View.VISIBLE);
        setViewVisibility(R.id.btn_undoptstakeout, View.GONE);
      }
      setViewVisibility(R.id.btn_showptnamesopts, View.VISIBLE);
    } else {
      setViewVisibility(R.id.ll_compass, View.VISIBLE);
      setViewVisibility(R.id.btn_showptnamesopts, View.GONE);
      setViewVisibility(R.id.btn_undoptstakeout, View.GONE);
    }

    // Both continuum updaters write the same layout, so the second call, which reads the TPS
    // recorder registry, decides its final visibility and button label here.
    updateContinueLayout();
    updateContinuumLayout();
    setViewVisibility(R.id.arview, View.INVISIBLE);

    // The local copy of the inherited `barController` field is read once, so the null check and
    // the call use the same object.
    SidePanelToggle barController = this.barController;
    if (barController != null) {
      barController.refreshBars();
    }

    updateEntTypeButton(false);
    setViewVisibility(R.id.btn_stkout_mode_augreality, View.INVISIBLE);
    // Only TPS gets the motor and stop buttons. Aim-to-rover needs `License.isBlocked()` and
    // driver support for `MotorRotateTo`. Aim-to-point also needs license version 5 or more. The
    // stop button needs `CanStop`. Without a driver, all three are hidden.
    if (configMode == SurveyDeviceType.TPS) {
      boolean supportsMovement = false;
      boolean canStop = false;
      if (driver != null) {
        if (License.isBlocked() && driver.isPropertySupported(DriverProperty.MotorRotateTo)) {
          supportsMovement = true;
        }
        canStop = driver.isPropertySupported(DriverProperty.CanStop);
      }
      setViewVisibility(R.id.btn_tsaimtorover, supportsMovement ? View.VISIBLE : View.GONE);
      if (License.isVersionAtLeast(5)) {
        setViewVisibility(R.id.btn_tsaimtopt, supportsMovement ? View.VISIBLE : View.GONE);
      } else {
        setViewVisibility(R.id.btn_tsaimtopt, View.GONE);
      }
      setViewVisibility(R.id.btn_StopMeasure, canStop ? View.VISIBLE : View.GONE);
      setViewVisibility(R.id.btn_ts_measnostore, View.VISIBLE);
      ImageButton nostoreBtn = (ImageButton)findViewById(R.id.btn_ts_measnostore);
      if (nostoreBtn != null) {
        // Heights are set in pixels through `dpToPx`: TPS shows two 80 dp buttons side by side,
        // while other devices give the single start button 100 dp. At density 2.0 these are 160 px
        // and 200 px.
        nostoreBtn.getLayoutParams().height = dpToPx(80.0f);
      }
      ImageButton startBtn = (ImageButton)findViewById(R.id.btn_StartMeasure);
      if (startBtn != null) {
        startBtn.getLayoutParams().height = dpToPx(80.0f);
      }
      setViewVisibility(R.id.btn_stkout_mode_navdir, View.GONE);
      setViewVisibility(R.id.btn_stkout_mode_bigdir, View.GONE);
    } else {
      setViewVisibility(R.id.btn_tsaimtorover, View.GONE);
      setViewVisibility(R.id.btn_tsaimtopt, View.GONE);
      setViewVisibility(R.id.btn_ts_measnostore, View.GONE);
      setViewVisibility(R.id.btn_StopMeasure, View.GONE);
      ImageButton startBtn = (ImageButton)findViewById(R.id.btn_StartMeasure);
      if (startBtn != null) {
        startBtn.getLayoutParams().height = dpToPx(100.0f);
      }
      setViewVisibility(R.id.btn_stkout_mode_navdir, View.VISIBLE);
      setViewVisibility(R.id.btn_stkout_mode_bigdir, View.VISIBLE);
    }

    // In an expired-license teltanex mode, measuring is re-enabled through `fieldHelper`, which
    // can still be null on the first call from `onCreate`. The result of the customization-code
    // switch is never kept, so only the arrow setting below affects the panel.
    if (License.isExpired()) {
      if (workMode.isTeltanex()) {
        if (fieldHelper != null) {
          fieldHelper.setEnabled(true); // GUESS: refresh() = measuring enabled again
        }
        ServiceSettings settings = ServiceSettings.getInstance();
        String cls = CustomizationManager.getInstance().getCode();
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
              panel.setVisibility(visible ? View.VISIBLE : tsVisible);
            }
          }
        }
      }
    }
    // Runs last so the base alarm handling sees the final control state; `onPeriodicTick` calls
    // the same method with true.
    onAlarmStateChanged(false);
  }

  /**
   * A station counts as defined only when the stored station is valid and a station point id above
   * 0 is saved. The default of -1, and also 0, both give false.
   */
  public static boolean isStationDefined() {
    StationSettings store = StationSettings.getInstance();
    if (!store.getStation(null).isValid()) {
      return false;
    }
    return store.getLong("lng.stnptid", -1L) > 0L;
  }


    /**
     * Redraws the movement arrows and labels inside the teltanex fragment for the active stake
     * mode. Ordinals 3, 4, 10 and 11 share offset rendering from a `TeltaNexResult`; 13 shows
     * antenna and design heights; 15 uses `StakeCalculator2` offsets. It runs from
     * `applyWorkState`, so roughly every 200 ms, and also from `onResume` and `finish`. Exceptions
     * are printed and swallowed so a drawing failure does not reach those callers.
     */
    private void updateTeltanexIndications()
    {
        // only the teltanex work modes show move indications
        final int activeMode = WorkModeManager.getInstance().getActiveMode().ordinal();
        // Ordinals outside these six return before touching any view, so other modes keep whatever
        // labels were last drawn.
        if (activeMode != 3 && activeMode != 4 && activeMode != 10 && activeMode != 11 && activeMode != 13 && activeMode != 15)
            return;
        final TeltanexFragment tsFrag = getTsFragment();
        // The teltanex fragment may not exist yet. Then nothing is updated.
        if (tsFrag == null) return;
        try
        {
            final View view = tsFrag.getView();
            if (view == null) return;
            final WorkMode mode = WorkModeManager.getInstance().getActiveMode();
            final int modeIndex = mode.ordinal();
            // These four modes all produce a TeltaNexResult with the same fields, so they share
            // one rendering path.
            if (modeIndex == 3 || modeIndex == 4 || modeIndex == 10 || modeIndex == 11) {
                TeltaNexResult res = null;
                // Each manager has the same shape: without a target or current element the labels
                // are reset and `res` stays null, so nothing below is drawn.
                switch (mode.ordinal()) {
                    case 3: {
                        if (TeltanexManager.getInstance().getTargetPoint() != null)
                            res = TeltanexManager.getInstance().getStakeResult();
                        else
                            tsFrag.resetMoveLabels();
                        break;
                    }
                    case 4: {
                        if (LineTeltanex.getInstance().getCurrentElement() != null)
                            res = LineTeltanex.getInstance().getStakeResult();
                        else
                            tsFrag.resetMoveLabels();
                        break;
                    }
                    case 10: {
                        if (LineTeltanexMaker.getInstance().getTargetPoint() != null)
                            res = LineTeltanexMaker.getInstance().getStakeResult();
                        else
                            tsFrag.resetMoveLabels();
                        break;
                    }
                    case 11: {
                        if (TeltanexSession.getInstance3().getTargetPoint() != null)
                            res = TeltanexSession.getInstance3().getStakeResult();
                        else
                            tsFrag.resetMoveLabels();
                        break;
                    }
                }
                // Both tolerances are read once per refresh, so a changed setting takes effect on
                // the next tick.
                if (res != null) {
                    final int stakeIndex = res.getStakeIndex();
                    final double lineOffset = res.getLineOffset();
                    final boolean reversed = res.getReversed();
                    final double crossOffset = res.getCrossOffset();
                    final double detalH = res.getDetalH();
                    // Both tolerances come from TeltanexPointConfig here, as in the CubeSP mode below.
                    final double tol2D = TeltanexPointConfig.getInstance().getTeltanexRecordRange2D();
                    final double tolZ = TeltanexPointConfig.getInstance().getTeltanexRecordRangeZ();

                    final ImageView img = (ImageView) view.findViewById(R.id.stkout_move_fwdbkd_arrow);
                    if (img != null) {
                        // Choice of forward/back arrow. A reversed line-type stake index always
                        // shows the "offset from start of line" icon. Otherwise an offset within
                        // the 2D tolerance shows no movement; a positive offset says go forward
                        // and a negative one go back. With tolerance 0.05, an offset of 0.03 gives
                        // `stk_nofwdbck` and -0.40 gives `stk_gobwd`.
                        final int icon = AntennaCodes.isLineType(stakeIndex) && reversed ? R.drawable.stk_ofsfromstartofline
                                : Math.abs(lineOffset) <= tol2D ? R.drawable.stk_nofwdbck
                                : lineOffset >= 0.0 ? R.drawable.stk_gofwd
                                : R.drawable.stk_gobwd;
                        img.setImageDrawable(ResourcesCompat.getDrawable(tsFrag.getResources(), icon, null));
                    }

                    final TextView info1 = (TextView) view.findViewById(R.id.stkout_move_fwdbkd_val);
                    if (info1 != null) {
                        String text;
                        if (AntennaCodes.isLineType(stakeIndex) && reversed) {
                            final double length = UnitUtils.toDisplayLength(lineOffset);
                            // The sign comes from the raw offset, not the converted length.
                            // Non-negative values get an explicit "+", while negative ones already
                            // carry "-" from `%.3f`, so 1.2345 prints as "+1.235" and -0.5 as
                            // "-0.500" (when display units equal internal units).
                            final String pk = (lineOffset < 0.0 ? "" : "+") + StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", Double.valueOf(length));
                            text = StringFormat.formatWithLocale(Locale.ENGLISH, tsFrag.getString(R.string.stkout_indication_ofsfromstartofline), pk);
                        } else {
                            String value;
                            String format;
                            // Tolerance is tested on the raw offset before UnitUtils
                            // conversion, so offsets and tolerances must share the same internal
                            // unit.
                            if (Math.abs(lineOffset) <= tol2D) {
                                // Within tolerance the negated offset is printed with `%+.3f`. Out
                                // of tolerance only the magnitude is printed, and the direction
                                // moves into the chosen format string ("go forward" or "go back").
                                value = StringFormat.formatWithLocale(Locale.ENGLISH, "%+.3f", UnitUtils.toDisplayLength(lineOffset * -1.0));
                                format = tsFrag.getString(R.string.stkout_indication_fwdbck_intolerance);
                            } else {
                                value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(Math.abs(lineOffset)));
                                format = lineOffset >= 0.0
                                        ? tsFrag.getString(R.string.stkout_indication_gofordward)
                                        : tsFrag.getString(R.string.stkout_indication_goback);
                            }
                            text = StringFormat.formatWithLocale(Locale.ENGLISH, format, value);
                        }
                        info1.setText(text);
                    }

                    final ImageView img2 = (ImageView) view.findViewById(R.id.stkout_move_leftright_arrow);
                    // Sideways uses the same 2D tolerance: a positive cross offset points right, a
                    // negative one left, and a value within tolerance shows the no-movement icon.
                    if (img2 != null)
                        img2.setImageDrawable(tsFrag.getResources().getDrawable(Math.abs(crossOffset) <= tol2D ? R.drawable.stk_noleftright : (crossOffset >= 0.0 ? R.drawable.stk_goright : R.drawable.stk_goleft)));

                    final TextView info2 = (TextView) view.findViewById(R.id.stkout_move_leftright_val);
                    if (info2 != null) {
                        String value;
                        String format;
                        if (Math.abs(crossOffset) <= tol2D) {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%+.3f", UnitUtils.toDisplayLength(crossOffset * -1.0));
                            format = tsFrag.getString(R.string.stkout_indication_lftrgt_intolerance);
                        } else {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(Math.abs(crossOffset)));
                            format = crossOffset >= 0.0
                                    ? tsFrag.getString(R.string.stkout_indication_goright)
                                    : tsFrag.getString(R.string.stkout_indication_goleft);
                        }
                        info2.setText(StringFormat.formatWithLocale(Locale.ENGLISH, format, value));
                    }

                    final ImageView img3 = (ImageView) view.findViewById(R.id.stkout_move_updown_arrow);
                    // Height uses the Z tolerance. A positive `detalH` shows the fill icon and a
                    // negative one the cut icon, with the labels below using the matching go-up
                    // and go-down texts.
                    if (img3 != null)
                        img3.setImageDrawable(tsFrag.getResources().getDrawable(Math.abs(detalH) <= tolZ ? R.drawable.stk_nocutfill : (detalH >= 0.0 ? R.drawable.stk_fill : R.drawable.stk_cut)));

                    final TextView info3 = (TextView) view.findViewById(R.id.stkout_move_updown_val);
                    if (info3 != null) {
                        String value;
                        String format;
                        if (Math.abs(detalH) <= tolZ) {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%+.3f", UnitUtils.toDisplayLength(detalH * -1.0));
                            format = tsFrag.getString(R.string.stkout_indication_cutfll_intolerance);
                        } else {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(Math.abs(detalH)));
                            format = detalH >= 0.0
                                    ? tsFrag.getString(R.string.stkout_indication_goup)
                                    : tsFrag.getString(R.string.stkout_indication_godown);
                        }
                        info3.setText(StringFormat.formatWithLocale(Locale.ENGLISH, format, value));
                    }
                }
            } else if (modeIndex == 13) {
                // Ordinal 13 uses `StakeSlopeStaker`. The first two labels show plain heights
                // instead of offsets, and the left/right arrow is left as it was.
                tagStakeResult res;
                if (StakeSlopeStaker.getInstance().getRecord() == null) {
                    tsFrag.resetMoveLabels();
                    res = null;
                } else
                    res = StakeSlopeStaker.getInstance().getResult();
                if (res != null) {
                    double antennaH;
                    final SessionHandle sessionHandle = SolutionManager.getSharedInstance();
                    try {
                        // The current local height is read while the solution is locked under this
                        // tag; an invalid solution shows 0.0. The `finally` releases the tag even
                        // when reading throws.
                        final SolutionManager solution = ((SolutionManager) sessionHandle).lockWithTrace("ShowTeltanexIndications()");
                        antennaH = solution.isSolutionValid() ? solution.getLocalPosition().zCoord : 0.0;
                    } finally {
                        ((SolutionManager) sessionHandle).profiler.release("ShowTeltanexIndications()");
                    }
                    // The design height is shown as-is in the second label, and the height
                    // difference drives the cut/fill arrow and text with the same rules as the
                    // shared path.
                    double designH = res.getDesignHgt();
                    double diffH = res.getDetalH();
                    final double hTol = TeltanexPointConfig.getInstance().getTeltanexRecordRangeZ();
                    final TextView info1 = (TextView) view.findViewById(R.id.stkout_move_fwdbkd_val);
                    if (info1 != null) {
                        info1.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", Double.valueOf(UnitUtils.toDisplayLength(antennaH))));
                    }
                    final TextView info2 = (TextView) view.findViewById(R.id.stkout_move_leftright_val);
                    if (info2 != null) {
                        info2.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", Double.valueOf(UnitUtils.toDisplayLength(designH))));
                    }
                    final ImageView img3 = (ImageView) view.findViewById(R.id.stkout_move_updown_arrow);
                    if (img3 != null) {
                        img3.setImageDrawable(tsFrag.getResources().getDrawable(Math.abs(diffH) <= hTol ? R.drawable.stk_nocutfill : (diffH >= 0.0 ? R.drawable.stk_fill : R.drawable.stk_cut)));
                    }
                    final TextView info3 = (TextView) view.findViewById(R.id.stkout_move_updown_val);
                    if (info3 != null) {
                        String value;
                        String format;
                        if (Math.abs(diffH) <= hTol) {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%+.3f", UnitUtils.toDisplayLength(diffH * -1.0));
                            format = tsFrag.getString(R.string.stkout_indication_cutfll_intolerance);
                        } else {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(Math.abs(diffH)));
                            format = diffH >= 0.0
                                    ? tsFrag.getString(R.string.stkout_indication_goup)
                                    : tsFrag.getString(R.string.stkout_indication_godown);
                        }
                        info3.setText(StringFormat.formatWithLocale(Locale.ENGLISH, format, value));
                    }
                }
            } else if (modeIndex == 15) {
                // Worked example with tolerance 0.05: `offsetY` 0.4 and `offsetX` -0.1 give fwd
                // -0.4 and side 0.1, which read "go back" and "go right". With stake direction 3
                // both flip back to 0.4 and -0.1, which read "go forward" and "go left".
                final TeltanexState target = StakeCalculator2.getInstance().getResult();
                if (target != null) {
                    // CubeSP offsets (StakeCalculator2: offsetY forward, offsetX side) are negated for
                    // display. With stake direction 3 (GUESS for the axis mode) the second negation
                    // restores the raw signs.
                    double fwdOffset = -target.offsetY;
                    double sideOffset = -target.offsetX;
                    final ProjectManager project = ProjectManager.getInstance();
                    // Tolerances: TeltanexPointConfig's record ranges, as the other modes.
                    final SurveySettings config = project.getTeltanexConfig(false);
                    // The stake direction comes from the project's teltanex settings, read on
                    // every refresh.
                    if (config.getStakeDir() == 3) {
                        fwdOffset *= -1.0;
                        sideOffset *= -1.0;
                    }
                    final double tol2D = TeltanexPointConfig.getInstance().getTeltanexRecordRange2D();
                    final double tolZ = TeltanexPointConfig.getInstance().getTeltanexRecordRangeZ();

                    final ImageView img = (ImageView) view.findViewById(R.id.stkout_move_fwdbkd_arrow);
                    if (img != null)
                        img.setImageDrawable(tsFrag.getResources().getDrawable(Math.abs(fwdOffset) <= tol2D ? R.drawable.stk_nofwdbck : (fwdOffset >= 0.0 ? R.drawable.stk_gofwd : R.drawable.stk_gobwd)));

                    final TextView info1 = (TextView) view.findViewById(R.id.stkout_move_fwdbkd_val);
                    if (info1 != null) {
                        String value;
                        String format;
                        if (Math.abs(fwdOffset) <= tol2D) {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%+.3f", UnitUtils.toDisplayLength(fwdOffset * -1.0));
                            format = tsFrag.getString(R.string.stkout_indication_fwdbck_intolerance);
                        } else {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(Math.abs(fwdOffset)));
                            format = fwdOffset >= 0.0
                                    ? tsFrag.getString(R.string.stkout_indication_gofordward)
                                    : tsFrag.getString(R.string.stkout_indication_goback);
                        }
                        info1.setText(StringFormat.formatWithLocale(Locale.ENGLISH, format, value));
                    }

                    final ImageView img2 = (ImageView) view.findViewById(R.id.stkout_move_leftright_arrow);
                    if (img2 != null)
                        img2.setImageDrawable(tsFrag.getResources().getDrawable(Math.abs(sideOffset) <= tol2D ? R.drawable.stk_noleftright : (sideOffset >= 0.0 ? R.drawable.stk_goright : R.drawable.stk_goleft)));

                    final TextView info2 = (TextView) view.findViewById(R.id.stkout_move_leftright_val);
                    if (info2 != null) {
                        String value;
                        String format;
                        if (Math.abs(sideOffset) <= tol2D) {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%+.3f", UnitUtils.toDisplayLength(sideOffset * -1.0));
                            format = tsFrag.getString(R.string.stkout_indication_lftrgt_intolerance);
                        } else {
                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(Math.abs(sideOffset)));
                            format = sideOffset >= 0.0
                                    ? tsFrag.getString(R.string.stkout_indication_goright)
                                    : tsFrag.getString(R.string.stkout_indication_goleft);
                        }
                        info2.setText(StringFormat.formatWithLocale(Locale.ENGLISH, format, value));
                    }

                    // the height difference is always NaN in this mode
                    final ImageView img3 = (ImageView) view.findViewById(R.id.stkout_move_updown_arrow);
                    // Any comparison with NaN is false, so the arrow here is always `stk_cut` and
                    // the label below is always "---".
                    if (img3 != null)
                        img3.setImageDrawable(tsFrag.getResources().getDrawable(Math.abs(Double.NaN) <= tolZ ? R.drawable.stk_nocutfill : R.drawable.stk_cut));

                    final TextView info3 = (TextView) view.findViewById(R.id.stkout_move_updown_val);
                    if (info3 != null) {
                        String text;
                        if (Double.isNaN(Double.NaN)) {
                            text = "---";
                        } else {
                            String value;
                            String format;
                            if (Math.abs(Double.NaN) <= tolZ) {
                                value = StringFormat.formatWithLocale(Locale.ENGLISH, "%+.3f", UnitUtils.toDisplayLength(Double.NaN));
                                format = tsFrag.getString(R.string.stkout_indication_cutfll_intolerance);
                            } else {
                                value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(Math.abs(Double.NaN)));
                                format = tsFrag.getString(R.string.stkout_indication_godown);
                            }
                            text = StringFormat.formatWithLocale(Locale.ENGLISH, format, value);
                        }
                        info3.setText(text);
                    }

                    // Row and point indices are printed with explicit signs, for example row 2 and
                    // point -1 give "L +2\nP -1".
                    final TextView info4 = (TextView) view.findViewById(R.id.stkout_cubesp_itemid);
                    if (info4 != null) {
                        info4.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "L %+d\nP %+d", target.rowIndex, target.pointIndex));
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the survey acquisition bar: record mode (with the passed flag), point name, code
     * and antenna height. Does nothing when the current bar is not a survey bar, so teltanex modes
     * other than triangle mostly hit that case.
     */
    private void updateTeltanexPanel(final boolean isRecord) {
        final BaseAcqBarSurveyFragment fragment = getGpsFragment();
        if (fragment != null) {
            fragment.applyRecordMode(isRecord);
            fragment.updatePointName();
            fragment.updatePointCode();
            fragment.updateAntennaHeight();
        }
    }


	/**
	 * 处理 intent::从 CAD/SHP 点列表提点到放样：添加放样点并启动放样界面
	 * @param selectByName true=按点名直接选点放样 false=打开放样界面
	 */
	static void handleTeltanexIntent(MainSurveyActivity mainWnd, boolean selectByName, Intent extraData) {
		// Nothing happens when there is no teltanex page. A missing "int_ptorigin" extra falls
		// back to the point-table origin.
		TeltanexManager teltanexManager = getTeltanexPage();
		// `getTeltanexPage` never returns null in the shown code (its default case returns
		// `TeltanexManager`), so this check only guards future cases.
		if (teltanexManager != null) {
			project.store.PointRecord.ObjectType objType = project.store.PointRecord.ObjectType.fromCode(
					extraData.getIntExtra("int_ptorigin", project.store.PointRecord.ObjectType.poPointTable.getCode()));

			// -1 is the "no id" default; the branches below act only on ids of 0 or more.
			long pointId = extraData.getLongExtra("lng_point_id", -1L);

			String polyName = extraData.getStringExtra("str_point_name");
			if(polyName == null) {
				polyName = "";
			}
			//提点后启动放样界面或者直接启动放样
			WorkMode nextWorkMode = mainWnd.workMode;
			// Both the mode to start and the current mode go to `openSurveyAtPoint`, so it knows
			// the target mode and the mode to go back to.
			WorkMode workModeStart = WorkMode.WORK_MODE_TELTANEX_POINT;

			// With an expired license, these customization codes open the CUBESP teltanex mode
			// instead of point teltanex. Any other code keeps point teltanex.
			if (License.isExpired()) {
				String customCode = CustomizationManager.getInstance().getCode();
				switch (customCode) {
					case "STD-BYPTS":
					case "STD-BYPTS-NOAB":
					case "STD-ROOFTROLLEY":
					case "STD-BYROWS":
					case "STD-POSINCAZMCHK":
						workModeStart = WorkMode.WORK_MODE_CUBESP_TELTANEX;
						break;
					default:
						break;
				}
			}

			// This switch branches on the enum's declaration order, so reordering
			// project.store.PointRecord.ObjectType changes which branch runs.
			switch (objType.ordinal()) {
				// Origin ordinal 1 looks the point up by name or id in the project. `selectByName`
				// picks it directly in the current list; otherwise `openSurveyAtPoint` gets the
				// list from `PointLayer.queryAllPoints(null, 0, 100)`. Either way the measure
				// state is refreshed afterwards, but only when both id and name were present.
				case 1: {
					// 直接选点失败时，从项目库读取该点加入放样列表后再试一次
					if (pointId >= 0 && !polyName.isEmpty()) {
						boolean success = true;
						if (selectByName) {
							success = teltanexManager.selectByName(polyName, mainWnd.sensorHub);
						} else {
							success = ProjectSurveyUtil.openSurveyAtPoint(mainWnd,
									teltanexManager, false, PointLayer.queryAllPoints(null, 0, 100),
									pointId, mainWnd.sensorHub, workModeStart, nextWorkMode);
						}

						// On a failed first attempt, the point is loaded from the project
						// database, added to the teltanex list, and the same selection is tried
						// once more. If the database or the point is missing, the failure stands.
						if (!success) {
							SqliteHelper db = MainController.getInstance().getDatabase();
							if (db != null) {
								PointRecord pointRecord = PointQueries.loadPoint(db, pointId, null);
								if (pointRecord != null) {
									StakeNodeWrapper node = new StakeNodeWrapper();
									node.setIndex(-1);
									node.setName(pointRecord.name);
									node.setCode(pointRecord.code);

									// A stored GPS point that is not a survey point, with at least
									// one non-zero geodetic value, gets fresh grid coordinates
									// from latitude, longitude and altitude. Any other point uses
									// its stored local offset. An input point at exactly 0, 0, 0
									// therefore falls back to `localOffset`.
									boolean useOldGps = (pointRecord.pointType != PointType.POINT_TYPE_SURVEY)
											&& (pointRecord.coordinateType == LocationSource.GPS)
											&& (pointRecord.latitude != 0.0
												|| pointRecord.longitude != 0.0
												|| pointRecord.altitude != 0.0);

									if (useOldGps) {
										SettingsStore settings = new SettingsStore();
										CoordHolder coord = CoordinateSystemManager.getInstance()
												.blhToXyhResult(pointRecord.latitude, pointRecord.longitude, pointRecord.altitude, settings);

										// The converted X goes to north and Y to east, the same
										// order the stored offsets use below (dx to north, dy to
										// east).
										node.setNorth(coord.getX());
										node.setEast(coord.getY());
										node.setHeight(coord.getH());
									} else {
										node.setNorth(pointRecord.localOffset.getDx());
										node.setEast(pointRecord.localOffset.getDy());
										node.setHeight(pointRecord.localOffset.getDh());
									}

									teltanexManager.addPoint(node);

									if (selectByName) {
										success = teltanexManager.selectByName(polyName, mainWnd.sensorHub);
									} else {
										success = ProjectSurveyUtil.openSurveyAtPoint(mainWnd,
												teltanexManager, false, PointLayer.queryAllPoints(null, 0, 100),
												pointId, mainWnd.sensorHub, workModeStart, nextWorkMode);
									}
								}
							}
						}
						// Runs after both attempts whatever their outcome, so the labels match
						// whichever target is now selected.
						mainWnd.updateMeasureState(false);
					}

					break;
				}

				// Ordinals 2 and 3 carry coordinates in the intent, so a temporary `SurveyPoint`
				// is built instead of a database lookup. Missing coordinate extras default to 0.0.
				// The comment is "DXF" for `poDXFLayer` and "SHP" otherwise.
				case 2:
				case 3: {
					if (pointId >= 0) {
						double polyNorth = extraData.getDoubleExtra("dbl_point_north", 0.0);
						double polyEast = extraData.getDoubleExtra("dbl_point_east", 0.0);
						double polyH = extraData.getDoubleExtra("dbl_point_orthoelev", 0.0);

						SurveyPoint pointSource = new SurveyPoint();
						pointSource.setPointName(polyName);
						if (objType == project.store.PointRecord.ObjectType.poDXFLayer) {
							pointSource.setComment("DXF");
						} else {
							pointSource.setComment("SHP");
						}

						pointSource.setEasting(polyEast);
						pointSource.setCoordEastingValue(polyNorth);
						pointSource.setCoordElevation(polyH);    /// 直接把放样点的H也录在这个ele字段里
						pointSource.setRecordSource(LocationSource.Local);
						pointSource.setPointType(PointType.POINT_TYPE_INPUT);
						// The fixed row id 99999 is also the point id later passed to
						// `openSurveyAtPoint`, so the one-element list and that id must match.
						pointSource.setRowIdRaw(99999L);

						if (selectByName) {
							// Reset first so that the teltanex list holds only this point when it
							// is selected by name.
							teltanexManager.reset();

							StakeNodeWrapper node = new StakeNodeWrapper(pointSource);
							teltanexManager.addPoint(node);

							teltanexManager.selectByName(polyName, mainWnd.sensorHub);
						} else {
							ArrayList<SurveyPoint> selectedPoints = new ArrayList<>(1);
							selectedPoints.add(pointSource);

							ProjectSurveyUtil.openSurveyAtPoint(mainWnd,
									teltanexManager, false, selectedPoints,
									pointSource.getRowId(), mainWnd.sensorHub, workModeStart, nextWorkMode);
						}
					}

					break;
				}

				default:
					break;
			}
		}
	}

	/**
	 * Adds 0.5 before truncating, so positive values round to the nearest pixel: 33 dp at density
	 * 1.5 gives 49.5 + 0.5 = 50 px. Negative inputs truncate toward zero instead.
	 */
	public static int dpToPx(float dp) {
	    return (int ) (dp * AppHelper.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Stores the mode, refreshes the status panel and the acquisition bar, then sets toolbar and
	 * panel visibility case by case. `updateStakePanel` is forwarded to `updateTeltanexPanel`.
	 * `tryUpdateRecordPtName` enables the point-name check, and `directToFastCoding` true (with
	 * license version 5 or more) keeps the fast-coding panel as it is.
	 */
	private void applyWorkMode(WorkMode workMode, boolean newJob, boolean updateStakePanel, boolean tryUpdateRecordPtName, boolean directToFastCoding) {
	    WorkMode toSwitch;
	    // When resuming a job in peg-point mode, the point-list button follows the mode held by
	    // the teltanex session. The requested mode is still the one stored in this.workMode below.
	    if(!newJob && WorkMode.WORK_MODE_TELTANEX_PEG_POINT == workMode) {
            toSwitch = TeltanexSession.getInstance3().getWorkMode();
        } else {
            toSwitch = workMode;
        }

	    // The requested mode is stored even when `toSwitch` differs, so `getTsFragment` and
	    // `getGpsFragment` then look up the bar of the peg-point mode.
	    this.workMode = workMode;

		this.resetTsPanel();

		// The acquisition bar for the new mode must be made visible before the cases below search
		// its views, and before `updateTeltanexPanel` or `updateMeasureState` fetch it.
		AcqBarManager acqBar = this.acqBarFragment;
		if (acqBar != null) {
			acqBar.updateBarVisibility(this.workMode);
		}

		getSupportFragmentManager();
		if(!toSwitch.isTeltanex()) {
			setViewVisibility(R.id.btn_pointlist, View.VISIBLE);
		} else {
			setViewVisibility(R.id.btn_pointlist, View.GONE);
		}

		setViewVisibility(R.id.imageButton_Peg, View.GONE);

		setViewVisibility(R.id.panel_survey_commands, View.GONE);
		setViewVisibility(R.id.panel_ptstkout_modes, View.GONE);
        setViewVisibility(R.id.imageButton_StakeLeft, View.GONE);
        setViewVisibility(R.id.imageButton_StakeRight, View.GONE);

        // The fast-coding panel is hidden unless the caller asks to go straight to fast coding and
        // the license version is at least 5; `onResume` is the caller that passes true.
        if (!directToFastCoding || (!License.isVersionAtLeast(5))) {
	        setViewVisibility(R.id.panel_fastcoding, View.GONE);
        }
	    // Only TPS can show aim-to-rover. It needs a driver, `isLicenseBlocked()` and
	    // `MotorRotateTo` support; every other device hides it.
	    if (this.configMode == SurveyDeviceType.TPS) {
			// 只有全站仪支持马达自动旋转
	        TotalStationDriver tsDrv = SurveyDeviceManager.getInstance().getDriver();
	        boolean motorRotateToVisible = (tsDrv != null) && License.isLicenseBlocked() && tsDrv.isPropertySupported(DriverProperty.MotorRotateTo);
	       	setViewVisibility(R.id.btn_tsaimtorover, motorRotateToVisible ? View.VISIBLE : View.GONE);
	      } else {
		    setViewVisibility(R.id.btn_tsaimtorover, View.GONE);
	      }

			// Cases are WorkMode ordinals, so reordering that enum changes which panel set each
			// mode gets. Modes not listed keep only the defaults set above.
			switch (workMode.ordinal()) {
			case 1: {
					setViewVisibility(R.id.btn_selptfromcad, View.VISIBLE);
					setViewVisibility(R.id.btn_pointlist, View.VISIBLE);
					if (License.isVersionAtLeast(4)) {
						setViewVisibility(R.id.panel_survey_commands, View.VISIBLE);
					}
					setViewVisibility(R.id.btnZoomAuto, View.GONE);

					if (License.isVersionAtLeast(5)) {
						setViewVisibility(R.id.btn_fastcoding, View.VISIBLE);

						if(featureSettings != null) {
							// When the stored flag is false (also the default when the key is
							// missing), the fast-coding fragment's view is hidden even though its
							// button shows. `toggleFastCodingPanel` writes this same key.
							boolean enabledLocalSw = featureSettings.getBoolean("{2A9685AA-B34C-4002-B94E-7F21CD26178E}", false);
							if(!enabledLocalSw) {
								fragment_fastcoding fastcodingFgt = null;
								FragmentManager fragmentMgr = this.getSupportFragmentManager();
								if(fragmentMgr != null) {
									fastcodingFgt = (fragment_fastcoding)fragmentMgr.findFragmentById(R.id.panel_fastcoding);
								}
								if(fastcodingFgt != null && fastcodingFgt.getView() != null) {
									fastcodingFgt.getView().setVisibility(View.GONE);
								}
							}
						}
					} else {
						setViewVisibility(R.id.btn_fastcoding, View.GONE);
					}

				setViewVisibility(R.id.btn_measurearea, View.VISIBLE);
				setViewVisibility(R.id.btn_choose_cadelementbytap, View.VISIBLE);
				setViewVisibility(R.id.ll_cubesp_abdirs, View.GONE);
				setViewVisibility(R.id.ll_cubesp_ptset, View.GONE);
				setViewVisibility(R.id.ll_cubesp_machstatus, View.GONE);
				setViewVisibility(R.id.ll_cubesp_itemid, View.GONE);
				setViewVisibility(R.id.btn_stakedoutlist, View.GONE);
				break;
			}

			case 11: {
				setViewVisibility(R.id.btn_selptfromcad, View.GONE);
				setViewVisibility(R.id.panel_ptstkout_modes, View.VISIBLE);

				setViewVisibility(R.id.btn_measurearea, View.GONE);
				setViewVisibility(R.id.btn_choose_cadelementbytap, View.VISIBLE);
				setViewVisibility(R.id.btn_pointlist, View.GONE);
				setViewVisibility(R.id.panel_ptstkout_modes, View.VISIBLE);
				setViewVisibility(R.id.btnZoomAuto, View.VISIBLE);
				setViewVisibility(R.id.panel_fastcoding, View.GONE);
				setViewVisibility(R.id.ll_cubesp_abdirs, View.GONE);
				setViewVisibility(R.id.ll_cubesp_ptset, View.GONE);
				setViewVisibility(R.id.ll_cubesp_machstatus, View.GONE);
				setViewVisibility(R.id.ll_cubesp_itemid, View.GONE);
				setViewVisibility(R.id.btn_stakedoutlist, View.GONE);
				break;
			}

			case 3: {
				setViewVisibility(R.id.btn_selptfromcad, View.GONE);
				setViewVisibility(R.id.panel_ptstkout_modes, View.VISIBLE);
				setViewVisibility(R.id.btnZoomAuto, View.VISIBLE);
				setViewVisibility(R.id.panel_fastcoding, View.GONE);
				setViewVisibility(R.id.btn_measurearea, View.GONE);
				setViewVisibility(R.id.btn_choose_cadelementbytap, View.VISIBLE);
				setViewVisibility(R.id.ll_cubesp_abdirs, View.GONE);
				setViewVisibility(R.id.ll_cubesp_ptset, View.GONE);
				setViewVisibility(R.id.ll_cubesp_machstatus, View.GONE);
				setViewVisibility(R.id.ll_cubesp_itemid, View.GONE);
				setViewVisibility(R.id.btn_stakedoutlist, View.GONE);
				break;
			}

			// Ordinals 4 and 10 share the line layout: stake left/right buttons, no CAD, area or
			// point-list buttons, and the peg button only in line record mode.
			case 4:
			case 10: {
				setViewVisibility(R.id.panel_ptstkout_modes, View.VISIBLE);

				setViewVisibility(R.id.imageButton_StakeLeft, View.VISIBLE);    /////左移线
				setViewVisibility(R.id.imageButton_StakeRight, View.VISIBLE);   /////右移线
				setViewVisibility(R.id.btn_selptfromcad, View.GONE);
				setViewVisibility(R.id.btn_measurearea, View.GONE);
				setViewVisibility(R.id.btn_choose_cadelementbytap, View.GONE);
				setViewVisibility(R.id.btn_pointlist, View.GONE);

				// The peg button is added only when line teltanex is in record mode. Otherwise it
				// keeps the GONE set above.
				if (LineTeltanex.getInstance().isRecordMode()) {
					setViewVisibility(R.id.imageButton_Peg, View.VISIBLE);
                }

				setViewVisibility(R.id.btnZoomAuto, View.VISIBLE);
				setViewVisibility(R.id.panel_fastcoding, View.GONE);
				setViewVisibility(R.id.ll_cubesp_abdirs, View.GONE);
				setViewVisibility(R.id.ll_cubesp_ptset, View.GONE);
				setViewVisibility(R.id.ll_cubesp_machstatus, View.GONE);
				setViewVisibility(R.id.ll_cubesp_itemid, View.GONE);
				setViewVisibility(R.id.btn_stakedoutlist, View.GONE);
				break;
			}

			// Ordinal 13 hides both stake-mode panels and both command panels; only CAD selection
			// and the point list stay.
			case 13: {
				setViewVisibility(R.id.btn_selptfromcad, View.VISIBLE);
				setViewVisibility(R.id.btn_pointlist, View.VISIBLE);
				setViewVisibility(R.id.btn_choose_cadelementbytap, View.GONE);
				setViewVisibility(R.id.btn_measurearea, View.GONE);
				setViewVisibility(R.id.btnZoomAuto, View.GONE);
				setViewVisibility(R.id.panel_fastcoding, View.GONE);
				setViewVisibility(R.id.ll_cubesp_abdirs, View.GONE);
				setViewVisibility(R.id.ll_cubesp_ptset, View.GONE);
				setViewVisibility(R.id.ll_cubesp_machstatus, View.GONE);
				setViewVisibility(R.id.ll_cubesp_itemid, View.GONE);
				setViewVisibility(R.id.panel_ptstkout_modes, View.GONE);
				setViewVisibility(R.id.panel_commands, View.GONE);
				setViewVisibility(R.id.panel_ptstkout_modes, View.GONE);
				setViewVisibility(R.id.panel_survey_commands, View.GONE);
				setViewVisibility(R.id.btn_stakedoutlist, View.GONE);
				break;
			}

			case 14:
				setViewVisibility(R.id.btn_selptfromcad, View.VISIBLE);
				setViewVisibility(R.id.btn_choose_cadelementbytap, View.VISIBLE);
				setViewVisibility(R.id.btn_pointlist, View.VISIBLE);
				setViewVisibility(R.id.panel_survey_commands, View.VISIBLE);
				setViewVisibility(R.id.btnZoomAuto, View.VISIBLE);
				setViewVisibility(R.id.ll_cubesp_abdirs, View.GONE);
				setViewVisibility(R.id.ll_cubesp_ptset, View.GONE);
				setViewVisibility(R.id.ll_cubesp_machstatus, View.GONE);
				setViewVisibility(R.id.ll_cubesp_itemid, View.GONE);
				setViewVisibility(R.id.btn_stakedoutlist, View.GONE);
				break;

		    // Ordinal 15 shows the CubeSP machine status, item id and staked-out list. Free CAD
		    // selection follows the "showbtnfreeselinstkout" setting, and the point-set panel
		    // follows the customization code.
		    case 15: {
				setViewVisibility(R.id.panel_commands, View.GONE);
				// Only the exact value "yes" shows the button; a missing setting reads as "" and
				// hides it.
				if (ServiceSettings.getInstance().getString("showbtnfreeselinstkout", "").equals("yes")) {
					setViewVisibility(R.id.btn_selptfromcad, View.VISIBLE);
				} else {
					setViewVisibility(R.id.btn_selptfromcad, View.GONE);
				}
				setViewVisibility(R.id.panel_ptstkout_modes, View.GONE);
				setViewVisibility(R.id.acqptinfo_panel1, View.GONE);
				setViewVisibility(R.id.acqptinfo_panel2, View.GONE);
				setViewVisibility(R.id.btnZoomAuto, View.VISIBLE);
				setViewVisibility(R.id.panel_fastcoding, View.GONE);
				setViewVisibility(R.id.btn_measurearea, View.GONE);
				setViewVisibility(R.id.btn_choose_cadelementbytap, View.GONE);

				// Only this one customization code shows the point-set panel; `bindButtons2` wires
				// its switch through `CubeSpButtonListener`.
				if (CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY")) {
					setViewVisibility(R.id.ll_cubesp_ptset, View.VISIBLE);
				} else {
					setViewVisibility(R.id.ll_cubesp_ptset, View.GONE);
				}
				setViewVisibility(R.id.ll_cubesp_machstatus, View.VISIBLE);
				setViewVisibility(R.id.ll_cubesp_itemid, View.VISIBLE);
				setViewVisibility(R.id.btn_stakedoutlist, View.VISIBLE);

				break;
			 }

			default:
				break;
			}

			// The second command panel is hidden after every mode change; a pending selection in
			// `askCloseLineThen` or the commit dialogs can show it again.
			setCommandPanelVisible(false, false);

		// Survey mode always refreshes the survey bar. The name check can only raise
		// `updateStakePanel` to true, never lower it, and it runs only when the caller asked for
		// it and did not already force the refresh.
		if (workMode == WorkMode.WORK_MODE_SURVEY) {
			if (tryUpdateRecordPtName && !updateStakePanel) {
				// 当前记录点名与按点名增量生成的点名不一致时强制刷新面板
				String recordPtName = RecordPointSharedData.getInstance().getPointName();
				// When the name `NameGenerator.numberedName` produces for the database and step
				// differs (case ignored) from the current record name, the panel refresh is forced
				// so the bar shows the current name.
				int ptNumIncr = RecordConfig.getInstance().getPointNameAddStep();
				String expectedPtName = NameGenerator.numberedName(MainController.getInstance().getDatabase(), recordPtName, false, ptNumIncr);
				if (!recordPtName.equalsIgnoreCase(expectedPtName)) {
					updateStakePanel = true;
				}
			}

			updateTeltanexPanel(updateStakePanel);
	    	} else if (workMode.isTeltanex()) {
				// Triangle mode counts as a teltanex mode but refreshes the panel like survey
				// mode. The other teltanex modes only reset the measure state. Modes that are
				// neither survey nor teltanex do neither.
				if (workMode == WorkMode.WORK_MODE_TRIANGLE) {
					if (tryUpdateRecordPtName && !updateStakePanel) {
						// 当前记录点名与按点名增量生成的点名不一致时强制刷新面板
						String recordPtName = RecordPointSharedData.getInstance().getPointName();
						int ptNumIncr = RecordConfig.getInstance().getPointNameAddStep();
						String expectedPtName = NameGenerator.numberedName(MainController.getInstance().getDatabase(), recordPtName,
								false, ptNumIncr);
						if (!recordPtName.equalsIgnoreCase(expectedPtName)) {
							updateStakePanel = true;
						}
					}

					updateTeltanexPanel(updateStakePanel);
				} else {
					updateMeasureState(false);
				}
			}
	}

	/**
	 * The teltanex panel refresh is always forced and the record point name check is skipped.
	 */
	private void applyWorkModeWithoutSurvey(WorkMode workMode, boolean newJob, boolean directToFastCoding) {
		applyWorkMode(workMode, newJob, true, false, directToFastCoding);
	}


    /**
     * Told about every mode change made through `setWorkMode`; null means nobody is told.
     */
    WorkModeListener workModeListener = null;

    /**
     * Applies a work mode: stores it, refreshes panels, notifies the listener, then sets toolbar
     * and panel visibility. keepPegMode true makes peg teltanex use its own controls instead of
     * those of its base mode.
     */
    private void setWorkMode(WorkMode mode, boolean keepPegMode, boolean refresh) {
        // peg teltanex is shown with the controls of its underlying mode
        WorkMode shownMode = !keepPegMode && WorkMode.WORK_MODE_TELTANEX_PEG_POINT == mode
                ? TeltanexSession.getInstance3().getWorkMode() : mode;
        workMode = mode;
        if (refresh) {
            resetTsPanel();
        }
        WorkModeListener listener = this.workModeListener;
        if (listener != null) {
            listener.onWorkModeChanged(workMode);
        }
        getSupportFragmentManager();
        if (!shownMode.isTeltanex()) {
            setViewVisibility(R.id.btn_pointlist, View.VISIBLE);
        } else {
            setViewVisibility(R.id.btn_pointlist, View.GONE);
        }
        setViewVisibility(R.id.imageButton_Peg, View.GONE);
        setViewVisibility(R.id.panel_survey_commands, View.GONE);
        setViewVisibility(R.id.panel_ptstkout_modes, View.GONE);
        setViewVisibility(R.id.imageButton_StakeLeft, View.GONE);
        setViewVisibility(R.id.imageButton_StakeRight, View.GONE);
        // Unlike `applyWorkMode`, this defaults the measure-area and tap-select buttons to visible
        // and hides them only for ordinals 4 and 10. It also leaves the CubeSP panels, the
        // fast-coding panel and aim-to-rover untouched.
        setViewVisibility(R.id.btn_measurearea, View.VISIBLE);
        setViewVisibility(R.id.btn_choose_cadelementbytap, View.VISIBLE);
        // Same ordinal cases as `applyWorkMode`, except that 15 has no case here, so its CubeSP
        // panels keep their previous state.
        switch (mode.ordinal()) {
            case 1:
                setViewVisibility(R.id.btn_selptfromcad, View.VISIBLE);
                setViewVisibility(R.id.btn_pointlist, View.VISIBLE);
                if (License.isVersionAtLeast(4)) {
                    setViewVisibility(R.id.panel_survey_commands, View.VISIBLE);
                }
                setViewVisibility(R.id.btnZoomAuto, View.GONE);
                break;
            case 3:
                setViewVisibility(R.id.btn_selptfromcad, View.GONE);
                setViewVisibility(R.id.panel_ptstkout_modes, View.VISIBLE);
                setViewVisibility(R.id.btnZoomAuto, View.VISIBLE);
                break;
            case 4:
            case 10:
                setViewVisibility(R.id.btn_selptfromcad, View.GONE);
                setViewVisibility(R.id.panel_ptstkout_modes, View.VISIBLE);
                setViewVisibility(R.id.imageButton_StakeLeft, View.VISIBLE);
                setViewVisibility(R.id.imageButton_StakeRight, View.VISIBLE);
                setViewVisibility(R.id.btn_measurearea, View.GONE);
                setViewVisibility(R.id.btn_choose_cadelementbytap, View.GONE);
                setViewVisibility(R.id.btn_pointlist, View.GONE);
                if (LineTeltanex.getInstance().isRecordMode()) {
                    setViewVisibility(R.id.imageButton_Peg, View.VISIBLE);
                }
                setViewVisibility(R.id.btnZoomAuto, View.VISIBLE);
                break;
            case 11:
                setViewVisibility(R.id.panel_ptstkout_modes, View.VISIBLE);
                setViewVisibility(R.id.btn_selptfromcad, View.GONE);
                setViewVisibility(R.id.btn_pointlist, View.GONE);
                setViewVisibility(R.id.panel_ptstkout_modes, View.VISIBLE);
                setViewVisibility(R.id.btnZoomAuto, View.VISIBLE);
                break;
            case 13:
                setViewVisibility(R.id.btn_selptfromcad, View.VISIBLE);
                setViewVisibility(R.id.btn_pointlist, View.VISIBLE);
                setViewVisibility(R.id.btnZoomAuto, View.GONE);
                setViewVisibility(R.id.panel_commands, View.GONE);
                setViewVisibility(R.id.panel_ptstkout_modes, View.GONE);
                setViewVisibility(R.id.panel_survey_commands, View.GONE);
                break;
            case 14:
                setViewVisibility(R.id.btn_selptfromcad, View.VISIBLE);
                setViewVisibility(R.id.btn_pointlist, View.VISIBLE);
                setViewVisibility(R.id.panel_survey_commands, View.VISIBLE);
                setViewVisibility(R.id.btnZoomAuto, View.VISIBLE);
                break;
        }
        setCommandPanelVisible(false, false);
        // Survey mode always forces the survey bar refresh, without the point-name comparison
        // `applyWorkMode` can do.
        if (mode == WorkMode.WORK_MODE_SURVEY) {
            updateTeltanexPanel(true);
        } else if (mode.isTeltanex()) {
            // Only the triangle mode asks for the teltanex panel with true. Every other teltanex
            // mode passes false.
            if (mode == WorkMode.WORK_MODE_TRIANGLE) {
                updateTeltanexPanel(true);
            } else {
                updateTeltanexPanel(false);
            }
        }
    }

    /**
     * True when no flag store exists yet or the key is missing; `applyWorkState` reads the same
     * key to decide whether the map follows the device.
     */
    @Override
    public boolean isFeatureEnabled() {
        PreferenceStore settings = featureSettings;
        if (settings != null)
            return settings.getBoolean("{E7312C41-44BF-40ef-856B-2DE1B07E668B}",
                    true);
        return true;
    }

    // PanelStatusCallback.refresh (the point search found a few candidates): redraws the panel
    // (GUESS: the survey screen has no result list of its own)
    @Override
    public void refresh() {
        refreshDrawPanel();
    }

	/**
	 * Stores the found points on `PointLayer` and returns 2 after opening the point-action screen
	 * for one or more points, or 1 with a "no points" toast for a null or empty list. The chosen
	 * action comes back through the handler below.
	 */
	@Override
	public int count(List points) {
		PointLayer.getInstance().setPoints(points);

		int delta = points != null ? points.size() : 0;
		int result = 1;
    	if(delta > 0){
            WorkMode m = WorkModeManager.getInstance().getActiveMode();
    		final Intent i = new Intent(this, ActOnPtListActivity.class);
            i.putExtra("clearlistonreturn", true);
            // In point and peg point teltanex the list offers changing the target and setting
            // either reference point. In other modes it offers starting a teltanex.
            if (m != WorkMode.WORK_MODE_TELTANEX_POINT && m != WorkMode.WORK_MODE_TELTANEX_PEG_POINT)
			    i.putExtra("act_teltanex_launch", true);
            else {
                i.putExtra("act_teltanex_ptchange", true);
                i.putExtra("act_useasstakerefpt1", true);
                i.putExtra("act_useasstakerefpt2", true);
            }
            // Delete is offered in every mode. Survey mode also offers adding a point as a vertex
            // to the open entity, or removing it.
            i.putExtra("act_delete", true);
            if (m == WorkMode.WORK_MODE_SURVEY) {
                i.putExtra("act_addvtxtoopenentity", true);
                i.putExtra("act_delvtxfromopenentity", true);
            }
			// Request code 10002. The handler acts only on `RESULT_OK` and switches on the
			// "resaction" extra.
			this.startTrackedActivity(i, 10002, new ActivityResultHandler() {
                @Override
                public void dispatchResult(int resultCode, Intent data) {
                    if (resultCode == RESULT_OK) {
                        // A missing intent or extra reads as "act_none", which matches no case and
                        // is ignored.
                        String hat = "act_none";
                        if (data != null) hat = data.getStringExtra("resaction");
                        if (hat == null) hat = "act_none";
                        switch (hat) {
                            case "act_teltanex_setrefpt1":
                            case "act_teltanex_setrefpt2": {
                                TeltanexManager m = MainSurveyActivity.getTeltanexPage();
                                if (m != null) {
                                    // Both reference actions share the code below; only the slot
                                    // differs, 1 or 2.
                                    int refPt = hat.equals("act_teltanex_setrefpt1") ? 1 : 2;
                                    project.store.PointRecord.ObjectType orig = project.store.PointRecord.ObjectType.fromCode(data.getIntExtra("int_ptorigin",
                                            project.store.PointRecord.ObjectType.poUnknown.getCode()));
                                    long id = data.getLongExtra("lng_point_id", -1L);
                                    String name = data.getStringExtra("str_point_name");
                                    if (name != null) {
                                        // Origin ordinal 1 sets the reference by name once the id
                                        // is at least 0 and the name is not empty. Ordinals 2 and
                                        // 3 read raw coordinates instead. Any other origin,
                                        // including the `poUnknown` default, is ignored.
                                        switch (orig.ordinal()) {
                                            case 1:
                                                if (id >= 0 && !name.isEmpty()) {
                                                    m.setRefPointByName(refPt, name, true);
                                                }
                                                break;
                                            case 2:
                                            case 3:
                                                Point3D pos = new Point3D();
                                                // Missing extras default to NaN, and the reference
                                                // is set only when `Point3D.isValid` accepts the
                                                // result. East goes to `xCoord` and north to
                                                // `yCoord`.
                                                pos.xCoord = data.getDoubleExtra("dbl_point_east", Double.NaN);
                                                pos.yCoord = data.getDoubleExtra("dbl_point_north", Double.NaN);
                                                pos.zCoord = data.getDoubleExtra("dbl_point_orthoelev", Double.NaN);
                                                if (pos.isValid()) {
                                                    TeltanexManager.ReferencePoint rp = new TeltanexManager.ReferencePoint();
                                                    rp.point = pos;
                                                    m.setRefPoint(refPt, rp, true);
                                                }
                                                break;
                                        }
                                    }
                                }
                            }
                            break;
                            case "act_vertex_add": {
                                long id = data.getLongExtra("lng_point_id", -1L);
                                String name = data.getStringExtra("str_point_name");
                                // The point is added only when the id, the name and the database
                                // are all present; the loaded record goes to `addRecord` as is.
                                if (id >= 0 && name != null && !name.isEmpty()) {
                                    SqliteHelper di = MainController.getInstance().getDatabase();
                                    if (di != null) {
                                        PointRecord pt = PointQueries.loadPoint(di, id, null);
                                        MainController.getInstance().addRecord(pt);
                                    }
                                }
                            }
                            break;
                            case "act_teltanex_ptchange":
                                MainSurveyActivity.handleTeltanexIntent(MainSurveyActivity.this, true, data);
                                break;
                            case "act_vertex_delete": {
                                long id = data.getLongExtra("lng_point_id", -1L);
                                String name = data.getStringExtra("str_point_name");
                                if (id >= 0 && name != null && !name.isEmpty()) {
                                    SqliteHelper di = MainController.getInstance().getDatabase();
                                    if (di != null) {
                                        PointRecord pt = PointQueries.loadPoint(di, id, null);
                                        BaseSurveyController re = MainController.getInstance();
                                        // The open-entity reference is read and changed while
                                        // holding the controller's monitor. The `do { } while
                                        // (false)` lets `break` leave early when there is no
                                        // reference or its entity was already collected.
                                        synchronized(re) {
                                            do {
                                                try {
                                                    OpenEntityStore.OpenState ref = re.getCurrentEntityRef();
                                                    if (ref == null) break;
                                                    Entity e = ref.entity.get();
                                                    if (e == null) break;
                                                    e.deleteOnLayer(pt.id);
                                                    AppHelper.showMessageDetailed(R.string.vtxremovedbypointfromcurrentity, false, false);
                                                } catch (Exception exc) {
                                                    exc.printStackTrace();
                                                }
                                            } while(false);
                                        }
                                    }
                                }
                            }
                            break;
                            case "act_teltanex_launch":
                                MainSurveyActivity.handleTeltanexIntent(MainSurveyActivity.this, false, data);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
            result = 2;
    	} else {
			showToastResource(R.string.searchresult_nopoints, 0, false);
		}
    	return result;
	}

    /**
     * Sets the acquisition-mode button icon from the current record mode: the GPS strategy
     * registry for device ordinal 2, the TPS recorder registry for 3. The looked-up strings are
     * not kept. Every switch branch sets an id, so the icon is always replaced when the button
     * exists.
     */
    @Override
    public void onViewsReady(){
        int id = -1;

        switch (configMode.ordinal()) {
            case 2: {
                ImageButton b = (ImageButton)findViewById(R.id.btn_change_acqmode);
                if (b != null) {
                    // Record-mode ordinals 2 to 7 get their own icons; any other ordinal, for
                    // example 0, gets the landform icon. Example: ordinal 4 shows
                    // `recmode_3_autopt`.
                    switch (RecordStrategyRegistry.getInstance2().getCurrentStrategy().getRecordMode().ordinal()) {
                        case 2:
                            getResources().getString(R.string.string_control_point);
                            id = R.drawable.recmode_1_controlpt;
                            break;
                        case 3:
                            getResources().getString(R.string.string_quick_point);
                            id = R.drawable.recmode_2_quickpt;
                            break;
                        case 4:
                            getResources().getString(R.string.string_auto_point);
                            id = R.drawable.recmode_3_autopt;
                            break;
                        case 5:
                            getResources().getString(R.string.string_house_corner_point);
                            id = R.drawable.recmode_4_cornerpt;
                            break;
                        case 6:
                            getResources().getString(R.string.string_stop_and_go_point);
                            id = R.drawable.recmode_6_stopngo;
                            break;
                        case 7:
                            getResources().getString(R.string.string_tilt_point);
                            id = R.drawable.recmode_7_tiltpt;
                            break;
                        default:
                            getResources().getString(R.string.string_topo_point);
                            id = R.drawable.recmode_0_landpoint;
                            break;
                    }
                    if (id != -1) {
                        try {
                            b.setImageDrawable(ResourcesCompat.getDrawable(getResources(), id, null));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            break;

            case 3: {
                ImageButton b = (ImageButton)findViewById(R.id.btn_change_acqmode);
                if (b != null) {
                    switch (RecordModeRegistry.getCurrentRecorder().getRecorder().ordinal()) {
                        case 2:
                            getResources().getString(R.string.string_control_point);
                            id = R.drawable.recmode_1_controlpt;
                            break;
                        case 3:
                            getResources().getString(R.string.string_quick_point);
                            id = R.drawable.recmode_2_quickpt;
                            break;
                        case 4:
                            getResources().getString(R.string.string_auto_point);
                            id = R.drawable.recmode_3_autopt;
                            break;
                        case 5:
                            getResources().getString(R.string.string_house_corner_point);
                            id = R.drawable.recmode_4_cornerpt;
                            break;
                        case 6:
                            getResources().getString(R.string.string_stop_and_go_point);
                            id = R.drawable.recmode_6_stopngo;
                            break;
                        case 7:
                            getResources().getString(R.string.string_tilt_point);
                            id = R.drawable.recmode_7_tiltpt;
                            break;
                        default:
                            getResources().getString(R.string.string_topo_point);
                            id = R.drawable.recmode_0_landpoint;
                            break;
                    }
                    if (id != -1) {
                        try {
                            b.setImageDrawable(ResourcesCompat.getDrawable(getResources(), id, null));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Fills the box the map zooms to and always returns 1. The box is zeroed first, so when
     * nothing below applies, or an exception is printed, the caller gets an empty or partly set
     * box.
     */
    @Override
    public int updateViewBounds(BoundingBox vb) {
        vb.setZero();
        try {
            WorkMode curMode = WorkModeManager.getInstance().getActiveMode();
            // frame the teltanex result position, at least 5 m around it
            if (License.isFullVersion() && curMode.ordinal() == 15) {
                // Worked example: offsets 3 and 4 give hypot 5, so the box spans the target ±5 on
                // both axes. Offsets 6 and 8 give ±10, and offsets 1 and 1 (about 1.41) are raised
                // to 5.
                TeltanexState result1 = StakeCalculator2.getInstance().getResult();
                if (result1 != null && result1.targetPoint.isFiniteCoords()) {
                    // GUESS: the framing distance is the distance to the target (at least 5)
                    double maxDist = Math.hypot(result1.offsetX, result1.offsetY);
                    if (maxDist < 5.0) maxDist = 5.0;
                    vb.reset();
                    Point3D pos = result1.targetPoint;
                    vb.include(pos.xCoord + maxDist, pos.yCoord + maxDist);
                    Point3D pos2 = result1.targetPoint;
                    vb.include(pos2.xCoord - maxDist, pos2.yCoord - maxDist);
                    vb.clearIfNotEmpty(false);
                    return 1;
                }
            }

            // The fallback frames the current position, not the target. Example: position (100,
            // 200) and target (103, 199.8) give half-widths 3 and 0.2, raised to 0.5, so X spans
            // 97..103 and Y 199.5..200.5.
            TeltanexManager sm = TeltanexManager.getInstance();
            if (sm.hasTarget()) {
                StakeNodeWrapper targetPos = sm.getTargetPoint();
                if (targetPos != null) {
                    Point3D truePos = SolutionManager.getInstance().getLocalPositionLocked();
                    double targetEast = targetPos.getEast();
                    double targetNorth = targetPos.getNorth();
                    double trueEast = truePos.xCoord;
                    double trueNorth = truePos.yCoord;
                    double maxE = Math.abs(trueEast - targetEast);
                    double maxN = Math.abs(trueNorth - targetNorth);
                    if (maxE < 0.5) maxE = 0.5;
                    if (maxN < 0.5) maxN = 0.5;
                    vb.minY = trueNorth - maxN;
                    vb.maxY = trueNorth + maxN;
                    vb.minX = trueEast - maxE;
                    vb.maxX = trueEast + maxE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * Picks the entity-type button icon from the open entity, or from the controller's pending
     * type when no entity is open. Type 1 is a point; 2 has five line/parcel/rectangle variants; 3
     * is a two- or three-point circle; 4 an arc. Types of 0 or less become a point; other unknown
     * types clear the icon. `joystickBusy` true skips the icon change; location updates and cache
     * flushes pass true.
     */
    public void updateEntTypeButton(boolean joystickBusy) {
        BaseSurveyController sr = MainController.getInstance();
        OpenEntityStore.OpenState ref = sr.getCurrentEntityRef();
        Entity e;
        boolean paused;
        if (ref != null) {
            e = ref.entity.get();
            paused = ref.paused;
        } else {
            paused = false;
            e = null;
        }

        int type;
        int subType;
        // A paused entity always shows the point/vertex icon, whatever its own type.
        if (e != null) {
            if (paused) {
                // always show vertex if entity has been paused
                type = 1;
                subType = 0;
            } else {
                type = e.getType();
                subType = e.getMode();
            }
        } else {
            type = sr.getEntityType();
            subType = sr.getEntitySubType();
        }

        // adjust if necessary
        if (type <= 0)
        {
            // Example: a controller type of 0 with subtype 3 becomes type 1, subtype 0, so the
            // point icon shows.
            type = 1;
            subType = 0;
        }

        int total = -1;
        int id;
        int description;
        // For type 2, subtypes 1 to 4 have their own icons, and every other subtype, including 0,
        // shows the polyline.
        switch(type) {
            case 1:
                id = R.drawable.ent_point;
                description = R.string.ent_typeforbtn_point;
                break;
            case 2:
                switch (subType)
                {
                    case 1:
                        id = R.drawable.ent_parcel;
                        description = R.string.ent_typeforbtn_parcel;
                        break;
                    case 2:
                        id = R.drawable.ent_square2p;
                        description = R.string.ent_typeforbtn_square2p;
                        break;
                    case 3:
                        id = R.drawable.ent_rectangle_sideplus3rd;
                        description = R.string.ent_typeforbtn_rectangle_sideplus3rd;
                        break;
                    case 4:
                        id = R.drawable.ent_rectangle_centerplusmidpts;
                        description = R.string.ent_typeforbtn_rectangle_centerplusmidpoints;
                        break;
                    default:
                        id = R.drawable.ent_pline;
                        description = R.string.ent_typeforbtn_pline;
                        break;
                }
                break;
            case 3:
                if (subType != 0) {
                    id = R.drawable.ent_circle_3p;
                    description = R.string.ent_typeforbtn_circle_3p;
                } else {
                    id = R.drawable.ent_circle_2p;
                    description = R.string.ent_typeforbtn_circle_2p;
                }
                break;
            case 4:
                id = R.drawable.ent_arc_3p;
                description = R.string.ent_typeforbtn_arc_3p;
                break;
            default:
                id = -1;
                description = -1;
                break;
        }

        View view = findViewById(R.id.btn_change_enttype);

        if(view != null) {
            ImageButton button = (ImageButton) view;
            // When the icon is skipped the tooltip text below is still computed; neither changes
            // the button when `joystickBusy` is true.
            if (!joystickBusy) {
                if (id > 0) {
                    button.setImageDrawable(ResourcesCompat.getDrawable(getResources(), id, null));
                } else {
                    button.setImageDrawable(null);
                }
            }

            if(description > 0) {
                // tooltip text is built but not shown
                getResources().getString(description);

                if (type != 1) {
                    int count;

                    if (e != null) {
                        count = e.getVertexCount();
                        total = e.computeVertexCount();
                    } else {
                        count = 0;
                    }

                    if(total >= 0 && total <= 10)
                    {
                        StringFormat.formatWithLocale(Locale.ENGLISH,
                                "\n" + getString(R.string.ent_phase_ithpointofn), count + 1, total);
                    }
                    else
                    {
                        StringFormat.formatWithLocale(Locale.ENGLISH,
                                "\n" + getString(R.string.ent_phase_nthpoint), count + 1);
                    }
                }
            }
        }
    }


	/**
	 * Creates the GNSS status bar and shows its top bar; the second argument is true unless the
	 * license is offline. Called from `onCreate` only when the top bar should show.
	 */
	public void initController(Bundle savedInstanceState) {
		measureController = new GnssStatusBar(this, panelActionListener);
		boolean calledByApp = !License.isOffline();
		measureController.showTopBar(false, calledByApp);
	}


	/**
	 * An expired license with one of the five listed customization codes gets `MachineStatusTask`
	 * (250 ms ticks); every other case gets the base periodic task.
	 */
	@Override
	protected GeoBaseActivity.PeriodicTask createPeriodicTask(Handler handler) {
		GeoBaseActivity.PeriodicTask task;
		if (!License.isExpired()) {
			task = new GeoBaseActivity.PeriodicTask(handler);
		} else {
			String code = CustomizationManager.getInstance().getCode();
			switch (code) {
				case "STD-BYPTS":
				case "STD-BYPTS-NOAB":
				case "STD-ROOFTROLLEY":
				case "STD-BYROWS":
				case "STD-POSINCAZMCHK":
					task = new MachineStatusTask(handler);
					break;
				default:
					task = new GeoBaseActivity.PeriodicTask(handler);
					break;
			}
		}
		return task;
	}

	/**
	 * Device ordinal 2 delegates to `startRecordingPoint`. Ordinal 3 needs a defined station, then
	 * chooses or keeps a TPS recorder by record mode and records according to the current TPS work
	 * mode. Other device types do nothing.
	 */
	public void startRecording(PointRecordMode mode, boolean secondRecord) {
		switch (configMode.ordinal()) {
			case 2:
				startRecordingPoint(mode, secondRecord);
				break;
			case 3:
				if (!ensureStationDefined(this))
					return;
				// Name, name lock and target are read before a new recorder is registered and
				// written back after, so the values in effect before the switch are the ones the
				// recorder uses.
				String pointName = RecordPointSharedData.getInstance().getPointName();
				boolean nameLocked = RecordPointSharedData.getInstance().getNameLocked();
				RecordTargetResolver target = RecordPointSharedData.getInstance().getLayerCache();
				String targetName = target.getTargetName();
				boolean occupyFlag = target.isByIndex();
				SurveyRecorder recorder = RecordModeRegistry.getCurrentRecorder();
				WorkMode currMode = WorkModeManager.getInstance().getTpsMode();

				// Record-mode ordinal 3 gets a `ContinuumRecord` and 4 a `QuickPointRecorder`. Any
				// other mode gets a fresh `TpsLandformRecord`, unless this is a second record,
				// which keeps the current recorder.
				switch (mode.ordinal()) {
					case 3:
						recorder = new ContinuumRecord();
						RecordModeRegistry.registerRecorder(currMode, recorder);
						break;
					case 4:
						recorder = new QuickPointRecorder();
						RecordModeRegistry.registerRecorder(currMode, recorder);
						break;
					default:
						if (!secondRecord) {
							recorder = new TpsLandformRecord();
							RecordModeRegistry.registerRecorder(currMode, recorder);
						}
						break;
				}
				RecordPointSharedData.getInstance().setPointName(pointName, nameLocked);
				target.setTarget(targetName, occupyFlag);
				// Registering the activity as listener routes record callbacks such as
				// `onRecordSaved` here.
				recorder.listener = this;
				if (getSupportFragmentManager() != null) {
					// Survey mode needs the survey bar and a non-empty name; an empty name opens
					// the name dialog instead of recording. Point teltanex needs the teltanex bar.
					// Every other mode records at once.
					int modeCode = WorkModeManager.getInstance().getTpsMode().getCode();
					if (modeCode == WorkMode.WORK_MODE_SURVEY.getCode()) {
						BaseAcqBarSurveyFragment f = getGpsFragment();
						if (f != null) {
							f.savePointLabels();
							String name = RecordPointSharedData.getInstance().getPointName();
							if (name.isEmpty()) {
								showToastResource(R.string.toast_point_name_null, 0, false);
								f.openPointNameQuery();
							} else {
								recorder.recordWithFlags(true, true);
							}
						}
					} else if (modeCode == WorkMode.WORK_MODE_TELTANEX_POINT.getCode()) {
						if (getTsFragment() != null) {
							recorder.recordWithFlags(true, true);
						}
					} else {
						recorder.recordWithFlags(true, true);
					}
				}
				break;
		}
	}

	@Override
	protected void checkTrolleyAlarm() {
		// Sets the screen blink flag from the fix status and the RTK loss warning setting
		if (License.isExpired()) {
			PreferenceStore bs = null;
			if (drawPanel != null)
				bs = drawPanel.getLocator();
			// Without a draw panel or locator nothing is checked. Example: a float solution with
			// the setting "yes" blinks; an RTK fix, or a missing setting, sets the flag false.
			if (bs == null) return;
			SessionHandle s = SolutionManager.getSharedInstance();
			try {
				((SolutionManager) s).lockWithTrace("CubeSP_HandleEmergencies()").fillRecord(periodicStatus, "perform-check-status");
			} finally {
				((SolutionManager) s).traceLock.unlockWithTimeSpan("CubeSP_HandleEmergencies()");
			}
			// Only the exact value "yes" turns the alarm on.
			boolean bNeedAlarm = ServiceSettings.getInstance().getString("compulsivewarningforrtkloss", "").equals("yes");
			if (!periodicStatus.getFixStatus().isRtkFix() && bNeedAlarm) {
				bs.putValue("MustBlinkScreen", Boolean.TRUE);
			} else {
				bs.putValue("MustBlinkScreen", Boolean.FALSE);
			}
		}
	}

	/**
	 * Records a GPS point in the given mode. A measure state other than 1 blocks recording unless
	 * head mode is 4. With head mode 4 and sensor mode 3, the IMU calibration screen must return 1
	 * first. The record then starts according to the current GPS work mode.
	 */
	public void startRecordingPoint(PointRecordMode mode, boolean secondRecord) {
		// Head mode 4 with a sensor mode other than 3 goes on to record even though the measure
		// state was not 1.
		if (getMeasureState(false) != 1) {
			if (HeadMode.getInstance().getMode() != 4) {
				return;
			}
			// IMU calibration may be required before recording
			if (SystemConfig.getInstance().getSensorMode() == 3) {
				int calibrationResult;
				synchronized (this) {
					calibrationResult = super.showNewImuCalibrationUiIfRequired(null, true);
				}
				if (calibrationResult != 1)
					return;
			}
		}

		String pointName = RecordPointSharedData.getInstance().getPointName();
		RecordTargetResolver target = RecordPointSharedData.getInstance().getLayerCache();
		String targetName = target.getTargetName();
		boolean occupyFlag = target.isByIndex();
		// A new strategy is created for the current GPS mode on every call, so per-record state
		// does not carry over from the previous recorder.
		PointRecordBase recorder = RecordStrategyRegistry.getInstance2().createStrategy(WorkModeManager.getInstance().getGpsMode(), mode);
		mode.ordinal();
		// Unlike the TPS path, the name lock is reset to false here.
		RecordPointSharedData.getInstance().setPointName(pointName, false);
		target.setTarget(targetName, occupyFlag);
		recorder.listener = this;

		// Stop-and-go stops with a toast when the receiver config's `time.useProxy` flag is off;
		// the strategy created above is then not started.
		if (recorder.getRecordMode() == PointRecordMode.POINT_RECORD_MODE_STOP_AND_GO) {
			if (!ReceiverBase.ensureInstance().config.time.useProxy) { // stop and go needs the receiver's raw data recording (GUESS)
				showToastResource(R.string.toast_record_stop_and_go_failed, 0, false);
				return;
			}
		}

		// The same three rules as the TPS path: survey needs the bar and a non-empty name, point
		// teltanex needs the teltanex bar, and CubeSP teltanex renames the point first. Other
		// modes start at once.
		if (getSupportFragmentManager() != null) {
			WorkMode workModeNow = WorkModeManager.getInstance().getGpsMode();
			if (workModeNow == WorkMode.WORK_MODE_SURVEY) {
				BaseAcqBarSurveyFragment f = getGpsFragment();
				if (f != null) {
					f.savePointLabels();
					String name = RecordPointSharedData.getInstance().getPointName();
					if (name.isEmpty()) {
						showToastResource(R.string.toast_point_name_null, 0, false);
						f.openPointNameQuery();
						return;
					}
					recorder.start(true, true);
				}
			} else if (workModeNow == WorkMode.WORK_MODE_TELTANEX_POINT) {
				if (getTsFragment() != null) {
					recorder.start(true, true);
				}
			} else if (workModeNow == WorkMode.WORK_MODE_CUBESP_TELTANEX) {
				// In CubeSP teltanex the recorded point is named after the current teltanex
				// result's point, unless that name is empty.
				TeltanexState info = StakeCalculator2.getInstance().getResult();
				if (info != null && !info.targetName.isEmpty()) {
					RecordPointSharedData.getInstance().setPointName(info.targetName, false);
				}
				recorder.start(true, true);
			} else {
				recorder.start(true, true);
			}
		}
	}

	/**
	 * Wires all toolbar and panel listeners. The choice of point-list listener depends on
	 * `workMode` at call time, and `onCreate` calls this once, so a later mode change inside the
	 * screen keeps the first listener.
	 */
	protected void bindButtons2() {
		boolean vOffLic = License.isExpired();
		mapController = new SelectPointListener(this);
		setClickListener(R.id.btn_selptfromcad, mapController);
		setClickListener(R.id.btn_selptfromcad2, mapController);

		// CubeSP teltanex gets the staked-out list, and triangle mode gets
		// `ElevationControlListener` on the point-list button with request code 10004. Their
		// handlers only call the base `dispatchResult`.
		if (workMode == WorkMode.WORK_MODE_CUBESP_TELTANEX) {
			setClickListener(R.id.btn_stakedoutlist, new StakedPointListListener(this, new ActivityResultHandler() {
				@Override
				public void dispatchResult(int resultCode, Intent data) {
					super.dispatchResult(resultCode, data);
				}
			}));
		} else if (workMode == WorkMode.WORK_MODE_TRIANGLE) {
			setClickListener(R.id.btn_pointlist, new ElevationControlListener(this, 10004, new ActivityResultHandler() {
				@Override
				public void dispatchResult(int resultCode, Intent data) {
					super.dispatchResult(resultCode, data);
				}
			}));
		} else {
			// Request code 10000. On return, whatever the result code, the survey name is checked
			// for a clash with stored points.
			setClickListener(R.id.btn_pointlist, new PointListOpenListener(this, 10000, false, PointSelectMode.Invalid, new ActivityResultHandler() {
				@Override
				public void dispatchResult(int resultCode, Intent data) {
					boolean bNeedUpdateName = false;

					// Device ordinal 2 checks the GPS work mode and 3 the TPS one; only survey
					// mode goes on. Other devices leave the flag false and return.
					switch (configMode.ordinal()) {
						case 2:
							bNeedUpdateName = (WorkModeManager.getInstance().getGpsMode() == WorkMode.WORK_MODE_SURVEY);
							break;
						case 3:
							bNeedUpdateName = (WorkModeManager.getInstance().getTpsMode() == WorkMode.WORK_MODE_SURVEY);
					}

					if (!bNeedUpdateName) {
						return;
					}
					BaseAcqBarSurveyFragment f = getGpsFragment();
					if (f != null) {
						f.savePointLabels();
						String currName = RecordPointSharedData.getInstance().getPointName();
						// An empty name is treated as "1" before the generator runs; the toast
						// appears only when the generated name differs from it.
						if (currName.isEmpty()) {
							currName = "1";
						}
						String newName = NameGenerator.numberedName(MainController.getInstance().getDatabase(), currName, false, 1);
						if (!currName.equals(newName)) {
							// The shared name is written while holding the fragment's monitor,
							// before `updatePointName` reads it back.
							synchronized (f) {
								RecordPointSharedData.getInstance().setPointName(newName, false);
							}
							f.updatePointName();
							MainSurveyActivity.this.showToastResource(R.string.toast_currpointnamechangedbecauseofnamecollision, 0, false);
						}
					}
				}
			}));
		}

		// Each tap creates a new `SurveyButtonHandler` and runs it at once.
		setClickListener(R.id.btn_tsaimtorover, v -> new SurveyButtonHandler(MainSurveyActivity.this).run());


		if (License.isVersionAtLeast(5)) {
			setClickListener(R.id.btn_tsaimtopt, new TeltanexPointPicker(this));
		}

		// One navigation listener serves both stake left and stake right; the peg button goes to
		// this activity's own `onClick`.
		TeltanexNavListener navListener = new TeltanexNavListener(this);
		setClickListener(R.id.imageButton_StakeLeft, navListener);
		setClickListener(R.id.imageButton_StakeRight, navListener);
		bindClickListener(R.id.imageButton_Peg);

		// The same instance handles click and long click on the start button, and
		// `updateButtonVisibility` and CAN packet 116 use it through `fieldHelper`.
		setClickListener(R.id.btn_StartMeasure, fieldHelper = new MeasureButtonListener(this, false));

		setLongClickListener(R.id.btn_StartMeasure, fieldHelper);

		// A second measure listener, built with true, serves the TPS no-store button.
		MeasureButtonListener tsHelper = new MeasureButtonListener(this, true);
		setClickListener(R.id.btn_ts_measnostore, tsHelper);
		setLongClickListener(R.id.btn_ts_measnostore, tsHelper);

		// The stop button uses `DemoControlListener`; `updateButtonVisibility` shows it only for
		// TPS drivers that support `CanStop`.
		setClickListener(R.id.btn_StopMeasure, new DemoControlListener(this));

		RecordControlListener recordListener = new RecordControlListener(this);
		setClickListener(R.id.button_stop, recordListener);
		setClickListener(R.id.button_close, recordListener);

		setClickListener(R.id.btn_new_cad, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNewCAD.launch(MainSurveyActivity.this, true, false, false);
			}
		});

		setClickListener(R.id.btn_measurearea, new AreaToggleListener(this));
		setClickListener(R.id.btn_choose_cadelementbytap, cadElementTapListener = new FindEntityNearTapListener(this));

		areaOverlay = new FakePosListener(this);
		// One `FakePosListener` receives all nineteen fake-position buttons plus the heading seek
		// bar below.
		setClickListeners(new int[]{
				R.id.btn_setfakecurrpos_ts,
				R.id.btn_setfakecurrpos_gps,
				R.id.btn_showfakegpsctrlpanel,
				R.id.btn_showptnamesopts,
				R.id.btn_undoptstakeout,
				R.id.btn_fakeposisstatic_gps,
				R.id.btn_fakeposspeed_less,
				R.id.btn_fakeposspeed_plus,
				R.id.btn_movefakecurrpos_left,
				R.id.btn_movefakecurrpos_right,
				R.id.btn_movefakecurrpos_top,
				R.id.btn_movefakecurrpos_bottom,
				R.id.btn_rotfakecurrdir_left,
				R.id.btn_rotfakecurrdir_right,
				R.id.btn_fakepos_zinc,
				R.id.btn_fakepos_zset,
				R.id.btn_fakepos_zdec,
				R.id.btn_fakepos_heading,
				R.id.btn_fakerec
		}, areaOverlay);
		setSeekBarListeners(new int[]{R.id.seekbar_fakepos_heading,
		}, areaOverlay);

		// One listener covers the entity-type button, acquisition mode, every entity shape button,
		// survey tools and end-of-acquisition.
		SurveyButtonListener surveyButton = new SurveyButtonListener(this);
		setClickListeners(new int[]{
				R.id.btn_change_enttype,
				R.id.btn_change_acqmode,
				R.id.btn_acq_point,
				R.id.btn_acq_pline,
				R.id.btn_acq_parcel,
				R.id.btn_acq_square2p,

				R.id.btn_acq_rectable_sideplus3rd,
				R.id.btn_acq_rectable_centerplusmidpoints,

				R.id.btn_acq_arc3p,
				R.id.btn_acq_circle2p,
				R.id.btn_acq_circle3p,

				R.id.btn_surveytools,
				R.id.btn_end_entacq

		}, surveyButton);
		if (License.isVersionAtLeast(5)) {
			setClickListener(R.id.btn_fastcoding, surveyButton);
			setLongClickListener(R.id.btn_fastcoding, surveyButton);
		}

		// Stake reference, the three display-mode buttons and stake tools share one toolbar
		// listener.
		TeltanexToolbarListener toolbarListener = new TeltanexToolbarListener(this);
		setClickListeners(new int[]{
				R.id.btn_change_stakeoutreference,
				R.id.btn_stkout_mode_navdir,
				R.id.btn_stkout_mode_bigdir,
				R.id.btn_stkout_mode_augreality,
				R.id.btn_stakeouttools
		}, toolbarListener);

		setClickListener(R.id.simplecompass, new CompassButtonListener(this));

		// The fake-record button is hidden on every path; only `bindButtons2` touches it.
		setViewVisibility(R.id.btn_fakerec, View.GONE);

		// On an expired license the teltanex screen hides the measure button unless
		// "showrecbtninstkscrn" is exactly "yes". The service menu button is hidden in every
		// branch and gets a listener only in expired-license teltanex.
		if (vOffLic) {
			// Expired license in a teltanex mode: CubeSP direction and point-set buttons get a
			// listener, and the start button stays only when "showrecbtninstkscrn" is "yes".
			ServiceSettings settings = ServiceSettings.getInstance();
			if (workMode.isTeltanex()) {
				if (!settings.getString("showrecbtninstkscrn", "").equals("yes")) {
					setViewVisibility(R.id.btn_StartMeasure, View.GONE);
				}

				cubeSpHelper = new CubeSpButtonListener(this);
				setClickListeners(new int[]{
						R.id.btn_cubesp_dir,
						R.id.tv_cubesp_dir,
						R.id.btn_cubesp_ptsetswitch,
						R.id.tv_cubesp_ptsetswitch,
				}, cubeSpHelper);

				setViewVisibility(R.id.btn_spservicemenu, View.GONE);
				ServiceMenuListener m = new ServiceMenuListener(this);
				setClickListeners(new int[]{
						R.id.btn_spservicemenu,
				}, m);
			} else {
				setViewVisibility(R.id.btn_spservicemenu, View.GONE);
			}
		} else {
			setViewVisibility(R.id.btn_spservicemenu, View.GONE);
		}
	}


	/**
	 * The base dispatcher gets the result first, and a non-null handler from it ends processing.
	 * Otherwise this checks request codes 9999, 1, 2, 3, 100 and 10003 in that order and always
	 * returns null. The `do { } while (false)` lets the 9999 branch leave with `break`.
	 */
	@Override
	public ResultHandler dispatchActivityResult(ResultCallback cb, int requestCode, int resultCode, Intent data) {
		// A handler here comes from the base class's own tracking (for example results of
		// `startTrackedActivity` calls), so those requests never reach the code below.
		ResultHandler h = super.dispatchActivityResult(cb, requestCode, resultCode, data);
		if (h != null) {
			return h;
		}
		do {
			// After result 9999 in a teltanex mode with a target, the measure state is refreshed.
			// The true argument is passed only in triangle mode. Outside teltanex only the
			// teltanex panel is refreshed.
			if (requestCode == 9999 && resultCode == RESULT_OK) {
				if (WorkModeManager.getInstance().getActiveMode().isTeltanex()) {
					if (TeltanexManager.getInstance().hasTarget()) {
						if (WorkModeManager.getInstance().getActiveMode() == WorkMode.WORK_MODE_TRIANGLE) {
							updateMeasureState(true);
						} else {
							updateMeasureState(false);
						}
					}
				} else {
					updateTeltanexPanel(true);
				}
				break;
			}
			// Results 1/11 and 3/11 come from the peg screen opened by `onClick` (line and geology
			// line), and 2/12 from a peg-point request. Coordinate extras missing from the intent
			// default to 0.0.
			if (requestCode == 1 && resultCode == 11) {
				String name = data.getStringExtra("str_point_name");
				double m = data.getDoubleExtra("point_mileage", 0.0d);
				double x = data.getDoubleExtra("dbl_point_north", 0.0d);
				double y = data.getDoubleExtra("dbl_point_east", 0.0d);
				double z = data.getDoubleExtra("dbl_point_orthoelev", 0.0d);
				// The peg is added to line teltanex with its mileage and coordinates, using the
				// current sensor hub.
				LineTeltanex.getInstance().addPoint(sensorHub, name, m, x, y, z);

			} else if (requestCode == 2 && resultCode == 12) {
				// Request 2 switches the global mode to peg-point teltanex but does not refresh
				// this screen's panels here.
				String name = data.getStringExtra("str_point_name");
				double x = data.getDoubleExtra("dbl_point_north", 0.0d);
				double y = data.getDoubleExtra("dbl_point_east", 0.0d);
				double z = data.getDoubleExtra("dbl_point_orthoelev", 0.0d);
				// The active mode is stored in the session before switching to peg-point teltanex,
				// so the session holds the mode that was active.
				TeltanexSession.getInstance3().setWorkMode(WorkModeManager.getInstance().getActiveMode());
				WorkModeManager.getInstance().setWorkMode(WorkMode.WORK_MODE_TELTANEX_PEG_POINT);
				TeltanexSession.getInstance3().addStakePoint(sensorHub, name, x, y, z);

			} else if (requestCode == 3 && resultCode == 11) {
				String name = data.getStringExtra("str_point_name");
				double m = data.getDoubleExtra("point_mileage", 0.0d);
				double x = data.getDoubleExtra("dbl_point_north", 0.0d);
				double y = data.getDoubleExtra("dbl_point_east", 0.0d);
				double z = data.getDoubleExtra("dbl_point_orthoelev", 0.0d);
				// The geology peg becomes a node inserted into `LineTeltanexMaker` in sorted
				// position; only a valid index selects it as the new target.
				TeltanexManager manager = LineTeltanexMaker.getInstance();
				StakeNodeWrapper node = new StakeNodeWrapper();
				node.setMileage(m);
				node.setName(name);
				node.setNorth(x);
				node.setEast(y);
				node.setHeight(z);
				int index = manager.insertSorted(node);
				// An index of -1 from addPoint means the point was not added, so no teltanex
				// starts.
				if (index != -1) {
					manager.selectIndex(index, sensorHub);
				}

			} else if (requestCode == 100 && resultCode >= 1) {
				// Result 1 carries a point as JSON; 2 and 3 only refresh the entity-type button;
				// any other positive code is ignored.
				switch (resultCode) {
					case 1:
						String secondPart = data.getStringExtra("point_json");
						// Gson returns null for a null or empty string, in which case nothing is
						// added.
						PointData pdata = new Gson().fromJson(secondPart, PointData.class);
						if (pdata != null) {
							boolean entityFrozen = false;
							Entity currEnt = null;
							OpenEntityStore.OpenState entityRef = MainController.getInstance().getCurrentEntityRef();
							if (entityRef != null) {
								currEnt = entityRef.entity.get();
								entityFrozen = entityRef.paused;
							}
							// No open entity starts a new one, and a paused one is resumed, so the
							// point always goes to an active entity.
							if (currEnt == null) {
								currEnt = MainController.getInstance().startCurrentEntity();
							} else if (entityFrozen) {
								MainController.getInstance().resumeEntity();
							}
							if (currEnt != null) {
								BaseSurveyController controller = MainController.getInstance();
								// The record is built and added while holding the controller's
								// monitor; the map is redrawn after the lock is released.
								synchronized (controller) {
									PointRecord rec = new PointRecord();
									pdata.copyTo(rec);
									controller.addRecord(rec);
								}
								refreshDrawPanel();
							}
						}
						break;
					// Results 2 and 3 refresh the entity-type button, since the entity's state can
					// change elsewhere.
					case 2:
					case 3:
						updateEntTypeButton(false);
						break;
					default:
						break;
				}
			} else if (requestCode == 10003) {
				// The options are fetched whatever the result code; they are stored under this key
				// by `askCloseLineThen` just before it starts request 10003.
				EnterGISAttributesActivity.AttributesOptions ret = (EnterGISAttributesActivity.AttributesOptions) GlobalObjRefsMgr.requireInstance().take("GISAttributesOptionRec");
				// Attributes are stored only with OK, a pro license, result data, an open project
				// and a current entity; otherwise they are dropped.
				if (resultCode == RESULT_OK && License.isProLicense()) {
					if (data != null && ProjectManager.getInstance().isOpened()) {
						Entity currEntity = null;
						BaseSurveyController controller = MainController.getInstance();
						if (controller != null) {
							OpenEntityStore.OpenState openState = controller.getCurrentEntityRef();
							if (openState != null)
								currEntity = openState.entity.get();

							if (currEntity != null && ret != null) {
								ret.entityId = currEntity.getEntityId();
								PolylineAttributeStore.storeAttributes(ret, false);
							}
						}
					}
				}
				// Always completes the action left pending by `askCloseLineThen`, passing the raw
				// result code.
				SurveyButtonListener.completePending(resultCode);
			}
		} while (false);
		return null;
	}

	/**
	 * Only survey mode refreshes the survey bar in record mode; every mode answers true.
	 */
	public boolean onRecordStateChanged(PointRecordBase recorder, WorkMode mode, long elapsedTime) {

		if (mode == WorkMode.WORK_MODE_SURVEY) {
			BaseAcqBarSurveyFragment f = getGpsFragment();
			if (f != null) {
				f.applyRecordMode(true);
			}
		}
		return true;
	}
	private WorkMode lastWorkMode = WorkMode.WORK_MODE_NULL;

	/**
	 * Reposts itself every 200 ms after the first run, which `onCreate` posts with a 1000 ms
	 * delay. It skips `applyWorkState` when the top bar container is not bound but keeps the loop
	 * alive. `onDestroy` removes it.
	 */
	private class PeriodicRefresher implements Runnable {
		PeriodicRefresher() {
		}

		@Override
		public void run() {
			if (mTopBarContainer != null) {
				applyWorkState();
			}
			// Reposting happens after `applyWorkState` returns, so an exception escaping from it
			// ends the loop.
			mainHandler.postDelayed(this, 200L);
		}
	}
;

	/**
	 * Stores the page and reapplies the mode. Device ordinal 2 uses `applyWorkModeWithoutSurvey`,
	 * which forces the panel refresh, and ordinal 3 uses `applyWorkMode` without it. The map is
	 * then invalidated so page-dependent drawing updates.
	 */
	public void setDisplayMode(int nPage)
	{
		currentPage = nPage;
		
		updateWorkModeUi(false);
		// `updateWorkModeUi` has already read `currentPage` above, so the page must be stored
		// first.
		int deviceIndex = configMode.ordinal();
		switch (deviceIndex)
		{
			case 2:
			{
				applyWorkModeWithoutSurvey(workMode, false, false);
				break;
			}
			case 3:
			{
				applyWorkMode(workMode, false, false, false, false);
				break;
			}

		}
	
		int tempColor = AppHelper.BRAND_COLOR;
		
		if(drawPanel != null)
		{
			drawPanel.invalidate();
		}

		return;

	}

	/**
	 * CAN packets always go to the base handler first. Only with an expired license are ids
	 * handled here; the id comes from `getTimestamp` and is cast to int.
	 */
	@Override
	public void accept(final CanPacket aPacket)
	{
		super.accept(aPacket);
		if (License.isExpired()) {
			long id = aPacket.getTimestamp();
			switch ((int) id) {
				// 116 asks `TeltanexPoller` to poll through the measure listener; 404 handles the
				// level data below; other ids are ignored.
				case 116:
					TeltanexPoller.pollTeltanex(fieldHelper);
					break;
				case 404: {
					// Level data goes out only in CubeSP teltanex, with a teltanex result whose
					// target row id is at least -1, a height difference that is not NaN, and a
					// live connection.
					if (WorkModeManager.getInstance().getGpsMode() == WorkMode.WORK_MODE_CUBESP_TELTANEX) {
                        // In CubeSP teltanex, the tracker's turn angle is posted on the default
                        // EventBus as a `DoubleHolder` before any level data is sent.
                        AzimuthTracker tracker = CommConnection.getInstance().getAzimuthTracker();
                        double turnAngleDegs = tracker.angle;
                        DoubleHolder holder = new DoubleHolder(turnAngleDegs);

                        EventBus.getDefault().post(holder);
						
						TeltanexState state = StakeCalculator2.getInstance().getResult();
						if(state != null)
						{
							SurveyPoint surveyPoint = state.targetRecord;
							// Level data needs a result target with row id -1 or more, a height
							// difference that is not NaN, a live connection and a channel.
							if(surveyPoint != null && surveyPoint.getRowId() >= -1L)
							{
	                        	double dstDiff = GeometryUtils.computeHeightDiff(tracker);
	                        	if(!Double.isNaN(dstDiff))
	                        	{
		                        	CommConnection conn = CommConnection.getInstance();
		                        	if(conn.isConnected())
		                        	{
		                        		Connection c = conn.getConnection();
		                        		if(c != null)
		                        		{
		    								try {
		    									// The renderer's turn angle goes into the
		    									// constructor and the height difference into
		    									// `value`. The packet goes to the front of the queue
		    									// with flag false; encoding or send errors are
		    									// printed only.
		    									LevelData newdata = new LevelData(TeltanexRenderer.getTurnAngleDeg());
		    									newdata.value = dstDiff;
		    									c.enqueueFirst(false, conn.encode(newdata));
		    								} catch (Exception e) {
		    									e.printStackTrace();
		    								}
		                        		}
		                        	}
	                        	}
	                        }
                        }
                    }
					
					// Runs for every 404 packet, including outside CubeSP teltanex.
					mLevelBar.invalidate();
	                	
					break;
				}
	            	
                default:
                    break;
	        }
		}
	}

	/**
	 * `formatOnly` goes to the teltanex fragment before its labels are rebuilt; without that
	 * fragment nothing happens.
	 */
	public void updateMeasureState(boolean formatOnly)
	{
		TeltanexFragment fragment = getTsFragment();
		if(fragment != null)
		{
			fragment.setFormatOnly(formatOnly);
            fragment.updateLabels();
		}
	}
	
	/**
	 * Each listener can still be null before `bindButtons2`, so each is checked before its buttons
	 * are refreshed.
	 */
	@Override
	public void onTouchActionChanged(DrawPanelViewBase.TouchAction panelTouchAction) {
		if(mapController != null)
			mapController.updateButtons();
		if(cadElementTapListener != null)
		{
			cadElementTapListener.updateTapButtonImage();
		}
		if(areaOverlay != null)
		{
			areaOverlay.updateButtons();
			areaOverlay.updateHeading();
		}
	}

	@Override
	public PreferenceStore getNavigationHelper() {
		return featureSettings;
	}
	
	/**
	 * Called every 200 ms and after location updates, cache flushes and resume. The order is:
	 * teltanex indications, GNSS bar, map following for GPS, TPS bar, map following for TPS,
	 * sensor controls and TPS measure buttons. Returns at once while paused.
	 */
	protected void applyWorkState()
	{
		if(paused)
			return;

        updateTeltanexIndications();

		DeviceManager.getInstance();

        if(measureController != null)
        {
            measureController.refreshTopBar();
        }

		// Following is on by default and when the flag store is missing. The map moves only while
		// the user has no touch action in progress, so panning is not fought by the refresh.
		boolean enableFollowGps = true;
		if(configMode == SurveyDeviceType.GPS){
			if(featureSettings != null){
				enableFollowGps = featureSettings.getBoolean("{E7312C41-44BF-40ef-856B-2DE1B07E668B}", true);
			}

			if(drawPanel != null && enableFollowGps){
				
				if( (drawPanel.touchAction==DrawPanelViewBase.TouchAction.NoAction) && (paused == false) ){
					drawPanel.moveToGps();
				}
				
			}
		}
		
		
		// The TPS bar refreshes whatever the device type; its null check covers screens where the
		// top bar is not shown.
		if(gpsControl != null) gpsControl.refreshTopBar();
		if(configMode == SurveyDeviceType.TPS){
			
			if(featureSettings != null){
				
				enableFollowGps = featureSettings.getBoolean("{E7312C41-44BF-40ef-856B-2DE1B07E668B}", true);
				 
			}
			
			if(drawPanel != null && enableFollowGps)
			{
				if( (drawPanel.touchAction==DrawPanelViewBase.TouchAction.NoAction) && (paused == false) ){
					drawPanel.moveToTps();
				}
				
			}
			
		}
		
        // Sensor controls run for every device (GPS-only inside); the measure buttons below are
        // TPS-only.
        updateGpsSensorControls();
		updateMeasureButtons();
	}

    /**
     * Device type ordinal 3 reads the TS teltanex reference, all others the general one; unknown
     * indexes fall back to the north icon.
     */
    public void updateTeltanexRefIcon()
    {
        // Device ordinal 3 uses the TS reference setting; every other device uses the general one.
        int referenceType;
        if(configMode.ordinal() != 3)
            referenceType = SystemConfig.getInstance().getTeltanexReference();
        else
            referenceType = SystemConfig.getInstance().getTeltanexReferenceTs();

        ImageButton refButton = (ImageButton)findViewById(R.id.btn_change_stakeoutreference);

        // `AntennaCodes.toIndex` maps the stored value. Indexes 2 to 8 choose south, sun, shadow,
        // point, line and the two station icons, and anything else chooses north. The looked-up
        // strings are not kept.
        int idx = AntennaCodes.toIndex(referenceType);
        int resId = 0;
        switch(idx)
        {
            case 2:
                resId = R.drawable.teltanex_ref_south;
                String teltanexReferenceSN = getResources().getString(R.string.teltanex_ref_south);
                break;
            case 3:
                resId = R.drawable.teltanex_ref_sun;
                String teltanexReferenceSun = getResources().getString(R.string.teltanex_ref_sun);
                break;
            case 4:
                resId = R.drawable.teltanex_ref_shadow;
                String teltanexReferenceShadow = getResources().getString(R.string.teltanex_ref_shadow);
                break;
            case 5:
                resId = R.drawable.teltanex_ref_point;
                String teltanexReferencePoint = getResources().getString(R.string.teltanex_ref_point);
                break;
            case 6:
                resId = R.drawable.teltanex_ref_line;
                String teltanexReferenceLine = getResources().getString(R.string.teltanex_ref_line);
                break;
            case 7:
                resId = R.drawable.teltanex_ref_tsstn2man;
                String teltanexReferenceTs2man = getResources().getString(R.string.teltanex_ref_tsstn2man);
                break;
            case 8:
                resId = R.drawable.teltanex_ref_tsstn1man;
                String teltanexReferenceTs = getResources().getString(R.string.teltanex_ref_tsstn1man);
                break;
            default:
                resId = R.drawable.teltanex_ref_north;
                String teltanexReferenceNorth = getString(R.string.teltanex_ref_north);
                break;
        }

        // Every branch sets a positive id, so this always runs. A missing reference button throws
        // inside the `try` and is only printed.
        if(resId > 0){

            try {
                Drawable refDrawable = AppHelper.getResourceDrawable(MainSurveyActivity.this, resId);
                refButton.setImageDrawable(refDrawable);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
	
	/**
	 * Leaves peg-point mode first, then opens layer element selection with request 5. On OK, a
	 * `workMode` other than ordinal 4 relaunches this activity in peg-point mode. Ordinal 4
	 * switches to peg point in place and restarts the workflow.
	 */
	public void onSelectLayersElement()
	{
		if(WorkMode.WORK_MODE_TELTANEX_PEG_POINT == WorkModeManager.getInstance().getActiveMode()){
			
			WorkModeManager.getInstance().skipPegPoint();
			
		}
		
		Intent intent = new Intent();
		intent.setClass(this, SelectLayersElementActivity.class);
		startTrackedActivity(intent, 5, new ActivityResultHandler()
		{
			@Override
			public void dispatchResult(int resultCode, Intent data)
			{
				// Any other result leaves the mode unchanged.
				if (resultCode == RESULT_OK)
				{
					// The relaunch carries only the peg-point mode id, so `onCreate` of the new
					// screen sets `WorkModeManager` to it and `pendingWorkMode` stays
					// `WORK_MODE_NULL`.
					if (workMode.ordinal() != 4)
					{
						Intent restartIntent = new Intent(MainSurveyActivity.this, MainSurveyActivity.class);
						restartIntent.putExtra("SurveyWorkModeId", WorkMode.WORK_MODE_TELTANEX_PEG_POINT.getCode());
						startActivity(restartIntent);
					}
					else
					{
						// The session stores the mode that is active before the switch, the same
						// order `dispatchActivityResult` uses for request 2.
						TeltanexSession.getInstance3().setWorkMode(WorkModeManager.getInstance().getActiveMode());
						WorkModeManager.getInstance().setWorkMode(WorkMode.WORK_MODE_TELTANEX_PEG_POINT);
						restartWorkFlow(false);
					}
				}
			}
		});
	}
	
	/**
	 * TPS only. Both measure buttons are white with a defined station and translucent red (alpha
	 * 200) without one, so the color shows whether measuring can work.
	 */
	public void updateMeasureButtons(){
		
		if(configMode != SurveyDeviceType.TPS) return;
		
		
		ImageButton btn = (ImageButton) findViewById(R.id.btn_StartMeasure);
		ImageButton btnNoStore = (ImageButton) findViewById(R.id.btn_ts_measnostore);
		
		if(isStationDefined())
		{
			if(btn != null) btn.setBackgroundColor(0xFFFFFFFF);
			if(btnNoStore != null) btnNoStore.setBackgroundColor(0xFFFFFFFF);
		}
		else
		{
			if(btn != null) btn.setBackgroundColor(Color.argb(200, 255, 0, 0));
			if(btnNoStore != null) btnNoStore.setBackgroundColor(Color.argb(200, 255, 0, 0));
		}
		
	}
	
	/**
	 * Resets the measure buttons and reapplies the mode of the device that
	 * `LicenseState.currentState` returns, with `newJob` true. `doZoomFit` goes on as
	 * `directToFastCoding` for state 2 and as `updateStakePanel` for state 3; other states reapply
	 * nothing.
	 */
	public void restartWorkFlow(boolean doZoomFit){
		
		resetMeasureButtons();	
		
		int licenseState = LicenseState.currentState();
		
		switch(licenseState)
		{
			case 2:
			{
				applyWorkModeWithoutSurvey(WorkModeManager.getInstance().getGpsMode(), true, doZoomFit);
				break;
			}
			case 3:
			{
				applyWorkMode(WorkModeManager.getInstance().getTpsMode(), true, doZoomFit, false, false);
				break;
			}
		}
	}

	/**
	 * Back and exit both end here, and leaving can be deferred. While a record is not idle (status
	 * other than 1), a confirm dialog shows and the method returns. In peg-point mode the first
	 * call leaves peg point and redraws instead of closing. Otherwise the pending mode is
	 * restored, the teltanex session reset and the activity finished.
	 */
	@Override
	public void finish()
	{
		// The device type is reread, and also stored in `configMode`, so the branch matches the
		// current device, not the one at `onCreate`.
		int deviceIndex = (configMode = SurveyDeviceManager.getInstance().getDeviceType()).ordinal();
		if (deviceIndex == 2)
		{
			// auto point recording still running: ask before leaving
			if (RecordStrategyRegistry.getInstance2().getCurrentStrategy().getStatus() != 1)
			{
				// The dialog's listeners receive this activity, so confirming can go on to close
				// it and cancel keeps it open.
				new AlertDialog.Builder(this).setTitle(R.string.dialog_prompt)
						.setMessage(R.string.dialog_message_recording_auto_point)
						.setPositiveButton(R.string.button_ok, new GpsAutoPointConfirmListener(this, true))
						.setNegativeButton(R.string.button_cancel, new GpsAutoPointCancelListener(this)).show();
				return;
			}
			// `skipPegPoint` returning true means peg-point mode was active and has been left, so
			// the screen stays open showing the underlying mode.
			if (WorkModeManager.getInstance().skipPegPoint())
			{
				applyWorkModeWithoutSurvey(WorkModeManager.getInstance().getGpsMode(), false, true);
				updateTeltanexIndications();
				refreshDrawPanel(); // GUESS: leaveWorkMode() = redraw without the peg target
				return;
			}
			// Without a previous mode in the intent the global mode is left as it is.
			if (pendingWorkMode != WorkMode.WORK_MODE_NULL)
			{
				WorkModeManager.getInstance().setWorkMode(pendingWorkMode);
			}
		}
		else if (deviceIndex == 3)
		{
			// auto point recording still running: ask before leaving
			if (RecordModeRegistry.getCurrentRecorder().getMode() != 1)
			{
				// Same confirm flow with the TPS recorder, whose idle state is also 1.
				new AlertDialog.Builder(this).setTitle(R.string.dialog_prompt)
						.setMessage(R.string.dialog_message_recording_auto_point)
						.setPositiveButton(R.string.button_ok, new TpsAutoPointConfirmListener(this, true))
						.setNegativeButton(R.string.button_cancel, new TpsAutoPointCancelListener(this)).show();
				return;
			}
			if (WorkModeManager.getInstance().skipPegPoint())
			{
				applyWorkMode(WorkModeManager.getInstance().getTpsMode(), false, false, false, false);
				updateTeltanexIndications();
				refreshDrawPanel(); // GUESS: leaveWorkMode() = redraw without the peg target
				return;
			}
			if (pendingWorkMode != WorkMode.WORK_MODE_NULL)
			{
				WorkModeManager.getInstance().setWorkMode(pendingWorkMode);
			}
		}
		// Every path that reaches here resets the session before closing, so a later screen starts
		// without peg-point state.
		TeltanexSession.getInstance3().reset2(); // GUESS: SessionTracker = the stake-out session
		super.finish();
	}
	
	/**
	 * Each tick updates the base alarm state. With an expired license, it fills `periodicStatus`
	 * under the solution lock and sets the locator's "MustBlinkScreen" flag. Exceptions are
	 * printed so the tick keeps running.
	 */
	@Override
	protected void onPeriodicTick()
	{
		try
		{
			// True here, against false from `updateButtonVisibility`.
			onAlarmStateChanged(true);

            if(License.isExpired()){
                SolutionManager computationEngine = (SolutionManager) SolutionManager.getSharedInstance();
                try{

                    computationEngine.lockWithTrace("PerformPeriodicRefresh()").fillRecord(periodicStatus, "perform-check-status");

                } finally{
                    // The section opened under the same tag with `lockWithTrace` is closed in the
                    // `finally`, even when filling fails.
                    computationEngine.traceLock.unlock("PerformPeriodicRefresh()");
                }

                // The active mode is read after the lock is released; only a teltanex mode
                // combined with an RTK fix stops the blinking.
                boolean isTeltanex = WorkModeManager.getInstance().getActiveMode().isTeltanex();

                PreferenceStore map = null;
                if(drawPanel != null) map = drawPanel.getLocator();
                if(map != null)
                {
                    boolean hasLiveFlaredGPSData = true;
                    // Blinking is off only with a fixed solution in a teltanex mode; for example,
                    // a fixed solution outside teltanex still sets MustBlinkScreen to true.
                    hasLiveFlaredGPSData = periodicStatus.getFixStatus().isRtkFix();
                    hasLiveFlaredGPSData &= isTeltanex;
                    if(hasLiveFlaredGPSData == false){
                        map.putValue("MustBlinkScreen",Boolean.TRUE);
                    }else{
                        map.putValue("MustBlinkScreen",Boolean.FALSE);
                    }
                }
            }
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		

		return;
	}
	
	/**
	 * Leaves peg-point mode, then opens the record-point screen (request 6) preloaded with the
	 * record's name, code and coordinates. On OK with data, the returned point becomes a peg-point
	 * target and the workflow restarts.
	 */
	@Override
	public void setStatusListener(project.store.PointRecord aRecord)
	{	
		// The mode stored below is read after leaving peg point, so the session keeps the
		// underlying mode, not peg point itself.
		if(WorkMode.WORK_MODE_TELTANEX_PEG_POINT == WorkModeManager.getInstance().getActiveMode()){
			WorkModeManager.getInstance().skipPegPoint();
		}
		
		// Extras use the same keys the result handler reads back; coordinates missing in the
		// result default to 0.
		Intent intent = new Intent();
		intent.putExtra("str_point_name", aRecord.label);
		intent.putExtra("str_point_code", aRecord.code);
		intent.putExtra("dbl_point_north", aRecord.northing);
		intent.putExtra("dbl_point_east", aRecord.easting);
		intent.putExtra("dbl_point_orthoelev", aRecord.height);
		intent.setClass(this, ScreenRecordPointActivity.class);
		startTrackedActivity(intent, 6, new ActivityResultHandler()
		{
			@Override
			public void dispatchResult(int resultCode, Intent data)
			{
				if (resultCode == RESULT_OK)
				{
					if(data != null)
					{
						String name = data.getStringExtra("str_point_name");
						double north = data.getDoubleExtra("dbl_point_north", 0);
						double east = data.getDoubleExtra("dbl_point_east", 0);
						double elev = data.getDoubleExtra("dbl_point_orthoelev", 0);
					

						// Same order as elsewhere: store the current mode, switch to peg point,
						// add the point, then rebuild the panels.
						TeltanexSession session = TeltanexSession.getInstance3();
						session.setWorkMode(WorkModeManager.getInstance().getActiveMode());
						WorkModeManager.getInstance().setWorkMode(WorkMode.WORK_MODE_TELTANEX_PEG_POINT);
						session.addStakePoint(sensorHub, name, north, east, elev);
						restartWorkFlow(false);
					}
										
				}
			}
		});
					
	}
	
	/**
	 * Asks whether the open line is closed. Yes closes the entity and no leaves it open; both then
	 * register `handler` as the pending action and, in a GIS project, may open the attribute
	 * editor before it runs. Cancel does nothing and registers nothing.
	 */
	public void askCloseLineThen(final int nextId, final Entity ent, final int any1, final int any2)
	{
		// The pending action: clears the open entity, resets the entity type to (1, 0), then
		// applies the requested selection or, for the entity-type button, shows the second command
		// panel.
		final Runnable handler = new Runnable()
		{
			@Override
			public void run()
			{
				MainController.getInstance().clearEntity(); // closes the open entity (GUESS: finishActiveEntity)

				MainController.getInstance().setEntityType(1, 0); // GUESS: selection mode 1 = point entity type

				// An unset `any1` means no selection was requested, so only the entity-type button
				// path can still show the panel.
				if(NumberFormats.isSet(any1))
				{
					applySelection(any1, any2);
					updateEntTypeButton(false);
				}
				else
				{
					if(nextId == R.id.btn_change_enttype)
					{
						setCommandPanelVisible(true,false);
					}
				}
			}
		};
		
		// The two first runnables differ only in the closed flag passed to the entity; the GIS
		// steps after it are the same.
		DialogHelper.showYesNoCancel(this, R.string.dialog_message_askclosepline,
					new Runnable()
					{
						@Override
						public void run()
						{
							// The closed flag is set before the geometry type is taken, so a
							// closed line can give a different shape type than an open one.
							ent.setClosed(true);

							// Registered before any attribute screen opens, so `completePending`
							// from `dispatchActivityResult` (request 10003) or from the lines
							// below can run it.
							SurveyButtonListener.setPendingAction(handler);

							final ProjectManager mgr = ProjectManager.getInstance();
							if(mgr.isGisProject())
							{
								// An `Invalid` shape type skips the attribute step and completes
								// the action at once.
								ShapeType gtype = GisFeatureSets.geometryTypeOf(ent);
								boolean canSave = gtype != ShapeType.Invalid;
								if (canSave)
								{
									
									Point3D ce = ent.getCentroid();
									
									PooledBlhCoord dst = new PooledBlhCoord();
									// The centroid's y, x and z go to the converter in that order,
									// and the results fill the point fields below.
									CoordinateSystemManager.getInstance().convertXyhToBlh(ce.yCoord, ce.xCoord, ce.zCoord, dst,null);
									
									final double lat = dst.getLatitude();
									final double lon = dst.getLongitude();
									final double alt = dst.getAltitude();
									
									final long entId = ent.getEntityId();
									final String entname = ent.getName();
									
									
									int[] idx = new int[1];
									// `resolveRepository` fills `idx[0]` with the repository
									// index. Result 3 opens the editor; 1 is reported as is, and
									// any other value becomes 2 for `showRepoError`.
									int resolved = EnterGISAttributesActivity.resolveRepository(MainSurveyActivity.this, gtype,idx);
									// 3 opens the attribute editor, any other outcome is reported as 1 or 2
									int result = 1;
									// When the editor opens, completion waits for its result in
									// `dispatchActivityResult`; the other outcomes complete right
									// here.
									if(resolved == 3)
									{
										Intent intent = new Intent();
										intent.setClass(MainSurveyActivity.this, EnterGISAttributesActivity.class);
										
										EnterGISAttributesActivity.AttributesOptions rec = new EnterGISAttributesActivity.AttributesOptions();
										rec.entityType = gtype;
										rec.repoIndex = idx[0];
										rec.entityId= entId;
										rec.entityName = entname;
										rec.repoName="";
										// The centroid's x goes to `locationY` and its y to
										// `locationX`, matching the order the converter got above.
										rec.locationY = ce.xCoord;
										rec.locationX = ce.yCoord;
										rec.locationZ = ce.zCoord;
										rec.pointX = lat;
										rec.pointY = lon;
										rec.pointZ = alt;
										
										
										// The options travel through the global registry under
										// this key because `dispatchActivityResult` fetches them
										// by the same key.
										GlobalObjRefsMgr refsMgr = GlobalObjRefsMgr.requireInstance();
										refsMgr.put("GISAttributesOptionRec",  rec);
										
										startActivityForResult(intent, 10003);
										result = 3;
									}
									else if(resolved != 1)
									{
										result = 2;
									}
									
									// Error outcomes show the message and complete with a positive
									// answer, so the pending action still runs.
									if(result != 3)
									{
										EnterGISAttributesActivity.showRepoError(MainSurveyActivity.this, result);
										SurveyButtonListener.completePending(DialogInterface.BUTTON_POSITIVE);
									}
								}
								else
								{
									SurveyButtonListener.completePending(DialogInterface.BUTTON_POSITIVE);
								}
							}
							else
							{
								SurveyButtonListener.completePending(DialogInterface.BUTTON_POSITIVE);
							}
						}
					},

					new Runnable()
					{
						@Override
						public void run()
						{
							// Same flow as the yes button, with the line left open.
							ent.setClosed(false);

							SurveyButtonListener.setPendingAction(handler);

							final ProjectManager mgr = ProjectManager.getInstance();
							if(mgr.isGisProject())
							{
								ShapeType gtype = GisFeatureSets.geometryTypeOf(ent);
								boolean canSave = gtype != ShapeType.Invalid;
								if (canSave)
								{
									Point3D ce = ent.getCentroid();
									
									PooledBlhCoord dst = new PooledBlhCoord();
									CoordinateSystemManager.getInstance().convertXyhToBlh(ce.yCoord, ce.xCoord, ce.zCoord, dst,null);
									
									final double lat = dst.getLatitude();
									final double lon = dst.getLongitude();
									final double alt = dst.getAltitude();
									
									final long entId = ent.getEntityId();
									final String entname = ent.getName();
									
									
									int[] idx = new int[1];
									int resolved = EnterGISAttributesActivity.resolveRepository(MainSurveyActivity.this, gtype,idx);
									// 3 opens the attribute editor, any other outcome is reported as 1 or 2
									int result = 1;
									if(resolved == 3)
									{
										Intent intent = new Intent();
										intent.setClass(MainSurveyActivity.this, EnterGISAttributesActivity.class);
										
										EnterGISAttributesActivity.AttributesOptions rec = new EnterGISAttributesActivity.AttributesOptions();
										rec.entityType = gtype;
										rec.repoIndex = idx[0];
										rec.entityId= entId;
										rec.entityName = entname;
										rec.repoName="";
										rec.locationY = ce.xCoord;
										rec.locationX = ce.yCoord;
										rec.locationZ = ce.zCoord;
										rec.pointX = lat;
										rec.pointY = lon;
										rec.pointZ = alt;
										
										
										GlobalObjRefsMgr refsMgr = GlobalObjRefsMgr.requireInstance();
										refsMgr.put("GISAttributesOptionRec",  rec);
										
										startActivityForResult(intent, 10003);
										result = 3;
									}
									else if(resolved != 1)
									{
										result = 2;
									}
									
									if(result != 3)
									{
										EnterGISAttributesActivity.showRepoError(MainSurveyActivity.this, result);
										SurveyButtonListener.completePending(DialogInterface.BUTTON_POSITIVE);
									}
									
								}
								else
								{
									SurveyButtonListener.completePending(DialogInterface.BUTTON_POSITIVE);
								}
								
							}
							else
							{
								SurveyButtonListener.completePending(DialogInterface.BUTTON_POSITIVE);
							}
						}
					},

					new Runnable()
					{
						// Cancel leaves the entity as it was and sets no pending action.
						@Override
						public void run()
						{
						}
					}
		);
	}

	/**
	 * Both listener names return the same acquisition bar manager; any other name gives null.
	 */
	@Override
	public Object lookup(String name)
	{
		if(name.equals("listener_AcqBarForTeltanex") || name.equals("listener_AcqBarForSurvey"))
		{
			return acqBarFragment;
		}
		return null;
	}

	@Override
	protected void refreshGpsControlsIfVisible(Object source)
	{
		super.refreshGpsControlsIfVisible(source);
	}
	
	/**
	 * Offered when a paused entity is still open. OK calls `isEntityOpen(false)` and refreshes the
	 * type button. No moves on to the commit-or-discard dialog with the same arguments. Cancel
	 * only closes.
	 */
	public void showContinuePausedDialog(final int nextId,
			final Entity ent, final boolean isOpeningToEditOrConfig, final int any1, final int any2)
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_prompt);
        builder.setMessage(R.string.dialog_message_askcontinuepausedopenentity);
        builder.setPositiveButton(R.string.button_ok,
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	
            	dialog.dismiss();
            	// The boolean argument is passed as written; the button refresh then reflects the
            	// entity's new state.
            	MainController.getInstance().isEntityOpen(false);
            	
    			updateEntTypeButton(false);
            }
        });
        
        builder.setNegativeButton(R.string.button_no,
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	
							dialog.dismiss();
							// The first dialog is dismissed before the next opens, so only one is
							// ever shown.
							showCommitOrDiscardDialog(nextId, ent, isOpeningToEditOrConfig, any1, any2);
            	
            }
        });
        
        builder.setNeutralButton(R.string.dialog_message_btn_cancel,
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            }
        });
        // Not cancelable, so the user must pick one of the three buttons.
        builder.setCancelable(false);
        
        builder.show();
	}

	/**
	 * Only a code-button click in work-mode ordinal 1 is handled. The chosen code goes into the
	 * survey bar, then a simulated tap on the start button records through the normal listener.
	 */
	@Override
	public void onPanelEvent(fragment_fastcoding.PanelEvent event, Bundle bundle)
	{
		WorkMode activeMode = WorkModeManager.getInstance().getActiveMode();
		// Any other event or mode is ignored.
		if(event == fragment_fastcoding.PanelEvent.CodeBtnClicked && activeMode.ordinal() == 1)
		{
			BaseAcqBarSurveyFragment fragment = getGpsFragment();
			if(fragment != null)
			{
				fragment.onPointCodeResult(bundle);
				View measureButton = findViewById(R.id.btn_StartMeasure);
				if(measureButton != null)
				{
					// `performClick` runs the `MeasureButtonListener` bound in `bindButtons2`, so
					// every start-button check applies.
					measureButton.performClick();
				}
			}
		}
	}
;;

    @OnClick
    public void onBtnSurverExit() {
        finish();
    }

    @Override
    public void onClick(View clicked) {
        // The base class handles the click first; only the peg button is handled here.
        super.onClick(clicked);
        if (R.id.imageButton_Peg == clicked.getId()) {
            // Request code 1 marks a line-teltanex peg and 3 a geology-line peg, with the extra
            // "GeologyLineStake" set to true. Any other active mode ignores the peg button.
            switch (WorkModeManager.getInstance().getActiveMode().ordinal()) {
                case 4: {
                    LineTeltanex line = LineTeltanex.getInstance();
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

    /**
     * Asks whether the entity still open is committed or discarded before the selection changes.
     **/
    public void showCommitOrDiscardDialog(int clickedId, Entity pendingEnt, boolean isComplete,
                                          final int groupId, final int childId) {
        // `isComplete` picks the dialog. An incomplete entity gets OK/cancel, where OK discards by
        // resuming and reapplies the selection. A complete one gets commit, discard or cancel,
        // where commit goes through `ConfirmClickListener`.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.dialog_prompt);
        if (!isComplete) {
            dialog.setMessage(R.string.dialog_message_askdiscardnotcompleteopenentity);
            dialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After resuming, a valid group index reapplies the requested selection;
                    // otherwise the entity-type button path shows the second command panel.
                    MainController.getInstance().resumeEntity();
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
            // The commit listener receives the entity and selection indices, so it applies the
            // same selection after committing.
            dialog.setPositiveButton(R.string.dialog_message_btn_commit, new ConfirmClickListener(
                    this, pendingEnt, clickedId, groupId, childId));
			dialog.setNegativeButton(R.string.dialog_message_btn_discard, new DialogInterface.OnClickListener() {
				@Override
                public void onClick(DialogInterface dialog, int which) {
					MainController.getInstance().resumeEntity();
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

        // Not cancelable, so back cannot skip the choice.
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Order matters here: the static reference, device type and work modes are set, and the mode
     * goes to `WorkModeManager`, before `super.onCreate`. Recorders are then prepared, the bars
     * and acquisition bar created, listeners bound, the work mode applied and the 200 ms refresher
     * started. Expired CubeSP setups also send three project values over the CAN link.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // Set first so `getInstance` works for code run during setup.
        activeInstance = new WeakReference<>(this);
        configMode = SurveyDeviceManager.getInstance().getDeviceType();
        int wid = getIntent().getIntExtra(
                "SurveyWorkModeId", WorkMode.WORK_MODE_NULL.getCode());
        // A missing or NULL "SurveyWorkModeId" extra means survey mode.
        wid = wid == WorkMode.WORK_MODE_NULL.getCode() ?
                WorkMode.WORK_MODE_SURVEY.getCode() : wid;
        workMode = WorkMode.fromCode(wid);
        int prevWid = getIntent().getIntExtra(
                "PrevSurveyWorkModeId", WorkMode.WORK_MODE_NULL.getCode());
        // A missing "PrevSurveyWorkModeId" gives `WORK_MODE_NULL`, so `finish` leaves the global
        // mode alone.
        pendingWorkMode = WorkMode.fromCode(prevWid);
        WorkModeManager.getInstance().setWorkMode(workMode);

        // Layout id and default name are assigned before `super.onCreate` runs.
        layoutId = R.layout.activity_main_survey;
        defaultName = "SurveyActivity";
		super.onCreate(savedInstanceState);

        initCompass();

        CubeApplication.setCurrentActivity(this);

        setViewVisibility(R.id.arview, View.INVISIBLE);

        int path = AppHelper.BRAND_COLOR;
        sensorState = 1;


        switch(configMode.ordinal()) {
            case 2: {
                // Device ordinal 2 resumes receiver communication after one second. While
                // `GPSCommandSendActivity` is active it retries every second instead.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!ActiveDevices.isActive(ActiveDevices.DeviceType.GPSCommandSendActivity))
                            DeviceManager.getInstance().resumeCommunication();
                        else
                            new Handler(getMainLooper()).postDelayed(this, 1000);
                    }
                }, 1000);
                // In survey mode the strategy is rebuilt with its own record mode only when it is
                // a landform record with a point code. Any other mode gets a fresh landform
                // strategy.
                if(workMode == WorkMode.WORK_MODE_SURVEY) {
                    PointRecordBase r = RecordStrategyRegistry.getInstance2().getStrategy(workMode);
                    LandformRecord lfr = r instanceof LandformRecord ? (LandformRecord) r : null;
                    if (lfr != null && !AntennaCodes.isEmpty(lfr.getPointCode()))
                        RecordStrategyRegistry.getInstance2().createStrategy(workMode, lfr.getRecordMode());
                } else {
                    RecordStrategyRegistry.getInstance2().createStrategy(
                            workMode, PointRecordMode.POINT_RECORD_MODE_LANDFORM);
                }
                break;
            }
            case 3:
                // Device ordinal 3: survey mode replaces a multi-record `TpsLandformRecord`, and
                // other modes always get a fresh one.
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

        // The top bar shows with a valid license, or with an expired one only when
        // "showtopbaronsurvey" is exactly "yes".
        boolean isEand = (!License.isExpired() || ServiceSettings.getInstance().getString(
                "showtopbaronsurvey", "").equals("yes"));

		// The exit card is the way out when the top bar is hidden, so exactly one of them shows.
		mCardViewExit.setVisibility(isEand ? View.GONE : View.VISIBLE);

        if(isEand) {
            initController(savedInstanceState);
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

            // The project name is upper-cased and the data file name lower-cased. Any failure is
            // printed and the label keeps its layout text.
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
        // The popup is two thirds of the screen wide. Item indices match the sensor-mode choices
        // 0, 1 and 2.
        sensorModePopup = new TitlePopupWindow(this, width * 2 / 3, WindowManager.LayoutParams.WRAP_CONTENT);
        ((TitlePopupWindow) sensorModePopup).addItem(new PopupItem(this, getString(R.string.radiobutton_disable), R.drawable.sensormode_none, 0));
        // Extra items appear only while the receiver is connected: an incline sensor adds both,
        // and an E-bubble sensor adds only the first.
        boolean addEBubble = false;
        boolean addIn = false;
        if (DeviceManager.getInstance().getState() == DeviceManager.STATE_CONNECTED) {
            if (ReceiverBase.ensureInstance().deviceInfo.sensorType == LevelSensorType.Incline)
                addIn = addEBubble = true;
            else if (ReceiverBase.ensureInstance().deviceInfo.sensorType == LevelSensorType.E_Bubble)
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
        // The current sensor mode is preselected when its item exists, otherwise item 0. Example:
        // an E-bubble sensor with mode ordinal 2 has no tilt item, so item 0 is selected.
        if (DeviceManager.getInstance().getState() == DeviceManager.STATE_CONNECTED) {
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

        // Applies the mode from `WorkModeManager`, which was set from the intent above. Device
        // ordinal 2 forces the panel refresh and ordinal 3 forces the stake panel refresh; both
        // pass `directToFastCoding` or `updateStakePanel` as true.
        switch(configMode.ordinal()) {
            case 2:
                applyWorkModeWithoutSurvey(
                        WorkModeManager.getInstance().getGpsMode(), false, true);
                break;
            case 3:
                applyWorkMode(WorkModeManager.getInstance().getTpsMode(), false, true, false, false);
                break;
        }


        int path2 = AppHelper.BRAND_COLOR;
        // The first refresh comes one second after creation; the refresher then reposts itself
        // every 200 ms.
        mainHandler.postDelayed(new PeriodicRefresher(), 1000);

        setViewVisibility(R.id.gl3dview, View.GONE);
        setViewVisibility(R.id.arview, View.GONE);

        // Expired license in CubeSP teltanex: point set, point-set total and stake direction from
        // the project settings are sent as indexed doubles 0, 1 and 2. The switch on the
        // customization code changes nothing.
        if (License.isExpired() && WorkModeManager.getInstance().getGpsMode() == WorkMode.WORK_MODE_CUBESP_TELTANEX) {
            String teltanexMode = CustomizationManager.getInstance().getCode();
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
            // GUESS: the three project values are the project teltanex settings' point set, point
            // set total and stake direction (the CubeSP ptset / AB-direction values)
            SurveySettings projectSettings = ProjectManager.getInstance().getTeltanexConfig(false);

            // Send the three project values to the connected link, indexed 0, 1 and 2
            double valueX = projectSettings.getPtSet();
            // Each value is sent only with a live connection and channel, at the front of the
            // queue with flag true. A send error is printed and the next value is still tried.
            CommConnection xLink = CommConnection.getInstance();
            if (xLink.isConnected()) {
                Connection channel = xLink.getConnection();
                if (channel != null) {
                    try {
                        IndexedDouble param = new IndexedDouble();
                        param.index = 0;
                        param.value = valueX;
                        channel.enqueueFirst(true, xLink.buildIndexedPacket(param));
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }
            double valueY = projectSettings.getPtSetTotal();
            CommConnection yLink = CommConnection.getInstance();
            if (yLink.isConnected()) {
                Connection channel = yLink.getConnection();
                if (channel != null) {
                    try {
                        IndexedDouble param = new IndexedDouble();
                        param.index = 1;
                        param.value = valueY;
                        channel.enqueueFirst(true, yLink.buildIndexedPacket(param));
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }
            double valueZ = projectSettings.getStakeDir();
            CommConnection zLink = CommConnection.getInstance();
            if (zLink.isConnected()) {
                Connection channel = zLink.getConnection();
                if (channel != null) {
                    try {
                        IndexedDouble param = new IndexedDouble();
                        param.index = 2;
                        param.value = valueZ;
                        channel.enqueueFirst(true, zLink.buildIndexedPacket(param));
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }
        }

        // The new-CAD button stays only when `AppHelper.isModeA` is true.
        if(!AppHelper.isModeA())
            setViewVisibility(R.id.btn_new_cad, View.GONE);

        // An offline license writes "0" under this key while holding the store's monitor.
        if(License.isOffline()) {
            DataStore ds = StationSettings.getInstance();
            synchronized (ds) {
                ds.putString("bln.isnewms", "0");
            }
        }
    }

	/**
	 * Stops the refresh loop, saves the map center and scale for the next start, then detaches the
	 * activity from both recorder registries. The static reference is cleared only when it still
	 * points here; errors are printed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing every callback stops `PeriodicRefresher` and any other runnable posted to
		// `mainHandler`.
		mainHandler.removeCallbacksAndMessages(null);

        try {
            // Map state is saved only when the sensor hub exists.
            if(sensorHub != null) {
                MapConvertConfig mapConfig = MapConvertConfig.getInstance();
                mapConfig.setStartCorrection(sensorHub.getCenter());
                mapConfig.setScale(sensorHub.getScale());
                mapConfig.save();
            }

            RecordStrategyRegistry.getInstance2().dispatchEvent(this);
            RecordModeRegistry.clearCallback(this);
            // A newer instance may already have replaced the reference, so it is cleared only when
            // it still names this one.
            if (activeInstance != null && activeInstance.get() == this) {
                activeInstance = null;
            }
        } catch(Exception e) { e.printStackTrace(); }
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DelayedEvent pev) {
        super.onEventMainThread(pev);
	}

	/**
	 * Hardware keys are normalized first. `LicenseState.currentState` 2 uses the GPS strategy and
	 * mode, 3 the TPS recorder and mode, and other states go straight to the base class. Mapped
	 * keys mostly start records only while the recorder is idle (status 1) and return true.
	 * Unhandled keys, and the last/next keys, reach `super.onKeyDown`.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Normalized once, so every comparison below uses the configured code.
        keyCode = ShortcutKeysConfigActivity.normalizeKeyCode(keyCode, event);

        int licenseState = LicenseState.currentState();
        switch(licenseState) {
            case 2:
                PointRecordBase gpsRecord = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
                WorkMode curGpsMode = WorkModeManager.getInstance().getGpsMode();
                // Key codes 220 and 142 record a landform point as a second record while the
                // device is connected and the recorder idle, then still fall through to the base
                // handler.
                if (keyCode != 220 && keyCode != 142) {
                    // Collect reuses the current record mode and passes `secondRecord` true,
                    // unlike the single-mode keys below.
                    if (SystemConfig.getInstance().getKeyCodeCollectPoint() == keyCode) {
                        if (gpsRecord.getStatus() == 1) {
                            startRecording(gpsRecord.getRecordMode(), true);
                            return true;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeLandformPoint() == keyCode) {
                        // Landform point
                        if (gpsRecord.getStatus() == 1) {
                            startRecording(PointRecordMode.POINT_RECORD_MODE_LANDFORM, false);
                            return true;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeControlPoint() == keyCode) {
                        // Control point
                        if (gpsRecord.getStatus() == 1 && curGpsMode == WorkMode.WORK_MODE_SURVEY) {
                            startRecording(PointRecordMode.POINT_RECORD_MODE_CONTROL, false);
                            return true;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeQuickPoint() == keyCode) {
                        // Quick point
                        if (gpsRecord.getStatus() == 1) {
                            startRecording(PointRecordMode.POINT_RECORD_MODE_QUICK, false);
                            return true;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeContinuumPoint() == keyCode) {
                        if (gpsRecord.getStatus() == 1 && curGpsMode == WorkMode.WORK_MODE_SURVEY) {
                            startRecording(PointRecordMode.POINT_RECORD_MODE_CONTINUUM, false);
                            return true;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeHouseCornerPoint() == keyCode) {
                        if (gpsRecord.getStatus() == 1 && curGpsMode == WorkMode.WORK_MODE_SURVEY) {
                            startRecording(PointRecordMode.POINT_RECORD_MODE_HOUSE_CORNER, false);
                            return true;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeTiltPoint() == keyCode) {
                        if (gpsRecord.getStatus() == 1 && curGpsMode == WorkMode.WORK_MODE_SURVEY) {
                            startRecording(PointRecordMode.POINT_RECORD_MODE_PTFROM3TILTEDREADINGS, false);
                            return true;
                        }
                    } else if (SystemConfig.getInstance().getKeyCodeFarthestPoint() == keyCode && curGpsMode == WorkMode.WORK_MODE_TELTANEX_POINT) {
                        // Farthest point
                        if (TeltanexManager.getInstance().hasTarget()) {
                            // Farthest and nearest act only in point teltanex with a target;
                            // without one a toast shows and false is returned, so the base handler
                            // is skipped.
                            TeltanexManager.getInstance().selectFarthest(sensorHub);
                            return true;
                        } else {
                            // Toast message
                            showToastResource(R.string.toast_teltanex_point_message, 0, false);
                            // Returning false tells Android the key was not consumed.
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
                } else if (GpsConnectionState.isGpsConnected(false) && gpsRecord.getStatus() == 1)
                    startRecording(PointRecordMode.POINT_RECORD_MODE_LANDFORM, true);
                break;
            // TPS supports only landform and quick records by key, plus the same teltanex and
            // library keys as GPS.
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
                } else if (GpsConnectionState.isTpsConnected(false) && tpsRecord.getMode() == 1)
                    startRecording(PointRecordMode.POINT_RECORD_MODE_LANDFORM, true);
                break;
        }

        // Reached for unmapped keys, for records that could not start, and after the last/next
        // keys.
        return super.onKeyDown(keyCode, event);
	}


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The compass view and heading go to `CompassHeadingRelay` along with the draw panel and
     * sensor hub.
     */
    @Override
    protected void applyHeadingDegrees(double deg) {
        SimpleCompass compass = (SimpleCompass) findViewById(R.id.simplecompass);
        androidx.core.content.CompassHeadingRelay.showHeading(deg, drawPanel, sensorHub, compass);
    }

    /**
     * Reapplies the screen state after returning from another screen. The point-name check runs
     * only when the name is not locked. `directToFastCoding` is true so the fast-coding panel
     * keeps its state. Indications and work state refresh at once instead of waiting for the next
     * tick.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateWorkModeUi(true);

        boolean isNameLocked = RecordPointSharedData.getInstance().getNameLocked();

        // Passing `!isNameLocked` means a locked name is never replaced by the collision check.
        applyWorkMode(workMode, false, false, !isNameLocked, true);

        updateTeltanexIndications();

        // Both `getClass` calls only make sure the singletons exist; nothing is read from them.
        DeviceManager.getInstance().getClass();
        BluetoothController.getInstance().getClass();

        applyWorkState();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int color = AppHelper.BRAND_COLOR;
    }

    /**
     * Refreshes the mode UI on every start. When `cubeSpHelper` exists, its point-set switch is
     * updated too.
     */
    @Override
    public void onStart() {
        super.onStart();

        updateWorkModeUi(false);

        if (cubeSpHelper != null) {
            cubeSpHelper.getActivity();
            cubeSpHelper.updatePtSetSwitch();
        }
    };

    /**
     * On ACTION_DOWN every toolbar button other than the touched one is enabled; on ACTION_UP all
     * four are. Returning false lets the view's own handling see the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {

        List<Integer> BUTTONS = new ArrayList<Integer>();
        BUTTONS.add(R.id.btnLeftBar);
        BUTTONS.add(R.id.btnRightBar);
        BUTTONS.add(R.id.btnFollowMeOnOff);
        BUTTONS.add(R.id.btn_pointlist);
        // Other actions, such as move, change nothing.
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


    /**
     * Synchronized on the activity, like the call in `startRecordingPoint`, so two calibration
     * checks cannot run at the same time.
     */
    @Override
    public synchronized int showNewImuCalibrationUiIfRequired(AttitudeData attitudeData, boolean isGyroImuActivated) {

        return super.showNewImuCalibrationUiIfRequired(attitudeData, isGyroImuActivated);
    }

    /**
     * Flips the fast-coding fragment's view and stores the new state under the same key
     * `applyWorkMode` reads. When shown, the panel is refreshed. Nothing happens without the
     * fragment or its view.
     */
    public void toggleFastCodingPanel() {
        FragmentManager fm = this.getSupportFragmentManager();
        fragment_fastcoding fcPanel = fm != null ? (fragment_fastcoding) (fm.findFragmentById(R.id.panel_fastcoding)) : null;
        if (fcPanel != null) {
            PreferenceStore prefs = featureSettings;
            View fcView = fcPanel.getView();
            if (fcView != null) {
                // `isVisible` of the fragment decides the direction, so a hidden view becomes
                // visible and the stored flag becomes true.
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

    /**
     * GPS only. The start button turns white (-1) when recording is possible and translucent red
     * otherwise. `getMeasureState(true)` is used so the 200 ms refresh never shows toasts.
     */
    @Override
    public void updateGpsSensorControls() {
        super.updateGpsSensorControls();

        if (configMode == SurveyDeviceType.GPS) {
            ImageButton btn = (ImageButton) this.findViewById(R.id.btn_StartMeasure);
            if (btn != null) {
                boolean buttonEnabled = true;
                int colorSpecular = Color.argb(200, 255, 0, 0);

                // Stop-and-go adds two conditions: ephemeris status 502 and a valid solution with
                // VDOP below 36. Example: VDOP 40 turns the button red.
                buttonEnabled = getMeasureState(true) == 1 ? true : false;
                if (buttonEnabled) {
                    // Check current recording mode to find out if record button should be enabled or not
                    PointRecordMode mode = RecordStrategyRegistry.getInstance2().getCurrentStrategy().getRecordMode();
                    if (mode == PointRecordMode.POINT_RECORD_MODE_STOP_AND_GO) {
                        // Any status other than 502 makes stop-and-go unavailable whatever the
                        // solution.
                        boolean rtkMode = (ReceiverBase.ensureInstance().config.ephemeris.status == 502);
                        if (rtkMode) {
                            boolean baseLinkAvailable = false;

                            SessionHandle handle = SolutionManager.getSharedInstance();
                            try {
                                String sessionId = "UpdateGPSSensorRelatedControls()";
                                SolutionManager solution = ((SolutionManager) handle).lockWithTrace(sessionId);

                                // Check for VDOP < 36
                                baseLinkAvailable = solution.isSolutionValid() && (solution.getVdop() < 36.0);
                            } finally {
                                ((SolutionManager) handle).profiler.release("UpdateGPSSensorRelatedControls()");
                            }

                            // The VDOP is read under the solution lock, and the button decision is
                            // made after the lock is released.
                            if (!baseLinkAvailable) {
                                buttonEnabled = false;
                            }
                        } else {
                            buttonEnabled = false;
                        }
                    }
                }
                if (btn != null) {
                    // -1 is opaque white as an ARGB int, the same color `resetMeasureButtons`
                    // uses.
                    btn.setBackgroundColor((buttonEnabled) ? (-1) : colorSpecular);
                }
            }
        }
    }


    /**
     * Runs on each position update. While the solution is locked, the data goes to
     * `WorkModeManager` for GPS devices. After release, a valid epoch goes to the current record
     * strategy, and the continue layout, work state, map and entity-type button are refreshed.
     * Exceptions are printed.
     */
    @Override
    protected void handleLocationUpdate() {
        super.handleLocationUpdate();

        try {
            // Check for valid solution
            SessionHandle handle = SolutionManager.getSharedInstance();
            boolean isSolutionValid;
            try {
                String sessionId = "HandleLocationUpdate())";
                SolutionManager solution = ((SolutionManager) handle).lockWithTrace(sessionId);

                // An invalid solution skips both the work-mode update and the record strategy, but
                // the UI refreshes below still run.
                isSolutionValid = solution.isSolutionValid();
                if (isSolutionValid) {
                    if (SurveyDeviceManager.getInstance().getDeviceType() == SurveyDeviceType.GPS) {
                        // work mode states are GNSS only...

                        try {
                            WorkModeManager m = WorkModeManager.getInstance();
                            ScreenProjection sceneToUse = sensorHub;
                            if (sceneToUse != null) {
                                // The work-mode update needs the sensor hub; before it is
                                // attached, epochs are not forwarded.
                                m.onDataReceived(sceneToUse, solution);
                            }

                            License.isExpired();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } finally {
                ((SolutionManager) handle).profiler.release("HandleLocationUpdate()");
            }

            // Each valid epoch goes to the running point record (it collects only while recording);
            // an auxiliary record gets them from its record screen.
            if (isSolutionValid && WorkModeManager.getInstance().getGpsMode() != WorkMode.WORK_MODE_SURVEY_AUX) {
                RecordStrategyRegistry.getInstance2().getCurrentStrategy().processGpsData();
            }

            if (isSolutionValid && License.isExpired()
                    && WorkModeManager.getInstance().getGpsMode() == WorkMode.WORK_MODE_CUBESP_TELTANEX) {
                if (cubeSpHelper != null) {
                    cubeSpHelper.getActivity();
                }
            }

            // Only the GPS continue layout is refreshed here; `updateButtonVisibility` refreshes
            // the TPS one.
            updateContinueLayout();
            applyWorkState();

            if (drawPanel != null) {
                drawPanel.onGpsUpdate();
                drawPanel.invalidate();    // update map panel if visible
            }

            if (License.isVersionAtLeast(4)) {
                // True keeps the icon unchanged, so only the tooltip computation runs on each
                // epoch.
                updateEntTypeButton(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // landscape requests are turned into portrait
        if ((requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                || (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Returns the page last set through `setDisplayMode`, 1 by default.
     */
    @Override
    public int getViewMode() {
        return currentPage;
    }

    /** The AR display mode (TeltanexToolbarListener) needs ARCore support on this device. */
    public boolean isArSupported() {
        try {
            // Any ARCore availability error counts as not supported, and it is printed.
            return com.google.ar.core.ArCoreApk.getInstance().checkAvailability(this).isSupported();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fixed ratio handed to the base layout; it never changes with the mode or device.
     */
    @Override
    public float getPanelRatio() {
        return 4.5f;
    }


    /**
     * Only the map-mode button goes to the top-bar button setup.
     */
    @Override
    public void onPostSetup() {
        // Set top bar button configuration
        int[] btns = new int[]{
                R.id.btnMapMode
        };

        updateMapButtons(btns);
    }

    /**
     * Examples: (false, any) hides the panel; (true, false) shows it; (true, true) toggles it.
     * Hiding uses INVISIBLE, so the panel keeps its layout space.
     */
    public void setCommandPanelVisible(boolean visible, boolean forceOn) {
        View view = this.findViewById(R.id.panel_survey_commands2);
        if (view != null) {
            // with forceOn set, a visible panel is hidden and a hidden one is shown
            boolean showView = (visible == false) ? false : (forceOn ? (view.getVisibility() != View.VISIBLE) : true);
            // Without the panel view nothing happens.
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

    /**
     * -1 means no selection, and nothing changes.
     */
    public void applySelection(int stationIdx, int antennaIdx) {
        if (stationIdx != -1) {
            MainController.getInstance().setEntityType(stationIdx, antennaIdx);
            updateEntTypeButton(false);
        }
    }

    /**
     * Shows the continue layout for a GPS continuum record. State 3 labels the button "start" and
     * state 2 "pause"; any other state, or another record mode, hides the layout. The layout is
     * looked up once and cached.
     */
    public void updateContinueLayout() {
        PointRecordMode mode;
        int state;
        // After one failed lookup, `continueLayoutMissing` keeps later calls from searching again.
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

        com.bratania.survey.record.PointRecordBase c = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        mode = c.getRecordMode();
        state = c.getStatus();
        // Example: a continuum record in state 2 shows the layout with "pause"; state 1 hides it
        // even in continuum mode.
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
     * Same rules as `updateContinueLayout`, with the TPS recorder and without caching. It runs
     * after it in `updateButtonVisibility`, so it sets the final state there.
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

    /**
     * Binds the map panel to the new sensor hub and reloads the project into it. With an expired
     * license a `TeltanexRenderer` is installed; the customization-code switch picks nothing.
     */
    @Override
    protected void attachSensorHub(ScreenProjection arg) {
        // `view3d` is cast to `DrawPanelViewBase` and used at once, so the layout must contain it.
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

    /**
     * Same response as `onRecordStateChanged`: only survey mode refreshes the survey bar, and true
     * is always returned.
     */
    @Override
    public boolean onRecordSaved(SurveyRecorder recorder, WorkMode mode, long recordedId) {
        if (mode == WorkMode.WORK_MODE_SURVEY) {
            BaseAcqBarSurveyFragment f = getGpsFragment();
            if (f != null) {
                f.applyRecordMode(true);
            }
        }
        return true;
    }

    /**
     * Creates the shared flag store only when none exists, so later instances reuse the first
     * one's flags.
     */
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

    /**
     * Handled for TPS only. The teltanex point is updated when the current device is still TPS,
     * then the work state, map and entity-type button refresh. When locking is enabled, a change
     * in lock status is saved and announced once.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CacheFlushEvent event) {
        super.onEventMainThread(event);
        // A null event returns before the `configMode` check.
        if (event == null) {
            return;
        }

        // Both the stored config and the current device type must be TPS for the teltanex point to
        // update. The config check alone lets the rest of the handler run.
        if (configMode != SurveyDeviceType.TPS) {
            return;
        }

        // One `StationSettings` object serves both as typed settings and as the data store read
        // below.
        StationSettings stationSettings = StationSettings.getInstance();
        DataStore settings = stationSettings;

        if (SurveyDeviceManager.getInstance().getDeviceType() == SurveyDeviceType.TPS) {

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
            // A missing previous or current status reads as `LockedOut`. Example: previous Locked,
            // current Lost gives one "lost" toast and stores Lost, so the next event with Lost
            // shows nothing.
            LockStatus prevSts = LockStatus.fromCode(settings.getInt(
                    "int.prevlockstatus", LockStatus.LockedOut.getCode()));
            LockStatus currSts = LockStatus.fromCode(settings.getInt(
                    "int.lockstatus", LockStatus.LockedOut.getCode()));
            boolean lockEnabled = settings.getBoolean("bln.lockon", false);

            // The previous status is updated only when locking is enabled and the status changed.
            if (lockEnabled && (prevSts != currSts)) {
                StationSettings.getInstance().putInt("int.prevlockstatus", currSts.getCode());

                String s = null;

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


    /**
     * Only id 1 with message "aftersave" is handled: both status bars refresh their panels. Other
     * ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventPoster.MessageEvent event) {
        if (event == null) {
            return;
        }

        if (event.id == 1) {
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

        // The device type is reread before the UI refresh, so the ordinal branches in
        // `updateWorkModeUi` follow the current device.
        configMode = SurveyDeviceManager.getInstance().getDeviceType();
        updateWorkModeUi(false);
    }

    @Override
    public void onEventMainThread(CleanupStub arg) {
        super.onEventMainThread(arg);
    }

    /**
     * Periodic task used for an expired license with the listed customization codes. Every 250 ms
     * it queries the machine state over the CAN link and updates the status icon while the status
     * panel is visible. A newly reached non-empty status is spoken once.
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
                // Nothing is queried unless the machine-status panel is visible; `applyWorkMode`
                // shows it only in work-mode ordinal 15.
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

                // Packet options come from settings: "canuseolderinclinometerpkt" must be "yes"
                // for one flag, and the other follows one customization code. "cangenericmsgtmout"
                // gives the wait time and defaults to 0.
                boolean useV2Pkt = serviceSettings.getString("canuseolderinclinometerpkt", "").equals("yes");
                boolean useV3Pkt = CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY");

                int waitDelay = serviceSettings.getInt("cangenericmsgtmout", 0);
                // Machine statuses 0 to 4 map to idle, auto positioning, planting, levelling and
                // emergency stop. A state that is not ready, or an unknown status, keeps the idle
                // icon with the empty string.
                SensorState state = cspCommObj.querySensorState(useV3Pkt, useV2Pkt, waitDelay);
                int stringId = R.string.empty_string;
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

                // The icon changes only when the drawable loads; the tag also holds the last
                // string id for the change test.
                d = AppHelper.getResourceDrawable(activity, icon);
                if (d != null) {
                    // Speech needs an Integer tag from an earlier tick, so the first tick never
                    // speaks. Example: a tag of idle followed by levelling speaks once when
                    // notifier mode 6 is enabled, and a repeated levelling stays silent.
                    boolean shouldNotify = (ivSpCubeMachstatus.getTag() instanceof Integer) && (!ivSpCubeMachstatus.getTag().equals(stringId));
                    ivSpCubeMachstatus.setTag(stringId);
                    ivSpCubeMachstatus.setImageDrawable(d);

                    if (shouldNotify && stringId != R.string.empty_string) {
                        String text = activity.getString(stringId);
                        if (SurveyNotifier.isModeEnabled(6)) {
                            Speaker.speak(6, text);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 250 ms between ticks, set by this override.
         */
        @Override
        public long getInterval() {
            return 250;
        }
    }
}
