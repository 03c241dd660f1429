/*
 * Drives a one-point localization screen: the user supplies an origin point and a direction point,
 * either as geographic or as grid coordinates, plus their local target coordinates. Points come
 * from GPS recording, from a point list, or from typing. Every input writes into the shared
 * localizationData model, then syncAndRefresh recalculates it and redraws the result labels,
 * guarded by the updating flag so redraws do not feed back into the edit handlers. Apply asks for
 * a name, saves the settings through the coordinate system manager and finishes with RESULT_OK.
 * PrepareAndStartRunnable checks the coordinate system first and opens the editor until this
 * screen may start.
 */
package com.bratania.setting.correct;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Optional;

import app.activity.License;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import app.pelvebex.UserPelveBexStore;
import app.util2.ConditionalTask;
import angle.AngleConverter;
import text.StringFormat;
import gnss.solution.SolutionManager;

import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.SimpleResultHandler;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.ProjectSettings;
import com.bratania.cube.QueryUserForOneValue;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.setting.coordsystem.EditCoordinateSystemActivity;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.record.GpsRecordLauncher;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointActivityGPS;
import com.bratania.survey.record.RecordStrategyRegistry;

import java.util.List;
import java.util.Locale;

public class GPSOnePtLocalizationActivity extends GeoBaseActivity {

	/**
	 * Holds both input points, their local targets, the computed scale factors and rotation, and
	 * the valid flag that decides whether results are shown or saved.
	 */
	private CorrectCalculator localizationData;
	/**
	 * Gate used at start and at finish; through submit and submitStored it decides when the given
	 * task runs.
	 */
	private CorrectController finishChecker;

	/**
	 * Static, so it is set once by PrepareAndStartRunnable's constructor and read later by
	 * onCreate of the instance that runnable starts.
	 */
	private static boolean localizationInUse = false;

	/**
	 * Copied from the geoid settings in onCreate; updateLabels uses it only to choose the height
	 * label in grid mode.
	 */
	private boolean bUseEnabled;

	/**
	 * Result the screen reports when the user backs out; finish compares resultCode against it to
	 * choose between the checked path and a direct finish.
	 */
	public static final int defaultValue = Activity.RESULT_CANCELED;

	@BindView(R.id.cb_adjustlocalheights)
	CheckBox cb_AdjustLocalHeights;
	@BindView(R.id.ed_DirP1_LatOrNorth)
	EditText_new ed_DirP1_LatOrNorth;
	@BindView(R.id.ed_DirP1_LonOrEast)
	EditText_new ed_DirP1_LonOrEast;
	@BindView(R.id.ed_DirP1_Name)
	EditText_new ed_DirP1_Name;
	@BindView(R.id.ed_DirP2_East)
	EditText_new ed_DirP2_East;
	@BindView(R.id.ed_DirP2_North)
	EditText_new ed_DirP2_North;
	@BindView(R.id.ed_OrgP1_H)
	EditText_new ed_OrgP1_Height;
	@BindView(R.id.ed_OrgP1_LatOrNorth)
	EditText_new ed_OrgP1_LatOrNorth;
	@BindView(R.id.ed_OrgP1_LonOrEast)
	EditText_new ed_OrgP1_LonOrEast;
	@BindView(R.id.ed_OrgP1_Name)
	EditText_new ed_OrgP1_Name;
	@BindView(R.id.ed_OrgP2_East)
	EditText_new ed_OrgP2_East;
	@BindView(R.id.ed_OrgP2_North)
	EditText_new ed_OrgP2_North;
	@BindView(R.id.ed_OrgP2_ZOrtho)
	EditText_new ed_OrgP2_ZOrtho;
	@BindView(R.id.ll_localheight)
	LinearLayout ll_LocalHeight;
	@BindView(R.id.tb_usegeocoords)
	ToggleButton tb_UseGeoCoords;
	@BindView(R.id.tv_combinedScaleFactor)
	TextView tv_CombinedScaleFactor;
	@BindView(R.id.tv_combinedScaleFactorInv)
	TextView tv_CombinedScaleFactorInv;
	@BindView(R.id.tv_heightScaleFactor)
	TextView tv_HeightScaleFactor;
	@BindView(R.id.tv_heightScaleFactorInv)
	TextView tv_HeightScaleFactorInv;
	@BindView(R.id.tv_prjScaleFactor)
	TextView tv_ProjectionScaleFactor;
	@BindView(R.id.tv_prjScaleFactorInv)
	TextView tv_ProjectionScaleFactorInv;
	@BindView(R.id.tv_rotangle_g2l)
	TextView tv_RotAngle_Global2Local;

	/**
	 * Static, so the geographic/grid choice carries over to the next time this screen opens in the
	 * same process; true means latitude and longitude are shown.
	 */
	private static boolean useGeoCoords = true;
	/**
	 * Set only inside syncAndRefresh. Every text handler returns early while it is true, so the
	 * setText calls made during a refresh are not parsed back into the model.
	 */
	private volatile boolean updating = false;

	/**
	 * Mirrors the last code passed to setResult, because Activity exposes no getter for it and
	 * finish needs to know it.
	 */
	private int resultCode = defaultValue;

	/**
	 * Always use this instead of setResult alone, so that finish sees the new code and skips the
	 * stored check when the code is not RESULT_CANCELED.
	 */
	static void setActivityResult(GPSOnePtLocalizationActivity a, int code) {
        a.resultCode = code;
        a.setResult(code);
    }

