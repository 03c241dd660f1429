/*
 * Edits the corner-point limits in RecordConfig. initViews fills the text fields, the ignore check
 * boxes and two spinners from the stored GnssConfig, and onClick writes them back on button1 or
 * just closes on button2. The solution status is forced to RTK fix and its spinner is disabled,
 * while heightSpinner picks smoothNumber from a fixed list of four values. Lengths are converted
 * by UnitUtils in both directions.
 */
package com.bratania.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.geo.parse.GnssSolutionStatus;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.GnssConfig;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.v5.R;
import util.NumberParser;

public class SettingHousePointConfigActivity extends GeoBaseActivity {
	protected Spinner heightSpinner;
	protected GnssSolutionStatus solutionStatus;
	/**
	 * Choices for smoothNumber; the spinner position indexes this array both when showing the
	 * stored value and when saving.
	 */
	String[] heightOptions = { "15", "20", "25", "30" };

	private void initViews() {
		GnssConfig config = RecordConfig.getInstance().getCornerPt();
		// Forced before it is read, so the disabled status spinner opens on index 3 (RTK).
		config.solutionStatus = GnssSolutionStatus.ST_RTK_FIX;

		((EditText_new) findViewById(R.id.editText1)).setText(String.valueOf(UnitUtils.toDisplayLength(config.hrms)));
		((EditText_new) findViewById(R.id.editText2)).setText(String.valueOf(UnitUtils.toDisplayLength(config.vrms)));
		((EditText_new) findViewById(R.id.editText3)).setText(String.valueOf(config.ageOfDiff));
		((EditText_new) findViewById(R.id.editText_PDOP)).setText(String.valueOf(config.pdop));
		((CompoundButton) findViewById(R.id.cbIgnoreHRMS)).setChecked(config.ignoreHrms);
		((CompoundButton) findViewById(R.id.cbIgnoreVRMS)).setChecked(config.ignoreVrms);
		((CompoundButton) findViewById(R.id.cbIgnorePDOP)).setChecked(config.ignorePdop);

		Spinner spinner = (Spinner) findViewById(R.id.spinner_roadpoint1);
		String[] solsStatus = this.getResources().getStringArray(R.array.point_solution_state);		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, solsStatus) {};
		spinner.setAdapter(adapter);
		spinner.setEnabled(false);
		solutionStatus = config.solutionStatus;
		switch (solutionStatus) {
		case ST_GPS_FIX:
			spinner.setSelection(0);
			break;
		case ST_DGPS_FIX:
			spinner.setSelection(1);
			break;
		case ST_FRTK_FIX:
			spinner.setSelection(2);
			break;
		case ST_RTK_FIX:
			spinner.setSelection(3);
			break;
		}
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,	long id) {
				switch (pos) {
				case 0:
					solutionStatus = GnssSolutionStatus.ST_GPS_FIX;
					break;
				case 1:
					solutionStatus = GnssSolutionStatus.ST_DGPS_FIX;
					break;
				case 2:
					solutionStatus = GnssSolutionStatus.ST_FRTK_FIX;
					break;
				case 3:
					solutionStatus = GnssSolutionStatus.ST_RTK_FIX;
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		heightSpinner = (Spinner) findViewById(R.id.Spinner_edittext);
		heightSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, heightOptions) {
					
		});
		// A stored value not in heightOptions selects index 1. For example, 17 shows as 20, and
		// saving then stores 20.
		switch (config.smoothNumber) {
		case 15:
			heightSpinner.setSelection(0);
			break;
		case 20:
			heightSpinner.setSelection(1);
			break;
		case 25:
			heightSpinner.setSelection(2);
			break;
		case 30:
			heightSpinner.setSelection(3);
			break;
		default:
			heightSpinner.setSelection(1);
			break;
		}

		bindClickListener(R.id.button1);
		bindClickListener(R.id.button2);
	}

	@Override
	public void onClick(View v) {
		if (R.id.button1 == v.getId()) {
			GnssConfig config = RecordConfig.getInstance().getCornerPt();
			config.hrms = UnitUtils.parseUnitInput(readText(R.id.editText1));
			config.vrms = UnitUtils.parseUnitInput(readText(R.id.editText2));
			config.pdop = UnitUtils.parseDouble(readText(R.id.editText_PDOP));
			config.ignoreHrms = isCheckBoxChecked(R.id.cbIgnoreHRMS);
			config.ignoreVrms = isCheckBoxChecked(R.id.cbIgnoreVRMS);
			config.ignorePdop = isCheckBoxChecked(R.id.cbIgnorePDOP);
			// Text that does not parse as a float falls back to 4, unlike the control-point
			// screen's 3.
			config.ageOfDiff = NumberParser.parseFloatOrDefault(readText(R.id.editText3), 4);
			config.solutionStatus = solutionStatus;
			// Reads the label at the selected position and parses it: position 2 gives "25", which
			// is stored as 25.
			config.smoothNumber = UnitUtils.parseInt(heightOptions[heightSpinner.getSelectedItemPosition()]);
			// fixMode is reset to a fixed value on every save.
			config.fixMode = 0;
			// Writes back to RecordConfig before finishing; the button2 path leaves the stored
			// config untouched.
			RecordConfig.getInstance().setCornerPt(config);
			finish();
		} else if (R.id.button2 == v.getId()) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.configure_recordset_house_point);
		// Runs after setContentView, so the id lookups find the layout's views.
		this.initViews();
	}
}
