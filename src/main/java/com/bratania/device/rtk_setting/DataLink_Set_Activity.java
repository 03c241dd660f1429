/*
 * Screen for choosing the receiver's data link and its settings. onCreate loads the data-link
 * config and hands that same object to GpsConfigManager's settings. It sets the work-mode label
 * and the fixed-life row by device model and mode, fills the spinner from DataLinkOptionsBuilder
 * and preselects the current mode. Each spinner selection writes the chosen mode into the config
 * and updates the set button. The set button opens a settings screen for that mode. OK builds and
 * queues receiver commands, saves the config, starts the command-send screen and closes.
 */
package com.bratania.device.rtk_setting;

import events.EventPoster;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import com.bratania.device.activity.radio.BTRadioDeviceConnectActivity;

import app.devices3.ActiveDevices;
import app.gnss2.Config2;
import app.gnss2.DataSourceType;
import app.gnss2.Settings2;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.ReceiverBase;
import gnss.solution.SolutionManager;
import app.command.Command;
import util.CoordOriginWriter;
import unnamed.AntennaCodes;

import java.util.ArrayList;

public class DataLink_Set_Activity extends GeoBaseActivity implements AdapterView.OnItemSelectedListener {
	// 2: base, 3: rover
	private int workMode = 3;
	private ArrayAdapter<?> adapter;
	/**
	 * Spinner positions map one-to-one onto this list, because onItemSelected reads entries by the
	 * spinner's selected position.
	 */
	private ArrayList<ConfigEntry> options;
	/**
	 * All changes go into this one instance: spinner choices, the auto-start override and the OK
	 * button's logEnabled update.
	 */
	private Config2 dataLinkConfig = null;
	private GpsDeviceType deviceModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Marks the data-link device as active for the life of this screen; onDestroy clears the
		// flag.
		ActiveDevices.setActive(ActiveDevices.DeviceType.GPSDataLink, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datalink_set);
		ButterKnife.bind(this, getWindow().getDecorView());
		deviceModel = GpsConfig.getInstance().getDeviceModel();

		// The shared settings get a reference to dataLinkConfig rather than a copy, so later edits
		// to the config are visible through settings.config.
		ReceiverBase receiver = ReceiverBase.ensureInstance();
		dataLinkConfig = CoordOriginWriter.load();
		workMode = receiver.config.version;
		Settings2 settings = GpsConfigManager.getInstance().getConfig();
		settings.config = dataLinkConfig;
		settings.version = workMode;

		bindClickListener(R.id.btn_set);
		bindClickListener(R.id.button_Cannel);
		bindClickListener(R.id.button_ok);

		// Index 0, 1 and 2 pick the static, base or rover label. The fixed-life row only stays
		// visible in the rover case, and any other index leaves the label empty.
		switch (AntennaCodes.workModeIndex(workMode)) {
			case 0:
				setTextOrButtonText(R.id.edittext_WorkMode, getString(R.string.string_work_mode_static));
				setViewVisibility(R.id.Layout_FixedLife, View.GONE);
				break;
			case 1:
				setTextOrButtonText(R.id.edittext_WorkMode, getString(R.string.string_work_mode_base));
				setViewVisibility(R.id.Layout_FixedLife, View.GONE);
				break;
			case 2:
				setTextOrButtonText(R.id.edittext_WorkMode, getString(R.string.string_work_mode_rover));
				// For DT8X, DV8X and X5 the row is always hidden. Other models show it with the
				// saved logEnabled state unless the ARTK check fails or the mode is None_0 or
				// LBand_6.
				switch (deviceModel) {
					case DT8X:
					case DV8X:
					case X5:
						setViewVisibility(R.id.Layout_FixedLife, View.GONE);
						setToggleChecked(R.id.CheckBox_Fixed_Life, false); //隐藏得校验一下
						break;
					default:
						setViewVisibility(R.id.Layout_FixedLife, View.VISIBLE);
						setToggleChecked(R.id.CheckBox_Fixed_Life, dataLinkConfig.logEnabled);
						if (!ReceiverBase.ensureInstance().isArtkOk()) {
							setViewVisibility(R.id.Layout_FixedLife, View.GONE);
							setToggleChecked(R.id.CheckBox_Fixed_Life, false); //隐藏得校验一下
						}
						if (dataLinkConfig.getMode() == DataSourceType.None_0 || dataLinkConfig.getMode() == DataSourceType.LBand_6) {
							setViewVisibility(R.id.Layout_FixedLife, View.GONE);
							setToggleChecked(R.id.CheckBox_Fixed_Life, false); //隐藏得校验一下
						}
						break;
				}

				break;
			default:
				setTextOrButtonText(R.id.edittext_WorkMode, "");
				break;
		}

		options = new DataLinkOptionsBuilder(this, deviceModel, workMode).buildDataLinkList();

		adapter = new ArrayAdapter<ConfigEntry>(this,
				android.R.layout.simple_spinner_item, options.toArray(new ConfigEntry[0]));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// mSpnDatalink is only assigned by ButterKnife.bind above, so this must come after that
		// call.
		mSpnDatalink.setAdapter(adapter);
		mSpnDatalink.setOnItemSelectedListener(this);