	/**
	 * Renames the first-point captions to match the current mode. In grid mode the height caption
	 * reads as elevation only when the geoid setting is in use; otherwise it keeps the same
	 * caption as geo mode.
	 */
	private void updateLabels() {
		if (useGeoCoords) {
			setTextOrButtonText(R.id.tv_OrgP1_LatOrNorth, getString(R.string.textview_latitude));
			setTextOrButtonText(R.id.tv_OrgP1_LonOrEast, getString(R.string.textview_longitude));
			setTextOrButtonText(R.id.tv_OrgP1_Height, getString(R.string.textview_hell));
			setTextOrButtonText(R.id.tv_DirP1LatOrNorth, getString(R.string.textview_latitude));
			setTextOrButtonText(R.id.tv_DirP1LonOrEast, getString(R.string.textview_longitude));
		} else {
			setTextOrButtonText(R.id.tv_OrgP1_LatOrNorth, getString(R.string.textview_northing));
			setTextOrButtonText(R.id.tv_OrgP1_LonOrEast, getString(R.string.textview_easting));
			setTextOrButtonText(R.id.tv_OrgP1_Height, getString(bUseEnabled ? R.string.textview_elevation : R.string.textview_hell));
			setTextOrButtonText(R.id.tv_DirP1LatOrNorth, getString(R.string.textview_northing));
			setTextOrButtonText(R.id.tv_DirP1LonOrEast, getString(R.string.textview_easting));
		}
	}

