/*
 * Lets the user pick a GPS base station stored in the open project database and enter replacement
 * coordinates for it as latitude/longitude/height, local north/east/height or ECEF X/Y/Z. The
 * three input groups share one point, baseCoords: readCoordsFromInputs parses the visible group
 * into it and refreshCoordFields rewrites all three groups from it. Coordinates can also come from
 * the station spinner, the point library, another station or the live GNSS solution; each child
 * activity's result goes through setCoordsFromIntent. OK validates the input and runs a
 * BaseStationCoordsTask under a wait dialog, while the updating flag stops re-entrant refreshes.
 */
package com.bratania.setting.correct;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.ActivityAngleInputOrConverter;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;
import com.bratania.custom.SearchableSpinner;
import com.bratania.device.rtk_setting.GetBaseAntennaHeightWithSchema;
import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.gps.GPSListStationsForSelectionActivity;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointActivityGPS;
import com.bratania.survey.record.RecordStrategyRegistry;

import angle.AngleConverter;
import angle.AngleConverter.AngleFormat;
import app.gnss2.AntennaHeight;
import app.gnss2.NamedLocation;
import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.activity.License;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.survey.db.GpsCoordinateTable;
import app.files.GeodeticPoint;
import app.files.Point3D;
import geodesy.CoordinateConverter;
import gnss.receiver.BaseStation;
import math.GeodeticMath;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import gnss.solution.SolutionManager;
import text.StringFormat;
import util.NumberParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen for editing a GPS base station's coordinates; all coordinate state lives in baseCoords
 * and is shown in three synchronized field groups.
 */
