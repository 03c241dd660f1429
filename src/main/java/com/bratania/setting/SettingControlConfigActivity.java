/*
 * Edits the control-point recording limits held by RecordConfig. initViews copies the stored
 * GnssConfig into the layout's text fields, check boxes and a solution-status spinner, and onClick
 * writes them back when button1 is pressed, then closes. Lengths go through
 * UnitUtils.toDisplayLength on the way in and UnitUtils.parseUnitInput on the way out, so the
 * display unit is converted both ways. PDOP, age of differential and the counts are shown and read
 * as plain numbers. The solutionStatus field carries the spinner choice from the listener to the
 * save step, and button2 closes without writing anything.
 */
package com.bratania.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatEditText;

import com.geo.parse.GnssSolutionStatus;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.GnssConfig;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.v5.R;
import util.NumberParser;

public class SettingControlConfigActivity extends GeoBaseActivity {
	/**
	 * Spinner choice waiting to be saved: set from the config in initViews, updated by the item
	 * listener, and copied into the config only when button1 saves.
	 */
	GnssSolutionStatus solutionStatus;

	/**
	 * Needs the layout that onCreate sets first, since every view here is looked up by id and a
	 * missing view would fail on the cast or on setText.
	 */
	private void initViews() {
		GnssConfig config = RecordConfig.getInstance().getControlPt();
		// The status is forced to RTK fix before it is read below, so the spinner always opens on
		// index 3 whatever status was stored.
		config.solutionStatus = GnssSolutionStatus.ST_RTK_FIX;

		((EditText_new)this.findViewById(R.id.editText1)).setText(String.valueOf(UnitUtils.toDisplayLength(config.hrms)));
		((EditText_new)this.findViewById(R.id.editText2)).setText(String.valueOf(UnitUtils.toDisplayLength(config.vrms)));
		((EditText_new)this.findViewById(R.id.editText_PDOP)).setText(String.valueOf(config.pdop));
		((EditText_new)this.findViewById(R.id.editText3)).setText(String.valueOf(config.ageOfDiff));
		((EditText_new)this.findViewById(R.id.editText4)).setText(String.valueOf(UnitUtils.toDisplayLength(config.limitPlane)));
		((EditText_new)this.findViewById(R.id.editText5)).setText(String.valueOf(UnitUtils.toDisplayLength(config.limitHeight)));
		((EditText_new)this.findViewById(R.id.editText6)).setText(String.valueOf(config.minSats));
		((EditText_new)this.findViewById(R.id.editText7)).setText(String.valueOf(config.smoothCount));
		((EditText_new)this.findViewById(R.id.editText8)).setText(String.valueOf(config.smoothInterval));
		((EditText_new)this.findViewById(R.id.editText9)).setText(String.valueOf(config.repeatCount));
		((CompoundButton)this.findViewById(R.id.cbIgnoreHRMS)).setChecked(config.ignoreHrms);
		((CompoundButton)this.findViewById(R.id.cbIgnoreVRMS)).setChecked(config.ignoreVrms);
		((CompoundButton)this.findViewById(R.id.cbIgnorePDOP)).setChecked(config.ignorePdop);
		
		Spinner spinner = (Spinner)this.findViewById(R.id.spinner_controlpoint1);
		String[] solsStatus = this.getResources().getStringArray(R.array.point_solution_state);		
		// Both switches below read positions in point_solution_state as 0 GPS, 1 DGPS, 2 FRTK and
		// 3 RTK, so the array's order has to follow that.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, solsStatus) {};
		spinner.setAdapter(adapter);
		// Disabled, so the user cannot pick another status here and the forced RTK entry stays
		// shown.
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
		// Inverse of the switch above: position 3 maps back to ST_RTK_FIX, so saving without a
		// change keeps the forced value.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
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
		this.bindClickListener(R.id.button1);
		this.bindClickListener(R.id.button2);
	}
	
	@Override
	public void onClick(View v) {
		if (R.id.button1 == v.getId()) {
			// Starts from the stored config, so any field this screen does not set keeps its
			// stored value when setControlPt stores the object again.
			GnssConfig config = RecordConfig.getInstance().getControlPt();
			config.solutionStatus = solutionStatus;
			AppCompatEditText editView1 = (EditText_new) this.findViewById(R.id.editText1);
			AppCompatEditText editView2 = (EditText_new) this.findViewById(R.id.editText2);
			AppCompatEditText editView3 = (EditText_new) this.findViewById(R.id.editText3);
			AppCompatEditText editView4 = (EditText_new) this.findViewById(R.id.editText4);
			AppCompatEditText editView5 = (EditText_new) this.findViewById(R.id.editText5);
			AppCompatEditText editView6 = (EditText_new) this.findViewById(R.id.editText6);
			AppCompatEditText editView7 = (EditText_new) this.findViewById(R.id.editText7);
			AppCompatEditText editView8 = (EditText_new) this.findViewById(R.id.editText8);
			AppCompatEditText editView9 = (EditText_new) this.findViewById(R.id.editText9);
			AppCompatEditText mEditViewPDOP = (EditText_new) this.findViewById(R.id.editText_PDOP);		

			// Length limits go back through parseUnitInput, the counterpart of the toDisplayLength
			// call used when the fields were filled.
			config.hrms = UnitUtils.parseUnitInput(editView1.getText().toString());
			config.vrms = UnitUtils.parseUnitInput(editView2.getText().toString());
			config.pdop = UnitUtils.parseDouble(mEditViewPDOP.getText().toString());
			config.ignoreHrms = isCheckBoxChecked(R.id.cbIgnoreHRMS);
			config.ignoreVrms = isCheckBoxChecked(R.id.cbIgnoreVRMS);
			config.ignorePdop = isCheckBoxChecked(R.id.cbIgnorePDOP);
			
			// Text that does not parse as a float becomes 3.
			config.ageOfDiff = NumberParser.parseFloatOrDefault(editView3.getText().toString(), 3);
			config.limitPlane = UnitUtils.parseUnitInput(editView4.getText().toString());
			config.limitHeight = UnitUtils.parseUnitInput(editView5.getText().toString());
			config.smoothNumber = UnitUtils.parseInt(editView6.getText().toString());
			// fixMode is reset to a fixed value on every save, whatever was stored.
			config.fixMode = 0;
			config.minSats = UnitUtils.parseInt(editView6.getText().toString());
			config.smoothCount = UnitUtils.parseInt(editView7.getText().toString());
			config.smoothInterval = UnitUtils.parseInt(editView8.getText().toString());
			config.repeatCount = UnitUtils.parseInt(editView9.getText().toString());
			// Hands the edited config back to RecordConfig before closing; the button2 path skips
			// this, so nothing typed is kept.
			RecordConfig.getInstance().setControlPt(config);
			finish();			
		} else if (R.id.button2 == v.getId()) {
			finish();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before initViews runs its id lookups.
		this.setContentView(R.layout.configure_recordset_control_new);
		this.initViews();
	}
}
