/*
 * Shows, read-only, the coordinate-system parameters returned by getCalculateCoordinateSystem():
 * ellipsoid, projection, seven-parameter, four-parameter, height fitting, vertical adjustment and
 * overall correction. onCreate binds each TextView to its layout id, fetches the parameter object
 * once, then fills the views section by section in that order. Lengths are formatted through
 * UnitUtils, angles through AngleConverter as DMS, and other numbers as fixed-decimal strings.
 * Each optional transform's use flag only switches its label between the use and not-use strings;
 * its values are shown either way. Nothing is written back, and the only control is a button that
 * returns RESULT_OK and closes the screen.
 */
package com.bratania.setting.correct;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import angle.AngleConverter;
import angle.AngleConverter.AngleFormat;
import com.geo.coordconvert.CoordinateSystem_CorrectParameter;
import com.geo.coordconvert.CoordinateSystem_EllipsoidParameter;
import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.geo.coordconvert.CoordinateSystem_HeightFittingParameter;
import com.geo.coordconvert.CoordinateSystem_Parameter;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.geo.coordconvert.CoordinateSystem_SevenParameter;
import com.geo.coordconvert.CoordinateSystem_VerticalBalancingParameter;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.CoordinatePointConverter;
import com.bratania.cube.v5.R;
import com.bratania.setting.coordsystem.CoordSystemNames;
import coordsystem.type.ProjectionType;
import text.StringFormat;

import java.util.Locale;

// 只用于查看
public class TransformParameterResultActivity extends GeoBaseActivity {

	private TextView ellipsoidName;// 椭球名称
	private TextView ellipsoidA;// 椭球长半轴（米）
	private TextView ellipsoidFlattening;// 椭球扁率
	
	private TextView projectionType;// 投影方式
	private TextView centralMeridian;// 中央子午线
	private TextView falseEasting;// 东加常数
	private TextView falseNorthing;// 北加常数
	private TextView scaleFactor;// 尺比例
	private TextView projectionHeight;// 投影面高
	private TextView referenceLatitude;// 参考纬度

	private TextView parallel1;// 标准纬线1
	private TextView parallel2;// 标准纬线2
	
	private TextView sevenUse;// 七参数使用情况

	private TextView sevenMode;// 七参数转换模式
	private TextView sevenDx, sevenDy, sevenDz, sevenRx, sevenRy, sevenRz,sevenScale;// 七参数, dx, dy, dz, rx, ry, rz, scale

	private TextView fourUse; // 四参数使用情况
	private TextView fourCx, fourCy, fourCa, fourCk;// 四参数
	private TextView fourOrgX, fourOrgY;// 四参数原点
	private TextView heightFittingUse;// 拟合情况
	private TextView heightA0, heightA1, heightA2, heightA3, heightA4, heightA5;// 拟合公式系数
	private TextView heightX0, heightY0;// 拟合中心点

	private TextView verticalUse;// 垂直调整情况
	private TextView verticalDh, verticalNorthSlope, verticalEastSlope, verticalOrgX, verticalOrgY;// 垂直高程改正及倾斜调整

	private TextView correctUse;// 整体改正情况
	private TextView correctDx, correctDy, correctDh;// 整体改正参数

	/**
	 * Source of the parameter set, read once in onCreate after every view is bound.
	 */
	private CoordinateLibraryManager parameterHolder;

