/*
 * Lets the user pair a local north/east/height point with a known latitude/longitude/altitude and
 * derives the offsets between the two. `onCreate` fills the fields from the stored original point
 * and the current reference station, lowering the station altitude by the base antenna's
 * phase-center height. `onClick` handles several actions: picking a point from a point library,
 * whose result returns through `onActivityResult` under request code 1; editing antenna parameters
 * in a dialog; computing and showing dx/dy/dh; closing; and opening the GPS state page. The fields
 * `baseRecord`, `knownCoordsRecord` and `adjustmentValues` are shared with the dialog listeners,
 * which receive this activity. Those listeners can call the static `applyBasePointCorrection`,
 * which writes a correction into the coordinate system and starts a long-running task.
 */
package com.bratania.setting.correct;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import angle.AngleConverter;
import app.gnss2.AntennaHeight;
import com.geo.coordconvert.CoordinateSystem_CorrectParameter;
import com.geo.coordconvert.xyhCoord;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.LongOpDialog;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.BaseChangeConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.RotationMatrix;
import com.bratania.cube.v5.R;
import com.bratania.device.activity.gps.GPSStateActivity;
import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.survey.record.PointRecord;
import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.project.MainController;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import geodesy2.SettingsStore;
import gnss.receiver.BaseStation;
import app.refs.GlobalObjRefsMgr;
import gnss.solution.SolutionManager;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

public class CorrectForBasePointActivity extends ActivityWithTopDeviceBar{

	/**
	 * The X, Y and Z fields hold north, east and orthometric height in display length units; the
	 * OK handler reads them back through `UnitUtils.parseUnitInput`.
	 */
	private EditText_new editTextCorrectX;
	private EditText_new editTextCorrectY;
	private EditText_new editTextCorrectZ;
	/**
	 * The B and L fields hold latitude and longitude as DMS text, and H holds the altitude in
	 * display units.
	 */
	private EditText_new editTextCorrectB;
	private EditText_new editTextCorrectL;
	EditText_new editTextCorrectH;
	private String pointName;
	/**
	 * Replaced in `onCreate` by the record from `BaseChangeConfig`. Its name comes from the picked
	 * point, and its local offsets are written from the X/Y/Z fields when OK is pressed.
	 */
	private PointRecord baseRecord = new PointRecord();
	/**
	 * Starts from the reference station's position in `onCreate`, is overwritten from the B/L/H
	 * fields on OK, and is read by `applyBasePointCorrection`.
	 */
	PointRecord knownCoordsRecord = new PointRecord();

	/**
	 * Holds the result of OK: the three angular/altitude deltas are zeroed, and dx/dy/dh are the
	 * projected local coordinates minus the known point's local coordinates.
	 */
	RotationMatrix adjustmentValues = new RotationMatrix(0);
	
	EditText_new baseAntennaHeightEdit;
	EditText_new baseAntennaMeasureEdit;
	Spinner antennaSpinner;
	/**
	 * When the antenna dialog opens, measure type and default height are copied in from the base
	 * antenna config. If that config is absent, the values left from the previous dialog (or the
	 * defaults) stay in place.
	 */
	AntennaHeight antennaParams = new AntennaHeight();//天线参数
	
	/**
	 * Reassigned from `antennaParams.getAllowedTypes()` each time the antenna dialog opens.
	 */
	protected ArrayList<Integer> antKindList = new ArrayList<Integer>();


	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

		// The superclass is called before the null check, so it still sees cancelled or empty
		// results.
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker can return no intent, and then nothing is updated.
		if (data == null)
			return;


