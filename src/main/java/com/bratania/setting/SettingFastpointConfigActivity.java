/*
 * Edits the quick-point limits in RecordConfig using ButterKnife. onCreate binds the annotated
 * views, fills them from the stored GnssConfig and wires the solution-status spinner. The binding
 * class routes the back and save buttons to onBtnBackClick and onBtnSaveClick. Here the spinner
 * stays enabled and the stored status is not overridden, so the user's pick reaches the config
 * through the solutionStatus field.
 */
package com.bratania.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.geo.parse.GnssSolutionStatus;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.GnssConfig;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.v5.R;
import util.NumberParser;

public class SettingFastpointConfigActivity extends GeoBaseActivity {

	@BindView(R.id.editText1)
   EditText_new edHMRSLimit;
	@BindView(R.id.editText2)
	EditText_new edVMRSLimit;
	@BindView(R.id.editText3)
	EditText_new edAgeOfDiff;
	@BindView(R.id.editText_PDOP)
	EditText_new edPDOPLimit;
	
	@BindView(R.id.spinner_fastpoint)
	Spinner spnSolutionState;

	/**
	 * Holds the spinner choice between onCreate, the item listener and onBtnSaveClick.
	 */
	GnssSolutionStatus solutionStatus;
	
	/**
	 * Neither handler names an id here; the binding class attaches them to button_back and
	 * btn_save, and only when those buttons exist in the layout.
	 */
	@OnClick @Optional
	void onBtnBackClick(){
		finish();
	}
	@OnClick @Optional
	void onBtnSaveClick()
	{
		// Only the shown limits, the three ignore flags, the status, age of differential and the
		// smoothing count are written; every other field keeps what the stored config held.
		GnssConfig config = RecordConfig.getInstance().getQuickPt();
		config.solutionStatus = solutionStatus;
		config.hrms = UnitUtils.parseUnitInput(edHMRSLimit.getText().toString());
		config.vrms = UnitUtils.parseUnitInput(edVMRSLimit.getText().toString());
		config.ignoreHrms = isCheckBoxChecked(R.id.cbIgnoreHRMS);
		config.ignoreVrms = isCheckBoxChecked(R.id.cbIgnoreVRMS);
		config.ignorePdop = isCheckBoxChecked(R.id.cbIgnorePDOP);
		config.pdop = UnitUtils.parseDouble(edPDOPLimit.getText().toString());
		
		// Text that cannot be parsed as a float falls back to 4. One epoch is always averaged.
		config.ageOfDiff = NumberParser.parseFloatOrDefault(edAgeOfDiff.getText().toString(), 4);
		config.smoothNumber = 1;

		RecordConfig.getInstance().setQuickPt(config);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.configure_recordset_fastpoint_new);
		// Must follow setContentView, because the binding looks the views up in the decor view and
		// the bound fields are used right below.
		ButterKnife.bind(this,getWindow().getDecorView());

			GnssConfig config = RecordConfig.getInstance().getQuickPt();
			edHMRSLimit.setText(String.valueOf(UnitUtils.toDisplayLength(config.hrms)));
			edVMRSLimit.setText(String.valueOf(UnitUtils.toDisplayLength(config.vrms)));
			edPDOPLimit.setText(String.valueOf(config.pdop));
			setCheckBoxChecked(R.id.cbIgnoreHRMS, config.ignoreHrms);
			setCheckBoxChecked(R.id.cbIgnoreVRMS, config.ignoreVrms);
			setCheckBoxChecked(R.id.cbIgnorePDOP, config.ignorePdop);
			edAgeOfDiff.setText(String.valueOf(config.ageOfDiff));
			String[] solsStatus = this.getResources().getStringArray(R.array.point_solution_state);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, solsStatus) {};
			spnSolutionState.setAdapter(adapter);
			solutionStatus = config.solutionStatus;
			// A status outside these four leaves the spinner on its first item, and the
			// item-selected callback for that position can then set solutionStatus to ST_GPS_FIX.
			switch (solutionStatus) {
			case ST_GPS_FIX:
				spnSolutionState.setSelection(0);
				break;
			case ST_DGPS_FIX:
				spnSolutionState.setSelection(1);
				break;
			case ST_FRTK_FIX:
				spnSolutionState.setSelection(2);
				break;
			case ST_RTK_FIX:
				spnSolutionState.setSelection(3);
				break;
			}
			spnSolutionState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					// Positions follow the point_solution_state array (0 GPS, 1 DGPS, 2 FRTK, 3
					// RTK), mirroring the switch above.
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
	}

}
