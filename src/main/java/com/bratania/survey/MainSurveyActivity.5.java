package com.bratania.survey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.welrelio.ar.Fragment.WelrelioArFragment;
import com.google.gson.Gson;
import com.bratania.CAD.ActivityNewCAD;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.gis.ui.EnterGISAttributesActivity;
import com.bratania.project.ProjectManager;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.record.ContinuumRecord;
import com.bratania.survey.record.GpsPosData;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.QuickPointRecorder;
import com.bratania.survey.record.RecordModeRegistry;
import com.bratania.survey.record.RecordPointSharedData;
import com.bratania.survey.record.RecordStrategyRegistry;
import com.bratania.survey.record.RecordTargetResolver;
import com.bratania.survey.record.SurveyRecorder;
import com.bratania.survey.record.TpsLandformRecord;
import com.bratania.survey.teltanex.LineTeltanex;
import com.bratania.survey.teltanex.LineTeltanexMaker;
import com.bratania.survey.teltanex.StakeCalculator2;
import com.bratania.survey.teltanex.StakeNodeWrapper;
import com.bratania.survey.teltanex.TeltanexManager;
import com.bratania.survey.teltanex.TeltanexSession;
import com.bratania.survey.teltanex.TeltanexState;
import app.activity.License;
import app.activity.PreferenceStore;
import app.activity.ResultCallback;
import app.activity.ResultHandler;
import gis.attribute.PolylineAttributeStore;
import buttons.AimToRoverListener;
import app.survey.buttons.AreaToggleListener;
import app.survey.buttons.CompassButtonListener;
import app.survey.buttons.CubeSpButtonListener;
import app.survey.buttons.DemoControlListener;
import app.survey.buttons.ElevationControlListener;
import app.survey.buttons.FakePosListener;
import app.survey.buttons.FindEntityNearTapListener;
import app.survey.buttons.MeasureButtonListener;
import app.survey.buttons.PointListOpenListener;
import app.survey.buttons.RecordControlListener;
import app.survey.buttons.SelectPointListener;
import app.survey.buttons.ServiceMenuListener;
import app.survey.buttons.StakedPointListListener;
import app.survey.buttons.TeltanexNavListener;
import app.survey.buttons.TeltanexPointPicker;
import app.survey.buttons.TeltanexToolbarListener;
import app.survey.buttons.SurveyButtonListener;
import cad.model.Entity;
import cad.model.OpenEntityStore;
import naming.NameGenerator;
import app.project.BaseSurveyController;
import app.project.MainController;
import gnss.receiver.ReceiverBase;
import app.refs.GlobalObjRefsMgr;
import app.survey2.ServiceSettings;
import gnss.solution.HeadMode;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import app.topbar.GnssStatusBar;

