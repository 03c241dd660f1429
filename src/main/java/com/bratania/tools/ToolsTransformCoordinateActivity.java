/*
 * Converts one coordinate between geodetic latitude/longitude/height and grid
 * northing/easting/elevation, in the direction chosen by a radio group. onCreate picks the
 * converter and restores the last direction, inputs and angle format from the
 * "CoordConvertToolLastData" preferences. The converter is a CoordinateProject built from a
 * CoordSystemSettings "item" extra, or the shared CoordinateSystemManager if there is none.
 * onClick saves the inputs, converts them and shows the result in a dialog whose buttons go to
 * TransformAddPointListener and TransformDismissListener. It can also open a point picker, whose
 * result onActivityResult copies into the input fields. coordinateType records what the fields
 * hold: Local means latitude/longitude/height, and GPS means grid values.
 */
package com.bratania.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import angle.AngleConverter;
import angle.AngleConverter.AngleFormat;
import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import app.pelvebex.CoordSystemSettings;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.setting.correct.CorrectBundleHelper;
import com.bratania.survey.record.LocationSource;
import geodesy2.SettingsStore;

public class ToolsTransformCoordinateActivity extends GeoBaseActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Set once in onCreate. It is either a project-specific instance or the shared
	 * CoordinateSystemManager.
	 */
	private CoordinateProject coordinateConverter;// 坐标转换用
	private RadioButton blhToXyhRadio;
	private RadioButton xyhToBLHRadio;
	LocationSource coordinateType = LocationSource.Local;// 坐标类型,初始是Local
	/**
	 * After a successful compute, these six fields hold both the parsed input triple and the
	 * converted triple.
	 */
	double latitude = 0, longitude = 0, height = 0;
	double northing = 0, easting = 0, elevation = 0;
	private CoordSystemSettings selectedItem = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 取消操作
		if (null == data) {
			// The null-data check comes first, so a picker closed without a result is ignored
			// before resultCode is checked.
			return;
		}
		
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		// 1 is the request code used by both point-picker launches in onClick.
		final int requestCode_private = 1;
		if (requestCode_private == requestCode) {
			final int digits = 4;
			if (coordinateType == LocationSource.Local) {
				// The DMS/DEG radio decides how angles are written back. DMS uses 6 decimals and
				// DEG uses 9, matching the format that onClick parses with.
				final boolean isSexagesimal = isRadioButtonChecked(R.id.radio_dms);
				final AngleFormat format = isSexagesimal ? AngleFormat.DMS : AngleFormat.DEG;
				final int decimalDigits = isSexagesimal ? 6 : 9;
				setTextOrButtonText(R.id.editText_B, AngleConverter.formatAngle(data.getDoubleExtra("dbl_point_lat", 0.0), format, decimalDigits));
				setTextOrButtonText(R.id.editText_L, AngleConverter.formatAngle(data.getDoubleExtra("dbl_point_lon", 0.0), format, decimalDigits));
				// Heights and grid values from the picker are written with 4 digits. The picker
				// mode returns both triples, so either branch finds its extras.
				setTextOrButtonText(R.id.editText_H, UnitUtils.formatLengthDigits(data.getDoubleExtra("dbl_point_hell", 0.0), digits));
			} else {
				setTextOrButtonText(R.id.editText_B, UnitUtils.formatLengthDigits(data.getDoubleExtra("dbl_point_north", 0.0), digits));
				setTextOrButtonText(R.id.editText_L, UnitUtils.formatLengthDigits(data.getDoubleExtra("dbl_point_east", 0.0), digits));
				setTextOrButtonText(R.id.editText_H, UnitUtils.formatLengthDigits(data.getDoubleExtra("dbl_point_orthoelev", 0.0), digits));
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The geodetic-to-grid radio sets coordinateType to Local, meaning the fields now expect
		// latitude/longitude/height.
		if (checkedId == blhToXyhRadio.getId()) { // 用GPS计算
			setTextOrButtonText(R.id.textView_B, getString(R.string.textview_latitude));
			setTextOrButtonText(R.id.textView_L, getString(R.string.textview_longitude));
			setTextOrButtonText(R.id.textView_H, getString(R.string.textview_altitude));
			coordinateType = LocationSource.Local;
		} else if (checkedId == xyhToBLHRadio.getId()) {
			setTextOrButtonText(R.id.textView_B, getString(R.string.textview_northing));
			setTextOrButtonText(R.id.textView_L, getString(R.string.textview_easting));
			setTextOrButtonText(R.id.textView_H, getString(R.string.textview_elevation));
			coordinateType = LocationSource.GPS;
		}
		// 切换的时候，清空
		if (!readText(R.id.editText_B).isEmpty()) {
			setTextOrButtonText(R.id.editText_B, "");
		}
		if (!readText(R.id.editText_L).isEmpty()) {
			setTextOrButtonText(R.id.editText_L, "");
		}
		if (!readText(R.id.editText_H).isEmpty()) {
			setTextOrButtonText(R.id.editText_H, "");
		}
		// The DMS/DEG choice matters only for angle input, so it is hidden while grid values are
		// entered.
		setViewVisibility(R.id.layout_llfmt, coordinateType == LocationSource.Local ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageButton_back: // 返回到上一层
			finish();
			break;
		case R.id.button_jisuan:
			// 计算
			boolean isRadioBlhToXyhChecked = blhToXyhRadio.isChecked();
			String xAxis = readText(R.id.editText_B);
			String yAxis = readText(R.id.editText_L);
			String zAxis = readText(R.id.editText_H);
			SharedPreferences sp = getSharedPreferences("CoordConvertToolLastData", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("GPSToGrid", isRadioBlhToXyhChecked);// 保存切换状态
			editor.putString("Coord1", xAxis);
			editor.putString("Coord2", yAxis);
			editor.putString("Coord3", zAxis);
			editor.putString("llfmt", isRadioButtonChecked(R.id.radio_dms) ? "dms" : "deg");
			editor.apply();
			final int toast_point_not_setting = R.string.toast_point_not_setting;
			// Only the first two fields are required. An empty height field still goes through
			// parseUnitInput.
			if (readText(R.id.editText_B).equals("") || readText(R.id.editText_L).equals("")) {
				int duration = Toast.LENGTH_SHORT;
				showToastResource(toast_point_not_setting, duration, false);
				return;
			}
			// 显示结果
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.button_result);
			final SettingsStore settings = new SettingsStore();
			if (coordinateType == LocationSource.Local) {
				final boolean isSexagesimal = isRadioButtonChecked(R.id.radio_dms);
				final AngleFormat format = isSexagesimal ? AngleFormat.DMS : AngleFormat.DEG;
				// The angle text is parsed in the currently selected format, so text typed as DMS
				// must be parsed with DMS selected.
				latitude = AngleConverter.parseAngle(readText(R.id.editText_B), format);
				longitude = AngleConverter.parseAngle(readText(R.id.editText_L), format);
				height = UnitUtils.parseUnitInput(readText(R.id.editText_H));
				// The result is also copied into northing/easting/elevation, so the fields hold
				// both triples while the dialog is open.
				CoordHolder holder = coordinateConverter.blhToXyhResult(latitude, longitude, height, settings);
				northing = holder.getX();
				easting = holder.getY();
				elevation = holder.getH();
				// Results in the dialog are shown with 3 digits, while picked input is written
				// with 4.
				String xStr = UnitUtils.formatLengthDigits(holder.getX(), 3);
				String yStr = UnitUtils.formatLengthDigits(holder.getY(), 3);
				String zStr = UnitUtils.formatLengthDigits(holder.getH(), 3);
				String message = getResources().getString(R.string.textview_northing) + xStr + "\r\n"
						+ getResources().getString(R.string.textview_easting) + yStr + "\r\n"
						+ getResources().getString(R.string.textview_elevation) + zStr + "\r\n"
						+ getResources().getString(R.string.Is_Save_Point_into_Library);
				builder.setMessage(message);
			} else {
				northing = UnitUtils.parseUnitInput(readText(R.id.editText_B));
				easting = UnitUtils.parseUnitInput(readText(R.id.editText_L));
				elevation = UnitUtils.parseUnitInput(readText(R.id.editText_H));
				// The pooled BlhCoord is read into latitude, longitude and height before
				// recycle(), because the object can be reused once it is returned.
				PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
				coordinateConverter.convertXyhToBlh(northing, easting, elevation, blh, settings);
				latitude = blh.getLatitude();
				longitude = blh.getLongitude();
				height = blh.getAltitude();
				blh.recycle();
				
				// The converted latitude and longitude are always shown as DMS with 6 decimals,
				// whatever the DMS/DEG radio says.
				String latitudeStr = AngleConverter.formatAngle(latitude, AngleFormat.DMS, 6);
				String longitudeStr = AngleConverter.formatAngle(longitude, AngleFormat.DMS, 6);
				String heightStr = UnitUtils.formatLengthDigits(height, 3);
				String message = getResources().getString(R.string.textview_latitude) + latitudeStr + "\r\n"
						+ getResources().getString(R.string.textview_longitude) + longitudeStr + "\r\n"
						+ getResources().getString(R.string.textview_altitude) + heightStr + "\r\n"
						+ getResources().getString(R.string.Is_Save_Point_into_Library);
				builder.setMessage(message);
			}
			// The positive button goes to TransformAddPointListener and the negative button to
			// TransformDismissListener, each built with this activity.
			final DialogInterface.OnClickListener listenerAddPoint = new TransformAddPointListener(this);
			final DialogInterface.OnClickListener listenerDismiss = new TransformDismissListener(this);
			final int button_ok = R.string.button_ok;
			builder.setPositiveButton(button_ok, listenerAddPoint);
			final int button_cancel = R.string.button_cancel;
			builder.setNegativeButton(button_cancel, listenerDismiss);
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		case R.id.button_shezhi:
			// 点库
			if (AppHelper.isModeAlt()) {
				PointSelectMode PointLibraryFlag = PointSelectMode.SelectPtRetENZAndLLH;
				final MainController mainController = MainController.getInstance();
				// The MainController is registered with GlobalObjRefsMgr, and the returned key is
				// passed as "GlobalObjRefOfActivePrj". If the launch throws, that key is logged
				// with the exception.
				String objRef = GlobalObjRefsMgr.requireInstance().addWithUuid(mainController);
				try {
					Intent gpsIntent = new Intent(this, NewPointListActivity.class);
					gpsIntent.putExtra("GlobalObjRefOfActivePrj", objRef);
					gpsIntent.putExtra("PointLibraryFlag", PointLibraryFlag.getCode());
					gpsIntent.putExtra("HideSelFromCAD", false);
					gpsIntent.putExtra("ExtraParam", "");
					startActivityForResult(gpsIntent, 1);
				} catch (Exception e) {
					ExceptionLogger.logError(e, objRef);
				}
			} else {
			
				Intent pointLibraryIntent = new Intent();
				final PointSelectMode mode = PointSelectMode.SelectPtRetENZAndLLH;
				Bundle bundle = new Bundle();
				// CorrectBundleHelper places the selection mode under "PointLibraryFlag" in the
				// bundle and Intent used for the old library.
				CorrectBundleHelper.putIndexAndExtras(mode, bundle, "PointLibraryFlag", pointLibraryIntent, bundle);
				pointLibraryIntent.setClass(this, Old_PointLibraryActivity.class);
				startActivityForResult(pointLibraryIntent, 1);
			} 
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 布局加载
		setContentView(R.layout.tool_transformcoord);
		// 判断是否需要从项目中选择初始转换配置
		final Intent intent = getIntent();
		// A CoordSystemSettings passed as "item" gives this screen its own CoordinateProject
		// loaded from those settings. Without it, conversions use the shared
		// CoordinateSystemManager.
		this.selectedItem = (CoordSystemSettings) intent.getSerializableExtra("item");
		if (null != this.selectedItem) {
			coordinateConverter = new CoordinateProject();
			coordinateConverter.loadSettings(this, this.selectedItem.toCoordSystem());
		} else {
			coordinateConverter = CoordinateSystemManager.getInstance();
		}
		// 初始化数据
		bindClickListener(R.id.button_jisuan);// 计算
		bindClickListener(R.id.ImageButton_back);// 返回到上一层
		bindClickListener(R.id.button_shezhi);// 点库
		// 绑定切换事件监听
		RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup_tool_transform);
		if (group != null) {
			group.setOnCheckedChangeListener(this);
		}
		// The radios must be looked up before setChecked, because onCheckedChanged reads
		// blhToXyhRadio and xyhToBLHRadio.
		blhToXyhRadio = (RadioButton) findViewById(R.id.radio_BLHtoxyh);
		xyhToBLHRadio = (RadioButton) findViewById(R.id.radioxyhtoBLH);
		// 获取SharedPreferences对象
		SharedPreferences settings = getSharedPreferences("CoordConvertToolLastData", Context.MODE_PRIVATE);
		// With no saved state, the screen opens in geodetic-to-grid mode with empty fields.
		boolean bGPSToGrid = settings.getBoolean("GPSToGrid", true);
		String coord1 = settings.getString("Coord1", "");
		String coord2 = settings.getString("Coord2", "");
		String coord3 = settings.getString("Coord3", "");
		// Checking a button in the group can fire onCheckedChanged, which clears the fields. That
		// is why the saved text is restored only after these two calls.
		blhToXyhRadio.setChecked(bGPSToGrid);
		xyhToBLHRadio.setChecked(!bGPSToGrid);
		setEditTextValue(R.id.editText_B, coord1);
		setTextOrButtonText(R.id.editText_L, coord2);
		setTextOrButtonText(R.id.editText_H, coord3);
		// The default is "dms", and any stored value other than "dms" selects degrees.
		String llfmt = settings.getString("llfmt", "dms");
		setRadioButtonChecked(R.id.radio_dms, llfmt.equals("dms"));
		setRadioButtonChecked(R.id.radio_deg, !llfmt.equals("dms"));
		setViewVisibility(R.id.layout_llfmt, bGPSToGrid ? View.VISIBLE : View.GONE);
		// Sets the same coordinateType and labels as onCheckedChanged, so the screen is correct
		// even if restoring the radios did not change the checked button.
		coordinateType = bGPSToGrid ? LocationSource.Local : LocationSource.GPS;
		if (bGPSToGrid) {
			setTextOrButtonText(R.id.textView_B, getString(R.string.textview_latitude));
			setTextOrButtonText(R.id.textView_L, getString(R.string.textview_longitude));
			setTextOrButtonText(R.id.textView_H, getString(R.string.textview_altitude));
		} else {
			setTextOrButtonText(R.id.textView_B, getString(R.string.textview_northing));
			setTextOrButtonText(R.id.textView_L, getString(R.string.textview_easting));
			setTextOrButtonText(R.id.textView_H, getString(R.string.textview_elevation));
		}
	}
}