		// Only request code 1, the point-library pick, is handled, and only with `RESULT_OK`.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 1:// 用点库拾取一点
				pointName = data.getStringExtra("str_point_name");
				// A missing extra falls back to 0.0 and shows as `0.000`. The English locale keeps
				// `.` as the decimal separator, which `parseUnitInput` later reads back. The B/L/H
				// fields are not touched by a picked point.
				editTextCorrectX.setText(StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f", UnitUtils.toDisplayLength(data.getDoubleExtra("dbl_point_north",0.0))));
				editTextCorrectY.setText(StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f", UnitUtils.toDisplayLength(data.getDoubleExtra("dbl_point_east",0.0))));
				editTextCorrectZ.setText(StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f", UnitUtils.toDisplayLength(data.getDoubleExtra("dbl_point_orthoelev",0.0))));
				
				// Only the name goes into `baseRecord` here; its offsets are written from the
				// field text when OK is pressed.
				baseRecord.name = pointName;
				
				break;
			default:
				break;
			}
		}

	}
	@Override
	public void onClick(View v) {
		if (R.id.button_knownPoint == v.getId()) {
			
			// Either picker runs with `SelectPtRetENZAndLLH` and request code 1, so both return
			// through the same `onActivityResult` branch.
			if(AppHelper.isModeAlt())
			{
				PointSelectMode selectMode = PointSelectMode.SelectPtRetENZAndLLH;
				MainController project = MainController.getInstance();
				// The project is registered with `GlobalObjRefsMgr`, and only the returned key
				// travels in the intent.
				String prjG = GlobalObjRefsMgr.requireInstance().addWithUuid(project);
				try
				{
					Intent i = new Intent(this, NewPointListActivity.class);
					i.putExtra("GlobalObjRefOfActivePrj", prjG);
					i.putExtra("PointLibraryFlag", selectMode.getCode());
					i.putExtra("HideSelFromCAD", false);
					i.putExtra("ExtraParam", "");
					startActivityForResult(i,1);
				}
				catch (Exception e)
				{
					// If building or starting the intent fails, the error is logged together with
					// the key and no picker opens.
					ExceptionLogger.logError(e, prjG);
				}
			}
			else{
				Intent intent = new Intent();
				
				Bundle b = new Bundle();
				PointSelectMode selectMode = PointSelectMode.SelectPtRetENZAndLLH;
				CorrectBundleHelper.putIndexAndExtras(selectMode, b, "PointLibraryFlag", intent, b);
	            
				// 点库拾取基础点数据
				intent.setClass(this, Old_PointLibraryActivity.class);
	        	startActivityForResult(intent, 1);
			}
		}
		
		//基准天线高
		else if (R.id.button_baseAntenna == v.getId()) {
			// The dialog's views are stored in activity fields because the spinner, watcher and
			// button listeners are all given this activity rather than the views.
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.antennaheight, null);
			baseAntennaHeightEdit = (EditText_new) textEntryView.findViewById(R.id.edittext1);
			antennaSpinner = (Spinner) textEntryView.findViewById(R.id.spinner1);
			baseAntennaMeasureEdit = (EditText_new) textEntryView.findViewById(R.id.edittext2);
			
			GpsConfigManager configManager = GpsConfigManager.getInstance();
			AntennaHeight antennaHeight = configManager.getAntennaBase();
			if (antennaHeight != null) {
				antennaParams.setMeasureType(antennaHeight.getMeasureType());
				antennaParams.setDefaultHeight(antennaHeight.getDefaultHeight());
			}
			
			this.antKindList = antennaParams.getAllowedTypes();
			
			String antennaCodeArray[] = antennaParams.getMeasureTypeNames();
			// The index is read after the measure type is copied from config. The item listener is
			// attached before `setSelection`, so it can also receive the initial selection.
			int index = antennaParams.getSelectedIndex();
			BasePointAdapter baseAdapter = new BasePointAdapter(this,this,android.R.layout.simple_spinner_dropdown_item,antennaCodeArray);
			antennaSpinner.setAdapter(baseAdapter);
			antennaSpinner.setOnItemSelectedListener(new BasePointSpinnerListener(this));
			antennaSpinner.setSelection(index);
			baseAntennaHeightEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",UnitUtils.toDisplayLength(antennaParams.getPhaseCenter())));
			baseAntennaMeasureEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",UnitUtils.toDisplayLength(antennaParams.getMeasuredHeight())));
			// The watcher is added after both `setText` calls, so filling in the initial values
			// does not trigger it.
			baseAntennaHeightEdit.addTextChangedListener(new CorrectInputWatcher(this));
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			alertDialogBuilder
				.setTitle(R.string.title_antenna_param)
				.setView(textEntryView)
				.setPositiveButton(R.string.button_ok, new ApplyGpsCorrectionListener(this))
				.setNegativeButton(R.string.button_cancel, new DismissDialogListener(this));
			
			AlertDialog alertDialog = alertDialogBuilder.create();
	 
			alertDialog.show();
			
		}
		
