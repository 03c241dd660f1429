/*
 * Preference screen for which point fields to show: name, code, east, north, elevation and
 * east/north order, all defined by an XML preference resource. OK reads the six booleans from the
 * default shared preferences and returns them as intent extras with RESULT_OK. Back and Cancel
 * both return RESULT_CANCELED with no data.
 */
package com.bratania.photoandsketch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;

import com.bratania.cube.v5.R;

public class PtInfoFieldPrefsActivity extends PreferenceActivity implements View.OnClickListener {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_photoandsketch_ptinfo);
        setContentView(R.layout.pref_photoandsketch_ptinfo);
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_ok).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
    }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.button_back || id == R.id.button_cancel){	
			setResult(RESULT_CANCELED);
			finish();
		}
		else if(id == R.id.button_ok){	
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Each key defaults to true when never stored, so before any change all six values are
			// reported as enabled.
			boolean ptName = prefs.getBoolean("pref_photoandsketch_ptinfo_name", true);
			boolean ptCode = prefs.getBoolean("pref_photoandsketch_ptinfo_code", true);
			boolean ptEast = prefs.getBoolean("pref_photoandsketch_ptinfo_east", true);
			boolean ptNorth = prefs.getBoolean("pref_photoandsketch_ptinfo_north", true);
			boolean ptElev = prefs.getBoolean("pref_photoandsketch_ptinfo_elev", true);
			boolean enOrder = prefs.getBoolean("pref_photoandsketch_ptinfo_enorder", true);
			
			Intent data = new Intent();
			// The caller reads the result under these extra keys, which differ from the preference
			// keys.
			data.putExtra("PTNAME", ptName);
			data.putExtra("PTCODE", ptCode);
			data.putExtra("PTEAST", ptEast);
			data.putExtra("PTNORTH", ptNorth);
			data.putExtra("PTELEV", ptElev);
			data.putExtra("ENORDER", enOrder);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
