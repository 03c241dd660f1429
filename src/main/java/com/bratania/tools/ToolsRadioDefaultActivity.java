/*
 * Fills eight radio channel frequency fields from a preset picked in a spinner, then turns the
 * chosen preset and the edited frequencies into receiver commands. Picking a spinner entry
 * overwrites all eight fields with fixed values for that entry. OK reads the current device model
 * and connection type, sets a channel value from the spinner position, parses the eight fields
 * into the tracking parameters and asks the device handler for a command list. A non-null list is
 * queued in the command sender, the send screen is opened and this screen closes.
 */
package com.bratania.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;

import app.gnss2.TrackingParams;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import app.command.Command;

import java.util.ArrayList;

public class ToolsRadioDefaultActivity extends GeoBaseActivity implements AdapterView.OnItemSelectedListener{	
	private Spinner rtkModeSpinner;
	/**
	 * Spinner labels; position 0, 1 and 2 here match the preset cases in onItemSelected.
	 */
	private String radioVendors[];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool_radio_default_settings);
		//button_ok
		final Button btnOK = ((Button)findViewById(R.id.button_ok));
		if (btnOK!=null){btnOK.setOnClickListener(this);}
		//button_back
		final Button btnBack = ((Button)findViewById(R.id.button_back));
		if (btnBack!=null){btnBack.setOnClickListener(this);}
		//spinnerRTKMode
		radioVendors = new String[] {"Bratania", "UniStrong","Other"};
		rtkModeSpinner = (Spinner)findViewById(R.id.spinner_RTK_Mode);
		rtkModeSpinner.setAdapter(new RadioDefaultAdapter(this, this, android.R.layout.simple_spinner_dropdown_item,radioVendors));
		if (rtkModeSpinner != null) {
			rtkModeSpinner.setOnItemSelectedListener(this);
		}
		// Selects the first preset so its frequencies fill the fields when the screen opens.
		rtkModeSpinner.setSelection(0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok:
			final GpsDeviceType dt = GpsConfig.getInstance().getDeviceModel();
			final ConnectionType ct = GpsConfig.getInstance().getConnectionType();
			final TrackingParams p = new TrackingParams();
			// Positions 0 and 1 set channel 3, and position 2 sets channel 4; any other position
			// keeps the value TrackingParams already holds.
			if (rtkModeSpinner.getSelectedItemPosition() != 0 && rtkModeSpinner.getSelectedItemPosition() != 1) {
				if (rtkModeSpinner.getSelectedItemPosition() == 2) {
					p.channel = 4;
				}
			}
			else {
				p.channel = 3;
			}
			// The values are read from the text fields, not from the preset, so edits the user
			// makes after picking a preset are kept.
			p.frequencies[0] = UnitUtils.parseDouble(readText(R.id.editText_Channel1));
			p.frequencies[1] = UnitUtils.parseDouble(readText(R.id.editText_Channel2));
			p.frequencies[2] = UnitUtils.parseDouble(readText(R.id.editText_Channel3));
			p.frequencies[3] = UnitUtils.parseDouble(readText(R.id.editText_Channel4));
			p.frequencies[4] = UnitUtils.parseDouble(readText(R.id.editText_Channel5));
			p.frequencies[5] = UnitUtils.parseDouble(readText(R.id.editText_Channel6));
			p.frequencies[6] = UnitUtils.parseDouble(readText(R.id.editText_Channel7));
			p.frequencies[7] = UnitUtils.parseDouble(readText(R.id.editText_Channel8));
			final DeviceHandler ch = DeviceHandler.getInstance();
			final ArrayList<Command> cmds = ch.buildModeRequest(dt, ct, p, true);
			// When no command list is built, nothing is sent and the screen stays open.
			if (cmds != null) {
				CommandSendManager.getInstance().setCommandList(cmds);
				GPSCommandSendActivity.launchAfterGeoidWait(this);
				finish();
			}
			break;
		case R.id.button_back:
			finish();
			break;
		}
	}		
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Boxed Doubles; a position outside 0 to 2 would leave them null and the fields would show
		// "null". The adapter has three entries, so only 0 to 2 occur.
		Double[] channelFreq = new Double[8];
		switch (position) {
		case 0://BRATANIA
			channelFreq[0] = 438.125;
			channelFreq[1] = 440.125;
			channelFreq[2] = 441.125;
			channelFreq[3] = 442.125;
			channelFreq[4] = 443.125;
			channelFreq[5] = 444.125;
			channelFreq[6] = 446.125;
			channelFreq[7] = 447.125;
			break;
		case 1://UNISTRONG 
			channelFreq[0] = 441.0;
			channelFreq[1] = 442.0;
			channelFreq[2] = 443.0;
			channelFreq[3] = 444.0;
			channelFreq[4] = 445.0;
			channelFreq[5] = 446.0;
			channelFreq[6] = 447.0;
			channelFreq[7] = 448.0;
			break;
		case 2://OTHER
			channelFreq[0] = 463.125;
			channelFreq[1] = 464.125;
			channelFreq[2] = 465.125;;
			channelFreq[3] = 466.125;
			channelFreq[4] = 463.625;
			channelFreq[5] = 464.625;
			channelFreq[6] = 465.625;
			channelFreq[7] = 466.625;
			break;
		}
		// Concatenation uses Double.toString, so 438.125 shows as "438.125" and 441.0 as "441.0".
		setTextOrButtonText(R.id.editText_Channel1, channelFreq[0]+"");
		setTextOrButtonText(R.id.editText_Channel2, channelFreq[1]+"");
		setTextOrButtonText(R.id.editText_Channel3, channelFreq[2]+"");
		setTextOrButtonText(R.id.editText_Channel4, channelFreq[3]+"");
		setTextOrButtonText(R.id.editText_Channel5, channelFreq[4]+"");
		setTextOrButtonText(R.id.editText_Channel6, channelFreq[5]+"");
		setTextOrButtonText(R.id.editText_Channel7, channelFreq[6]+"");
		setTextOrButtonText(R.id.editText_Channel8, channelFreq[7]+"");
	}
	
	/**
	 * Left empty, so the fields keep the last preset or the user's edits.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
