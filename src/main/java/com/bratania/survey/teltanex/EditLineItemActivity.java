/*
 * Edits one teltanex line in a working TeltanexPolyline, taking its start and end points from
 * EditLinePointActivity. Request code 1 sets the start and request code 2 sets the end. After each
 * point arrives, refreshUi redraws the point buttons. Once both points exist, it derives azimuth
 * and length from them and locks those fields. If there is no end point, OK computes one from the
 * start point, azimuth and length. The caller starts this screen either in edit mode with a full
 * set of Polyline* extras or with only a reference start point. It gets the same Polyline* keys
 * back, so an edited line can be reopened here unchanged.
 */
package com.bratania.survey.teltanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import angle.AngleConverter;
import angle.AngleConverter.AngleFormat;
import app.files.GeoMath;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import numeric.MathUtil;
import text.StringFormat;

import java.util.Locale;

/**
 * Edits one teltanex line: a start point plus either an end point or an azimuth and length. All
 * fields go back as Polyline* extras.
 */
public class EditLineItemActivity extends GeoBaseActivity {
	/**
	 * Working copy filled from the launch intent and from point results; its fields become the
	 * result extras on OK.
	 */
	TeltanexPolyline lineData = new TeltanexPolyline();
	/**
	 * True once the start point holds chosen coordinates. It is set by a start-point result, by a
	 * reference start in the launch intent, or by edit mode.
	 */
	boolean flag_GetStart = false;
	/**
	 * True once the end point came from a point editor or from an edit-mode line that has an end
	 * name. While false, OK derives the end point from azimuth and length.
	 */
	boolean flag_GetEnd = false;

	private void refreshUi() {
		// Azimuth and length are derived only when both points are known; with only a start point
		// they stay as typed in the fields.
		if (flag_GetStart && flag_GetEnd) {
			// 由始末点坐标计算方位角和直线距离
			synchronized (LineTeltanex.getInstance()) {
				double startEast = lineData.getStartEast();
				double startNorth = lineData.getStartNorth();
				double endEast = lineData.getEndEast();
				double endNorth = lineData.getEndNorth();
				// If any coordinate is NaN, azimuth and length are reset to 0 instead of being
				// computed from invalid numbers.
				if (!Double.isNaN(startEast) && !Double.isNaN(startNorth) && !Double.isNaN(endEast)
						&& !Double.isNaN(endNorth)) {
					double dEast = endEast - startEast;
					double dNorth = endNorth - startNorth;
					// Bearing from start to end is taken from the east and north differences.
					// Length is computed from the same differences through MathUtil.sqrtMulAdd.
					lineData.setAzimuth(GeoMath.bearingDegrees(dEast, dNorth));
					lineData.setLength(MathUtil.sqrtMulAdd(dNorth, dNorth, dEast * dEast));
				} else {
					lineData.setAzimuth(0.0);
					lineData.setLength(0.0);
				}
			}

			String displayStr;
			// 显示方位角
			displayStr = AngleConverter.formatAngle(lineData.getAzimuth(), AngleFormat.DMS, 6);
			setTextOrButtonText(R.id.editText3, displayStr);
			// 显示直线距离
			displayStr = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
					UnitUtils.toDisplayLength(lineData.getLength()));
			setTextOrButtonText(R.id.editText4, displayStr);
			// 名称
			String nameStr = readText(R.id.editText1);
			// A name the user has typed is kept; only an empty name field gets the default
			// "start_end" built from the two point names.
			if (nameStr.isEmpty()) {
				displayStr = StringFormat.formatWithLocale(Locale.ENGLISH, "%s_%s", lineData.getStartName(),
						lineData.getEndName());
				setTextOrButtonText(R.id.editText1, displayStr);
			}
		}

		if (flag_GetStart) {
			// Button label shows the point name followed by north, then east, in display units to
			// three decimals.
			String displayStr = StringFormat.formatWithLocale(Locale.ENGLISH,
					getString(R.string.radiobutton_start_point) + "(%s,%.3f,%.3f)", lineData.getStartName(),
					UnitUtils.toDisplayLength(lineData.getStartNorth()), UnitUtils.toDisplayLength(lineData.getStartEast()));
			setTextOrButtonText(R.id.button1, displayStr);
		}