		// With auto start on, the mode is forced to LBand_6 before the lookup below, so the
		// spinner opens on the LBand entry if the list has one.
		if (dataLinkConfig.autoStart) {
			dataLinkConfig.setMode(DataSourceType.LBand_6);
		}
		// If no option has the current mode, the first entry stays selected.
		int sel = 0;
		DataSourceType mode = dataLinkConfig.getMode();
		for (int i = 0; i < options.size(); i++) {
			if (options.get(i).mode == mode) {
				sel = i;
				break;
			}
		}
		mSpnDatalink.setSelection(sel);
	}

	@BindView(R.id.spinner1)
	Spinner mSpnDatalink;

	@Override
	public void onClick(View v) {
		Intent intent = null;
		ArrayList<Command> cmdList;
		switch (v.getId()) {
			case R.id.btn_set:
				// In work mode 1 no settings screen is opened.
				if (workMode == 1) {
					break;
				}
				// settings screen chosen by the data link type's ordinal
				switch (dataLinkConfig.getMode().ordinal()) {
					case 1:
						intent = new Intent();
						// Ordinal 1 opens the base network screen in work mode 2 and the rover
						// network screen otherwise.
						if (workMode == 2) {
							intent.setClass(DataLink_Set_Activity.this, BaseNetworkSetActivity.class);
						} else {
							intent.setClass(DataLink_Set_Activity.this, RoverNetworkSetActivity.class);
						}
						break;
					case 2:
						intent = new Intent()
								.putExtra("WorkModeBase", workMode == 2)
								.setClass(DataLink_Set_Activity.this, RadioSetActivity.class);
						break;
					case 3:
						intent = new Intent()
								.setClass(DataLink_Set_Activity.this, ExternalRadioSetActivity.class);
						break;
					case 4:
						intent = new Intent(DataLink_Set_Activity.this,
								Datalink_BlueTooth_Activity.class);
						break;
					case 5:
						intent = new Intent()
								.putExtra("WorkModeBase", workMode == 2);

						// A receiver model string containing "S6" or "G99" gets the G99 variant of
						// the dual screen.
						String versionString = ReceiverBase.ensureInstance().deviceInfo.model;
						if (versionString.contains("S6") || versionString.contains("G99")) {
							intent.setClass(DataLink_Set_Activity.this, DualSetActivity_G99.class);
						} else {
							intent.setClass(DataLink_Set_Activity.this, DualSetActivity.class);
						}
						break;
					case 9:
						intent = new Intent(DataLink_Set_Activity.this,
								BTRadioDeviceConnectActivity.class);
						break;
					default:
						break;
				}
				if (intent != null) {
					startActivity(intent);
				}
				break;
			case R.id.button_Cannel:
				finish();
				break;
			case R.id.button_ok:
				GpsConfig gpsConfig = GpsConfig.getInstance();
				GpsDeviceType deviceType = gpsConfig.getDeviceModel();
				ConnectionType connectionType = gpsConfig.getConnectionType();
				// Work mode 2 builds the setup with the last flag true. Work mode 3 first stores
				// the fixed-life toggle and builds with it false.
				if (workMode == 2) {
					cmdList = DeviceHandler.getInstance().buildSetup(deviceType, connectionType,
							dataLinkConfig, true, true);
				} else if (workMode == 3) {

					dataLinkConfig.logEnabled = isToggleChecked(R.id.CheckBox_Fixed_Life);

					// These two modes always save logEnabled as false, even if the toggle was left
					// checked.
					if (dataLinkConfig.getMode() == DataSourceType.None_0 || dataLinkConfig.getMode() == DataSourceType.LBand_6)
						dataLinkConfig.logEnabled = false;

					cmdList = DeviceHandler.getInstance().buildSetup(deviceType, connectionType,
							dataLinkConfig, true, false);
				} else {
					// In other work modes no commands are queued, but the config is still saved
					// and the send screen still starts.
					cmdList = null;
				}
				// Commands are queued before the send screen starts.
				if (cmdList != null) {
					CommandSendManager.getInstance().setCommandList(cmdList);
				}
				GpsConfigManager.getInstance().saveDefaultConfig();

				EventPoster.postBooleanEvent(false);
				SolutionManager.getInstance().resetLocked();
				GPSCommandSendActivity.launchAfterGeoidWait(this);

				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActiveDevices.setActive(ActiveDevices.DeviceType.GPSDataLink, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		getResources();

		// Reads the spinner's own position instead of the position argument. Position 0 and any
		// out-of-range index fall back to the first entry, so options must not be empty.
		int selIndex = mSpnDatalink.getSelectedItemPosition();
		ConfigEntry item;
		if (selIndex <= 0 || selIndex >= options.size()) {
			item = options.get(0);
		} else {
			item = options.get(selIndex);
		}
		dataLinkConfig.setMode(item.mode);
		setTextOrButtonText(R.id.btn_set, item.text);

		// Outside rover mode the fixed-life row keeps the visibility set in onCreate.
		if (workMode == 3) {
			boolean show = false;
			switch(deviceModel){
				case DT8X:
				case DV8X:
				case X5:
					show = false;
					break;
				default:
					show = ReceiverBase.ensureInstance().isArtkOk();
					break;
			}
			switch (item.mode) {
				case None_0:
				case LBand_6:
				case SBAS_8:
					show = false;
					break;
			}
			setViewVisibility(R.id.Layout_FixedLife, show ? View.VISIBLE : View.GONE);
		}

		DataSourceType ds = item.mode;
		// The same three modes disable the set button.
		switch (ds) {
			case None_0:
			case SBAS_8:
			case LBand_6:
				setButtonClickable(R.id.btn_set, false);
				break;
			default:
				setButtonClickable(R.id.btn_set, true);
				break;
		}
	}

	/**
	 * With nothing selected, the config keeps its last mode.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
