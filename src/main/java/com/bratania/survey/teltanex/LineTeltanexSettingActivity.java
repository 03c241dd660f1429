/*
 * Edits the line teltanex settings and hands them back to the caller as result extras. onCreate
 * fills the form from Intent extras and the LineTeltanex and SystemConfig singletons, and it keeps
 * the allowed mileage range. onClick checks the form against that range. On bad input it shows a
 * toast and stays open; otherwise it sets RESULT_OK and finishes. When the stake toggle is off,
 * only the offset is read, and the other extras carry fixed defaults.
 */
package com.bratania.survey.teltanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.geo.roadlib.eMakeType;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.MileageType;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;

import java.util.Locale;

import app.activity.License;
import text.StringFormat;

/**
 * Settings screen for line teltanex: offset, stake-point toggle, start mileage, interval and mark
 * type. On OK it returns the values to the caller as Intent extras.
 */
public class LineTeltanexSettingActivity extends GeoBaseActivity {
	/**
	 * Allowed stake mileage bounds, taken from the MinMileage and MaxMileage extras in onCreate;
	 * onClick uses them to reject a mileage outside the range.
	 */
	private double minMileage = 0.0;
	private double maxMileage = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teltanex_line_setting_point);

		// read extra params
		Intent intent = this.getIntent();
		LineTeltanex lineTeltanex = LineTeltanex.getInstance();
		SystemConfig systemConfig = SystemConfig.getInstance();
		
		// The offset row is shown only when the license check passes and the caller asks for it,
		// but the offset text is filled whenever the license check passes.
		boolean valid = License.isVersionAtLeast(5);
		boolean showOffset = this.getIntent().getBooleanExtra("ShowOffset", false);
		setViewVisibility(R.id.ll_offset, valid && showOffset ? View.VISIBLE : View.GONE);
		if (valid) {
			double offset = intent.getDoubleExtra("Offset", 0.0);
			setTextOrButtonText(R.id.edit_offset, UnitUtils.formatLengthDigits(offset, 3));
		}

		minMileage = this.getIntent().getDoubleExtra("MinMileage", 0.0);
		maxMileage = this.getIntent().getDoubleExtra("MaxMileage", 0.0);
		double mileage = this.getIntent().getDoubleExtra("StakeMileage", 0.0);
		// A start mileage outside the range falls back to the minimum; for example, with a range
		// of 100 to 500, a StakeMileage of 600 is shown as 100.
		if (mileage < minMileage || mileage > maxMileage) {
			mileage = minMileage;
		}
		boolean hPoint = lineTeltanex.isRecordMode();

		ToggleButton toggleStake = (ToggleButton) findViewById(R.id.mTogBtnStakePoint);
		// The listener is attached before setToggleChecked below, so the parameter panel follows
		// every later change of the toggle.
		toggleStake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setViewVisibility(R.id.linearLayout_Param, isChecked ? View.VISIBLE: View.GONE);
			}
		});

		setViewVisibility(R.id.linearLayout_Param, hPoint ? View.VISIBLE: View.GONE);
		setToggleChecked(R.id.mTogBtnStakePoint, hPoint);
		bindClickListener(R.id.button_ok);
		bindClickListener(R.id.button_cancel);

		RadioButton radio0 = (RadioButton) findViewById(R.id.radio0);
		RadioButton radio1 = (RadioButton) findViewById(R.id.radio1);

		MileageType distanceFormatter = systemConfig.getMileageType();
		// The range label uses the configured mileage format and is built with the English locale.
		String rangeStr = StringFormat.formatWithLocale(Locale.ENGLISH, " %s～%s", distanceFormatter.format(UnitUtils.toDisplayLength(minMileage)), distanceFormatter.format(UnitUtils.toDisplayLength(maxMileage)));
		setTextOrButtonText(R.id.editText_Mileage, UnitUtils.formatLengthDigits(mileage, 3));
		setTextOrButtonText(R.id.editText_Interval, UnitUtils.formatLengthDigits(LineTeltanex.getInstance().getInterval(), 3));
		setTextOrButtonText(R.id.editText_Range, rangeStr);
		eMakeType markType = lineTeltanex.getMarkType();
		// Only these two mark types set the radios; any other type leaves them as the layout
		// defines them.
		if (markType == eMakeType.MAKE_TYPE_INTEGRAL_MARK) {
			radio0.setChecked(true);
			radio1.setChecked(false);
		} else if (markType == eMakeType.MAKE_TYPE_INTEGRAL_SPACE) {
			radio0.setChecked(false);
			radio1.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.button_ok == v.getId()) {
			// input valid check
			boolean valid = License.isVersionAtLeast(5);
			boolean showOffset = this.getIntent().getBooleanExtra("ShowOffset", false);
			boolean hPoint = isToggleChecked(R.id.mTogBtnStakePoint);
			// These defaults are sent back when the stake toggle is off: mileage 0, interval 5 and
			// the integral-mark type.
			double mileage = 0.0;
			double interval = 5.0;
			eMakeType markType = eMakeType.MAKE_TYPE_INTEGRAL_MARK;
			double offset = 0.0;
			if (valid && showOffset) {
				offset = UnitUtils.parseUnitInputOr(readText(R.id.edit_offset), Double.NaN);
				// An offset that cannot be parsed, or one beyond 1e4 in magnitude, becomes 0
				// without a message instead of blocking the result.
				if (Double.isNaN(offset) || Math.abs(offset) > 1e4) {
					offset = 0.0;
				}
			}
			if (hPoint) {
				String mileageStr = readText(R.id.editText_Mileage);
				String intervalStr = readText(R.id.editText_Interval);
				if (mileageStr.isEmpty() || intervalStr.isEmpty()) {
					this.showToastResource(R.string.toast_input_can_not_none, 0, false);
					return;
				}

				mileage = UnitUtils.parseUnitInput(mileageStr);
				interval = UnitUtils.parseUnitInput(intervalStr);
				RadioButton radio1 = (RadioButton) findViewById(R.id.radio1);
				if (radio1.isChecked()) {
					markType = eMakeType.MAKE_TYPE_INTEGRAL_SPACE;
				}

				// mileage valid check
				if (mileage - minMileage < -1e-6 || mileage - maxMileage > 1e-6) {
					this.showToastResource(R.string.toast_mileage_out_of_range, 0, false);
					return;
				}
				if (interval < 0.1) {
					// 桩间距不应小于0.1
					this.showToastResource(R.string.toast_stake_peg_Interval_more_than_0, 0, false);
					return;
				}
			}

			Intent result = new Intent();
			result.putExtra("Offset", offset);
			result.putExtra("StakePoint", hPoint);
			result.putExtra("StakeMileage", mileage);
			// The mark type is sent as its SWIG integer value, not as the enum.
			result.putExtra("MakeType", markType.swigValue());
			result.putExtra("StakeInterval", interval);
			this.setResult(RESULT_OK, result);
			this.finish();
		} else if (R.id.button_cancel == v.getId()) {
			finish();
		}
	}
}