		else if (R.id.button_jiaozhun_OK == v.getId()) {
			
			// All six fields must be non-empty before anything is computed; otherwise only a toast
			// is shown.
			if (editTextCorrectX.getText().toString().equals("") || editTextCorrectY.getText().toString().equals("") || editTextCorrectZ.getText().toString().equals("") 
					|| editTextCorrectB.getText().toString().equals("") || editTextCorrectL.getText().toString().equals("") || editTextCorrectH.getText().toString().equals("")) {
				showToastResource(R.string.toast_point_set_error, Toast.LENGTH_SHORT, false);
			}
			else {
				baseRecord.localOffset.setDx(UnitUtils.parseUnitInput(editTextCorrectX.getText().toString()));
				baseRecord.localOffset.setDy(UnitUtils.parseUnitInput(editTextCorrectY.getText().toString()));
				baseRecord.localOffset.setDh(UnitUtils.parseUnitInput(editTextCorrectZ.getText().toString()));
				// An angle text that cannot be parsed as DMS becomes 0 instead of throwing.
				knownCoordsRecord.latitude = AngleConverter.parseAngleOr(editTextCorrectB.getText().toString(), AngleConverter.AngleFormat.DMS, 0);
				knownCoordsRecord.longitude = AngleConverter.parseAngleOr(editTextCorrectL.getText().toString(), AngleConverter.AngleFormat.DMS, 0);
				knownCoordsRecord.altitude = UnitUtils.parseUnitInput(editTextCorrectH.getText().toString());
				SettingsStore settings = new SettingsStore();
				// `knownBlh` is taken from a pool and is recycled on both exit paths below, the
				// error-dialog return and the normal path.
				PooledBlhCoord knownBlh = BlhCoordPool.getInstance().obtain();
				CoordinateSystemManager.getInstance().convertXyhToBlh(baseRecord.localOffset.getDx(), baseRecord.localOffset.getDy(), baseRecord.localOffset.getDh(), knownBlh, settings);
				// This projection and the `toXyh` call below both receive the known longitude as
				// their last argument, so both local results come from the same setting.
				CoordHolder projectXyh = CoordinateSystemManager.getInstance().projectCoordinate(knownBlh, knownCoordsRecord.longitude);
				
				CoordinateSystemManager appProject = CoordinateSystemManager.getInstance();
				xyhCoord knowXyh = appProject.toXyh(knownCoordsRecord.latitude, knownCoordsRecord.longitude, knownCoordsRecord.altitude, knownCoordsRecord.longitude);
				
				// The entered offsets are stored before the checks, so even a rejected result
				// leaves them saved in `BaseChangeConfig`.
				BaseChangeConfig.getInstance().setOriginalPoint(baseRecord);
				adjustmentValues.dLatitude = 0;
				adjustmentValues.dLongitude = 0;
				adjustmentValues.dAltitude = 0;
				// For example, a projected x of 1000.120 and a known x of 1000.000 give dx =
				// 0.120.
				adjustmentValues.dx = projectXyh.getX() - knowXyh.getDx();
				adjustmentValues.dy = projectXyh.getY() - knowXyh.getDy();
				adjustmentValues.dh = projectXyh.getH() - knowXyh.getDh();
				
				// When all three offsets are under 1e-6, only a warning toast appears and
				// processing continues, so the result dialog still shows.
				if (Math.abs(adjustmentValues.dx) < 1e-06 &&
						Math.abs(adjustmentValues.dy) < 1e-06 &&
						Math.abs(adjustmentValues.dh) < 1e-06) {
					showToastResource(R.string.toast_knownpoint_setting_error, Toast.LENGTH_SHORT, false);
				}
				
				// For example, a converted altitude of 50 against a known 1200 differs by 1150,
				// which exceeds 1000 and shows the error dialog instead of the offsets.
				if (Math.abs(knownBlh.getLatitude() - knownCoordsRecord.latitude) > 1.0 || 
						Math.abs(knownBlh.getLongitude() - knownCoordsRecord.longitude) > 1.0 ||
						Math.abs(knownBlh.getAltitude() - knownCoordsRecord.altitude) > 1000.0) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
					alertDialogBuilder
					.setTitle(R.string.button_result)
					.setMessage(R.string.dialog_message_base_correct_result_error)
					.setPositiveButton(R.string.button_ok, new ResetAndFinishListener(this))
					.setNegativeButton(R.string.button_cancel, new SaveAndFinishListener(this));
		 
					AlertDialog alertDialog = alertDialogBuilder.create();
			 
					alertDialog.show();
					knownBlh.recycle();
					return;
				}
				
				knownBlh.recycle();
				
				// The offsets are shown in display units with three decimals, one per line
				// separated by CRLF.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder
					.setTitle(R.string.button_result)
					.setMessage(getString(R.string.dialog_message_adjustment_value_dx) + 
							StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f", UnitUtils.toDisplayLength(adjustmentValues.dx)) + "\r\n" + 
							getString(R.string.dialog_message_adjustment_value_dy) + 
							StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f", UnitUtils.toDisplayLength(adjustmentValues.dy)) + "\r\n" + 
							getString(R.string.dialog_message_adjustment_value_dz) + 
							StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f", UnitUtils.toDisplayLength(adjustmentValues.dh)) + "\r\n")
					.setPositiveButton(R.string.button_ok, new ConfirmAndFinishListener(this))
					.setNegativeButton(R.string.button_cancel, new ResetParamsListener(this));
		 
				AlertDialog alertDialog = alertDialogBuilder.create();
		 
				alertDialog.show();
				
			}
		
		}
		