	/**
	 * With bOnlyUpdateResult false it rewrites every input field from the model and then the
	 * result labels; with true it skips the inputs, so text the user is still typing is not
	 * overwritten.
	 */
	private void refreshFields(final boolean bOnlyUpdateResult) {
		if (!bOnlyUpdateResult) {
			ed_OrgP1_Name.setText(localizationData.originName);
			ed_DirP1_Name.setText(localizationData.dirName);
			if (useGeoCoords) {
				ed_OrgP1_LatOrNorth.setText(AngleConverter.formatAngle(localizationData.originGeo.latitude, AngleConverter.AngleFormat.DMS, 6));
				ed_OrgP1_LonOrEast.setText(AngleConverter.formatAngle(localizationData.originGeo.longitude, AngleConverter.AngleFormat.DMS, 6));
				// In geo mode the origin height comes from the geographic point, in grid mode from
				// the ENZ point; both use three decimals.
				ed_OrgP1_Height.setText(StringFormat.toDisplayText(UnitUtils.formatLengthDigits(localizationData.originGeo.height, 3)));

				ed_DirP1_LatOrNorth.setText(AngleConverter.formatAngle(localizationData.dirGeo.latitude, AngleConverter.AngleFormat.DMS, 6));
				ed_DirP1_LonOrEast.setText(AngleConverter.formatAngle(localizationData.dirGeo.longitude, AngleConverter.AngleFormat.DMS, 6));
			} else {
				ed_OrgP1_LatOrNorth.setText(UnitUtils.formatLengthDigits(localizationData.originEnz.north, 3));
				ed_OrgP1_LonOrEast.setText(UnitUtils.formatLengthDigits(localizationData.originEnz.east, 3));
				ed_OrgP1_Height.setText(StringFormat.toDisplayText(UnitUtils.formatLengthDigits(localizationData.originEnz.height, 3)));

				ed_DirP1_LatOrNorth.setText(UnitUtils.formatLengthDigits(localizationData.dirEnz.north, 3));
				ed_DirP1_LonOrEast.setText(UnitUtils.formatLengthDigits(localizationData.dirEnz.east, 3));
			}
			ed_OrgP2_North.setText(UnitUtils.formatLengthDigits(localizationData.originPt2.north, 3));
			ed_OrgP2_East.setText(UnitUtils.formatLengthDigits(localizationData.originPt2.east, 3));

			// setChecked fires no change event when the state is already the same, so the handler
			// is called directly to apply the enabled state either way.
			cb_AdjustLocalHeights.setChecked(localizationData.adjustLocalHeights);
			OnCheckAdjustLocalHeights(localizationData.adjustLocalHeights);

			ed_OrgP2_ZOrtho.setText(UnitUtils.formatLengthDigits(localizationData.originPt2.height, 3));
			ed_DirP2_North.setText(UnitUtils.formatLengthDigits(localizationData.dirPt2.north, 3));
			ed_DirP2_East.setText(UnitUtils.formatLengthDigits(localizationData.dirPt2.east, 3));
		}

		// Results are shown only when the last recalculate marked the model valid; otherwise every
		// label shows "---".
		if (localizationData.valid) {
			// Locale.ENGLISH keeps '.' as the decimal mark on any device. For example,
			// projectionScale 0.9996 prints as 0.999600000 and its inverse as 1.000400160.
			tv_ProjectionScaleFactor.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", localizationData.projectionScale));
			tv_ProjectionScaleFactorInv.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", 1.0 / localizationData.projectionScale));

			// Height and combined factors are printed the other way round from the projection
			// factor: the plain label shows the reciprocal and the Inv label shows the stored
			// value.
			tv_HeightScaleFactor.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", 1.0 / localizationData.heightScale));
			tv_HeightScaleFactorInv.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", localizationData.heightScale));

			tv_CombinedScaleFactor.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", 1.0 / localizationData.combinedScale));
			tv_CombinedScaleFactorInv.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", localizationData.combinedScale));

			// rotAngle is kept in radians; it is converted to degrees and shown with three digits.
			tv_RotAngle_Global2Local.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%s" + "\u00B0", AngleConverter.formatAngle(Math.toDegrees(localizationData.rotAngle),
					AngleConverter.AngleFormat.DEG, 3), "\u00B0"));
		} else {
			tv_ProjectionScaleFactor.setText("---");
			tv_ProjectionScaleFactorInv.setText("---");

			tv_HeightScaleFactor.setText("---");
			tv_HeightScaleFactorInv.setText("---");

			tv_CombinedScaleFactor.setText("---");
			tv_CombinedScaleFactorInv.setText("---");

			tv_RotAngle_Global2Local.setText("---");
		}
	}

	/**
	 * Recalcular la localización y, si se pide, actualizar las
	 * correspondientes etiquetas de la interfaz de usuario.
	 */
	private synchronized void syncAndRefresh(final boolean updateUI, final boolean bOnlyUpdateResult) {
		// Synchronized together with the volatile flag, so a second call made while one is running
		// returns at once instead of nesting.
		if (updating)
			return; // prevenir bucles accidentales al actualizar la interfaz de usuario
		try {
			updating = true;
			// The checkbox is read again here so the model follows what is on screen even if no
			// checked-change event arrived.
			localizationData.adjustLocalHeights = cb_AdjustLocalHeights.isChecked();
			localizationData.recalculate();
			if (updateUI)
				refreshFields(bOnlyUpdateResult);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cleared in finally, so one failed recalculation does not leave every later edit
			// blocked.
			updating = false;
		}
	}

	/**
	 * A blank or whitespace-only name is replaced with "localization". The current coordinate
	 * system is copied, named, given the localization marked as enabled, and loaded into the
	 * manager before the save runs in a wait dialog.
	 */
	static void saveLocalizationAndWait(GPSOnePtLocalizationActivity activity, String name, ConditionalTask task) {
		String trimmedName = name.trim();
		String locName = trimmedName.isEmpty() ? "localization" : trimmedName;
		CoordinateSystemManager csManager = CoordinateSystemManager.getInstance();
		ProjectSettings settings = new ProjectSettings(0);
		settings.copyFrom(csManager.getStore().buildCoordinateSystem());
		settings.setStrName2(locName);
		CorrectCalculator localization = activity.localizationData;
		localization.enabled = true;
		settings.setCorrectSettings(localization, true);
		// State is 5 when the second correction parameter set reports it is in use, otherwise 4.
		settings.setState(settings.getCorrectPar2().getBUse() ? 5 : 4);
		csManager.loadSettings(activity, settings);
		// The caller's task is handed to SaveCorrectTask; Apply uses it to set RESULT_OK and close
		// the screen.
		SaveCorrectTask operation = new SaveCorrectTask(null, csManager, activity, task);
		LongOpDialog.showMessage(activity, activity.getString(R.string.longop_waitdlg_wait), operation, false, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_point_localization);
		// Binding must happen before any view field is touched; the task below reads
		// tb_UseGeoCoords and the edit fields.
		ButterKnife.bind(this, getWindow().getDecorView());
		// Both helpers are created fresh for each instance, so a new screen always starts from an
		// empty model.
		localizationData = new CorrectCalculator();
		finishChecker = new CorrectController();
		ConditionalTask task = new ConditionalTask() {
			@Override
			public void run2() {
				// Reads the geoid setting before updateLabels, because the grid-mode height
				// caption depends on bUseEnabled.
				ProjectSettings tmpRS = CoordinateSystemManager.getInstance().getStore().buildCoordinateSystem();
				bUseEnabled = tmpRS.getGeoidPar2().getBUse();
				updateLabels();
				// Restores the toggle from the static mode; OnToggleUseGeoCoords ignores this if
				// the value does not change.
				tb_UseGeoCoords.setChecked(useGeoCoords);
				syncAndRefresh(true, false);

				// The warning is shown only when the gate was used and reports valid.
				if (localizationInUse && finishChecker.isValid()) showToastResource(R.string.warn_localizationremoved, Gravity.NO_GRAVITY, false);
			}

			@Override
			public boolean shouldRunOnThread() {
				return true;
			}
		};
		// When localizationInUse is set, the setup goes through finishChecker; otherwise it runs
		// at once on this thread.
		if (localizationInUse)
			finishChecker.submit(this, task);
		else
			task.run2();
	}

	/**
	 * Fills the origin when strType is "origin" and the direction point for any other value. It
	 * returns false only when there is no valid GPS solution; otherwise it returns true on the
	 * first path and the launcher's own result on the second.
	 */
	protected boolean getPointFromGps(final String strType) {
		// The first path, used when the license is below version two and not expired, opens the
		// recording screen for a result. The second path records through GpsRecordLauncher with a
		// callback.
		if (!(License.isAtLeastVersion(License.versionTwo) || License.isExpired())) {

			// Without a valid solution nothing is started; the user gets a toast and the caller
			// gets false.
			if (!SolutionManager.getInstance().isSolutionValidLocked()) {
				showToastResource(R.string.toast_communication_not_connected_checked, Gravity.CENTER, false);
				return false;
			}

			RecordStrategyRegistry regi = RecordStrategyRegistry.getInstance2();
			PointRecordBase pr = regi.createStrategy(WorkMode.WORK_MODE_SURVEY, PointRecordMode.POINT_RECORD_MODE_LANDFORM);
			WorkModeManager.getInstance().setGpsMode(WorkMode.WORK_MODE_SURVEY);
			final Intent rec_intent = new Intent(this, RecordPointActivityGPS.class);
			// This extra asks the recording screen to return the point instead of only storing it.
			rec_intent.putExtra("GetGpsPoint", true);

			pr.reset();
			startTrackedActivity(rec_intent, 1, new ActivityResultHandler() {
				@Override
				public void onOkResult(Intent data) {
					if (data != null) {
						if (strType.equals("origin")) {
							localizationData.originName = data.getStringExtra("str_point_name");
							// Any missing extra becomes NaN, so a point that lacks one kind of
							// coordinate leaves that side marked by NaN in the model.
							localizationData.originGeo.latitude = data.getDoubleExtra("dbl_point_lat", Double.NaN);
							localizationData.originGeo.longitude = data.getDoubleExtra("dbl_point_lon", Double.NaN);
							localizationData.originGeo.height = data.getDoubleExtra("dbl_point_hell", Double.NaN);
							localizationData.originEnz.east = data.getDoubleExtra("dbl_point_east", Double.NaN);
							localizationData.originEnz.north = data.getDoubleExtra("dbl_point_north", Double.NaN);
							localizationData.originEnz.height = data.getDoubleExtra("dbl_point_orthoelev", Double.NaN);
						} else {
							localizationData.dirName = data.getStringExtra("str_point_name");
							localizationData.dirGeo.latitude = data.getDoubleExtra("dbl_point_lat", Double.NaN);
							localizationData.dirGeo.longitude = data.getDoubleExtra("dbl_point_lon", Double.NaN);
							localizationData.dirGeo.height = data.getDoubleExtra("dbl_point_hell", Double.NaN);
							localizationData.dirEnz.east = data.getDoubleExtra("dbl_point_east", Double.NaN);
							localizationData.dirEnz.north = data.getDoubleExtra("dbl_point_north", Double.NaN);
							localizationData.dirEnz.height = data.getDoubleExtra("dbl_point_orthoelev", Double.NaN);
						}
						// Full refresh, so the fields show the new point in the current mode.
						syncAndRefresh(true, false);
					}
				}
			});
			return true;
		} else {
			GpsRecordLauncher prbRec = new GpsRecordLauncher(this, 5, new PointRecordBase.RecordListener() {

				@Override
				public void onPointRecorded(PointRecordBase record) {
					if (strType.equals("origin")) {
						localizationData.originName = record.recordedPoint.name;
						localizationData.originGeo.latitude = record.recordedPoint.latitude;
						localizationData.originGeo.longitude = record.recordedPoint.longitude;
						localizationData.originGeo.height = record.recordedPoint.altitude;
						// The offset's Dy feeds east and Dx feeds north; keep this cross mapping
						// if the offset type changes.
						localizationData.originEnz.east = record.recordedPoint.localOffset.getDy();
						localizationData.originEnz.north = record.recordedPoint.localOffset.getDx();
						localizationData.originEnz.height = record.recordedPoint.localOffset.getDh();
					} else {
						localizationData.dirName = record.recordedPoint.name;
						localizationData.dirGeo.latitude = record.recordedPoint.latitude;
						localizationData.dirGeo.longitude = record.recordedPoint.longitude;
						localizationData.dirGeo.height = record.recordedPoint.altitude;
						localizationData.dirEnz.east = record.recordedPoint.localOffset.getDy();
						localizationData.dirEnz.north = record.recordedPoint.localOffset.getDx();
						localizationData.dirEnz.height = record.recordedPoint.localOffset.getDh();
					}
					syncAndRefresh(true, false);
				}

				@Override
				public List<String> getInfoList(PointRecordBase record) {
					return null;
				}

			});
			boolean ok = prbRec.startRecording();
			return ok;
		}
	}

	@OnClick
	@Optional
	void OnBtnApply() {
		String strErr = "";

		// Apply is refused until a recalculation has produced a valid result.
		if (!localizationData.valid) strErr = getString(R.string.oneptrefsys_notcomputed);

		if (!strErr.isEmpty()) {
			showToastText(strErr, false);
			return;
		}

		String defName = ProjectManager.getInstance().getName();

		// The name query takes 1 to 32 characters and is prefilled with the project name.
		final QueryUserForOneValue.QueryParams queryParams = new QueryUserForOneValue.QueryParams();
		queryParams.title = getString(R.string.localization_name);
		queryParams.message = getString(R.string.localization_entername);
		queryParams.maxLength = 32;
		queryParams.minLength = 1;
		queryParams.defaultValue = defName;
		queryParams.result = "";

		SimpleResultHandler savedHandler = new SimpleResultHandler() {
			@Override
			public void execute() {
				// The parameters travel to the query screen through the global registry under this
				// key, not through the intent.
				GlobalObjRefsMgr.requireInstance().put("QueryUserForOneValueParams", queryParams);
			}

			@Override
			public void onOkResult(Intent data) {
				// take removes the entry, so the parameters are used once. Nothing is saved if the
				// entry is gone.
				QueryUserForOneValue.QueryParams qp = (QueryUserForOneValue.QueryParams) GlobalObjRefsMgr.requireInstance().take("QueryUserForOneValueParams");
				if (qp != null) {
					String selName = qp.result; // query result value
					if (selName == null) selName = "";

					final String geoName;
					// A blank answer falls back to "localization"; a non-blank one is passed
					// untrimmed and saveLocalizationAndWait trims it.
					if (selName.trim().isEmpty()) geoName = "localization";
					else geoName = selName;

					// The completion task sets RESULT_OK before finish, so finish skips the stored
					// check.
					saveLocalizationAndWait(GPSOnePtLocalizationActivity.this, geoName, new ConditionalTask() {
						@Override
						public void run2() {
							setActivityResult(GPSOnePtLocalizationActivity.this, Activity.RESULT_OK);
							GPSOnePtLocalizationActivity.this.finish();
						}

						@Override
						public boolean shouldRunOnThread() {
							return true;
						}
					});
				}
			}

			@Override
			public String getLabel(int resultCode) {
				String strWarn = "";

				if (resultCode == Activity.RESULT_OK) {
					// get, not take, so the entry is still there for onOkResult after this check.
					QueryUserForOneValue.QueryParams qp = (QueryUserForOneValue.QueryParams) GlobalObjRefsMgr.requireInstance().get("QueryUserForOneValueParams");
					if (qp != null) {
						String selName = qp.result; // query result value
						if (selName == null) selName = "";
						String geoName;
						if (selName.trim().isEmpty()) geoName = "localization";
						else geoName = selName;

						// comprueba la validez del nombre de localización
						String trimmedName = geoName.trim();
						String strErr;
						if (trimmedName.isEmpty()) strErr = getString(R.string.prompt_edittext_input_name);
						else if (License.isAtLeastVersion(License.versionTwo) && UserPelveBexStore.getInstance().findByName(trimmedName) != null) strErr = getString(R.string.rs_namealreadyused);
						else strErr = "";
						if (!strErr.isEmpty()) {
							showToastText(strErr, false);
							// On a bad name it shows the message and returns "*" instead of the
							// empty string.
							return "*";
						}
					}
				}

				return strWarn;
			}
		};

		// Request code 100 belongs to the name query; the handler's execute stores the parameters
		// for that screen.
		startDeferredActivity(new Intent(this, QueryUserForOneValue.class), 100, savedHandler);
	}

	@OnClick
	@Optional
	void OnBtnCancel() {
		DialogHelper.confirm(this, getString(R.string.prompt_quitcurrfunction), new Runnable() {
			@Override
			public void run() {
				// The result is set to RESULT_CANCELED, so the overridden finish runs its stored
				// check before closing.
				setActivityResult(GPSOnePtLocalizationActivity.this, defaultValue);
				finish();
			}
		}, null);
	}

	@OnClick
	@Optional
	void OnBtnCloseBack() {
		OnBtnCancel();
	}

	@OnClick
	void OnBtnGetDirectionPt1FromGPS() { getPointFromGps("direction"); }

	@OnClick
	void OnBtnGetDirectionPt1FromPtList() {
		// This mode returns both the grid and the geographic coordinates of the chosen point.
		final PointSelectMode selMode = PointSelectMode.SelectPtRetENZAndLLH;
		ActivityResultHandler resultHandler = new ActivityResultHandler() {
			@Override
			public void onOkResult(Intent data) {
				if (data != null) {
					localizationData.dirName = data.getStringExtra("str_point_name");
					localizationData.dirGeo.latitude = data.getDoubleExtra("dbl_point_lat", Double.NaN);
					localizationData.dirGeo.longitude = data.getDoubleExtra("dbl_point_lon", Double.NaN);
					localizationData.dirGeo.height = data.getDoubleExtra("dbl_point_hell", Double.NaN);
					localizationData.dirEnz.east = data.getDoubleExtra("dbl_point_east", Double.NaN);
					localizationData.dirEnz.north = data.getDoubleExtra("dbl_point_north", Double.NaN);
					localizationData.dirEnz.height = data.getDoubleExtra("dbl_point_orthoelev", Double.NaN);

					// A geographic point counts only if it is valid and not all zero within 1e-6.
					// For example, a point saved with grid values only and lat, lon and height of
					// 0 is marked invalid here.
					boolean hasValidGeo = localizationData.dirGeo.isValid() && !localizationData.dirGeo.isZero(1e-6);
					if (!hasValidGeo) localizationData.dirGeo.invalidate(); // marcar como no válido
					boolean hasValidEnz = localizationData.dirEnz.isValid();
					if (!hasValidEnz) localizationData.dirEnz.invalidate(); // marcar como no válido
					// When the side shown on screen is missing but the other side is present,
					// storeResult or loadResult is called with index 1 (the direction point).
					// Across this screen, loadResult follows a change to grid values and
					// storeResult a change to geographic values.
					if (useGeoCoords) {
						if (!hasValidGeo && hasValidEnz) localizationData.loadResult(1);
					} else {
						if (!hasValidEnz && hasValidGeo) localizationData.storeResult(1);
					}
					syncAndRefresh(true, false);
				}
			}

		};

		MainController prjController = MainController.getInstance();
		// The project controller is passed to the list screen by a registry key placed in the
		// intent; the same key is logged if starting the screen fails.
		String storedParams = GlobalObjRefsMgr.requireInstance().addWithUuid(prjController);
		try {
			Intent intent = new Intent(this, NewPointListActivity.class);
			intent.putExtra("GlobalObjRefOfActivePrj", storedParams);
			intent.putExtra("PointLibraryFlag", selMode.getCode());
			intent.putExtra("HideSelFromCAD", false);
			intent.putExtra("ExtraParam", "");
			// All four point-list buttons share request code 2; each one supplies its own handler.
			startTrackedActivity(intent, 2, resultHandler);
		} catch (Exception e) {
			ExceptionLogger.logError(e, storedParams);
		}
	}

	@OnClick
	void OnBtnGetDirectionPt2FromPtList() {
		PointSelectMode selMode = PointSelectMode.SelectPtRetENZAndLLH;
		ActivityResultHandler resultHandler = new ActivityResultHandler() {
			@Override
			public void onOkResult(Intent data) {
				// Only the local target's east, north and height are taken; its name and
				// geographic values are ignored.
				if (data != null) {
					localizationData.dirPt2.east = data.getDoubleExtra("dbl_point_east", Double.NaN);
					localizationData.dirPt2.north = data.getDoubleExtra("dbl_point_north", Double.NaN);
					localizationData.dirPt2.height = data.getDoubleExtra("dbl_point_orthoelev", Double.NaN);
					syncAndRefresh(true, false);
				}
			}
		};

		MainController prjController = MainController.getInstance();
		String storedParams = GlobalObjRefsMgr.requireInstance().addWithUuid(prjController);
		try {
			Intent intent = new Intent(this, NewPointListActivity.class);
			intent.putExtra("GlobalObjRefOfActivePrj", storedParams);
			intent.putExtra("PointLibraryFlag", selMode.getCode());
			intent.putExtra("HideSelFromCAD", false);
			intent.putExtra("ExtraParam", "");
			startTrackedActivity(intent, 2, resultHandler);
		} catch (Exception e) {
			ExceptionLogger.logError(e, storedParams);
		}
	}

	@OnClick
	void OnBtnGetOriginPt1FromGPS() { getPointFromGps("origin"); }

	@OnClick
	void OnBtnGetOriginPt1FromPtList() {
		PointSelectMode selMode = PointSelectMode.SelectPtRetENZAndLLH;
		ActivityResultHandler resultHandler = new ActivityResultHandler() {
			@Override
			public void onOkResult(Intent data) {
				if (data != null) {
					localizationData.originName = data.getStringExtra("str_point_name");
					localizationData.originGeo.latitude = data.getDoubleExtra("dbl_point_lat", Double.NaN);
					localizationData.originGeo.longitude = data.getDoubleExtra("dbl_point_lon", Double.NaN);
					localizationData.originGeo.height = data.getDoubleExtra("dbl_point_hell", Double.NaN);
					localizationData.originEnz.east = data.getDoubleExtra("dbl_point_east", Double.NaN);
					localizationData.originEnz.north = data.getDoubleExtra("dbl_point_north", Double.NaN);
					localizationData.originEnz.height = data.getDoubleExtra("dbl_point_orthoelev", Double.NaN);

					boolean hasValidGeo = localizationData.originGeo.isValid() && !localizationData.originGeo.isZero(1e-6);
					if (!hasValidGeo) localizationData.originGeo.invalidate(); // marcar como no válido
					boolean hasValidEnz = localizationData.originEnz.isValid();
					if (!hasValidEnz) localizationData.originEnz.invalidate(); // marcar como no válido
					if (useGeoCoords) {
						// Same fill-in rule as for the direction point, using index 0 for the
						// origin.
						if (!hasValidGeo && hasValidEnz) localizationData.loadResult(0);
					} else {
						if (!hasValidEnz && hasValidGeo) localizationData.storeResult(0);
					}
					syncAndRefresh(true, false);
				}
			}
		};

		MainController prjController = MainController.getInstance();
		String storedParams = GlobalObjRefsMgr.requireInstance().addWithUuid(prjController);
		try {
			Intent intent = new Intent(this, NewPointListActivity.class);
			intent.putExtra("GlobalObjRefOfActivePrj", storedParams);
			intent.putExtra("PointLibraryFlag", selMode.getCode());
			intent.putExtra("HideSelFromCAD", false);
			intent.putExtra("ExtraParam", "");
			startTrackedActivity(intent, 2, resultHandler);
		} catch (Exception e) {
			ExceptionLogger.logError(e, storedParams);
		}
	}

	@OnClick
	void OnBtnGetOriginPt2FromPtList() {
		PointSelectMode selMode = PointSelectMode.SelectPtRetENZAndLLH;
		ActivityResultHandler resultHandler = new ActivityResultHandler() {
			@Override
			public void onOkResult(Intent data) {
				if (data != null) {
					localizationData.originPt2.east = data.getDoubleExtra("dbl_point_east", Double.NaN);
					localizationData.originPt2.north = data.getDoubleExtra("dbl_point_north", Double.NaN);
					localizationData.originPt2.height = data.getDoubleExtra("dbl_point_orthoelev", Double.NaN);
					syncAndRefresh(true, false);
				}
			}
		};

		MainController prjController = MainController.getInstance();
		String storedParams = GlobalObjRefsMgr.requireInstance().addWithUuid(prjController);
		try {
			Intent intent = new Intent(this, NewPointListActivity.class);
			intent.putExtra("GlobalObjRefOfActivePrj", storedParams);
			intent.putExtra("PointLibraryFlag", selMode.getCode());
			intent.putExtra("HideSelFromCAD", false);
			intent.putExtra("ExtraParam", "");
			startTrackedActivity(intent, 2, resultHandler);
		} catch (Exception e) {
			ExceptionLogger.logError(e, storedParams);
		}
	}

	@OnCheckedChanged
	void OnCheckAdjustLocalHeights(boolean isChecked) {
		localizationData.adjustLocalHeights = isChecked;
		ll_LocalHeight.setEnabled(isChecked);
		setViewEnabledIfFound(R.id.tv_OrgP2_ZOrtho, isChecked);
		// Focus is cleared before the field is disabled, so the disabled field does not stay
		// focused.
		if (!isChecked && ed_OrgP2_ZOrtho.hasFocus()) ed_OrgP2_ZOrtho.clearFocus();
		ed_OrgP2_ZOrtho.setEnabled(isChecked);
	}

	@OnTextChanged
	void OnDirectionPt1LatitudeEdited(CharSequence text) {
		// Ignores the text that refreshFields writes during syncAndRefresh.
		if (updating) return;
		// Empty text and text that parses to NaN leave the model unchanged, so half-typed input
		// does not wipe the stored value.
		if (text != null && text.length() > 0) {
			if (useGeoCoords) {
				double tmp = AngleConverter.parseAngleForAxis(2, text.toString(), AngleConverter.AngleFormat.DMS, Double.NaN);
				if (!Double.isNaN(tmp)) {
					localizationData.dirGeo.latitude = tmp;
					localizationData.storeResult(1);
					// Only the result labels are redrawn, so the text being typed is left alone.
					syncAndRefresh(true, true);
				}
			} else {
				double tmp = UnitUtils.parseUnitInputOr(text.toString(), Double.NaN);
				if (!Double.isNaN(tmp)) {
					localizationData.dirEnz.north = tmp;
					localizationData.loadResult(1);
					syncAndRefresh(true, true);
				}
			}
		}
	}

	@OnTextChanged
	void OnDirectionPt1LongitudeEdited(CharSequence text) {
		if (updating) return;
		if (text != null && text.length() > 0) {
			if (useGeoCoords) {
				double tmp = AngleConverter.parseAngleForAxis(3, text.toString(), AngleConverter.AngleFormat.DMS, Double.NaN);
				if (!Double.isNaN(tmp)) {
					localizationData.dirGeo.longitude = tmp;
					localizationData.storeResult(1);
					syncAndRefresh(true, true);
				}
			} else {
				double tmp = UnitUtils.parseUnitInputOr(text.toString(), Double.NaN);
				if (!Double.isNaN(tmp)) {
					localizationData.dirEnz.east = tmp;
					localizationData.loadResult(1);
					syncAndRefresh(true, true);
				}
			}
		}
	}

	@OnTextChanged
	void OnDirectionPt1NameEdited(CharSequence text) {
		// Names do not take part in the calculation, so no recalculation follows.
		if (updating) return;
		if (text != null) {
			localizationData.dirName = text.toString();
		}
	}

	@OnTextChanged
	void OnDirectionPt2EastEdited(CharSequence text) {
		if (updating) return;
		if (text != null && text.length() > 0) {
			double tmp = UnitUtils.parseUnitInputOr(text.toString(), Double.NaN);
			if (!Double.isNaN(tmp)) {
				localizationData.dirPt2.east = tmp;
				syncAndRefresh(true, true);
			}
		}
	}

	@OnTextChanged
	void OnDirectionPt2NorthEdited(CharSequence text) {
		if (updating) return;
		if (text != null && text.length() > 0) {
			double tmp = UnitUtils.parseUnitInputOr(text.toString(), Double.NaN);
			if (!Double.isNaN(tmp)) {
				localizationData.dirPt2.north = tmp;
				syncAndRefresh(true, true);
			}
		}
	}

	@OnTextChanged
	void OnOriginPt1AltitudeEdited(CharSequence text) {
		if (updating) return;
		if (text != null && text.length() > 0) {
			double tmp = UnitUtils.parseUnitInputOr(text.toString(), Double.NaN);
			if (!Double.isNaN(tmp)) {
				// The same height field writes the geographic height in geo mode and the ENZ
				// height in grid mode.
				if (useGeoCoords) {
					localizationData.originGeo.height = tmp;
					localizationData.storeResult(0);
				} else {
					localizationData.originEnz.height = tmp;
					localizationData.loadResult(0);
				}
				syncAndRefresh(true, true);
			}
		}
	}

	@OnTextChanged
	void OnOriginPt1LatitudeEdited(CharSequence text) {
		if (updating) return;
		if (text != null && text.length() > 0) {
			if (useGeoCoords) {
				double tmp = AngleConverter.parseAngleForAxis(2, text.toString(), AngleConverter.AngleFormat.DMS, Double.NaN);
				if (!Double.isNaN(tmp)) {
					localizationData.originGeo.latitude = tmp;
					localizationData.storeResult(0);
					syncAndRefresh(true, true);
				}
			} else {
				double tmp = UnitUtils.parseUnitInputOr(text.toString(), Double.NaN);
				if (!Double.isNaN(tmp)) {
					localizationData.originEnz.north = tmp;
					localizationData.loadResult(0);
					syncAndRefresh(true, true);
				}
			}
		}
	}

	@OnTextChanged
	void OnOriginPt1LongitudeEdited(CharSequence text) {
		if (updating) return;
		if (text != null && text.length() > 0) {
			if (useGeoCoords) {
				double tmp = AngleConverter.parseAngleForAxis(3, text.toString(), AngleConverter.AngleFormat.DMS, Double.NaN);
				if (!Double.isNaN(tmp)) {
					localizationData.originGeo.longitude = tmp;
					localizationData.storeResult(0);
					syncAndRefresh(true, true);
				}
			} else {
				double tmp = UnitUtils.parseUnitInputOr(text.toString(), Double.NaN);
				if (!Double.isNaN(tmp)) {
					localizationData.originEnz.east = tmp;
					localizationData.loadResult(0);
					syncAndRefresh(true, true);
				}
			}
		}
	}

	@OnTextChanged
	void OnOriginPt1NameEdited(CharSequence text) {
		if (updating) return;
		if (text != null) {
			localizationData.originName = text.toString();
		}
	}

	@OnTextChanged
	void OnOriginPt2EastEdited(CharSequence text) {
		if (updating) return;
		if (text != null && text.length() > 0) {
			double tmp = UnitUtils.parseUnitInputOr(text.toString(), Double.NaN);
			if (!Double.isNaN(tmp)) {
				localizationData.originPt2.east = tmp;
				syncAndRefresh(true, true);
			}
		}
	}

	@OnTextChanged
	void OnOriginPt2NorthEdited(CharSequence text) {
		if (updating) return;
		if (text != null && text.length() > 0) {
			double tmp = UnitUtils.parseUnitInputOr(text.toString(), Double.NaN);
			if (!Double.isNaN(tmp)) {
				localizationData.originPt2.north = tmp;
				syncAndRefresh(true, true);
			}
		}
	}

	@OnTextChanged
	void OnOriginPt2ZOrthoEdited(CharSequence text) {
		if (updating) return;
		if (text != null && text.length() > 0) {
			double tmp = UnitUtils.parseUnitInputOr(text.toString(), Double.NaN);
			if (!Double.isNaN(tmp)) {
				localizationData.originPt2.height = tmp;
				syncAndRefresh(true, true);
			}
		}
	}

	@OnCheckedChanged
	void OnToggleUseGeoCoords() {
		// Acts only on a real change of mode, then rewrites every input field in the new mode's
		// units. Unlike syncAndRefresh, this path does not set the updating flag.
		final boolean geoMode = tb_UseGeoCoords.isChecked();
		if (geoMode != useGeoCoords) {
			useGeoCoords = geoMode;
			updateLabels();
			refreshFields(false); // Actualizar todos los campos
		}
	}

	@Override
	public void finish() {
		// The task runs the real finish, so the stored check decides when the screen actually
		// closes.
		ConditionalTask task = new ConditionalTask() {
			@Override
			public void run2() {
				GPSOnePtLocalizationActivity.super.finish();
			}

			@Override
			public boolean shouldRunOnThread() {
				return true;
			}
		};

		// Only a cancelled screen goes through finishChecker; once setActivityResult has stored
		// any other code, the screen closes at once.
		if (resultCode == defaultValue) finishChecker.submitStored(this, task);
		else super.finish();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same confirmation dialog as the cancel button.
		OnBtnCancel();
	}

	public static void postPrepareAndStart(GeoBaseActivity activity, int requestCode) {
		// Posting to the main looper runs the checks after the caller's current work on the UI
		// thread has finished.
		new Handler(activity.getMainLooper()).post(new PrepareAndStartRunnable(activity, requestCode));
	}

	/**
	 * Decides whether this screen may open. A grid projection, or a localization type other than 1
	 * while localizationInUse is false, sends the user to the coordinate system editor, and an OK
	 * from that editor runs the same checks again.
	 */
	static final class PrepareAndStartRunnable implements Runnable {
		private final GeoBaseActivity activity;
		private final int requestCode;

		public PrepareAndStartRunnable(GeoBaseActivity activity, int requestCode) {
			this.activity = activity;
			this.requestCode = requestCode;
			// Computed once per runnable; the reposts below reuse this instance, so the value is
			// not recomputed on later runs.
			localizationInUse = License.isAtLeastVersion(License.versionTwo) || License.isExpired();
		}

		@Override
		public void run() {
			com.bratania.cube.CoordinateSystemManager csm = CoordinateSystemManager.getInstance().getStore();
			// Checked first, so a grid projection always sends the user to the editor, even when
			// localizationInUse is true.
			if (csm.isGridProjection()) {
				Intent editSys = new Intent(activity, EditCoordinateSystemActivity.class);
				activity.showToastResource(R.string.localization_badsourcerefsys, Gravity.NO_GRAVITY, false);
				activity.startTrackedActivity(editSys, requestCode, new ActivityResultHandler() {
					@Override
					public void onOkResult(Intent data) {
						// Reposting the same runnable repeats the checks after editing, until they
						// pass or the user leaves the editor without OK.
						new Handler(activity.getMainLooper()).post(PrepareAndStartRunnable.this);
					}
				});
			} else if (localizationInUse || csm.getLocalizationType() == 1) {
				Intent onePtLocalization = new Intent(activity, GPSOnePtLocalizationActivity.class);
				// Started with plain startActivityForResult, so the caller's own result handling
				// receives this screen's result.
				activity.startActivityForResult(onePtLocalization, requestCode);
			} else {
				Intent editSys = new Intent(activity, EditCoordinateSystemActivity.class);
				activity.showToastResource(R.string.localization_of_localization, Gravity.NO_GRAVITY, false);
				activity.startTrackedActivity(editSys, requestCode, new ActivityResultHandler() {
					@Override
					public void onOkResult(Intent data) {
						new Handler(activity.getMainLooper()).post(PrepareAndStartRunnable.this);
					}
				});
			}
		}
	}; // PrepareAndStartRunnable

}