public class ChangeGPSBaseStnCoordsActivity extends GeoBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changegpsbasestn_coords);
		ButterKnife.bind(this, getWindow().getDecorView());
		// 查询数据库中已有基站列表
		MainController prj = MainController.getInstance();
		// The station list is read only when a project database is open; otherwise it falls back
		// to an empty list, so the adapter and the index checks in OnBaseSelected always have a
		// non-null list.
		if (prj != null && prj.isDatabaseOpen())
			baseStations = GpsCoordinateTable.getDistinctBases(prj.getDatabase());
		if (baseStations == null)
			baseStations = new ArrayList<BaseStation>();
		ArrayAdapter<BaseStation> stadapter = new ArrayAdapter<BaseStation>(this, android.R.layout.simple_spinner_item, baseStations);
		spnBaseID.setAdapter(stadapter);
		if (baseStations.size() > 0)
			spnBaseID.setSelection(0);
		// Start in latitude/longitude/height mode with the antenna-phase-centre height reference.
		// Checking that radio also fires OnHAntRefChanged, which keeps the antenna-height row
		// hidden.
		coordsMode = 0;
		rg_coordsmode.check(R.id.radio_cm_llh);
		llLayoutAntHeight.setVisibility(View.GONE);
		rg_hgtrefpt.check(R.id.radio_href_apc);
		updateCoordsLayout();
		refreshCoordFields();
	}

	/**
	 * Copies lat/lon/height extras into baseCoords, defaulting each missing extra to 0. If all
	 * three end up 0, refreshCoordFields treats the point as unset and leaves the fields as they
	 * were. Checking the reference radio shows the antenna-height row when the height is not at
	 * the phase centre.
	 */
	private void setCoordsFromIntent(Intent data, boolean isAPC)
	{
		// 接收获得的坐标
		int idHeight = isAPC ? R.id.radio_href_apc : R.id.radio_href_gnd;
		rg_hgtrefpt.check(idHeight);
		baseCoords.latitude = data.getDoubleExtra("dbl_point_lat", 0);
		baseCoords.longitude = data.getDoubleExtra("dbl_point_lon", 0);
		baseCoords.altitude = data.getDoubleExtra("dbl_point_hell", 0);
		refreshCoordFields();
	}
	
	private List<BaseStation> baseStations = null;// 已有基站列表
	final GeodeticPoint baseCoords = new GeodeticPoint();// 基站坐标
	private int coordsMode = 0;// 坐标输入模式：0:L,L,H  1:N,E,Z（本地系统）  2:ECEF-X,Y,Z
	/**
	 * Both antenna values are filled from the result of OnSetAntHeightBtn and are fed back in when
	 * that dialog is opened again.
	 */
	double antennaHeight = 0.0;// 选择的天线相关参数
	double antennaOffset = 0.0;
	
	@BindView(R.id.spnBaseID)
	SearchableSpinner spnBaseID;
	/**
	 * The bounds check covers a negative index and an empty list, so nothing is read when no
	 * station exists.
	 */
	@OnItemSelected(R.id.spnBaseID)
	void OnBaseSelected(AdapterView<?> parent, View view, int index, long id)
	{
		// 选择一个基站，将其坐标显示在编辑栏中
		if (index < 0 || index >= baseStations.size())
			return;
		BaseStation bs = baseStations.get(index);
		baseCoords.latitude = bs.getBaseLatitude();
		baseCoords.longitude = bs.getBaseLongitude();
		baseCoords.altitude = bs.getBaseAltitude();
		refreshCoordFields();
	}
	
	@BindView(R.id.rg_coordsmode)
	RadioGroup rg_coordsmode;
	/**
	 * A radio group change fires once for the button being unchecked and once for the one being
	 * checked; only the checked event is handled.
	 */
	@OnCheckedChanged({ R.id.radio_cm_llh, R.id.radio_cm_enz, R.id.radio_cm_ecef })
	void OnCoordsModeChange(CompoundButton btnView, boolean isChecked)
	{
		if (updating || !isChecked)
			return;
		// This must run before coordsMode changes, so the values typed in the old group are parsed
		// and carried into the new one. If they are invalid, baseCoords keeps its previous value.
		readCoordsFromInputs();
		switch (btnView.getId())
		{
		case R.id.radio_cm_enz:
			coordsMode = 1;
			break;
		case R.id.radio_cm_ecef:
			coordsMode = 2;
			break;
		default:
			coordsMode = 0;
			break;
		}
		updateCoordsLayout();
		refreshCoordFields();
	}
	
	@BindView(R.id.layoutLLH)
	LinearLayout layoutLLH;
	@BindView(R.id.et_llh_lat)
	EditText_new et_llh_lat;
	@BindView(R.id.et_llh_lon)
	EditText_new et_llh_lon;
	@BindView(R.id.et_llh_height)
	EditText_new et_llh_height;
	/**
	 * The current field is parsed as DMS, defaulting to 0, and handed to the angle converter under
	 * request code 3. The returned value is written back in DMS.
	 */
	@OnClick(R.id.btn_latitude)
	void OnBtnLatitudeClicked()
	{
		// 单击纬度旁的按钮
		double val = AngleConverter.parseAngleFromField(et_llh_lat, AngleFormat.DMS, 0);
		Intent intent = new Intent(this, ActivityAngleInputOrConverter.class);
		intent.putExtra("AngleValue", val);
		startTrackedActivity(intent, 3, new ActivityResultHandler()
		{
			@Override
			public void onOkResult(Intent data)
			{
				if (data != null)
					et_llh_lat.setText(AngleConverter.formatAngle(data.getDoubleExtra("AngleValue", 0), AngleFormat.DMS, 9));
			}
		});
	}
	
	/**
	 * Same round trip as the latitude button, but for longitude and under request code 4.
	 */
	@OnClick(R.id.btn_longitude)
	void OnBtnLongitudeClicked()
	{
		// 单击经度旁的按钮
		double val = AngleConverter.parseAngleFromField(et_llh_lon, AngleFormat.DMS, 0);
		Intent intent = new Intent(this, ActivityAngleInputOrConverter.class);
		intent.putExtra("AngleValue", val);
		startTrackedActivity(intent, 4, new ActivityResultHandler()
		{
			@Override
			public void onOkResult(Intent data)
			{
				if (data != null)
					et_llh_lon.setText(AngleConverter.formatAngle(data.getDoubleExtra("AngleValue", 0), AngleFormat.DMS, 9));
			}
		});
	}
	
	@BindView(R.id.layoutENZ)
	LinearLayout layoutENZ;
	@BindView(R.id.et_enz_east)
	EditText_new et_enz_east;
	@BindView(R.id.et_enz_north)
	EditText_new et_enz_north;
	@BindView(R.id.et_enz_height)
	EditText_new et_enz_height;
	
	@BindView(R.id.layoutECEF)
	LinearLayout layoutECEF;
	@BindView(R.id.et_ecef_x)
	EditText_new et_ecef_x;
	@BindView(R.id.et_ecef_y)
	EditText_new et_ecef_y;
	@BindView(R.id.et_ecef_z)
	EditText_new et_ecef_z;
	
	@OnClick(R.id.btnBack)
	void OnBtnBackClicked()
	{
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * A station must be selected before any input is parsed. readCoordsFromInputs both validates
	 * the input and stores it in baseCoords, which the task then uses for the chosen station.
	 */
	@OnClick(R.id.btnOK)
	void OnBtnOkClicked()
	{
		// 选择基站
		BaseStation selectedBase = (BaseStation) spnBaseID.getSelectedItem();
		if (selectedBase == null)
		{
			showToastResource(R.string.errmsg_selectagpsbasefromthelist, 0, false);
			return;
		}
		if (!readCoordsFromInputs())
			showToastResource(R.string.promptinvalidcoords, 0, false);
		else
		{
			selectedBase = (BaseStation) spnBaseID.getSelectedItem();
			if (selectedBase == null)
			{
				showToastResource(R.string.errmsg_selectagpsbasefromthelist, 0, false);
				return;
			}
			// 坐标单位转换
			double dLat = Math.abs(baseCoords.latitude - selectedBase.getBaseLatitude());
			double dLon = Math.abs(baseCoords.longitude - selectedBase.getBaseLongitude());
			double maxMoveDegree = Math.sqrt(dLat * dLat + dLon * dLon);// 最大偏移量（度）
			double maxMoveRad = Math.toRadians(maxMoveDegree);// 最大偏移量（弧度）
			// The task gets this activity and the selected station, and runs inside LongOpDialog's
			// wait message.
			BaseStationCoordsTask task = new BaseStationCoordsTask(this, selectedBase);
			LongOpDialog.showMessage(this, getString(R.string.auth_msg_wait), task, false,
					true);
		}
	}
	
	/**
	 * Parses only the group that matches coordsMode. It writes baseCoords and refreshes the other
	 * groups only on success, and returns false without changing anything when any component is
	 * missing or fails a range check.
	 */
	private boolean readCoordsFromInputs()
	{
		// 从界面中读取输入的坐标值，并各种范围性和有效性检验
		boolean check = false;
		switch (coordsMode)
		{
		default:// BLH
			double lat = AngleConverter.parseAngleFromField(et_llh_lat, AngleFormat.DMS, Double.NaN);
			double lon = AngleConverter.parseAngleFromField(et_llh_lon, AngleFormat.DMS, Double.NaN);
			double hgt = Double.NaN;
			// A missing or unparsable height becomes NaN and fails the check below, just as an
			// unparsable angle does.
			if (et_llh_height != null && et_llh_height.getText() != null)
				hgt = NumberParser.parseDouble(et_llh_height.getText().toString(), Double.NaN);
			hgt = UnitUtils.fromMeters(hgt);
			check = !Double.isNaN(lat) && !Double.isNaN(lon) && !Double.isNaN(hgt);
			if (check)
			{
				// An all-zero triple counts as unset, so 0°, 0°, 0 m is rejected.
				check = (lat != 0) || (lon != 0) || (hgt != 0);
				if (check)
				{
					baseCoords.latitude = lat;
					baseCoords.longitude = lon;
					baseCoords.altitude = hgt;
				}
			}
			break;
		case 1: // ENZ
			// The north field feeds X and the east field feeds Y, matching refreshCoordFields,
			// which shows getX as north and getY as east.
			double X = UnitUtils.readEditTextMeters(et_enz_north, Double.NaN);
			double Y = UnitUtils.readEditTextMeters(et_enz_east, Double.NaN);
			double Z = UnitUtils.readEditTextMeters(et_enz_height, Double.NaN);
			check = !Double.isNaN(X) && !Double.isNaN(Y) && !Double.isNaN(Z);
			if (check)
			{
				// The pooled coordinate receives the project grid-to-geodetic conversion and is
				// recycled once its three values are copied out.
				PooledBlhCoord tmpWGS84 = BlhCoordPool.getInstance().obtain();
				CoordinateSystemManager.getInstance().convertXyhToBlh(X, Y, Z, tmpWGS84, null);
				baseCoords.latitude = tmpWGS84.getLatitude();
				baseCoords.longitude = tmpWGS84.getLongitude();
				baseCoords.altitude = tmpWGS84.getAltitude();
				tmpWGS84.recycle();
			}
			break;
		case 2: // ECEF
			X = UnitUtils.parseUnitInputOr(et_ecef_x.getText().toString(), Double.NaN);
			Y = UnitUtils.parseUnitInputOr(et_ecef_y.getText().toString(), Double.NaN);
			Z = UnitUtils.parseUnitInputOr(et_ecef_z.getText().toString(), Double.NaN);
			check = !Double.isNaN(X) && !Double.isNaN(Y) && !Double.isNaN(Z);
			if (check)
			{
				// 对ECEF地心坐标进行范围性检查，各分量均不超过100km时视为无效
				boolean bfar = (Math.abs(X) > 100000.0) || (Math.abs(Y) > 100000.0)
						|| (Math.abs(Z) > 100000.0);
				check = bfar;
				if (check)
				{
					Point3D ecef = new Point3D(X, Y, Z);
					GeodeticPoint blhWGS = new GeodeticPoint();
					CoordinateConverter.ecefToGeodetic(ecef, false, blhWGS);
					// As in the LLH branch, an all-zero geodetic result counts as invalid.
					check = (blhWGS.latitude != 0) || (blhWGS.longitude != 0) || (blhWGS.altitude != 0);
					if (check)
					{
						baseCoords.latitude = blhWGS.latitude;
						baseCoords.longitude = blhWGS.longitude;
						baseCoords.altitude = blhWGS.altitude;
					}
				}
			}
			break;
		}
		// Rewriting all groups from the new point keeps the hidden groups consistent with what was
		// just entered.
		if (check)
			refreshCoordFields();
		return check;
	}
	
	/**
	 * Exactly one group is visible for each coordsMode value 0, 1 or 2.
	 */
	private void updateCoordsLayout()
	{
		layoutLLH.setVisibility((coordsMode == 0) ? View.VISIBLE : View.GONE);
		layoutENZ.setVisibility((coordsMode == 1) ? View.VISIBLE : View.GONE);
		layoutECEF.setVisibility((coordsMode == 2) ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Set while refreshCoordFields writes fields, so nested refreshes and mode-change handling are
	 * skipped during that time.
	 */
	private volatile boolean updating = false;
	private void refreshCoordFields()
	{
		if (updating)
			return;
		updating = true;
		// A point with any NaN component, or with all components zero, is not displayed, and the
		// fields keep their current text.
		boolean check = (!Double.isNaN(baseCoords.latitude)) && (!Double.isNaN(baseCoords.longitude)) && (!Double.isNaN(baseCoords.altitude));
		if (check)
			check = (baseCoords.latitude != 0) || (baseCoords.longitude != 0) || (baseCoords.altitude != 0);
		if (check)
		{
			et_llh_lat.setText(AngleConverter.formatAngle(baseCoords.latitude, AngleFormat.DMS, 9));
			et_llh_lon.setText(AngleConverter.formatAngle(baseCoords.longitude, AngleFormat.DMS, 9));
			double dispZ = UnitUtils.toDisplayLength(baseCoords.altitude);
			// English locale so the height always uses '.' as the decimal separator, whatever the
			// device language.
			et_llh_height.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", Double.valueOf(dispZ)));// 使用英文数字格式
			// 地方坐标
			CoordinateProject prj = CoordinateSystemManager.getInstance();
			// Local grid coordinates come from the active project coordinate system: X goes to
			// north, Y to east and H to height.
			CoordHolder tmpENH = prj.blhToXyhResult(baseCoords.latitude, baseCoords.longitude, baseCoords.altitude, null);
			dispZ = tmpENH.getX();
			et_enz_north.setText(UnitUtils.formatLengthDigits(dispZ, 4));
			dispZ = tmpENH.getY();
			et_enz_east.setText(UnitUtils.formatLengthDigits(dispZ, 4));
			dispZ = tmpENH.getH();
			et_enz_height.setText(UnitUtils.formatLengthDigits(dispZ, 4));
			// ECEF坐标
			double radLat = baseCoords.latitude * Math.PI / 180.0;
			double radLng = baseCoords.longitude * Math.PI / 180.0;
			double cosLat = Math.cos(radLat);
			double sinLat = Math.sin(radLat);
			// 计算椭球卯酉圈曲率半径(单位：m)
			double e2 = CoordinateConverter.Constants.eccentricitySquared;
			double N = GeodeticMath.primeVerticalRadius(e2, sinLat, sinLat, 1, 6378137);
			double ecef[] = new double[3];
			ecef[0] = (N + baseCoords.altitude) * cosLat * Math.cos(radLng);
			ecef[1] = (N + baseCoords.altitude) * cosLat * Math.sin(radLng);
			ecef[2] = (N * (1 - e2) + baseCoords.altitude) * sinLat;
			et_ecef_x.setText(UnitUtils.formatLengthDigits(ecef[0], 4));
			et_ecef_y.setText(UnitUtils.formatLengthDigits(ecef[1], 4));
			et_ecef_z.setText(UnitUtils.formatLengthDigits(ecef[2], 4));
		}
		updating = false;
	}
	
	/**
	 * Library points are taken as ground heights, so isAPC is false here.
	 */
	@OnClick(R.id.btn_get_coords_from_lib)
	void OnBtnGetCoordsFromLibClicked()
	{
		// 从点库中提取坐标
		ActivityResultHandler handler = new ActivityResultHandler()
		{
			@Override
			public void onOkResult(Intent data)
			{
				if (data != null)
					setCoordsFromIntent(data, false);
			}
		};
		if (AppHelper.useNewPointList())
		{
			PointSelectMode mode = PointSelectMode.SelectPtRetENZAndLLH;
			MainController prj = MainController.getInstance();
			// The active project is registered under a generated reference that the point list
			// uses to find it. The same reference is logged if launching the list fails.
			String prjRef = GlobalObjRefsMgr.getInstance().addWithUuid(prj);
			try
			{
				Intent intent = new Intent(this, NewPointListActivity.class);
				intent.putExtra("GlobalObjRefOfActivePrj", prjRef);
				intent.putExtra("PointLibraryFlag", mode.getValue());
				intent.putExtra("HideSelFromCAD", false);
				intent.putExtra("ExtraParam", "");
				startTrackedActivity(intent, 2, handler);
			}
			catch (Exception e)
			{
				ExceptionLogger.logError(e, prjRef);
			}
		}
		else
		{
			// The older library takes only the selection mode; both paths share request code 2 and
			// the same handler.
			Intent intent = new Intent(this, Old_PointLibraryActivity.class);
			intent.putExtra("PointLibraryFlag", PointSelectMode.SelectPtRetENZAndLLH.getValue());
			startTrackedActivity(intent, 2, handler);
		}
	}
	
	@OnClick(R.id.btn_get_coords_from_other_stn)
	void OnBtnGetCoordsFromOtherStnClicked()
	{
		// 从其他基站提取坐标
		Intent intent = new Intent(this, GPSListStationsForSelectionActivity.class);
		intent.putExtra("ReturnGPSStnDataIntoIntent", true);
		startTrackedActivity(intent, 2, new ActivityResultHandler()
		{
			@Override
			public void onOkResult(Intent data)
			{
				// The other station reports whether its height is at the antenna phase centre, and
				// this defaults to false when the extra is absent.
				if (data != null)
					setCoordsFromIntent(data, data.getBooleanExtra("dbl_point_hellisatapc", false));
			}
		});
	}
	
	@OnClick(R.id.btn_get_currgpscoords)
	void OnBtnGetCurrGPSCoordsClicked()
	{
		SolutionManager gpsMgr = SolutionManager.getInstance();
		// Nothing is started without a valid GNSS solution; the user gets a not-connected toast
		// instead.
		if (!gpsMgr.isSolutionValidLocked())
		{
			showToastResource(R.string.toast_communication_not_connected_checked, 17, false);
			return;
		}
		// 创建点测量策略并设置工作模式
		PointRecordBase recordPoint;
		// The license level chooses between the standard and auxiliary survey strategies. The
		// global GPS work mode is switched to match, and that change stays in effect after this
		// screen closes.
		if (License.isVersionBelow(5))
		{
			recordPoint = RecordStrategyRegistry.getInstance2().createStrategy(WorkMode.WORK_MODE_SURVEY,
					PointRecordMode.POINT_RECORD_MODE_LANDFORM);
			// 设置GPS外业测量工作基本测量模式
			WorkModeManager.getInstance().setGpsMode(WorkMode.WORK_MODE_SURVEY);
		}
		else
		{
			recordPoint = RecordStrategyRegistry.getInstance2().createStrategy(WorkMode.WORK_MODE_SURVEY_AUX,
					PointRecordMode.POINT_RECORD_MODE_LANDFORM_AUX);
			// 设置GPS外业测量工作辅助测量模式
			WorkModeManager.getInstance().setGpsMode(WorkMode.WORK_MODE_SURVEY_AUX);
		}
		// The strategy is started before the recording activity opens so that it can deliver a
		// point.
		recordPoint.start();
		// 采用点测量的活动获取当前坐标
		Intent intent = new Intent();
		intent.setClass(this, RecordPointActivityGPS.class);
		intent.putExtra("GetGpsPoint", true);
		intent.putExtra("WGS84Coord", false);
		intent.putExtra("hideantennaheight", true);
		intent.putExtra("hideptnameandcode", true);// 隐藏点号和编码
		intent.putExtra("returnaltitudeatapc", true);// 返回天线相位中心高程
		startTrackedActivity(intent, 2, new ActivityResultHandler()
		{
			@Override
			public void onOkResult(Intent data)
			{
				if (data != null)
					setCoordsFromIntent(data, true);
			}
		});
	}
	
	/**
	 * Called for both the button that turns off and the one that turns on. Either way, the
	 * antenna-height row is visible only while the ground reference is selected.
	 */
	@OnCheckedChanged({ R.id.radio_href_apc, R.id.radio_href_gnd })
	void OnHAntRefChanged(CompoundButton btnView, boolean isChecked)
	{
		// 天线高参考
		if (isChecked)
			llLayoutAntHeight.setVisibility(btnView.getId() == R.id.radio_href_gnd ? View.VISIBLE : View.GONE);
		else
			llLayoutAntHeight.setVisibility(btnView.getId() == R.id.radio_href_gnd ? View.GONE : View.VISIBLE);
	}
	
	@BindView(R.id.rg_hgtrefpt)
	RadioGroup rg_hgtrefpt;
	@BindView(R.id.ll_layout_ant_height)
	LinearLayout llLayoutAntHeight;
	/**
	 * Opens the antenna-height dialog (request code 5) seeded with the current height, measure
	 * type 1 and an offset of radius 0 and vertical antennaOffset.
	 */
	@OnClick(R.id.set_ant_height_btn)
	void OnSetAntHeightBtn()
	{
		AntennaHeight antPrm = new AntennaHeight();
		antPrm.setMeasureType(1);
		antPrm.setDefaultHeight(antennaHeight);
		NamedLocation antOfs = NamedLocation.create(null, "GENERIC");
		antOfs.radius = 0;
		antOfs.z = antennaOffset;
		Intent intent = new Intent(this, GetBaseAntennaHeightWithSchema.class);
		intent.putExtra("setAntennaParams", antPrm);
		intent.putExtra("setAntennaOffsets", antOfs);
		startTrackedActivity(intent, 5, new ActivityResultHandler()
		{
			@Override
			public void onOkResult(Intent data)
			{
				if (data != null)
				{
					AntennaHeight rtkAntPrm = (AntennaHeight) data.getSerializableExtra("setAntennaParams");
					NamedLocation rtkAntOfs = (NamedLocation) data.getSerializableExtra("setAntennaOffsets");
					// Both values are updated only when both returned objects are present.
					if (rtkAntPrm != null && rtkAntOfs != null)
					{
						antennaHeight = rtkAntPrm.getPhaseCenterFor(rtkAntOfs);
						// For example, radius 0.10 and z 0.05 give antennaOffset 0.15.
						antennaOffset = rtkAntOfs.radius + rtkAntOfs.z;// 由半径和垂直改正组成
					}
				}
			}
		});
	}
}
