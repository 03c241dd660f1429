/*
 * Edits the radio channel on a copy of GpsConfigManager's rtcm TrackingParams. The spinner lists
 * the radio_channel array and shows the stored retryCount as a one-based channel; button_ok writes
 * the chosen position plus one back and installs the copy as the global rtcm settings.
 */
package com.bratania.device.rtk_setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import app.gnss2.TrackingParams;

// 设置电台频道
public class SouthRadioSetActivity extends GeoBaseActivity implements AdapterView.OnItemSelectedListener {
	TrackingParams config = null;

	private Spinner channelSpinner;

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok:
			// Position 0 stores 1, so stored values stay one-based.
			config.retryCount = channelSpinner.getSelectedItemPosition() + 1;
			GpsConfigManager.getInstance().getConfig().config.rtcm = config;
			finish();
			break;
		case R.id.button_Cannel:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.south_radio_set);
		TrackingParams params = GpsConfigManager.getInstance().getConfig().config.rtcm;
		TrackingParams gpsConfig = new TrackingParams();
		gpsConfig.copyFrom(params);
		// Edits go to a copy, so Cancel leaves the global params untouched.
		config = gpsConfig;

		Button okButton = (Button) findViewById(R.id.button_ok);
		if (okButton != null) {
			okButton.setOnClickListener(this);
		}
		Button cancelButton = (Button) findViewById(R.id.button_Cannel);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(this);
		}

		channelSpinner = (Spinner) findViewById(R.id.spinner1);
		Context context = this;

		// Create an ArrayAdapter using the string array and a default spinner
		// layout

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.radio_channel, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		channelSpinner.setAdapter(adapter);
		channelSpinner.setOnItemSelectedListener(this);

		// set value
		int channelIndex = config.retryCount - 1;
		// Out-of-range values fall back to the first entry. Retry count 3 shows position 2, while
		// 0 gives -1 and shows position 0; the bound is frequencies.length, not the adapter size.
		if (channelIndex < 0 || channelIndex >= config.frequencies.length)
			channelIndex = 0;

		channelSpinner.setSelection(channelIndex);

	}

}