public class MainSurveyActivity extends BaseSurveyActivity implements View.OnTouchListener,
		fragment_ptstakeout_modes.OnTeltanexModeListener,
		com.bratania.survey.OnFragmentInteractionListener,
		PointRecordBase.RecordStateListener,
		SurveyRecorder.RecordCallback, WelrelioArFragment.OnLocationChangeListener {

	public void initController(Bundle savedInstanceState) {
		measureController = new GnssStatusBar(this, panelActionListener);
		// The top bar is told it was called by the app whenever the license is not offline.
		boolean calledByApp = !License.isOffline();
		measureController.showTopBar(false, calledByApp);
	}


	/**
	 * Picks the periodic task. With an unexpired license it is always the plain task. An expired
	 * license selects MachineStatusTask only for the customization codes listed.
	 */
	@Override
	protected GeoBaseActivity.PeriodicTask createPeriodicTask(Handler handler) {
		GeoBaseActivity.PeriodicTask task;
		if (!License.isExpired()) {
			task = new GeoBaseActivity.PeriodicTask(handler);
		} else {
			String code = CustomizationManager.getInstance().getCode();
			// A switch on a String throws NullPointerException for null, so getCode must return a
			// non-null code here. Only these five codes get a MachineStatusTask.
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
	 * Dispatches on the device type ordinal. Ordinal 2 takes the point recording path, ordinal 3
	 * the sub-mode recorder path, and any other ordinal does nothing.
	 */
	public void startRecording(PointRecordMode mode, boolean secondRecord) {
		switch (configMode.ordinal()) {
			case 2:
				startRecordingPoint(mode, secondRecord);
				break;
			case 3:
				if (!ensureStationDefined(this))
					return;
				// The point name, its lock flag, the target name and the occupied flag are read
				// before a recorder is chosen and written back afterwards. The shared record data
				// therefore keeps the values it had when recording was requested.
				String pointName = RecordPointSharedData.getInstance().getPointName();
				boolean nameLocked = RecordPointSharedData.getInstance().isNameLocked();
				RecordTargetResolver target = RecordPointSharedData.getInstance().getTarget();
				String targetName = target.getName();
				boolean occupyFlag = target.isOccupied();
				SurveyRecorder recorder = RecordModeRegistry.getRecorder();
				WorkMode currMode = WorkModeManager.getInstance().getSubMode();

				// Mode ordinal 3 always gets a new ContinuumRecord and ordinal 4 a new
				// QuickPointRecorder. Each new recorder is registered under the current sub-mode.
				switch (mode.ordinal()) {
					case 3:
						recorder = new ContinuumRecord();
						RecordModeRegistry.register(currMode, recorder);
						break;
					case 4:
						recorder = new QuickPointRecorder();
						RecordModeRegistry.register(currMode, recorder);
						break;
					default:
						// With secondRecord in the default case, the recorder already held by
						// RecordModeRegistry is reused. It must be non-null, or setting its
						// listener throws NullPointerException.
						if (!secondRecord) {
							recorder = new TpsLandformRecord();
							RecordModeRegistry.register(currMode, recorder);
						}
						break;
				}
				RecordPointSharedData.getInstance().setPointName(pointName, nameLocked);
				target.set(targetName, occupyFlag);
				recorder.listener = this;
				if (getSupportFragmentManager() != null) {
					int modeCode = WorkModeManager.getInstance().getSubMode().getCode();
					if (modeCode == WorkMode.WORK_MODE_SURVEY.getCode()) {
						BaseAcqBarSurveyFragment f = getGpsFragment();
						if (f != null) {
							f.syncPointName();
							String name = RecordPointSharedData.getInstance().getPointName();
							// An empty name stops the start here too: toast and focus on the name
							// field.
							if (name.isEmpty()) {
								showToastResource(R.string.toast_point_name_null, 0, false);
								f.focusPointName();
							} else {
								recorder.start(true, true);
							}
						}
					} else if (modeCode == WorkMode.WORK_MODE_TELTANEX_POINT.getCode()) {
						if (getTsFragment() != null) {
							recorder.start(true, true);
						}
					} else {
						recorder.start(true, true);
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
				bs = drawPanel.getPreferenceStore();
			if (bs == null) return;
			SessionHandle s = SolutionManager.getSharedInstance();
			// Copies the current solution into periodicStatus while holding the SolutionManager
			// trace lock. The finally block releases the lock even if fillRecord throws.
			try {
				((SolutionManager) s).lockWithTrace("CubeSP_HandleEmergencies()").fillRecord(periodicStatus, "perform-check-status");
			} finally {
				((SolutionManager) s).traceLock.unlockWithTimeSpan("CubeSP_HandleEmergencies()");
			}
			// Blinking needs both a lost fix and the setting equal to exactly "yes". A missing
			// setting reads as "" and gives no blink. The flag is rewritten on every check, so it
			// clears once the fix returns.
			boolean bNeedAlarm = ServiceSettings.getInstance().getString("compulsivewarningforrtkloss", "").equals("yes");
			if (!periodicStatus.getFixStatus().isFixed() && bNeedAlarm) {
				bs.putValue("MustBlinkScreen", Boolean.TRUE);
			} else {
				bs.putValue("MustBlinkScreen", Boolean.FALSE);
			}
		}
	}

	/**
	 * Reused buffer that checkTrolleyAlarm refills on every check.
	 */
	private final GpsPosData periodicStatus = new GpsPosData();

	/**
	 * When the measure state is not 1, recording goes on only if the head mode is 4. With sensor
	 * mode 3, the IMU calibration check must also return 1.
	 */
	public void startRecordingPoint(PointRecordMode mode, boolean secondRecord) {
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
		RecordTargetResolver target = RecordPointSharedData.getInstance().getTarget();
		String targetName = target.getName();
		boolean occupyFlag = target.isOccupied();
		PointRecordBase recorder = RecordStrategyRegistry.getInstance2().createRecorder(WorkModeManager.getInstance().getMainMode(), mode);
		mode.ordinal();
		// Unlike startRecording, this clears the name lock when the captured name is written back.
		RecordPointSharedData.getInstance().setPointName(pointName, false);
		target.set(targetName, occupyFlag);
		recorder.listener = this;

		// Stop-and-go recording is refused with a toast, before anything starts, when the receiver
		// config has it disabled.
		if (recorder.getRecordMode() == PointRecordMode.POINT_RECORD_MODE_STOP_AND_GO) {
			if (!ReceiverBase.ensureInstance().config.stopAndGo.enabled) {
				showToastResource(R.string.toast_record_stop_and_go_failed, 0, false);
				return;
			}
		}

		if (getSupportFragmentManager() != null) {
			WorkMode workModeNow = WorkModeManager.getInstance().getMainMode();
			if (workModeNow == WorkMode.WORK_MODE_SURVEY) {
				BaseAcqBarSurveyFragment f = getGpsFragment();
				if (f != null) {
					f.syncPointName();
					String name = RecordPointSharedData.getInstance().getPointName();
					// In survey mode an empty point name blocks recording. The user gets a toast
					// and the name field is focused. Without a GPS fragment nothing starts either.
					if (name.isEmpty()) {
						showToastResource(R.string.toast_point_name_null, 0, false);
						f.focusPointName();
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
				if (info != null && !info.pointName.isEmpty()) {
					RecordPointSharedData.getInstance().setNextPointName(info.pointName);
				}
				recorder.start(true, true);
			} else {
				recorder.start(true, true);
			}
		}
	}

	protected void bindButtons2() {
		boolean vOffLic = License.isExpired();
		mapController = new SelectPointListener(this);
		setClickListener(R.id.btn_selptfromcad, mapController);
		setClickListener(R.id.btn_selptfromcad2, mapController);

		if (workMode == WorkMode.WORK_MODE_CUBESP_TELTANEX) {
			setClickListener(R.id.btn_stakedoutlist, new StakedPointListListener(this, new ActivityResultHandler() {
				@Override
				public void dispatchResult(int requestCode, Intent data) {
					super.dispatchResult(requestCode, data);
				}
			}));
		} else if (workMode == WorkMode.WORK_MODE_TRIANGLE) {
			setClickListener(R.id.btn_pointlist, new ElevationControlListener(this, 10004, new ActivityResultHandler() {
				@Override
				public void dispatchResult(int requestCode, Intent data) {
					super.dispatchResult(requestCode, data);
				}
			}));
		} else {
			setClickListener(R.id.btn_pointlist, new PointListOpenListener(this, 10000, false, PointSelectMode.Invalid, new ActivityResultHandler() {
				@Override
				public void dispatchResult(int requestCode, Intent data) {
					boolean bNeedUpdateName = false;

					// The name refresh only happens in survey mode. Ordinal 2 checks the main
					// mode, ordinal 3 the sub mode, and other ordinals never refresh.
					switch (configMode.ordinal()) {
						case 2:
							bNeedUpdateName = (WorkModeManager.getInstance().getMainMode() == WorkMode.WORK_MODE_SURVEY);
							break;
						case 3:
							bNeedUpdateName = (WorkModeManager.getInstance().getSubMode() == WorkMode.WORK_MODE_SURVEY);
					}

					if (!bNeedUpdateName) {
						return;
					}
					BaseAcqBarSurveyFragment f = getGpsFragment();
					if (f != null) {
						f.syncPointName();
						String currName = RecordPointSharedData.getInstance().getPointName();
						// An empty name is seeded with "1" before the uniqueness check against the
						// database.
						if (currName.isEmpty()) {
							currName = "1";
						}
						String newName = NameGenerator.getUniqueName(MainController.getInstance().getDatabase(), currName, false, 1);
						// A different name back from the generator means the current name
						// collides. It is replaced, the fragment is refreshed and the user is
						// told.
						if (!currName.equals(newName)) {
							synchronized (f) {
								RecordPointSharedData.getInstance().setPointName(newName, false);
							}
							f.refreshPointName();
							MainSurveyActivity.this.showToastResource(R.string.toast_currpointnamechangedbecauseofnamecollision, 0, false);
						}
					}
				}
			}));
		}

		setClickListener(R.id.btn_tsaimtorover, new AimToRoverListener(this));


		// The aim-to-point picker needs license version 5 or later.
		if (License.isVersionAtLeast(5)) {
			setClickListener(R.id.btn_tsaimtopt, new TeltanexPointPicker(this));
		}

		TeltanexNavListener navListener = new TeltanexNavListener(this);
		setClickListener(R.id.imageButton_StakeLeft, navListener);
		setClickListener(R.id.imageButton_StakeRight, navListener);
		bindClickListener(R.id.imageButton_Peg);

		setClickListener(R.id.btn_StartMeasure, fieldHelper = new MeasureButtonListener(this, false));

		setLongClickListener(R.id.btn_StartMeasure, fieldHelper);

		MeasureButtonListener tsHelper = new MeasureButtonListener(this, true);
		setClickListener(R.id.btn_ts_measnostore, tsHelper);
		setLongClickListener(R.id.btn_ts_measnostore, tsHelper);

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
		// Fast coding click and long click need license version 5 or later.
		if (License.isVersionAtLeast(5)) {
			setClickListener(R.id.btn_fastcoding, surveyButton);
			setLongClickListener(R.id.btn_fastcoding, surveyButton);
		}

		TeltanexToolbarListener toolbarListener = new TeltanexToolbarListener(this);
		setClickListeners(new int[]{
				R.id.btn_change_stakeoutreference,
				R.id.btn_stkout_mode_navdir,
				R.id.btn_stkout_mode_bigdir,
				R.id.btn_stkout_mode_augreality,
				R.id.btn_stakeouttools
		}, toolbarListener);

		setClickListener(R.id.simplecompass, new CompassButtonListener(this));

		setViewVisibility(R.id.btn_fakerec, View.GONE);

		// On an expired license the teltanex screen hides the measure button unless
		// "showrecbtninstkscrn" is exactly "yes". The service menu button is hidden in every
		// branch and gets a listener only in expired-license teltanex.
		if (vOffLic) {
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

	protected MeasureButtonListener fieldHelper;

	protected FakePosListener areaOverlay;

	FindEntityNearTapListener cadElementTapListener;

	SelectPointListener mapController;

	CubeSpButtonListener cubeSpHelper;

	public GnssStatusBar measureController = null;

	private SurveyDeviceType configMode = SurveyDeviceType.Invalid;


	/**
	 * The parent handler gets the result first, and a non-null handler from it is returned without
	 * running anything here. The do/while(false) lets a branch break out early. Every other path
	 * returns null.
	 */
	@Override
	public ResultHandler dispatchActivityResult(ResultCallback cb, int requestCode, int resultCode, Intent data) {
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
			// data is dereferenced without a null check, so these result codes need an Intent.
			// Missing coordinate extras default to 0.0.
			if (requestCode == 1 && resultCode == 11) {
				String name = data.getStringExtra("str_point_name");
				double m = data.getDoubleExtra("point_mileage", 0.0d);
				double x = data.getDoubleExtra("dbl_point_north", 0.0d);
				double y = data.getDoubleExtra("dbl_point_east", 0.0d);
				double z = data.getDoubleExtra("dbl_point_orthoelev", 0.0d);
				LineTeltanex.getInstance().addPoint(sensorHub, name, m, x, y, z);

			} else if (requestCode == 2 && resultCode == 12) {
				String name = data.getStringExtra("str_point_name");
				double x = data.getDoubleExtra("dbl_point_north", 0.0d);
				double y = data.getDoubleExtra("dbl_point_east", 0.0d);
				double z = data.getDoubleExtra("dbl_point_orthoelev", 0.0d);
				// The active mode is stored in the session before switching to peg-point teltanex,
				// so the session holds the mode that was active.
				TeltanexSession.getInstance3().setWorkMode(WorkModeManager.getInstance().getActiveMode());
				WorkModeManager.getInstance().setWorkMode(WorkMode.WORK_MODE_TELTANEX_PEG_POINT);
				TeltanexSession.getInstance3().startPegTeltanex(sensorHub, name, x, y, z);

			} else if (requestCode == 3 && resultCode == 11) {
				String name = data.getStringExtra("str_point_name");
				double m = data.getDoubleExtra("point_mileage", 0.0d);
				double x = data.getDoubleExtra("dbl_point_north", 0.0d);
				double y = data.getDoubleExtra("dbl_point_east", 0.0d);
				double z = data.getDoubleExtra("dbl_point_orthoelev", 0.0d);
				TeltanexManager manager = LineTeltanexMaker.getManager();
				StakeNodeWrapper node = new StakeNodeWrapper();
				node.setMileage(m);
				node.setName(name);
				node.setNorth(x);
				node.setEast(y);
				node.setElevation(z);
				int index = manager.addPoint(node);
				// An index of -1 from addPoint means the point was not added, so no teltanex
				// starts.
				if (index != -1) {
					manager.startTeltanex(index, sensorHub);
				}

			} else if (requestCode == 100 && resultCode >= 1) {
				switch (resultCode) {
					case 1:
						String secondPart = data.getStringExtra("point_json");
						// Gson returns null for null or empty JSON; in that case nothing is added.
						PointData pdata = new Gson().fromJson(secondPart, PointData.class);
						if (pdata != null) {
							boolean entityFrozen = false;
							Entity currEnt = null;
							OpenEntityStore.OpenState entityRef = MainController.getInstance().getCurrentEntityRef();
							if (entityRef != null) {
								currEnt = entityRef.entity.get();
								entityFrozen = entityRef.paused;
							}
							// If the open entity reference holds no entity, the active entity is
							// used instead. A paused open entity is resumed before the record is
							// added to it.
							if (currEnt == null) {
								currEnt = MainController.getInstance().getActiveEntity();
							} else if (entityFrozen) {
								MainController.getInstance().resumeEntity();
							}
							if (currEnt != null) {
								BaseSurveyController controller = MainController.getInstance();
								synchronized (controller) {
									PointRecord rec = new PointRecord();
									pdata.copyTo(rec);
									controller.addRecord(rec);
								}
								refreshDrawPanel();
							}
						}
						break;
					case 2:
					case 3:
						updateEntTypeButton(false);
						break;
					default:
						break;
				}
			} else if (requestCode == 10003) {
				// The option record is taken on every 10003 result. Attributes are stored only on
				// RESULT_OK, a pro license, an open project and a current entity.
				EnterGISAttributesActivity.GISAttributesOptionRec ret = (EnterGISAttributesActivity.GISAttributesOptionRec) GlobalObjRefsMgr.requireInstance().take("GISAttributesOptionRec");
				if (resultCode == RESULT_OK && License.isProLicense()) {
					if (data != null && ProjectManager.getInstance().isProjectOpen()) {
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
				// Runs for every 10003 result, including cancel, so the pending request always
				// completes.
				SurveyButtonListener.completePending(resultCode);
			}
		} while (false);
		return null;
	}

	/**
	 * Only survey mode updates the fragment's record state; the method always returns true.
	 */
	public boolean onRecordStateChanged(PointRecordBase recorder, WorkMode mode, long elapsedTime) {

		if (mode == WorkMode.WORK_MODE_SURVEY) {
			BaseAcqBarSurveyFragment f = getGpsFragment();
			if (f != null) {
				f.updateRecordState(true);
			}
		}
		return true;
	}

	private WorkMode workMode = WorkMode.WORK_MODE_NULL;
	private WorkMode lastWorkMode = WorkMode.WORK_MODE_NULL;

	/**
	 * Re-posts itself on mainHandler every 200 ms until removed from it. The work state is applied
	 * only while the top bar container exists.
	 */
	private class PeriodicRefresher implements Runnable {
		PeriodicRefresher() {
		}

		@Override
		public void run() {
			if (mTopBarContainer != null) {
				applyWorkState();
			}
			mainHandler.postDelayed(this, 200L);
		}
	}
}
