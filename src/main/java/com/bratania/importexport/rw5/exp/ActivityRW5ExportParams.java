/*
 * Screen for editing export settings for a job. onCreate parses a JobExportSettings object from
 * the launching intent's JSON extra and fills a job name field, date and time pickers, two unit
 * spinners and two checkboxes from it. On OK, onClick checks the inputs in order and stops at the
 * first error, shown as a toast. If all pass, it returns a new settings object as JSON, along with
 * the file extension it received unchanged. The month is kept 0-based in the settings and shown
 * 1-based in the picker, so the two conversions must stay paired.
 */
package com.bratania.importexport.rw5.exp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;

import app.activity.License;
import app.export2.JobExportSettings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.DatePicker_new;
import com.bratania.base.widget.SpinnerUtils;
import com.bratania.cube.v5.R;

import version.VersionInfo;

public class ActivityRW5ExportParams extends GeoBaseActivity implements AdapterView.OnItemSelectedListener {
	
	private EditText_new jobNameEdit;
	
	private DatePicker_new datePicker;
	private TimePicker timePicker;
	private Spinner linearUnitSpinner;
	private Spinner angularUnitSpinner;
	private CheckBox rstoocCheck;
	private CheckBox expNonSurveyedCheck;
	
	/**
	 * Read from the launching intent in onCreate and handed back unchanged in the OK result.
	 */
	String fileExtension = null;
	/**
	 * Holds the settings parsed in onCreate; replaced by the freshly built object only after
	 * validation succeeds.
	 */
	JobExportSettings exportParams = null;
	
	@Override
	public void onClick(View v){
		int id = v.getId();
		if(id == R.id.button_ok){
			String s_err = "";
			boolean valid = false;
			getBaseContext();
			VersionInfo.Version appVersion = VersionInfo.current();
			JobExportSettings o_export = new JobExportSettings(appVersion);
			o_export.jobName = jobNameEdit.getText().toString().trim();
			// The comma check runs before the empty check, so a name such as "a,b" gets the comma
			// message.
			if(o_export.jobName.indexOf(',') >= 0){
				s_err = getString(R.string.rw5_params_err_foundcomma);
			}
			else if(o_export.jobName.isEmpty()){
				s_err = getString(R.string.rw5_params_err_enterjobname);
			}
			if(s_err.isEmpty()){
				o_export.day = datePicker.getDay();
				// The picker works with months 1 to 12 while the settings hold 0 to 11. For
				// example, March is 3 in the picker and stored as 2; onCreate adds the 1 back.
				o_export.month = datePicker.getMonth() - 1;
				o_export.year = datePicker.getYear();
				o_export.hour = timePicker.getCurrentHour();
				o_export.minute = timePicker.getCurrentMinute();
				// The time picker has no seconds, so seconds are always written as zero.
				o_export.second = 0;
			}
			// The selected item id is stored in the settings and tested in the same expression; a
			// negative id counts as no unit chosen.
			if(s_err.isEmpty() && (o_export.distanceUnit = (int)linearUnitSpinner.getSelectedItemId()) < 0){ 
				s_err = getString(R.string.rw5_params_err_enterlinearunit);
			}
			if(s_err.isEmpty() && (o_export.angularUnit = (int)angularUnitSpinner.getSelectedItemId()) < 0){
				s_err = getString(R.string.rw5_params_err_enterangularunit);
			}
			if(s_err.isEmpty()){
				// The checkbox is inverted: checked means resections are not exported. onCreate
				// sets it from the negated value so the round trip matches.
				o_export.exportResections = !rstoocCheck.isChecked();
				o_export.exportNonSurveyedPoints = expNonSurveyedCheck.isChecked();
			}
			if(!s_err.isEmpty()){
				showToastText(s_err, false);
			}
			else{
				this.exportParams = o_export;
				valid = true;
			}
			if(valid){
				Intent data = new Intent();
				data.putExtra("file_extension", fileExtension);
				
				GsonBuilder jsonBuilder = new GsonBuilder();
				// Only fields marked with Gson's @Expose annotation go into the result, and null
				// fields are written explicitly rather than omitted. The incoming JSON, by
				// contrast, is read with a default Gson.
				jsonBuilder.excludeFieldsWithoutExposeAnnotation();
				jsonBuilder.serializeNulls();
				jsonBuilder.setPrettyPrinting();
				Gson g = jsonBuilder.create();
				data.putExtra("rw5_params_json", g.toJson(this.exportParams));
				
				setResult(RESULT_OK, data);
				finish();
			}
		}
		else if(id == R.id.button_back || id == R.id.button_cancel){
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rw5_export_params);
		fileExtension = getIntent().getStringExtra("file_extension");
		
		String paramsJson = getIntent().getStringExtra("rw5_params_json");
		Gson gson = new Gson();
		// Every initial widget value below comes from this parsed object.
		this.exportParams = gson.fromJson(paramsJson, JobExportSettings.class);
		
		jobNameEdit = findViewById(R.id.editText_JobName);
		datePicker = findViewById(R.id.datePicker);
		timePicker = findViewById(R.id.timePicker);
		linearUnitSpinner = findViewById(R.id.geo_spinner_LinearUnit);
		String[] linearUnitArr = new String[] {
				getString(R.string.rw5_linearunit_feet),
				getString(R.string.rw5_linearunit_meter),
				getString(R.string.rw5_linearunit_usfeet)
		};
		SpinnerUtils.setItemsArray(this, linearUnitSpinner, linearUnitArr, null);
		angularUnitSpinner = findViewById(R.id.geo_spinner_AngularUnit);
		String[] angularUnitArr = new String[] {
				getString(R.string.rw5_angularunit_deg),
				getString(R.string.rw5_angularunit_grad)
		};
		SpinnerUtils.setItemsArray(this, angularUnitSpinner, angularUnitArr, null);
		rstoocCheck = findViewById(R.id.cb_opt_rstooc);
		expNonSurveyedCheck = findViewById(R.id.cb_opt_expnonsurveyedpts);
		
		attachClickListenerToDecor();
		
		// An empty job name is replaced by a default string before display, so the field never
		// starts blank.
		if(this.exportParams.jobName.isEmpty())
			this.exportParams.jobName = getString(R.string.rw5_noname);
		this.jobNameEdit.setText(this.exportParams.jobName);	
		this.datePicker.setDate(this.exportParams.year, this.exportParams.month + 1, this.exportParams.day);
		this.timePicker.setCurrentHour(this.exportParams.hour);
		this.timePicker.setCurrentMinute(this.exportParams.minute);
		// selectById returns false when no item carries the stored id. The fallback is position 1,
		// the second entry: meters in the linear list and grad in the angular list.
		if(!SpinnerUtils.selectById(this.linearUnitSpinner, this.exportParams.distanceUnit))
			SpinnerUtils.selectPosition(this.linearUnitSpinner, 1);
		if(!SpinnerUtils.selectById(this.angularUnitSpinner, this.exportParams.angularUnit))
			SpinnerUtils.selectPosition(this.angularUnitSpinner, 1);
		this.rstoocCheck.setChecked(!this.exportParams.exportResections);
		
		// Below licence level 5 the checkbox is hidden and forced unchecked, so OK then always
		// returns exportNonSurveyedPoints as false.
		if(License.isVersionAtLeast(5)){
			this.expNonSurveyedCheck.setChecked(this.exportParams.exportNonSurveyedPoints);
			this.expNonSurveyedCheck.setVisibility(View.VISIBLE);
		}
		else{
			this.expNonSurveyedCheck.setChecked(false);
			this.expNonSurveyedCheck.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
}