	/**
	 * Fills the view-only parameter screen from the station setting held by the control-point library.
	 * Every sub-parameter is read without a null check, so the setting and each of its parts must
	 * be non-null before this activity starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_parm);
		
		parameterHolder = null;
		parameterHolder = CoordinatePointConverter.getInstance();
		
		// 椭球参数
		ellipsoidName = (TextView) findViewById(R.id.textView4);
		// The ids are generic numbered names, so these assignments are the only link between a
		// slot in gps_parm and the value it shows; keep them in step with the layout.
		ellipsoidA = (TextView) findViewById(R.id.textView6);
		ellipsoidFlattening = (TextView) findViewById(R.id.textView8);

		// 投影参数
		projectionType = (TextView) findViewById(R.id.textView11);
		centralMeridian = (TextView) findViewById(R.id.textView13);
		falseEasting = (TextView) findViewById(R.id.textView15);
		falseNorthing = (TextView) findViewById(R.id.textView17);
		scaleFactor = (TextView) findViewById(R.id.textView19);
		projectionHeight = (TextView) findViewById(R.id.textView21);
		referenceLatitude = (TextView) findViewById(R.id.textView25);
		parallel1 = (TextView) findViewById(R.id.textView27);
		parallel2 = (TextView) findViewById(R.id.textView29);

		// 七参数
		sevenUse = (TextView) findViewById(R.id.textView32);
		
		sevenMode = (TextView) findViewById(R.id.textView34);
		sevenDx = (TextView) findViewById(R.id.textView36);
		sevenDy = (TextView) findViewById(R.id.textView38);
		sevenDz = (TextView) findViewById(R.id.textView40);
		sevenRx = (TextView) findViewById(R.id.textView42);
		sevenRy = (TextView) findViewById(R.id.textView44);
		sevenRz = (TextView) findViewById(R.id.textView46);
		sevenScale = (TextView) findViewById(R.id.textView48);

		// 四参数
		fourUse = (TextView) findViewById(R.id.textView51);
		
		fourCx = (TextView) findViewById(R.id.textView53);
		fourCy = (TextView) findViewById(R.id.textView55);
		fourCa = (TextView) findViewById(R.id.textView57);
		fourCk = (TextView) findViewById(R.id.textView59);
		fourOrgX = (TextView) findViewById(R.id.textView61);
		fourOrgY = (TextView) findViewById(R.id.textView63);

		// 高程拟合
		heightFittingUse = (TextView) findViewById(R.id.textView66);
		
		heightA0 = (TextView) findViewById(R.id.textView68);
		heightA1 = (TextView) findViewById(R.id.textView70);
		heightA2 = (TextView) findViewById(R.id.textView72);
		heightA3 = (TextView) findViewById(R.id.textView74);
		heightA4 = (TextView) findViewById(R.id.textView76);
		heightA5 = (TextView) findViewById(R.id.textView78);
		heightX0 = (TextView) findViewById(R.id.textView80);
		heightY0 = (TextView) findViewById(R.id.textView82);

		// 垂直高程改正及倾斜调整
		verticalUse = (TextView) findViewById(R.id.textView102);
		
		verticalDh = (TextView) findViewById(R.id.textView104);
		verticalNorthSlope = (TextView) findViewById(R.id.textView106);
		verticalEastSlope = (TextView) findViewById(R.id.textView108);
		verticalOrgX = (TextView) findViewById(R.id.textView110);
		verticalOrgY = (TextView) findViewById(R.id.textView112);

		// 整体改正
		correctUse = (TextView) findViewById(R.id.textView85);
		correctDx = (TextView) findViewById(R.id.textView87);
		correctDy = (TextView) findViewById(R.id.textView89);
		correctDh = (TextView) findViewById(R.id.textView91);

		// 从外部获得参数
		CoordinateSystem_Parameter param = parameterHolder.getCalculateCoordinateSystem();

		// 填充椭球
		CoordinateSystem_EllipsoidParameter ellipsoidPar = param.getEllipsoidPar();
		ellipsoidName.setText(ellipsoidPar.getStrName());
		ellipsoidA.setText(UnitUtils.formatLengthDigits(ellipsoidPar.getDa(), 5));
		// Unlike the other values, no digit count is fixed here: string concatenation uses
		// Double.toString, which prints all significant digits and switches to E notation for
		// magnitudes below 0.001.
		ellipsoidFlattening.setText(ellipsoidPar.getDf() + "");

		// 填充投影
		CoordinateSystem_ProjectParameter projectPar = param.getProjectPar();
		ProjectionType projType = ProjectionType.fromCode(projectPar.getNType());
		// Types the name table covers get a localized name from CoordSystemNames; the rest fall
		// through to the ordinal switch below.
		if (projType.isInRange()) {
			String projectionName = CoordSystemNames.getName(this, projType);
			projectionType.setText(projectionName);
		} else {
			// 按投影类型的序号选择显示名称
			switch (projType.ordinal()) {
				case 1:
					projectionType.setText(R.string.spinner_item_projection_type_gaussian);
					break;
				case 2:
					projectionType.setText(R.string.spinner_item_projection_type_utm);
					break;
				case 3:
					projectionType.setText(R.string.spinner_item_projection_type_tm);
					break;
				case 4:
					projectionType.setText(R.string.spinner_item_projection_type_stereo);
					break;
				case 5:
					projectionType.setText(R.string.spinner_item_projection_type_stereoa);
					break;
				case 6:
					projectionType.setText(R.string.spinner_item_projection_type_Mercator);
					break;
				case 7:
					projectionType.setText(R.string.spinner_item_projection_type_Lambert_1);
					break;
				case 8:
					projectionType.setText(R.string.spinner_item_projection_type_Lambert_2);
					break;
				case 24:
					projectionType.setText(R.string.spinner_item_projection_type_cassini_soldner);
					break;
				// Any ordinal other than 1–8 and 24 sets no text, so the view keeps whatever the
				// layout gave it.
				default:
					break;
			}
		}
		// The central meridian, reference latitude and both standard parallels all use the same
		// standard DMS format with precision argument 5.
		centralMeridian.setText(AngleConverter.formatAngle(projectPar.getDCentralMeridian(), AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 5));
		falseEasting.setText(UnitUtils.formatLengthDigits(projectPar.getDTx(), 6));
		falseNorthing.setText(UnitUtils.formatLengthDigits(projectPar.getDTy(), 6));
		// A scale factor within 1e-6 of zero is displayed as 1, e.g. 0.0000004 prints as
		// "1.000000". Only the shown text changes; projectPar keeps its stored value.
		double dtk = projectPar.getDTK();
		if (Math.abs(dtk) < 1e-6) {
			dtk = 1;
		}
		scaleFactor.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", dtk));
		projectionHeight.setText(UnitUtils.formatLengthDigits(projectPar.getDProjectionHeight(), 6));
		referenceLatitude.setText(AngleConverter.formatAngle(projectPar.getDReferenceLatitude(), AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 5));
		parallel1.setText(AngleConverter.formatAngle(projectPar.getDParallel1(), AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 5));
		parallel2.setText(AngleConverter.formatAngle(projectPar.getDParallel2(), AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 5));

		// 填充七参数
		CoordinateSystem_SevenParameter sevenPar = param.getSevenPar();
		// 七参数使用情况
		if (sevenPar.getBUse()) {
			// 使用
			sevenUse.setText(R.string.string_use);
		} else {
			// 不使用
			sevenUse.setText(R.string.string_not_use);
		}
		// Codes 0, 1 and 2 are the same codes the settings screen assigns to its seven-parameter
		// mode items; any other code is shown as "? " followed by the number, e.g. "? 5".
		switch (sevenPar.getNMode()) {
		case 0:
			sevenMode.setText(R.string.spinner_item_7parameter_mode_bursa);
			break;
		case 1:
			sevenMode.setText(R.string.spinner_item_7parameter_mode_bursa_strict);
			break;
		case 2:
			sevenMode.setText(R.string.spinner_item_7parameter_mode_helmert);
			break;
		default:
			sevenMode.setText("? " + sevenPar.getNMode());
			break;
		}
		sevenDx.setText(UnitUtils.formatLengthDigits(sevenPar.getDdX(), 7));
		sevenDy.setText(UnitUtils.formatLengthDigits(sevenPar.getDdY(), 7));
		sevenDz.setText(UnitUtils.formatLengthDigits(sevenPar.getDdZ(), 7));

		// Each rotation is multiplied by 3600 before being printed with ten decimals under
		// Locale.ENGLISH, e.g. a stored 0.0001 prints as "0.3600000000".
		String temp = StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f", sevenPar.getDRX() * 3600);
		String temp2 = StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f", sevenPar.getDRY() * 3600);
		String temp3 = StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f", sevenPar.getDRZ() * 3600);
		sevenRx.setText(temp);
		sevenRy.setText(temp2);
		sevenRz.setText(temp3);

		// 布尔莎模式(bursa)下旋转参数超限标红
		if (sevenPar.getNMode() == 0) {
			// Checked only in mode 0: a rotation whose stored value times 60 exceeds 1 in
			// magnitude turns red. For example 0.02 gives 1.2, so the view shows "72.0000000000"
			// in red, while 0.01 gives 0.6 and keeps its colour.
			if (Math.abs(sevenPar.getDRX() * 60) > 1) {
				sevenRx.setTextColor(Color.RED);
			}
			if (Math.abs(sevenPar.getDRY() * 60) > 1) {
				sevenRy.setTextColor(Color.RED);
			}
			if (Math.abs(sevenPar.getDRZ() * 60) > 1) {
				sevenRz.setTextColor(Color.RED);
			}
		}

		// The scale is multiplied by 1E6 before printing, e.g. 2.5e-6 shows as "2.50000000000000".
		// The four-parameter scale below is printed without any multiplier.
		sevenScale.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.14f", sevenPar.getDK() * 1E6));

		// 填充四参数
		CoordinateSystem_FourParameter fourPar = param.getFourPar();
		// 四参数使用情况
		if (fourPar.getBUse()) {
			// 使用
			fourUse.setText(R.string.string_use);
		} else {
			// 不使用
			fourUse.setText(R.string.string_not_use);
		}
		fourCx.setText(UnitUtils.formatLengthDigits(fourPar.getDCx(), 6));
		fourCy.setText(UnitUtils.formatLengthDigits(fourPar.getDCy(), 6));
		// The four-parameter rotation uses the DMS format with precision argument 6, one more than
		// the projection angles above; the scale on the next line keeps 14 decimals.
		fourCa.setText(AngleConverter.formatAngle(fourPar.getDCa(), AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 6));
		fourCk.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.14f", fourPar.getDCk()));
		// Both origin coordinates are formatted as lengths with 4 digits.
		fourOrgX.setText(UnitUtils.formatLengthDigits(fourPar.getDOrgx(), 4));
		fourOrgY.setText(UnitUtils.formatLengthDigits(fourPar.getDOrgy(), 4));

		// 填充高程拟合
		CoordinateSystem_HeightFittingParameter heightFittingPar = param.getHeightFittingPar();
		// 高程拟合使用状况
		if (heightFittingPar.getBUse()) {
			// 使用
			heightFittingUse.setText(R.string.string_use);
		} else {
			// 不使用
			heightFittingUse.setText(R.string.string_not_use);
		}
		// Decimal places grow with the coefficient order: 6 for A0, 10 for A1 and A2, and 14 for
		// A3 to A5.
		heightA0.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", heightFittingPar.getA0()));
		heightA1.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f", heightFittingPar.getA1()));
		heightA2.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f", heightFittingPar.getA2()));
		heightA3.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.14f", heightFittingPar.getA3()));
		heightA4.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.14f", heightFittingPar.getA4()));
		heightA5.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.14f", heightFittingPar.getA5()));
		heightX0.setText(UnitUtils.formatLengthDigits(heightFittingPar.getX0(), 4));
		heightY0.setText(UnitUtils.formatLengthDigits(heightFittingPar.getY0(), 4));

		// 填充垂直高程改正及倾斜调整
		CoordinateSystem_VerticalBalancingParameter verPar = param.getVerPar();
		// 垂直高程改正及倾斜调整使用状况
		if (verPar.getBUse()) {
			// 使用
			verticalUse.setText(R.string.string_use);
		} else {
			// 不使用
			verticalUse.setText(R.string.string_not_use);
		}
		// All five values, including both slopes, go through length formatting with 5 digits.
		verticalDh.setText(UnitUtils.formatLengthDigits(verPar.getDdH(), 5));
		verticalNorthSlope.setText(UnitUtils.formatLengthDigits(verPar.getDNorthSlope(), 5));
		verticalEastSlope.setText(UnitUtils.formatLengthDigits(verPar.getDEastSlope(), 5));
		verticalOrgX.setText(UnitUtils.formatLengthDigits(verPar.getDOrgx(), 5));
		verticalOrgY.setText(UnitUtils.formatLengthDigits(verPar.getDOrgy(), 5));

		// 填充整体改正
		CoordinateSystem_CorrectParameter correctPar = param.getCorrectPar();
		// 整体改正使用状况
		if (correctPar.getBUse()) {
			// 使用
			correctUse.setText(R.string.string_use);
		} else {
			// 不使用
			correctUse.setText(R.string.string_not_use);
		}
		// The three overall correction offsets are formatted as lengths with 4 digits.
		correctDx.setText(UnitUtils.formatLengthDigits(correctPar.getDdx(), 4));
		correctDy.setText(UnitUtils.formatLengthDigits(correctPar.getDdy(), 4));
		correctDh.setText(UnitUtils.formatLengthDigits(correctPar.getDdh(), 4));

		((Button) findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No data is attached; the caller only receives RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}

		});

	}

}
