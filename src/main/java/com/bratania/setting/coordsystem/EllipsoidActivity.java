/*
 * Lets the user pick or type the reference ellipsoid and saves it to one of two places. onCreate
 * reads two intent flags: when UseRtem1021_1027 is set and UsingNewRTCM is not, the ellipsoid
 * comes from the RTK processor's destination ellipsoid and a use-input toggle is shown; otherwise
 * it comes from the project's CoordinateSystemManager. It fills the spinner from EllipsoidTable
 * plus a trailing custom entry, selects the entry matching the loaded values and fills the axis
 * and flattening fields. onClick then sends the edited values back through the same path, chosen
 * by whether coordSystemSetting is null.
 */
package com.bratania.setting.coordsystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.geo.coordconvert.CoordinateSystem_EllipsoidParameter;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.CoordConvertRtcm31;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;

import app.activity.AppHelper;
import text.StringFormat;

import java.util.Locale;

public class EllipsoidActivity extends GeoBaseActivity {

	private Button okButton;
	private ImageButton cancelButton;
	private GeoDropDownSpinner ellipsoidSpinner = null;
	final EllipsoidTable ellipsoidTable = new EllipsoidTable();
	CoordinateSystem_EllipsoidParameter currentEllipsoid = null;
	/**
	 * Set only on the RTK path in onCreate; null here makes onClick store the result through
	 * CoordinateSystemManager.setEllipsoidParameter instead.
	 */
	private CoordConvertRtcm31 coordSystemSetting = null;
	EditText axisEditText;
	EditText flatRateEditText;
	
	/**
	 * With enabled false the name spinner row is swapped for the read-only name row and the axis
	 * and flattening fields are locked, so the loaded ellipsoid is shown but cannot be edited.
	 */
	private void setInputEnabled(boolean enabled) {
		setViewVisibility(R.id.linearLayout_ListName, enabled ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.linearLayout_TextName, enabled ? View.GONE : View.VISIBLE);
		setViewEnabledIfFound(R.id.et_EllipsoidParameter_Axis, enabled);
		setViewEnabledIfFound(R.id.et_EllipsoidParameter_ReciprocalofFlatRate, enabled);
	}
	
	@Override
	public void onClick(View v) {
		
		if (v == cancelButton) {
			finish();
			return;
		}
		if (v == okButton) {
			// A fresh object is built from the screen on each OK; the loaded currentEllipsoid is
			// not changed. The axis goes through parseUnitInput, the reciprocal flattening through
			// plain parseDouble.
			CoordinateSystem_EllipsoidParameter ellipsoid = new CoordinateSystem_EllipsoidParameter();
			ellipsoid.setStrName(ellipsoidSpinner.getSelectedText());
			ellipsoid.setDa(UnitUtils.parseUnitInput(axisEditText.getText().toString()));
			ellipsoid.setDf(UnitUtils.parseDouble(flatRateEditText.getText().toString()));
			
			// Read on both paths but only passed on in the RTK branch, where the toggle is
			// visible.
			final boolean useInput = isToggleChecked(R.id.mTogUseInputBtn);
			if (coordSystemSetting == null) {
				CoordinateSystemManager.getInstance().setEllipsoidParameter(ellipsoid);
			} else {
				// The RTK path also persists through saveParameters; the manager path makes no
				// saveParameters call here.
				coordSystemSetting.setDestEllipsoid(useInput, ellipsoid);
				CoordinateSystemManager.getInstance().saveParameters();
			}
			
			final Intent data = new Intent();
			setResult(RESULT_OK, data);
			
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coor_sys_common_ellipsoid);
		
		Intent intent = getIntent();
		final boolean UsingNewRTCM = intent.getBooleanExtra("UsingNewRTCM", false);
		final boolean show = intent.getBooleanExtra("UseRtem1021_1027", false) && !UsingNewRTCM;
		if (show) {
			setViewVisibility(R.id.linearLayout_UseInput, View.VISIBLE);
			ToggleButton useInput = (ToggleButton) findViewById(R.id.mTogUseInputBtn);
			useInput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setInputEnabled(isChecked);
				}
			});
			coordSystemSetting = CoordinateSystemManager.getInstance().getRtkProcessor();
			// The listener was attached first, but setChecked fires it only when the state
			// changes, so setInputEnabled is called directly to cover an unchanged state.
			useInput.setChecked(coordSystemSetting.isUseInputDestEllipsoid());
			setInputEnabled(coordSystemSetting.isUseInputDestEllipsoid());

			currentEllipsoid = coordSystemSetting.getDestinationEllipsoid();
		} else {
			setViewVisibility(R.id.linearLayout_UseInput, View.GONE);
			coordSystemSetting = null;
			currentEllipsoid = CoordinateSystemManager.getInstance().getEllipsoidParameter();
		}
		
		okButton = (Button) findViewById(R.id.btn_l);
		cancelButton = (ImageButton) findViewById(R.id.btn_r);
		axisEditText = (EditText) findViewById(R.id.et_EllipsoidParameter_Axis);
		flatRateEditText = (EditText) findViewById(R.id.et_EllipsoidParameter_ReciprocalofFlatRate);
		
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		ellipsoidSpinner = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_EllipsoidName);
		ellipsoidTable.loadEllipsoids();
		for (int i = 0; i < ellipsoidTable.getCount(); i++) {
		    EllipsoidTable.Ellipsoid ellipsoid = ellipsoidTable.getEllipsoid(i);
		    ellipsoidSpinner.addItem(ellipsoid.name);
		}
	    // The custom entry is added after every table entry, so its position equals
	    // ellipsoidTable.getCount().
	    ellipsoidSpinner.addItem(getString(R.string.activity_rover_network_set_cors_custom));

		ellipsoidSpinner.setListener(new EllipsoidSpinnerListener(this));
		
		if (currentEllipsoid != null) {
			int count = ellipsoidTable.getCount();
			
			final String currentName = currentEllipsoid.getStrName();
			setTextOrButtonText(R.id.et_EllipsoidParameter_DistName, currentName);
			
			final double currentSemiMajorAxis = currentEllipsoid.getDa();
			final double currentFlattening = currentEllipsoid.getDf();
			int index;
			// Looks for a table entry with the same name, an axis within 1e-4 and a flattening
			// within 1e-9. With no match the loop ends at index == count, the custom entry; for
			// example with 8 table entries and an edited axis, index ends at 8.
			for (index = 0; index < count; ++index) {
				EllipsoidTable.Ellipsoid ellipsoid = ellipsoidTable.getEllipsoid(index);
				if (currentName.equals(ellipsoid.name) && 
						Math.abs(ellipsoid.semiMajorAxis - currentSemiMajorAxis) < 1e-4 &&
						Math.abs(ellipsoid.flattening - currentFlattening) < 1e-9) {
					break;
				}
			}
			ellipsoidSpinner.selectByCode(String.valueOf(index));
			axisEditText.setText(UnitUtils.formatLength(currentEllipsoid.getDa()));
			// Ten decimals in the English locale keep a period as the decimal separator whatever
			// the device language.
			flatRateEditText.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f", currentEllipsoid.getDf()));
		} else {
			// With no ellipsoid loaded, the default entry is chosen by the language setting.
			if (AppHelper.isLanguageAuto()) {
				ellipsoidSpinner.selectByCode("0");
			} else {
				ellipsoidSpinner.selectByCode("3");
			}
		}
	}
	
}
