/*
 * Takes a known point (north, east, height), a length and an angle, and works out a new point that
 * it can save to the project's point library under a new name. The OK and preview buttons both
 * call the validation method first, which fills the fields that the confirm dialog, the CAD
 * preview and the save step then read. The known point can be typed in, picked from a point list
 * (request code 1, handled in onActivityResult) or taken from the current GNSS solution. Saving
 * builds a calculated point record, adds latitude, longitude and altitude through the coordinate
 * system, inserts it and closes the screen.
 */
package com.bratania.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.SinTermSum;

import app.files.Point2D;
import app.files.Polar;
import app.files.SqliteHelper;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.survey.db.PointImport;
import app.survey.db.PointQueries;
import util.CoordOriginWriter;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.PointType;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.survey.ShowDrawSchemaOnCADViewActivity;
import com.bratania.survey.record.FeatureCodeType;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.RecordPointSharedData;
import com.bratania.setting.correct.IntentExtras;

import geodesy2.SettingsStore;
import overlay.PointOverlay;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import text.StringFormat;

import java.util.Locale;

public class ToolsOnePointLineAngleCalculateActivity extends GeoBaseActivity {
	/**
	 * The known point as parsed from the inputs, read by the preview to place its first point.
	 */
	private double north,east,height;
	/**
	 * The calculated point, later stored as the record's local offset; dh is the known height
	 * unchanged.
	 */
	private double dx,dy,dh;
	private String newPointName;
	
