/*
 * Lists the columns a point can have in a custom export format, each with a fixed integer code and
 * a display label. Codes are explicit and leave gaps, so lookup goes by code through fromValue
 * rather than by ordinal. The only entry without a code takes the next number from a counter that
 * both constructors share. toString turns a field into its label from the app's string resources.
 */
package com.bratania.project.dataexport;

import app.activity.AppHelper;
import app.activity.License;
import app.files.CodedEnum;
import com.bratania.cube.v5.R;

public enum ExportFormatField implements CodedEnum {

	/**
	 * fromValue returns this entry for any unknown code. Its -1 also sets the shared counter to 0.
	 */
	FORMAT_FIELD_NULL(-1),
			
	FORMAT_FIELD_NAME(0), //点名
	FORMAT_FIELD_CODE(1), //编码
	FORMAT_FIELD_LATITUDE(2), //纬度
	FORMAT_FIELD_LONGITUDE(3), //经度
	FORMAT_FIELD_ALTITUDE(4), //大地高
	FORMAT_FIELD_NORTH(5), //北坐标
	FORMAT_FIELD_EAST(6), //东坐标
	FORMAT_FIELD_ELEVATION(7), //高程
	FORMAT_FIELD_SOLUTION_NUM(8), //解个数
	FORMAT_FIELD_TRACKED_SATE_NUM(9), //跟踪卫星数
	FORMAT_FIELD_HRMS(10),
	FORMAT_FIELD_VRMS(11),
	FORMAT_FIELD_PDOP(12),
	FORMAT_FIELD_HDOP(13),
	FORMAT_FIELD_VDOP(14),
	FORMAT_FIELD_SOLUTION_STATE(15), //解状态
	FORMAT_FIELD_DIFF_DELAY(16), //差分延迟
	FORMAT_FIELD_LOCAL_DATE(17),
	FORMAT_FIELD_LOCAL_TIME(18),
	FORMAT_FIELD_UTC_DATE(19),
	FORMAT_FIELD_UTC_TIME(20),
	FORMAT_FIELD_ANTENNA_HEIGHT(21), //天线高
	FORMAT_FIELD_REF_DISTANCE(22), //参考距离
	FORMAT_FIELD_SPEED(23),
	FORMAT_FIELD_HEADING(24),

	/**
	 * Codes 25–29 and 31–39 have no entry, so fromValue maps them to FORMAT_FIELD_NULL.
	 */
	FORMAT_FIELD_GISATTRIBUTES(30),

	FORMAT_FIELD_INCLINATION_CORRECTION(40), 	// 天线高改正
	FORMAT_FIELD_INCLINED_ANGLE(41), 			// 倾斜角
	FORMAT_FIELD_PROJECTED_ANGLE(42), 			// 倾斜方向角
	FORMAT_FIELD_CORRECTION_X(43), 				// 改正量 X
	FORMAT_FIELD_CORRECTION_Y(44), 				// 改正量 Y
	FORMAT_FIELD_CORRECTION_H(45),				// 改正量 Z

	FORMAT_FIELD_COVARIANCE_CXX(46), 			// 协方差矩阵
	FORMAT_FIELD_COVARIANCE_CXY(47),
	FORMAT_FIELD_COVARIANCE_CXZ(48),
					/**
					 * The entries marked obsolete keep their codes. fromValue still resolves 49,
					 * 52 and 53, and toString still gives them labels.
					 */
					obsolete_FORMAT_FIELD_COVARIANCE_CYX(49),
	FORMAT_FIELD_COVARIANCE_CYY(50),
	FORMAT_FIELD_COVARIANCE_CYZ(51),
					obsolete_FORMAT_FIELD_COVARIANCE_CZX(52),
					obsolete_FORMAT_FIELD_COVARIANCE_CZY(53),
	FORMAT_FIELD_COVARIANCE_CZZ(54),
	FORMAT_FIELD_ECEF_X(55),					// ECEF坐标 - X
	FORMAT_FIELD_ECEF_Y(56),					// ECEF坐标 - Y
	FORMAT_FIELD_ECEF_Z(57),					// ECEF坐标 - Z
	FORMAT_FIELD_TDOP(58), 						// TDOP
	FORMAT_FIELD_GDOP(59),						// GDOP
	/**
	 * Gets its value from the no-argument constructor. After FORMAT_FIELD_GDOP(59) the counter
	 * holds 60, so this entry's value is 60, one past the highest code. toString gives it an empty
	 * label.
	 */
	COUNT_OF_FORMAT_FIELDS