		if (flag_GetEnd) {
			String displayStr = StringFormat.formatWithLocale(Locale.ENGLISH,
					getString(R.string.radiobutton_end_point) + "(%s,%.3f,%.3f)", lineData.getEndName(),
					UnitUtils.toDisplayLength(lineData.getEndNorth()), UnitUtils.toDisplayLength(lineData.getEndEast()));
			setTextOrButtonText(R.id.button2, displayStr);
			// 设置不可修改
			setViewEnabledIfFound(R.id.editText3, false);
			setViewEnabledIfFound(R.id.editText4, false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent returns at once, before the result code is checked, so a cancelled picker
		// that returns no data changes nothing.
		if (data == null)
			return;
		if (resultCode == RESULT_OK) { 
			// 获取的始末点会直接出现在按钮上，并且激活
			if (requestCode == 1) // Start Point
			{
				// The point editor returns the name under str_line_name; an empty or missing name
				// falls back to "QD" here and "ZD" for the end. Missing coordinates read as 0.
				String startPtName = data.getStringExtra("str_line_name");
				if (startPtName == null || startPtName.isEmpty()) {
					startPtName = "QD";
				}
				lineData.setStartName(startPtName);
				lineData.setStartNorth(data.getDoubleExtra("dbl_point_north", 0));
				lineData.setStartEast(data.getDoubleExtra("dbl_point_east", 0));
				lineData.setStartHeight(data.getDoubleExtra("dbl_point_orthoelev", 0));
				flag_GetStart = true;
				refreshUi();
			} else if (requestCode == 2) // End point
			{
				String endPtName = data.getStringExtra("str_line_name");
				if (endPtName == null || endPtName.isEmpty()) {
					endPtName = "ZD";
				}
				lineData.setEndName(endPtName);
				lineData.setEndNorth(data.getDoubleExtra("dbl_point_north", 0));
				lineData.setEndEast(data.getDoubleExtra("dbl_point_east", 0));
				lineData.setEndHeight(data.getDoubleExtra("dbl_point_orthoelev", 0));
				flag_GetEnd = true;
				refreshUi();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.button1 == v.getId()) {
			Intent intent = new Intent();
			// The start point editor receives ExistFlag and the current values so it can prefill
			// its fields. Request code 1 must match the start branch in onActivityResult.
			intent.setClass(this, EditLinePointActivity.class);
			intent.putExtra("HeadTitle", getString(R.string.title_set_start_point));
			intent.putExtra("ExistFlag", flag_GetStart);
			if (flag_GetStart) {
				intent.putExtra("str_line_name", lineData.getStartName());
				intent.putExtra("dbl_point_north", lineData.getStartNorth());
				intent.putExtra("dbl_point_east", lineData.getStartEast());
				intent.putExtra("dbl_point_orthoelev", lineData.getStartHeight());
			}
			startActivityForResult(intent, 1);
		} 
		else if (R.id.button2 == v.getId()) {
			Intent intent = new Intent();
			intent.setClass(this, EditLinePointActivity.class);
			intent.putExtra("HeadTitle", getString(R.string.title_set_ending_point));
			intent.putExtra("ExistFlag", flag_GetEnd);
			if (flag_GetEnd) {
				intent.putExtra("str_line_name", lineData.getEndName());
				intent.putExtra("dbl_point_north", lineData.getEndNorth());
				intent.putExtra("dbl_point_east", lineData.getEndEast());
				intent.putExtra("dbl_point_orthoelev", lineData.getEndHeight());
			}
			startActivityForResult(intent, 2);
		} 
		else if (R.id.button3 == v.getId()) {
			finish();
		} 
		else if (R.id.button4 == v.getId()) 
		{
			// Checks run in order: name first, then start point, then length. The first failure
			// shows its toast and keeps the screen open.
			String name = readText(R.id.editText1);
			if (name.isEmpty()) {
				showToastResource(R.string.toast_input_name, Toast.LENGTH_SHORT, false);
				return;
			}
			if (!flag_GetStart) {
				showToastResource(R.string.toast_set_start_coordinate, Toast.LENGTH_SHORT, false);
				return;
			}
			
			// Azimuth and length are always re-read from their fields. With both points set, they
			// are therefore the values refreshUi wrote there, parsed back from their displayed
			// text.
			double mileage = UnitUtils.parseUnitInput(readText(R.id.editText2));
			lineData.setMileage(mileage);
			// Text that cannot be parsed as a DMS angle is handled by parseAngleOr, with 0 passed
			// as the fallback.
			double azimuth = AngleConverter.parseAngleOr(readText(R.id.editText3), AngleFormat.DMS, 0);
			lineData.setAzimuth(azimuth);
			double length = UnitUtils.parseUnitInput(readText(R.id.editText4));
			lineData.setLength(length);
			// Lengths up to 0.0001, including zero and negatives, are rejected, because an end
			// point derived from them would coincide with the start or fall behind it.
			if(lineData.getLength() <= 0.0001) 
			{
				showToastResource(R.string.toast_line_length_cannot_zero, Toast.LENGTH_SHORT, false);
				return ;
			}
			// The end point is projected from the start with azimuth measured from north. For
			// example, start N=0, E=0, azimuth 90 and length 100 give north = 100·cos 90° ≈ 0 and
			// east = 100·sin 90° = 100. Height is copied from the start point.
			if (!flag_GetEnd) {
				double radian = Math.toRadians(lineData.getAzimuth());
				double north = lineData.getStartNorth() + lineData.getLength() * Math.cos(radian);
				lineData.setEndNorth(north);
				double east = lineData.getStartEast() + lineData.getLength() * Math.sin(radian);
				lineData.setEndEast(east);
				lineData.setEndHeight(lineData.getStartHeight());
			}
			lineData.setName(name);
			// 返回
			Intent intent = new Intent();
			// These keys mirror the ones read in onCreate's edit mode, so returning a line and
			// reopening it gives the same data.
			intent.putExtra("PolylineName", lineData.getName());
			intent.putExtra("PolylineAzimuth", lineData.getAzimuth());
			intent.putExtra("PolylineLength", lineData.getLength());
			intent.putExtra("PolylineMileage", lineData.getMileage());
			intent.putExtra("PolylineStartName", lineData.getStartName());
			intent.putExtra("PolylineStartNorth", lineData.getStartNorth());
			intent.putExtra("PolylineStartEast", lineData.getStartEast());
			intent.putExtra("PolylineStartHeight", lineData.getStartHeight());
			intent.putExtra("PolylineEndName", lineData.getEndName());
			intent.putExtra("PolylineEndNorth", lineData.getEndNorth());
			intent.putExtra("PolylineEndEast", lineData.getEndEast());
			intent.putExtra("PolylineEndHeight", lineData.getEndHeight());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.point_line_add);
		
		// 获取
		Intent intent = this.getIntent();
		boolean flag_edit = intent.getBooleanExtra("bol_edit_mode", false);
		// StartPoint marks a new line that begins at a reference point; only the start fields are
		// read in that case.
		boolean flag_reference = intent.getBooleanExtra("StartPoint", false);  //参照起始点
		if (flag_edit) {
			lineData.setName(intent.getStringExtra("PolylineName"));
			lineData.setAzimuth(intent.getDoubleExtra("PolylineAzimuth", 0));
			lineData.setLength(intent.getDoubleExtra("PolylineLength", 0));
			lineData.setMileage(intent.getDoubleExtra("PolylineMileage", 0));
			lineData.setStartName(intent.getStringExtra("PolylineStartName"));
			lineData.setStartNorth(intent.getDoubleExtra("PolylineStartNorth", 0));
			lineData.setStartEast(intent.getDoubleExtra("PolylineStartEast", 0));
			lineData.setStartHeight(intent.getDoubleExtra("PolylineStartHeight", 0));
			lineData.setEndName(intent.getStringExtra("PolylineEndName"));
			lineData.setEndNorth(intent.getDoubleExtra("PolylineEndNorth", 0));
			lineData.setEndEast(intent.getDoubleExtra("PolylineEndEast", 0));
			lineData.setEndHeight(intent.getDoubleExtra("PolylineEndHeight", 0));
		} else {
			if (flag_reference) {
				lineData.setStartName(intent.getStringExtra("PolylineStartName"));
				lineData.setStartNorth(intent.getDoubleExtra("PolylineStartNorth", 0));
				lineData.setStartEast(intent.getDoubleExtra("PolylineStartEast", 0));
				lineData.setStartHeight(intent.getDoubleExtra("PolylineStartHeight", 0));
				flag_GetStart = true;
			}
		}
		
		this.findViewById(R.id.button1).setOnClickListener(this);
		this.findViewById(R.id.button2).setOnClickListener(this);
		this.findViewById(R.id.button3).setOnClickListener(this);
		this.findViewById(R.id.button4).setOnClickListener(this);
		
		// In edit mode both points count as set, which lets refreshUi recompute azimuth and length
		// from the stored coordinates.
		if(flag_edit)
		{
			setTextOrButtonText(R.id.editText1, lineData.getName());
			setTextOrButtonText(R.id.editText2, UnitUtils.formatLengthDigits(lineData.getMileage(), 3));
			flag_GetStart = true;
			flag_GetEnd = true;
			// An empty end name marks a line that was defined by azimuth and length. The stored
			// values are shown in the fields, the end flag is cleared, and the end button is
			// disabled, so OK projects the end point again.
			if (lineData.getEndName().isEmpty()) {
				//显示方位角
				setTextOrButtonText(R.id.editText3, AngleConverter.formatAngle(lineData.getAzimuth(), AngleFormat.DMS, 6));
				//显示直线距离
				setTextOrButtonText(R.id.editText4, UnitUtils.formatLengthDigits(lineData.getLength(), 3));
				flag_GetEnd = false;
				setViewEnabledIfFound(R.id.button2, false);
			}
		}
		// Runs after the flags are final, so the point buttons and derived fields match the loaded
		// data.
		refreshUi();
	}
}
