/*
 * Shows and edits the static-survey part of the shared GPS configuration: point name, PDOP limit,
 * the field stored as updateRate, sampling interval, and antenna measuring method and height.
 * onCreate takes the manager's config, marks it with version 1 and fills the form. The method
 * spinner then refreshes the displayed error value each time the user picks a method. On OK,
 * onClick checks PDOP and writes the form back into settings. It then queues device commands built
 * from those settings, stores the config in GpsConfigManager and a separate Settings2 in the
 * receiver, starts the command-sending screen and closes.
 */
package com.bratania.device.rtk_setting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;

import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.ReceiverBase;
import gnss.solution.SolutionManager;
import app.gnss2.Settings2;

import java.util.ArrayList;

import unnamed.AntennaCodes;
import app.command.Command;

public class SouthStaticSetActivity extends GeoBaseActivity implements
		AdapterView.OnItemSelectedListener {
	private Spinner intervalSpinner;
	private Spinner methodSpinner;
	
	/**
	 * Config being edited. onCreate sets it before any handler can run, and onClick and
	 * onItemSelected both read and write it.
	 */
	Settings2 settings = null;


	EditText_new measuringHeightEdit;
	
	/**
	 * Each entry must be a whole number followed by s or HZ, because onCreate and onClick parse
	 * them by that suffix. The Hz values all divide 1000, so the period in milliseconds comes out
	 * exact.
	 */
	private static String[] collectionIntervals = { "60s", "30s", "15s", "10s", "5s", "2s", "1HZ", "2HZ", "5HZ", "10HZ", "20HZ", "50HZ" };
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		boolean success = false;
		switch (viewId) {
			case R.id.button_Cannel:
				finish();
				break;
			case R.id.button_ok:
				// 阈值验证
				double pdop = UnitUtils.parseDouble(readText(R.id.editText_PDOP));
				// PDOP is accepted only from 0 to 99.9 inclusive. Outside that range the dialog is
				// shown, success stays false, and nothing is written or sent.
				if (pdop > 99.9||pdop<0) {
					new AlertDialog.Builder(this)
							.setCancelable(false)
							.setIcon(R.drawable.menu_icon_3_pressed)
							.setTitle(R.string.dialog_prompt)
							.setMessage(getString(R.string.prompt_pdop_limit))
							.setPositiveButton(R.string.button_ok,
									new SouthStaticSetDismissListener(this))
							.show();
				} else {
					success = true;
					settings.ephemeris.deviceCode = readText(R.id.editText_PointName); 
					settings.ephemeris.threshold=pdop;
					settings.ephemeris.updateRate = UnitUtils
							.parseInt(readText(R.id.editText_Static_Angle));
					int collection_interval;
					int index_end;
					// Hz entries become a period. For 5HZ the suffix starts at index 1, so 5 is
					// parsed and timeoutMs = 1000/5 = 200.
					if (intervalSpinner.getSelectedItem().toString()
							.toUpperCase().indexOf("HZ") != -1) {
						index_end = intervalSpinner.getSelectedItem()
								.toString().toUpperCase().indexOf("HZ");
						collection_interval = UnitUtils.parseInt(intervalSpinner
								.getSelectedItem().toString()
								.substring(0, index_end));
						settings.ephemeris.timeoutMs=1000/collection_interval;
					} else {
						// Second entries: for 30s the upper-cased text is 30S, S sits at index 2,
						// 30 is parsed and timeoutMs = 30000. The index found in the upper-cased
						// text is applied to the original string, which has the same length.
						index_end = intervalSpinner.getSelectedItem()
								.toString().toUpperCase().indexOf("S");
						collection_interval = UnitUtils.parseInt(intervalSpinner
								.getSelectedItem().toString()
								.substring(0, index_end));
						settings.ephemeris.timeoutMs=collection_interval*1000;
					}
				}

				if (success) {
					GpsDeviceType type = GpsConfig.getInstance().getDeviceModel();
					ConnectionType conn = GpsConfig.getInstance().getConnectionType();
					// Commands are built from the device model, the connection type and the edited
					// ephemeris and algorithm parts. A null list leaves the send queue untouched.
					ArrayList<Command> cmdList = DeviceHandler.getInstance().buildPortRequest(type, conn, settings.ephemeris, settings.algorithm);
					if (cmdList != null) CommandSendManager.getInstance().setCommandList(cmdList);
					// The manager receives settings itself and reloads. The receiver gets a new
					// Settings2 filled by copyFrom rather than the same object.
					GpsConfigManager.getInstance().setConfig(settings);
					GpsConfigManager.getInstance().loadGpsConfig();

					ReceiverBase receiver = ReceiverBase.ensureInstance();
					Settings2 copy = new Settings2();
					copy.copyFrom(settings);
					receiver.config = copy;

					((SolutionManager) SolutionManager.getSharedInstance()).resetLocked();
					// After resetLocked on the shared solution manager, the command-sending screen
					// is started through launchAfterGeoidWait, and this form closes.
					GPSCommandSendActivity.launchAfterGeoidWait(this);
					finish();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.south_static_set);
		
		Button btn = (Button)this.findViewById( R.id.button_ok );
		if( btn != null ) btn.setOnClickListener( this );
		btn = (Button)this.findViewById( R.id.button_Cannel );
		if( btn != null ) btn.setOnClickListener( this );					
		
		measuringHeightEdit = (EditText_new) findViewById(R.id.editText_Measuringheight);
		measuringHeightEdit.addTextChangedListener(new SouthStaticHeightWatcher(this));

		intervalSpinner = (Spinner) findViewById(R.id.spinner_Collection_interval);
		methodSpinner = (Spinner) findViewById(R.id.spinner_2);
		String[] arrayMethod = getResources().getStringArray(
				R.array.meassure_method);
		methodSpinner.setAdapter(new SouthStaticArrayAdapter(this,
				this, android.R.layout.simple_spinner_dropdown_item,arrayMethod));


		intervalSpinner.setAdapter(new SouthStaticSetAdapter(
                this, this, android.R.layout.simple_spinner_dropdown_item,
                collectionIntervals));
		methodSpinner.setOnItemSelectedListener(this);
		
		Settings2 oldSetting = GpsConfigManager.getInstance().getConfig();
        // copy is the same object getConfig returned. Setting version to 1 here, and every later
        // edit to settings, therefore changes the manager's config directly.
        Settings2 copy = oldSetting;
        // static work mode
        int mode = 1;
        copy.version = mode;
        settings = copy;
		
		setTextOrButtonText( R.id.editText_PointName, settings.ephemeris.deviceCode );
		setTextOrButtonText( R.id.editText_PDOP, String.valueOf(settings.ephemeris.threshold));
		setTextOrButtonText( R.id.editText_Static_Angle, String.valueOf(settings.ephemeris.updateRate));

		String currentInterval;
		// The spinner text is rebuilt from the stored period. Periods of 1000 ms or less are shown
		// in Hz: 200 ms gives 1000/200 = 5HZ and 1000 ms gives 1HZ. Longer periods are shown in
		// seconds, so 30000 ms gives 30s.
		if ( settings.ephemeris.timeoutMs <= 1000 )
			currentInterval = String.valueOf(1000/ settings.ephemeris.timeoutMs) + "HZ";
		else
			currentInterval = String.valueOf(settings.ephemeris.timeoutMs /1000) + "s";
		// Case-insensitive linear search for that text. i ends at the matching index, or at len
		// when no entry matches.
		int len = collectionIntervals.length;
		int i = 0;
		while (i < len
				&& (!collectionIntervals[i].equalsIgnoreCase(currentInterval)))
			i++;
		intervalSpinner.setSelection(i);

		// The spinner row comes from the stored error-model mode via AntennaCodes. Height and
		// computed error are shown with three decimals.
		methodSpinner.setSelection(AntennaCodes.indexOfMeasureMethod(settings.ephemeris.errorModel.getMode()));
		setTextOrButtonText(R.id.editText_Measuringheight, UnitUtils.formatLengthDigits(settings.ephemeris.errorModel.getSigma(), 3));
		setTextOrButtonText(R.id.edittext7, UnitUtils.formatLengthDigits(settings.ephemeris.errorModel.computeError(), 3));
	}



	/**
	 * Registered only on the method spinner. It stores the mode for the picked row and refreshes
	 * the computed error shown in edittext7.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		settings.ephemeris.errorModel.setMode(AntennaCodes.measureMethodAt(position));
        setTextOrButtonText(R.id.edittext7, UnitUtils.formatLengthDigits(settings.ephemeris.errorModel.computeError(), 3));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	


}