	/**
	 * Returns false after showing a toast on the first failed check, in this order: empty name,
	 * name already in the database, missing north or east, missing length, missing angle. The
	 * height field is not among the checks. Only when it returns true are the fields set, so
	 * callers must test the result before reading them.
	 */
	private boolean ChecckInputParamsAndCalculate() {
		newPointName = readText(R.id.editText_NewPtName).trim();
		if (newPointName.isEmpty()){
			showToastResource(R.string.toast_enternewpointname, 0, false);
			return false;
		}
		if (PointQueries.hasPointNamed(MainController.getInstance().getDatabase(), newPointName)){
			showToastText(StringFormat.format(getString(R.string.toast_apointwithsamenameexists), newPointName), false);
			return false;
		}
		String[] controlPointsStr = new String[] {
				readText(R.id.editText_North1),
				readText(R.id.editText_East1),
				readText(R.id.editText_Height1),
				readText(R.id.editText_L1),
				readText(R.id.editText_L2)
		};
		double N1,E1,H1,L1,A2;
		if (controlPointsStr[0].isEmpty()||controlPointsStr[1].isEmpty()){
			showToastResource(R.string.toast_not_set_the_coordinate_points_a, 0, false);
			return false;
		}
		if (controlPointsStr[3].isEmpty()){
			showToastResource(R.string.toast_input_length, 0, false);
			return false;
		}
		if (controlPointsStr[4].isEmpty()){
			showToastResource(R.string.toast_input_offset_angle, 0, false);
			return false;
		}
		N1 = UnitUtils.parseUnitInput(controlPointsStr[0]);
		E1 = UnitUtils.parseUnitInput(controlPointsStr[1]);
		H1 = UnitUtils.parseUnitInput(controlPointsStr[2]);
		// The angle text is parsed to radians with 0.0 passed as the second argument; lengths go
		// through the unit parser.
		A2 = UnitUtils.parseAngleToRadians(controlPointsStr[4], 0.0);
		L1 = UnitUtils.parseUnitInput(controlPointsStr[3]);
		// The new north and east each come from the angle, the length and the matching known
		// coordinate.
		dx = Polar.cosineOffset(A2, L1, N1);
		dy = SinTermSum.sinTimesPlus(A2, L1, E1);
		dh = H1;
		north = N1;
		east = E1;
		height = H1;
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_ok:
			// The dialog message shows the three values set by the check just above, so the check
			// must run first.
			if (!ChecckInputParamsAndCalculate()) return;
			final String message_prompt = StringFormat.formatWithLocale(Locale.ENGLISH, 
					getString(R.string.dialog_message_prompt_cal4pt), 
					UnitUtils.toDisplayLength(dx),
					UnitUtils.toDisplayLength(dy),
					UnitUtils.toDisplayLength(dh));
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.menu_icon_3_pressed)
			.setTitle(R.string.dialog_prompt)
			.setMessage(message_prompt)
			.setPositiveButton(R.string.button_ok, new OnePointLineAngleConfirmListener(this))
			.setNegativeButton(R.string.button_cancel, new OnePointLineAngleNoOpListener(this))
			.show();
			break;
		case R.id.btn_from_lib1:
			{
				if (AppHelper.useNewPointList()) {
					final PointSelectMode selectMode = PointSelectMode.SelectPtRetENZAndLLH;
					final MainController controller = MainController.getInstance();
					// The active project controller is registered under a new UUID key, and that
					// key is passed to the list screen in the intent.
					final String projectRef = GlobalObjRefsMgr.requireInstance().addWithUuid(controller);
					try {
						final Intent intent = new Intent(this, NewPointListActivity.class);
						intent.putExtra("GlobalObjRefOfActivePrj", projectRef);
						intent.putExtra("PointLibraryFlag", selectMode.getCode());
						intent.putExtra("HideSelFromCAD", false);
						intent.putExtra("ExtraParam", "");
						startActivityForResult(intent, 1);
					}
					catch (Exception e) {
						ExceptionLogger.logError(e, projectRef);
					}
					// Leaves the switch here, so the old library screen opens only when the new
					// list is not in use.
					break;
				}
				final Intent intent = new Intent();
				intent.putExtra("PointLibraryFlag", PointSelectMode.SelectPtRetENZAndLLH.getCode());
				intent.setClass(this, Old_PointLibraryActivity.class);
				// Both list screens use request code 1, which onActivityResult maps to the three
				// known-point fields.
				startActivityForResult(intent, 1);
				break;
			}
		case R.id.btn_from_gps:
			{
				final SessionHandle solutionMgr = SolutionManager.getSharedInstance();
				boolean isSolutionValid;
				CoordHolder coord;
				try {
					// The validity flag and a coordinate copy are read while the lock is held; the
					// finally block releases it even if a read throws.
					final SolutionManager gps = ((SolutionManager)solutionMgr).lockWithTrace("OnClickGetGPSPoint()");
					isSolutionValid = gps.isSolutionValid();
					coord = gps.copyXyzCoordinate(null);
				}
				finally  {
					((SolutionManager)solutionMgr).traceLock.unlockWithTrace("OnClickGetGPSPoint()");
				}
				if (isSolutionValid) {
					final Locale locale = Locale.ENGLISH;
					// Locale.ENGLISH keeps '.' as the decimal mark, so the text can be parsed back
					// later; X goes into north and Y into east.
					final String pointN = StringFormat.formatWithLocale(locale, "%.3f", UnitUtils.toDisplayLength(coord.getX()));
					final String pointE = StringFormat.formatWithLocale(locale, "%.3f", UnitUtils.toDisplayLength(coord.getY()));
					final String pointH = StringFormat.formatWithLocale(locale, "%.3f", UnitUtils.toDisplayLength(coord.getH()));
					setTextOrButtonText(R.id.editText_North1, pointN);
					setTextOrButtonText(R.id.editText_East1, pointE);
					setTextOrButtonText(R.id.editText_Height1, pointH);
				}
				else {
					showToastResource(R.string.toast_communication_not_connected_checked, Gravity.CENTER, false);
				}
				break;
			}
		case R.id.button_preview:
			// Preview needs version 5 or later, the same test onCreate uses to hide this button.
			if (AppHelper.isVersionAtLeast(5)){
				if(!ChecckInputParamsAndCalculate()) return;
				final PointOverlay point = new PointOverlay();
				// Point2D takes east first and north second, so the calculated point is passed as
				// (dy, dx) to match.
				point.firstPoint = new Point2D(east,north);
				point.markedPoint = new Point2D(dy,dx);
				point.label = newPointName;
				final ShowDrawSchemaOnCADViewActivity.ShowDrawExtraParams intentExtraParams = new ShowDrawSchemaOnCADViewActivity.ShowDrawExtraParams();
				intentExtraParams.title = getString(R.string.title_cogoresultschema);
				intentExtraParams.drawSettings = point;
				// The drawing parameters go to the preview screen through the global reference
				// store under a fixed key, not in the intent.
				GlobalObjRefsMgr.requireInstance().put("ShowDrawSchemaExtraParams", intentExtraParams);
				final Intent intent = new Intent();
				intent.setClass(this, ShowDrawSchemaOnCADViewActivity.class);
				// Request code 10 is not handled in onActivityResult, so whatever the preview
				// returns is ignored.
				startActivityForResult(intent, 10);
			}
			break;
		}	
	}
	
	/**
	 * Reads the calculated fields straight from the given activity, so the check method must have
	 * passed beforehand.
	 */
	static void saveCalculatedPoint(final ToolsOnePointLineAngleCalculateActivity activity) {		
		final SqliteHelper db = MainController.getInstance().getDatabase();
		final PointRecord record = new PointRecord();
		record.localOffset.setDx(activity.dx);
		record.localOffset.setDy(activity.dy);
		record.localOffset.setDh(activity.dh);
		record.coordinateType = LocationSource.Local;
		record.pointType = PointType.POINT_TYPE_CALCULATE;
		record.name = activity.newPointName;
		record.code = "1PtDirectionDistance";
		record.codeMode = FeatureCodeType.Unknown;

		final SettingsStore pcs = new SettingsStore();
		final PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
		// The local coordinates are converted into a pooled latitude/longitude/height object,
		// which is read before recycle() hands it back to the pool.
		CoordinateSystemManager.getInstance().convertXyhToBlh(record.localOffset.getDx(), record.localOffset.getDy(), record.localOffset.getDh(), blh, pcs);
		record.latitude = blh.getLatitude();
		record.longitude = blh.getLongitude();
		record.altitude = blh.getAltitude();
		blh.recycle();
		final long recordId = PointQueries.insertRecord(db, record);
		// A negative id means the insert failed: a toast is shown and nothing more is written. The
		// activity finishes in both branches.
		if (recordId >= 0){
			final long pointId = PointImport.addRecordedPoint("*calculated*", true, true, record);
			// Links the stored record to the point id that addRecordedPoint returned.
			CoordOriginWriter.write(db, 10, record.id, pointId);
			activity.finish();
		}
		else{
			activity.showToastResource(R.string.toast_failed_save_to_library, Gravity.CENTER, false);
			activity.finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool_onepoint_angle_line_calculate);			
		// Name locking in the shared record data is turned off each time this screen is created.
		RecordPointSharedData.getInstance().setNameLocked(false);
		if (!AppHelper.isVersionAtLeast(5)){
			setViewVisibility(R.id.button_preview, View.GONE);
		}
		bindClickListener(R.id.button_back);
		bindClickListener(R.id.button_ok);
		bindClickListener(R.id.btn_from_lib1);
		bindClickListener(R.id.btn_from_gps);
		bindClickListener(R.id.btn_from_gps);
		bindClickListener(R.id.button_preview);
		UnitUtils.showAngleUnit(this, R.id.ang_unit);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result brings no data, so the known-point fields stay as they were.
		if (data == null) return;
		if (resultCode == Activity.RESULT_OK) {
			final Locale locale = Locale.ENGLISH;
			// Any missing extra defaults to 0 and is then shown as 0.000.
			final String pointN = StringFormat.formatWithLocale(locale, "%.3f", UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_north", (double)0)));
			final String pointE = StringFormat.formatWithLocale(locale, "%.3f", UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_east", (double)0)));
			final String pointH = StringFormat.formatWithLocale(locale, "%.3f", UnitUtils.toDisplayLength(IntentExtras.getDoubleExtra(data, "dbl_point_orthoelev", (double)0)));
			switch (requestCode) {
			case 1:
				setTextOrButtonText(R.id.editText_North1, pointN);
				setTextOrButtonText(R.id.editText_East1, pointE);
				setTextOrButtonText(R.id.editText_Height1, pointH);
				break;
			}
		}
	}
}