		//关闭
		else if (R.id.button_jiaozhun_close == v.getId()) {
			finish();
		}
		
		else if (R.id.button_getGPS == v.getId())
		{
			Intent intent=new Intent();
			// Page index 2 is passed to `GPSStateActivity`, which is started without expecting a
			// result.
			intent.putExtra("SelectPage", 2);
			intent.setClass(this, GPSStateActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These values are set before `super.onCreate` so they are in place when the base class's
		// `onCreate` runs.
		layoutResId = R.layout.jiaozhun_base;
		readOnly = false;
		showPopup = true;
		super.onCreate(savedInstanceState);
		// The views are looked up after `super.onCreate`, once the layout named above is in use.
		editTextCorrectX = (EditText_new) findViewById(R.id.editText_correct_x);
		editTextCorrectY = (EditText_new) findViewById(R.id.editText_correct_y);
		editTextCorrectZ = (EditText_new) findViewById(R.id.editText_correct_z);
		editTextCorrectB = (EditText_new) findViewById(R.id.editText_correct_B);
		editTextCorrectL = (EditText_new) findViewById(R.id.editText_correct_L);
		editTextCorrectH = (EditText_new) findViewById(R.id.editText_correct_H);
		bindClickListener(R.id.button_knownPoint);
		bindClickListener(R.id.button_baseAntenna);
		bindClickListener(R.id.button_jiaozhun_OK);
		bindClickListener(R.id.button_jiaozhun_close);
		bindClickListener(R.id.button_getGPS);
		baseRecord = BaseChangeConfig.getInstance().getOriginalPoint();
		
		// 当前基站坐标，高程减去基站天线高
		BaseStation baseStation = SolutionManager.getInstance().getReferenceStationLocked();
		// Without a reference station, `knownCoordsRecord` keeps its defaults and its fields stay
		// empty.
		if (baseStation != null) {
			knownCoordsRecord.name = baseStation.getBaseId();
			knownCoordsRecord.latitude = baseStation.getBaseLatitude();
			knownCoordsRecord.longitude = baseStation.getBaseLongitude();
			AntennaHeight baseAntenna = GpsConfigManager.getInstance().getAntennaBase();
			// For example, a base altitude of 120.500 with a phase center of 1.800 gives 118.700.
			// With no base antenna config, nothing is subtracted.
			knownCoordsRecord.altitude = baseStation.getBaseAltitude() - (baseAntenna != null ? baseAntenna.getPhaseCenter() : 0.0);
		}
		
		// Exactly 0.0 counts as unset and leaves the field empty, so the OK check rejects it until
		// a value is typed.
		if (baseRecord.localOffset.getDx() != 0.0) {
			// `String.valueOf` shows the full double, unlike the `%.3f` format used for the other
			// length fields.
			editTextCorrectX.setText(String.valueOf(UnitUtils.toDisplayLength(baseRecord.localOffset.getDx())));
		}
		if (baseRecord.localOffset.getDy() != 0.0) {
			editTextCorrectY.setText(String.valueOf(UnitUtils.toDisplayLength(baseRecord.localOffset.getDy())));
		}
		if (baseRecord.localOffset.getDh() != 0.0) {
			editTextCorrectZ.setText(String.valueOf(UnitUtils.toDisplayLength(baseRecord.localOffset.getDh())));
		}
		double latitude = knownCoordsRecord.latitude;
		if (latitude != 0.0) {
			editTextCorrectB.setText(AngleConverter.formatAngle(latitude, AngleConverter.AngleFormat.DMS, 6));
		}
		double longitude = knownCoordsRecord.longitude;
		if (longitude != 0.0) {
			editTextCorrectL.setText(AngleConverter.formatAngle(longitude, AngleConverter.AngleFormat.DMS, 6));
		}
		double altitude = knownCoordsRecord.altitude;
		if (altitude != 0.0) {
			editTextCorrectH.setText(StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f", UnitUtils.toDisplayLength(altitude)));
		}
	}
			
	@Override
	protected void initContent() {
		// Calling `initContent` closes this activity.
		finish();
	}
	
	static void applyBasePointCorrection(final CorrectForBasePointActivity activity) {
		double knownL, knownB,knownH;
		CoordinateSystem_CorrectParameter correctParam = CoordinateSystemManager.getInstance().getCorrectParameter();
		// Correction is switched off and stored before the conversion, so `blhToXyhResult` below
		// runs with no earlier correction applied.
		correctParam.setBUse(false);
		CoordinateSystemManager.getInstance().setCorrectParameter(correctParam);
		SettingsStore settings = new SettingsStore();
		CoordHolder calXyh;
		CoordinateProject appProject;
		appProject=CoordinateSystemManager.getInstance();
		knownB = activity.knownCoordsRecord.latitude;
		knownL = activity.knownCoordsRecord.longitude;
		knownH = activity.knownCoordsRecord.altitude;
		calXyh = appProject.blhToXyhResult(knownB,knownL,knownH,settings);
		
		correctParam.setBUse(true);
		// For example, an entered north of 5000.000 and a computed x of 4999.250 store `Ddx =
		// 0.750`.
		correctParam.setDdx(activity.baseRecord.localOffset.getDx() - calXyh.getX());
		correctParam.setDdy(activity.baseRecord.localOffset.getDy() - calXyh.getY());
		correctParam.setDdh(activity.baseRecord.localOffset.getDh() - calXyh.getH());
		// The parameter is stored again with correction switched back on and the new deltas,
		// before the task starts.
		CoordinateSystemManager.getInstance().setCorrectParameter(correctParam);
		
		final BasePointOpenParamsTask task = new BasePointOpenParamsTask(activity);
		// The task runs behind a wait dialog that shows the `longop_waitdlg_wait` message.
		LongOpDialog.showMessage(activity, activity.getString(R.string.longop_waitdlg_wait), task, false, true);
	}
}
