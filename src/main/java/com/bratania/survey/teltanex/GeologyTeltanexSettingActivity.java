/*
 * Collects a start mileage, an interval and a stake type for the caller. The mileage must lie
 * within MinMileage and MaxMileage, widened by a tolerance of 0.001. OK returns StakeMileage,
 * MakeType as the enum's swig integer and StakeInterval, while cancel closes without a result. The
 * start mileage comes from the launch intent, while the interval and type are prefilled from the
 * LineTeltanexMaker singleton.
 */
package com.bratania.survey.teltanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.geo.roadlib.eMakeType;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.MileageType;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import text.StringFormat;

import java.util.Locale;

/**
 * Collects the start mileage, interval and stake type for teltanex between the caller's MinMileage
 * and MaxMileage.
 */
public class GeologyTeltanexSettingActivity extends GeoBaseActivity {

	protected EditText_new editMileage;
	protected EditText_new editInterval;
	protected RadioButton radioMark;
	protected RadioButton radioSpace;
	/**
	 * Bounds read from the launch intent in onCreate and used by the range check on OK; both
	 * default to 0 when the extras are missing.
	 */
	double minMileage = 0;
	double maxMileage = 0;

	@Override
	public void onClick(View v) {
		if (R.id.button_ok == v.getId()) {
			// Both text fields must be non-empty before parsing; other malformed text is left to
			// UnitUtils.parseDouble.
			if (editMileage.getText().toString().isEmpty() || editInterval.getText().toString().isEmpty()) {
				showToastResource(R.string.toast_input_can_not_none, Toast.LENGTH_SHORT, false);
				return;
			}

			double mileage = UnitUtils.parseDouble(editMileage.getText().toString());
			double interval = UnitUtils.parseDouble(editInterval.getText().toString());
			// If neither radio button is checked, the type stays as integral mark.
			eMakeType makeType = eMakeType.MAKE_TYPE_INTEGRAL_MARK;
			if (radioMark.isChecked()) {
				makeType = eMakeType.MAKE_TYPE_INTEGRAL_MARK;
			} else if (radioSpace.isChecked()) {
				makeType = eMakeType.MAKE_TYPE_INTEGRAL_SPACE;
			}
			// Allows 0.001 of slack at each bound. With min 100 and max 500, an entry of 99.9995
			// passes because the difference is −0.0005, while 99.998 gives −0.002 and is rejected
			// with a toast.
			if ((mileage - minMileage < -0.001) || (mileage - maxMileage > 0.001)) {
				showToastResource(R.string.toast_mileage_out_of_range, 17, false);
				return;
			}

			Intent intent = new Intent();
			intent.putExtra("StakeMileage", mileage);
			intent.putExtra("MakeType", makeType.swigValue());
			intent.putExtra("StakeInterval", interval);
			setResult(RESULT_OK, intent);
			finish();
		} else if (R.id.button_cancel == v.getId()) {  //取消
			finish();
		}
	}
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.teltanex_road_setting_point);
		Intent intent =this.getIntent();
		minMileage = intent.getDoubleExtra("MinMileage", 0);
		maxMileage = intent.getDoubleExtra("MaxMileage", 0);
		double startMileage = intent.getDoubleExtra("StakeMileage", 0);
		// A start mileage outside the range is replaced by the minimum. With min 100 and max 500,
		// a passed 600, or a missing extra read as 0, opens at 100.
		if (startMileage < minMileage || startMileage > maxMileage)
			startMileage = minMileage;
		//控件初始化
		((Button)findViewById(R.id.button_ok)).setOnClickListener(this);
		((Button)findViewById(R.id.button_cancel)).setOnClickListener(this);
		
		editMileage = (EditText_new)findViewById(R.id.editText1);
		editInterval = (EditText_new)findViewById(R.id.editText_JianGe);
		EditText editMileageRange = (EditText)findViewById(R.id.editText_fanwei);
		radioMark = (RadioButton)findViewById(R.id.radio0);
		radioSpace = (RadioButton)findViewById(R.id.radio1);
		LinearLayout linearFaxian = (LinearLayout)findViewById(R.id.LinearLayout_FaXian);
		// The panel stays invisible, so it still takes up layout space but cannot be seen or used.
		linearFaxian.setVisibility(View.INVISIBLE);
		//获取last数据
		eMakeType bkUpMakeType = LineTeltanexMaker.getInstance().getMakeType();
		MileageType type = SystemConfig.getInstance().getMileageType();
		// The range label joins the formatted minimum and maximum, converted to display length,
		// with a full-width tilde.
		String mileageStr = StringFormat.formatWithLocale(Locale.ENGLISH, " %s\uff5e%s",
				type.format(UnitUtils.toDisplayLength(minMileage)), type.format(UnitUtils.toDisplayLength(maxMileage)));
		editMileage.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", startMileage));
		// The interval and the checked make type come from the last values in LineTeltanexMaker.
		editInterval.setText(String.valueOf(LineTeltanexMaker.getInstance().getInterval()));
		editMileageRange.setText(mileageStr);
		// 是否选中标志桩
		if (bkUpMakeType == eMakeType.MAKE_TYPE_INTEGRAL_MARK) {
			radioMark.setChecked(true);
			radioSpace.setChecked(false);
		} else if (bkUpMakeType == eMakeType.MAKE_TYPE_INTEGRAL_SPACE) {
			radioMark.setChecked(false);
			radioSpace.setChecked(true);
		}
	}
}
