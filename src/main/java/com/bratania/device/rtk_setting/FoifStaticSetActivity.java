/*
 * Edits static recording settings held in the ephemeris part of GpsConfigManager's config.
 * onCreate fills the fields and both spinners from it, and picking a measuring method updates the
 * error model's mode and the shown error. OK checks the PDOP range, then writes the point name,
 * PDOP, the angle field and the chosen interval. It builds port commands for CommandSendManager,
 * stores the settings, gives the receiver a separate copy and starts the command send screen. An
 * out-of-range PDOP only shows a dialog.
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

import java.util.ArrayList;

import app.command.Command;
import app.gnss2.Settings2;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.ReceiverBase;
import gnss.solution.SolutionManager;
import unnamed.AntennaCodes;

public class FoifStaticSetActivity extends GeoBaseActivity implements
		AdapterView.OnItemSelectedListener {

	/**
	 * 解算间隔
	 */
	private static String[] intervalLabels = new String[] { "60s", "30s",
			"15s", "10s", "5s", "2s", "1HZ", "2HZ", "5HZ", "10HZ", "20HZ",
			"50HZ" };

	private Spinner methodSpinner;
	private Spinner intervalSpinner;
	EditText_new measuringHeightEdit;
	Settings2 setting = null;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_Cannel) {
			finish();
		} else if (id == R.id.button_ok) {
			boolean isConfig = false;
			double PDOP = UnitUtils.parseDouble(readText(R.id.editText_PDOP));
			// PDOP is accepted from 0 to 99.9 inclusive. A value of 100, for example, opens the
			// dialog and leaves isConfig false, so no commands are built and the screen stays
			// open.
			if (PDOP > 99.9 || PDOP < 0) {
				new AlertDialog.Builder(this)
						.setCancelable(false)
						.setIcon(R.drawable.menu_icon_3_pressed)
						.setTitle(R.string.dialog_prompt)
						.setMessage(getString(R.string.prompt_pdop_limit))
						.setPositiveButton(R.string.button_ok,
								new FoifStaticDismissListener(this)).show();
			} else {

				isConfig = true;

				setting.ephemeris.deviceCode = readText(
						R.id.editText_PointName);
				setting.ephemeris.threshold = PDOP;
				setting.ephemeris.updateRate = UnitUtils.parseInt(readText(
						R.id.editText_Static_Angle));
				StringBuilder collectIntervaTemp = new StringBuilder(
						String.valueOf(intervalSpinner.getSelectedItem()
								.toString()));
				// Rate labels become a period by integer division: 5HZ gives 1000 / 5 = 200 ms,
				// and 50HZ gives 20 ms.
				if (collectIntervaTemp.toString().toUpperCase()
						.indexOf("HZ") != -1) {
					String hz = intervalSpinner
							.getSelectedItem()
							.toString()
							.substring(
									0,
									intervalSpinner.getSelectedItem()
											.toString().toUpperCase()
											.indexOf("HZ"));
					int hzInt = UnitUtils.parseInt(hz);
					setting.ephemeris.timeoutMs = 1000 / hzInt;
				} else {
					// Second labels are the digits before s times 1000, so 30s gives 30000 ms.
					int index = intervalSpinner.getSelectedItem().toString()
							.toUpperCase().indexOf("S");
					String second = intervalSpinner.getSelectedItem()
							.toString().substring(0, index);
					int secondInt = UnitUtils.parseInt(second);
					setting.ephemeris.timeoutMs = secondInt * 1000;
				}

			}
			if (isConfig) {// 开始设置接收机
				GpsDeviceType gpsModel = GpsConfig.getInstance()
						.getDeviceModel();
				ConnectionType conType = GpsConfig.getInstance()
						.getConnectionType();

				// Only the ephemeris and algorithm settings go into the port commands. A null list
				// leaves CommandSendManager's list untouched.
				ArrayList<Command> commandList = DeviceHandler
						.getInstance()
						.buildPortRequest(gpsModel,conType, setting.ephemeris,setting.algorithm);
				if (commandList != null) {
					CommandSendManager.getInstance().setCommandList(commandList);
				}

				GpsConfigManager.getInstance().setConfig(setting);
				GpsConfigManager.getInstance().loadGpsConfig();

				ReceiverBase instance = ReceiverBase.ensureInstance();
				// The receiver gets its own Settings2 filled by copyFrom, an object distinct from
				// setting.
				Settings2 setting2 = new Settings2();
				setting2.copyFrom(setting);

				instance.config = setting2;

				SolutionManager.getInstance().resetLocked();
				GPSCommandSendActivity.launchAfterGeoidWait(this);
				FoifStaticSetActivity.this.finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.south_static_set);

		Button btn_ok = (Button) findViewById(R.id.button_ok);
		if (btn_ok != null) {
			btn_ok.setOnClickListener(this);
		}
		Button btn_cannel = (Button) findViewById(R.id.button_Cannel);
		if (btn_cannel != null) {
			btn_cannel.setOnClickListener(this);
		}

		measuringHeightEdit = (EditText_new) findViewById(R.id.editText_Measuringheight);

		measuringHeightEdit.addTextChangedListener(new StaticDistanceWatcher(
				this));
		intervalSpinner = (Spinner) findViewById(R.id.spinner_Collection_interval);
		methodSpinner = (Spinner) findViewById(R.id.spinner_2);

		String[] method = getResources()
				.getStringArray(R.array.meassure_method);
		methodSpinner.setAdapter(new FoifStaticArrayAdapter(this, this,
				android.R.layout.simple_spinner_dropdown_item, method));

		intervalSpinner.setAdapter(new FoifStaticModeAdapter(this, this,
				android.R.layout.simple_spinner_dropdown_item, intervalLabels));
		methodSpinner.setOnItemSelectedListener(this);

		setting = GpsConfigManager.getInstance().getConfig();
		// version is set to 1 directly on the manager's config object before any field is read.
		setting.version = 1;

		setTextOrButtonText(R.id.editText_PointName,
				setting.ephemeris.deviceCode);
		setTextOrButtonText(R.id.editText_PDOP,
				String.valueOf(setting.ephemeris.threshold));
		setTextOrButtonText(R.id.editText_Static_Angle,
				String.valueOf(setting.ephemeris.updateRate));

		String interval;
		// Inverse of the OK parsing: 200 ms gives 5HZ, 1000 ms gives 1HZ and 30000 ms gives 30s.
		// 3000 ms gives 3s, which matches no label.
		if (setting.ephemeris.timeoutMs <= 1000) {
			int Hz = 1000 / setting.ephemeris.timeoutMs;
			interval = String.valueOf(Hz) + "HZ";
		} else {
			int timeSecd = setting.ephemeris.timeoutMs / 1000;
			interval = String.valueOf(timeSecd) + "s";
		}

		// Case-insensitive linear search. index ends equal to intervalLabels.length when no label
		// matches.
		int index = 0;
		while (index < intervalLabels.length) {
			if (intervalLabels[index].equalsIgnoreCase(interval)) {
				break;
			}
			index++;
		}
		// an interval that is not in the list keeps the default selection
		if (index < intervalLabels.length) {
			intervalSpinner.setSelection(index);
		}
		// The method spinner position comes from the error model's mode through AntennaCodes. The
		// height field shows the model's sigma and edittext7 shows computeError, both with 3
		// digits.
		methodSpinner.setSelection(AntennaCodes
				.indexOfMeasureMethod(setting.ephemeris.errorModel
						.getMode()));
		setTextOrButtonText(
				R.id.editText_Measuringheight,
				UnitUtils.formatLengthDigits(
						setting.ephemeris.errorModel.getSigma(), 3));

		setTextOrButtonText(R.id.edittext7,
				UnitUtils.formatLengthDigits(
						setting.ephemeris.errorModel.computeError(), 3));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Only methodSpinner registers this listener, so position is always a method index. The
		// mode is written straight into setting, and the computed error is shown again.
		setting.ephemeris.errorModel.setMode(AntennaCodes
				.measureMethodAt(position));
		setTextOrButtonText(

		R.id.edittext7, UnitUtils.formatLengthDigits(
						setting.ephemeris.errorModel.computeError(), 3));

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// do nothing
	}
}