	;

	/**
	 * The code returned by getValue and matched by fromValue. Unlike ordinal(), it does not change
	 * when entries are reordered.
	 */
	private final int value;

	/**
	 * Only COUNT_OF_FORMAT_FIELDS uses this constructor. It takes the counter's current value and
	 * then advances it.
	 */
	ExportFormatField() {
		this.value = OrdinalCounter.nextValue++;
	}

	/**
	 * The counter sits in a nested class because an enum constructor may not read or write the
	 * enum's own non-constant static fields. The nested class is initialized on first use, while
	 * the constants are being created.
	 */
	private static final class OrdinalCounter {
		private static int nextValue = 0;
	}

	/**
	 * Sets the counter to value + 1, so an entry declared next without a code gets the following
	 * number. For example, after FORMAT_FIELD_HEADING(24) the counter is 25.
	 */
	ExportFormatField(int value) {
		this.value = value;
		OrdinalCounter.nextValue = value;
		OrdinalCounter.nextValue++;
	}

	/**
	 * Cached once because values() returns a new array on each call. Enum constants are created
	 * before this initializer runs, so the array holds every entry.
	 */
	private static final ExportFormatField[] ALL_VALUES = ExportFormatField.values();

	/**
	 * Scans every entry in order and returns the one whose code matches; no two entries share a
	 * code. fromValue(60) gives COUNT_OF_FORMAT_FIELDS, and fromValue(25) gives FORMAT_FIELD_NULL.
	 */
	public static ExportFormatField fromValue(int value) {
		for (ExportFormatField v : ALL_VALUES)
			if (v.value == value)
				return v;
		return FORMAT_FIELD_NULL;
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		// Each case fetches a localized label through AppHelper. FORMAT_FIELD_NULL and
		// COUNT_OF_FORMAT_FIELDS fall through to default and yield an empty string.
		String data_b_n = "";
		switch (this) {
		case FORMAT_FIELD_NAME:
			data_b_n = AppHelper.getString(R.string.label_point_detail_name);
			break;
		case FORMAT_FIELD_CODE:
			data_b_n = AppHelper.getString(R.string.label_point_detail_code);
			break;
		case FORMAT_FIELD_LATITUDE:
			data_b_n = AppHelper.getString(R.string.label_point_detail_latitude);
			break;
		case FORMAT_FIELD_LONGITUDE:
			data_b_n = AppHelper.getString(R.string.label_point_detail_longitude);
			break;
		case FORMAT_FIELD_ALTITUDE:
			data_b_n = AppHelper.getString(R.string.label_point_detail_altitude);
			break;
		case FORMAT_FIELD_NORTH:
			data_b_n = AppHelper.getString(R.string.label_point_detail_north);
			break;
		case FORMAT_FIELD_EAST:
			data_b_n = AppHelper.getString(R.string.label_point_detail_east);
			break;
		case FORMAT_FIELD_ELEVATION:
			data_b_n = AppHelper.getString(R.string.label_point_detail_elevation);
			break;
		case FORMAT_FIELD_SOLUTION_NUM:
			data_b_n = AppHelper.getString(R.string.label_point_detail_solution_sate_num);
			break;
		case FORMAT_FIELD_TRACKED_SATE_NUM:
			data_b_n = AppHelper.getString(R.string.label_point_detail_tracked_sate_num);
			break;
		case FORMAT_FIELD_HRMS:
			data_b_n = AppHelper.getString(R.string.label_point_detail_hrms);
			break;
		case FORMAT_FIELD_VRMS:
			data_b_n = AppHelper.getString(R.string.label_point_detail_vrms);
			break;
		case FORMAT_FIELD_PDOP:
			data_b_n = AppHelper.getString(R.string.label_point_detail_pdop);
			break;
		case FORMAT_FIELD_HDOP:
			data_b_n = AppHelper.getString(R.string.label_point_detail_hdop);
			break;
		case FORMAT_FIELD_VDOP:
			data_b_n = AppHelper.getString(R.string.label_point_detail_vdop);
			break;
		case FORMAT_FIELD_SOLUTION_STATE:
			data_b_n = AppHelper.getString(R.string.label_point_detail_solution_state);
			break;
		case FORMAT_FIELD_DIFF_DELAY:
			data_b_n = AppHelper.getString(R.string.label_point_detail_diff_delay);
			break;
		case FORMAT_FIELD_LOCAL_DATE:
			data_b_n = AppHelper.getString(R.string.label_point_detail_localDate);
			break;
		case FORMAT_FIELD_LOCAL_TIME:
			data_b_n = AppHelper.getString(R.string.label_point_detail_localTime);
			break;
		case FORMAT_FIELD_UTC_DATE:
			data_b_n = AppHelper.getString(R.string.label_point_detail_utcDate);
			break;
		case FORMAT_FIELD_UTC_TIME:
			data_b_n = AppHelper.getString(R.string.label_point_detail_utcTime);
			break;
		case FORMAT_FIELD_ANTENNA_HEIGHT:
			data_b_n = AppHelper.getString(R.string.label_point_detail_antenna_height);
			break;
		case FORMAT_FIELD_REF_DISTANCE:
			data_b_n = AppHelper.getString(R.string.label_point_detail_ref_distance);
			break;
		case FORMAT_FIELD_SPEED:
			data_b_n = AppHelper.getString(R.string.label_point_detail_speed);
			break;
		case FORMAT_FIELD_HEADING:
			data_b_n = AppHelper.getString(R.string.label_point_detail_heading);
			break;

		case FORMAT_FIELD_GISATTRIBUTES:
			// The GIS attributes label appears only when License reports a version of at least 5.
			// Otherwise the field reads as "?".
			data_b_n = License.isVersionAtLeast(5) ? AppHelper.getString(R.string.label_gis_attributes) : "?";
			break;

		case FORMAT_FIELD_INCLINATION_CORRECTION:
			data_b_n = AppHelper.getString(R.string.label_point_detail_inclination_correction);
			break;
		case FORMAT_FIELD_INCLINED_ANGLE:
			data_b_n = AppHelper.getString(R.string.label_point_detail_inclined_angle);
			break;
		case FORMAT_FIELD_PROJECTED_ANGLE:
			data_b_n = AppHelper.getString(R.string.label_point_detail_projected_angle);
			break;
		case FORMAT_FIELD_CORRECTION_X:
			data_b_n = AppHelper.getString(R.string.label_point_detail_correction_x);
			break;
		case FORMAT_FIELD_CORRECTION_Y:
			data_b_n = AppHelper.getString(R.string.label_point_detail_correction_y);
			break;
		case FORMAT_FIELD_CORRECTION_H:
			data_b_n = AppHelper.getString(R.string.label_point_detail_correction_h);
			break;
		case FORMAT_FIELD_COVARIANCE_CXX:
			data_b_n = AppHelper.getString(R.string.label_point_detail_covariance_cxx);
			break;
		case FORMAT_FIELD_COVARIANCE_CXY:
			data_b_n = AppHelper.getString(R.string.label_point_detail_covariance_cxy);
			break;
		case FORMAT_FIELD_COVARIANCE_CXZ:
			data_b_n = AppHelper.getString(R.string.label_point_detail_covariance_cxz);
			break;
		case obsolete_FORMAT_FIELD_COVARIANCE_CYX:
			data_b_n = AppHelper.getString(R.string.label_point_detail_covariance_cyx);
			break;
		case FORMAT_FIELD_COVARIANCE_CYY:
			data_b_n = AppHelper.getString(R.string.label_point_detail_covariance_cyy);
			break;
		case FORMAT_FIELD_COVARIANCE_CYZ:
			data_b_n = AppHelper.getString(R.string.label_point_detail_covariance_cyz);
			break;
		case obsolete_FORMAT_FIELD_COVARIANCE_CZX:
			data_b_n = AppHelper.getString(R.string.label_point_detail_covariance_czx);
			break;
		case obsolete_FORMAT_FIELD_COVARIANCE_CZY:
			data_b_n = AppHelper.getString(R.string.label_point_detail_covariance_czy);
			break;
		case FORMAT_FIELD_COVARIANCE_CZZ:
			data_b_n = AppHelper.getString(R.string.label_point_detail_covariance_czz);
			break;
		case FORMAT_FIELD_ECEF_X:
			// The three ECEF labels are fixed text and do not follow the app's language.
			data_b_n = "ECEF X";
			break;
		case FORMAT_FIELD_ECEF_Y:
			data_b_n = "ECEF Y";
			break;
		case FORMAT_FIELD_ECEF_Z:
			data_b_n = "ECEF Z";
			break;

		case FORMAT_FIELD_TDOP:
			data_b_n = AppHelper.getString(R.string.label_point_detail_tdop);
			break;
		case FORMAT_FIELD_GDOP:
			data_b_n = AppHelper.getString(R.string.label_point_detail_gdop);
			break;

		default:
			data_b_n = "";
			break;
		}
		return data_b_n;
	}

}
