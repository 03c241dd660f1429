/*
 * Screen for editing a GNSS rover setup. onCreate copies the receiver's current Settings2, hands
 * the copy to GpsConfigManager and fills the toggles, spinners and text fields from it. Spinner
 * callbacks keep the chosen data link and antenna height in step as the user edits. The OK path
 * runs readSettings to write the widgets back into that same settings object and to save ARTK and
 * antenna config. It then runs applySettings, which queues receiver commands, reloads the GPS
 * config and starts command sending. The settings object and antennaHeight are shared by every
 * step, so readSettings must run before applySettings or the saving dialog.
 */
package com.bratania.device.rtk_setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.ArtkConfig;
import com.bratania.cube.config.ExtAntennaManager;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.NtripConfig;
import com.bratania.cube.config.PointList;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import com.bratania.device.activity.radio.BTRadioDeviceConnectActivity;

import app.command.Command;
import util.CoordOriginWriter;
import app.devices3.ActiveDevices;
import app.gnss2.AntennaHeight;
import app.gnss2.ConnectionConfig;
import app.gnss2.DataSourceType;
import app.gnss2.GpsTime;
import app.gnss2.Settings2;
import app.activity.License;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import text.StringFormat;
import unnamed.AntennaCodes;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the spinner listener itself, so one onItemSelected handles three spinners, told apart
 * by view id.
 */
public class RoverSetActivity extends GeoBaseActivity implements AdapterView.OnItemSelectedListener
{
	public static final int DEFAULT_INDEX;
	/**
	 * Spinner position maps to a sample interval in readSettings and back in onCreate: 0 is 1000
	 * ms, 1 is 500 ms, 2 is 200 ms and 3 is 100 ms, matching the Hz labels (2HZ gives 1000/2 = 500
	 * ms).
	 */
	private static final String[] RAW_SAMPLE_RATES;
	/**
	 * Used for device ordinals 9 and 10; with only position 0 offered, readSettings always stores
	 * 1000 ms for them.
	 */
	private static final String[] RAW_SAMPLE_RATES_SINGLE;

	static
	{
		DEFAULT_INDEX = 0;

		RAW_SAMPLE_RATES = new String[] { "1HZ", "2HZ", "5HZ", "10HZ" };
		RAW_SAMPLE_RATES_SINGLE = new String[] { "1HZ" };
	}


	@BindView(R.id.spinner_datalink)
	Spinner mSpnDatalink;
	@BindView(R.id.linearLayout1)
	LinearLayout llRawData;
	@BindView(R.id.spinnerRawDataSampleRate)
	Spinner mSpnRawDataSampleRate;
	@BindView(R.id.ll_ext_antenna_type)
	LinearLayout llExtAntennaType;
	@BindView(R.id.spnExtAntennaType)
	Spinner spinnerExtAntennaType;
	@BindView(R.id.linearLayout_antenna_measure)
	LinearLayout ll_antenna;
	@BindView(R.id.edit_antenna_measure_height)
	EditText_new et_MeasureHeight;
	@BindView(R.id.edittext_ant)
	EditText_new et_AntennaHeight;
	/**
	 * Built once in onCreate and used as the data-link spinner's backing list, so spinner
	 * positions and list indices line up.
	 */
	private ArrayList<ConfigEntry> dataLinks;
	/**
	 * Holds the raw-record state loaded in onCreate, before any edits; the OK handler compares it
	 * with the toggle's value as read back.
	 */
	private boolean recordRaw = false;
	/**
	 * True only for special devices without a limited licence; gates the external antenna spinner
	 * in both onItemSelected and readSettings.
	 */
	private boolean extAntennaEnabled = false;
	private Settings2 settings = null;
	GpsDeviceType deviceType;
	final AntennaHeight antennaHeight = new AntennaHeight();
	/**
	 * Allowed measure types in spinner order; stays null under a limited licence, which is why
	 * onItemSelected checks the licence before indexing it.
	 */
	private ArrayList<Integer> measureTypes;

	/**
	 * Any position other than 1 through size minus one falls back to entry 0, including the -1
	 * reported when nothing is selected. The list must therefore hold at least one entry, or
	 * get(0) throws.
	 */
	private ConfigEntry getSelectedDataLink() {
		int selectedItemPosition = mSpnDatalink.getSelectedItemPosition();
		if (selectedItemPosition > 0 && selectedItemPosition < dataLinks.size()) {
			return dataLinks.get(selectedItemPosition);
		}
		return dataLinks.get(0);
	}

	/**
	 * With a null point it only reads the current phase center. With a point it switches the
	 * external antenna by name, refreshes the receiver from config, reads the height and switches
	 * back, so the user's saved selection is unchanged.
	 */
	private double computeAntennaHeight(PointList.Point2 point2) {
		double phaseCenter;
		if (point2 == null) {
			phaseCenter = antennaHeight.getPhaseCenter();
		} else {
			// select the antenna only to read its height, then restore the previous one
			String str = ExtAntennaManager.getInstance().getAntennaEntry().uid;
			ExtAntennaManager.getInstance().selectAntenna(point2.name);
			ReceiverBase.ensureInstance().updateAntennaFromConfig();
			phaseCenter = antennaHeight.getPhaseCenter();
			ExtAntennaManager.getInstance().selectAntenna(str);
			ReceiverBase.ensureInstance().updateAntennaFromConfig();
		}
		return phaseCenter;
	}

	/**
	 * Persists and activates the settings already gathered by readSettings. The antenna config is
	 * saved, the receiver command list is built from the device model, connection type and the
	 * settings' time, config and algorithm parts, and settings go to GpsConfigManager and are
	 * reloaded. The solution lock is reset and the command-sending screen is launched before this
	 * screen closes with RESULT_OK.
	 */
	private void applySettings() {
		GpsDeviceType deviceModel = GpsConfig.getInstance().getDeviceModel();
		ConnectionType connectionType = GpsConfig.getInstance().getConnectionType();
		AntennaConfig config = AntennaConfig.getInstance();
		config.setMeasureType(antennaHeight.getMeasureType());
		config.setDefaultHeight(antennaHeight.getDefaultHeight());
		config.save();
		DeviceHandler deviceHandler = DeviceHandler.getInstance();
		Settings2 settings2 = settings;
		ArrayList<Command> buildExtendedRequest = deviceHandler.buildExtendedRequest(deviceModel, true, connectionType, settings2.time, settings2.config, settings2.algorithm);
		// A null request leaves whatever command list CommandSendManager already holds.
		if (buildExtendedRequest != null) {
			CommandSendManager.getInstance().setCommandList(buildExtendedRequest);
		}
		GpsConfigManager config2 = GpsConfigManager.getInstance();
		config2.setConfig(settings);
		config2.loadGpsConfig();
		SolutionManager.getInstance().resetLocked();
		GPSCommandSendActivity.launchAfterGeoidWait(this);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Copies widget state into the shared settings object and saves ARTK, external antenna and
	 * antenna-height config as side effects. It does this even when the caller later cancels a
	 * dialog. It always returns true.
	 */
	private boolean readSettings() {
		settings.version = 3;
		// When the device makes GPS mandatory, GPS is forced on whatever the toggle shows.
		if (!deviceType.isGpsMandatory()) {
			settings.algorithm.gps = isToggleChecked(R.id.mTogBtn_Gps);
		} else {
			settings.algorithm.gps = true;
		}
		settings.algorithm.glonass = isToggleChecked(R.id.mTogBtn_Glnass);
		settings.algorithm.beidou = isToggleChecked(R.id.mTogBtn_BeiDou);
		settings.algorithm.galileo = isToggleChecked(R.id.mTogBtn_Galileo);
		settings.algorithm.navic = isToggleChecked(R.id.mTogBtn_Navic);
		settings.algorithm.qzss = isToggleChecked(R.id.mTogBtn_QZSS);
		settings.algorithm.sbas = isToggleChecked(R.id.mTogBtn_SBAS);
		// Logging and the ARTK timeout are read only for data links other than None_0, LBand_6 and
		// SBAS_8. If no timeout radio button is checked, the stored timeout is kept and saved
		// again unchanged.
		if (settings.config.getMode() == DataSourceType.None_0 || settings.config.getMode() == DataSourceType.LBand_6 || settings.config.getMode() == DataSourceType.SBAS_8) {
			settings.config.logEnabled = false;
		} else {
			settings.config.logEnabled = isToggleChecked(R.id.CheckBox_Fixed_Life);
			if (isRadioButtonChecked(R.id.radio_artk_5m) == true) {
				ArtkConfig.getInstance().setTimeout(300);
			} else if (isRadioButtonChecked(R.id.radio_artk_10m) == true) {
				ArtkConfig.getInstance().setTimeout(600);
			} else if (isRadioButtonChecked(R.id.radio_artk_15m) == true) {
				ArtkConfig.getInstance().setTimeout(900);
			} else if (isRadioButtonChecked(R.id.radio_artk_20m) == true) {
				ArtkConfig.getInstance().setTimeout(1200);
			}
		}
		ArtkConfig.getInstance().save();
		// Under these licences the raw section is hidden in onCreate, so fixed values are stored
		// instead of reading hidden widgets.
		if (License.isCubeSp() || License.isLimited()) {
			ConnectionConfig connectionConfig = settings.time;
			connectionConfig.useProxy = false;
			connectionConfig.intervalMs = 1000;
			connectionConfig.apiKey = "";
		} else {
			settings.time.useProxy = isToggleChecked(R.id.CheckBox_RoverRecordRaw);
			int selectedItemPosition = mSpnRawDataSampleRate.getSelectedItemPosition();
			// Position to interval: 1 gives 500, 2 gives 200, 3 gives 100, and 0 or anything else
			// gives 1000.
			if (selectedItemPosition != 1) {
				if (selectedItemPosition != 2) {
					if (selectedItemPosition != 3) {
						settings.time.intervalMs = 1000;
					} else {
						settings.time.intervalMs = 100;
					}
				} else {
					settings.time.intervalMs = 200;
				}
			} else {
				settings.time.intervalMs = 500;
			}
			settings.time.apiKey = readText(R.id.editText_PointName);
		}
		// Read regardless of licence; the text goes through UnitUtils.parseInt.
		settings.time.retries = UnitUtils.parseInt(readText(R.id.edittext4));
		if (extAntennaEnabled && !License.isLimited()) {
			// ArrayAdapter reports an item's id as its position, so this is the spinner index used
			// to look up the point.
			int selectedItemId = (int) spinnerExtAntennaType.getSelectedItemId();
			PointList.Point2 point = PointList.getInstance().getPoint(selectedItemId, false);
			if (point != null) {
				ExtAntennaManager extAntennaManager = ExtAntennaManager.getInstance();
				extAntennaManager.selectAntenna(point.name);
				ExtAntennaManager.getInstance().saveConfig();
				ReceiverBase.ensureInstance().updateAntennaFromConfig();
			}
		}
		AntennaConfig config = AntennaConfig.getInstance();
		config.setMeasureType(antennaHeight.getMeasureType());
		config.setDefaultHeight(antennaHeight.getDefaultHeight());
		config.save();
		// An LBand_6 link always turns autoStart on; other links leave autoStart as it was.
		if (getSelectedDataLink().mode == DataSourceType.LBand_6) {
			settings.config.autoStart = true;
		}
		// Only ever sets the external flag to true, for every mode except
		// SentByFieldControllerApp_4 and DeviceInternalNetwork_1; it is never cleared here.
		if (settings.config.getMode() != DataSourceType.SentByFieldControllerApp_4 && settings.config.getMode() != DataSourceType.DeviceInternalNetwork_1) {
			DeviceManager.getInstance().setExternalDataLink(true);
		}
		return true;
	}

	/**
	 * Leaves without calling readSettings, though earlier saving-dialog use may already have
	 * written config.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@OnClick(R.id.mBtnStart)
	void onBtnOkClickClicked() {
		String string;
		readSettings();
		if (ReceiverBase.ensureInstance().config.version == 3 && recordRaw && settings.time.useProxy) {
			string = getString(R.string.setting_raver_record_raw_prompt);
			new AlertDialog.Builder(this).setIcon(R.drawable.menu_icon_3_pressed).setTitle(R.string.dialog_prompt).setMessage(string).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					RoverSetActivity.this.applySettings();
				}
			}).setNegativeButton(R.string.button_cancel, (DialogInterface.OnClickListener) null).show();
			return;
		}
		applySettings();
	}

	/**
	 * Opens the setup screen for the current data link, chosen by the mode's ordinal: 1 network, 2
	 * radio as rover (WorkModeBase false), 3 external radio, 4 Bluetooth data link, 9 Bluetooth
	 * radio connection. Ordinals 6 and 8 disable the button, and other ordinals do nothing.
	 */
	@OnClick(R.id.btn_set)
	void onBtnSetClicked() {
		Intent intent;
		switch (settings.config.getMode().ordinal()) {
			case 1:
				intent = new Intent(this, RoverNetworkSetActivity.class);
				break;
			case 2:
				setButtonClickable(R.id.btn_set, true);
				intent = new Intent(this, RadioSetActivity.class);
				intent.putExtra("WorkModeBase", false);
				break;
			case 3:
				setButtonClickable(R.id.btn_set, true);
				intent = new Intent(this, ExternalRadioSetActivity.class);
				break;
			case 4:
				setButtonClickable(R.id.btn_set, true);
				intent = new Intent(this, Datalink_BlueTooth_Activity.class);
				break;
			case 6:
			case 8:
				setButtonClickable(R.id.btn_set, false);
				intent = null;
				break;
			case 9:
				setButtonClickable(R.id.btn_set, true);
				intent = new Intent(this, BTRadioDeviceConnectActivity.class);
				break;
			default:
				intent = null;
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@OnClick(R.id.mBtnCancel)
	void onClickBtnCancelClicked() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * The device is marked active before super.onCreate and cleared in onDestroy. Widgets are
	 * bound before any of them are touched. Under a limited licence the antenna height is pinned
	 * to measure type 1 and height 0, and the saving button is hidden.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		ActiveDevices.setActive(ActiveDevices.DeviceType.GPSDeviceSetup, true);
		super.onCreate(bundle);
		setContentView(R.layout.rover_set);
		ButterKnife.bind(this, getWindow().getDecorView());
		deviceType = GpsConfig.getInstance().getDeviceModel();
		if (License.isLimited()) {
			antennaHeight.setMeasureType(1);
			antennaHeight.setDefaultHeight(0.0d);
			setViewVisibility(R.id.btn_Save_GPS_config, View.GONE);
		} else {
			antennaHeight.setMeasureType(AntennaConfig.getInstance().getMeasureType());
			antennaHeight.setDefaultHeight(AntennaConfig.getInstance().getDefaultHeight());
		}
		RoverSetHeightWatcher watcher = new RoverSetHeightWatcher(this);
		et_MeasureHeight.addTextChangedListener(watcher);
		mSpnDatalink.setOnItemSelectedListener(this);
		if (License.isLimited()) {
			ll_antenna.setVisibility(View.GONE);
			antennaHeight.setMeasureType(1);
			antennaHeight.setDefaultHeight(0.0d);
			et_AntennaHeight.setText("0.0");
		} else {
			measureTypes = antennaHeight.getAllowedTypes();
			String[] measureTypeNames = antennaHeight.getMeasureTypeNames();
			int selectedIndex = antennaHeight.getSelectedIndex();
			Spinner spinner = (Spinner) findViewById(R.id.spinner_antmeastype);
			spinner.setAdapter(new RoverSetArrayAdapter(this, this, android.R.layout.simple_spinner_dropdown_item, measureTypeNames));
			spinner.setOnItemSelectedListener(this);
			spinner.setSelection(selectedIndex);
		}
		// The third argument matches the version value this screen stores in settings.
		DataLinkOptionsBuilder dataLinkOptionsBuilder = new DataLinkOptionsBuilder(this, deviceType, 3);
		dataLinks = dataLinkOptionsBuilder.buildDataLinkList();
		ConfigEntry[] configEntryArr = dataLinks.toArray(new ConfigEntry[0]);
		ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, configEntryArr);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpnDatalink.setAdapter(arrayAdapter);
		int deviceOrdinal = deviceType.ordinal();
		// Device ordinals 9 and 10 get the single-rate list; all others get the four rates.
		String[] rawDataRates = deviceOrdinal != 9 && deviceOrdinal != 10 ? RAW_SAMPLE_RATES : RAW_SAMPLE_RATES_SINGLE;
		mSpnRawDataSampleRate.setAdapter(new RoverSetAdapter(this, this, android.R.layout.simple_spinner_dropdown_item, rawDataRates));
		setViewVisibility(R.id.Layout_Galileo, ReceiverBase.ensureInstance().isGalileo() ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.Layout_Navic, ReceiverBase.ensureInstance().isNavicEnabled() ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.Layout_QZSS, ReceiverBase.ensureInstance().isQzssEnabled() ? View.VISIBLE : View.GONE);
		// A copy of the receiver's config is edited and registered with GpsConfigManager, and
		// settings then refers to whatever object the manager returns. From licence version 5
		// upward, the config part is replaced by CoordOriginWriter.read().
		Settings2 currentSettings = ReceiverBase.ensureInstance().config;
		Settings2 settings2 = new Settings2();
		settings2.copyFrom(currentSettings);
		settings2.version = 3;
		if (License.isVersionAtLeast(5)) {
			settings2.config = CoordOriginWriter.read();
		}
		GpsConfigManager.getInstance().setConfig(settings2);
		settings = GpsConfigManager.getInstance().getConfig();
		NtripConfig.getInstance().load();
		DataSourceType type = DataSourceType.None_0;
		DataSourceType selectedSource;
		int deviceOrdinal1 = deviceType.ordinal();
		if (deviceOrdinal1 == 9 || deviceOrdinal1 == 10) {
			selectedSource = settings.config.getMode();
			if (License.isCubeSp() || License.isLimited()) {
				llRawData.setVisibility(View.GONE);
			} else {
				mSpnRawDataSampleRate.setSelection(0);
			}
		} else {
			selectedSource = settings.config.getMode();
			if (License.isCubeSp() || License.isLimited()) {
				llRawData.setVisibility(View.GONE);
			} else {
				// Reverse of the mapping in readSettings. For example, a stored interval of 200
				// selects position 2 (5HZ), and any value not listed, such as 250, falls back to
				// 1HZ.
				int sampleRate = settings.time.intervalMs;
				int rateIndex;
				// sample interval in ms to the index in the rate list
				switch (sampleRate)
				{
				case 100:
					rateIndex = 3;
					break;

				case 200:
					rateIndex = 2;
					break;

				case 500:
					rateIndex = 1;
					break;

				default:
					rateIndex = 0;
					break;
				}
				mSpnRawDataSampleRate.setSelection(rateIndex);
			}
		}
		// Picks the first data link whose mode matches the stored one, or entry 0 when none
		// matches.
		int linkIndex = 0;
		for (int i = 0; i < dataLinks.size(); i++) {
			if (dataLinks.get(i).mode == selectedSource) {
				linkIndex = i;
				break;
			}
		}
		mSpnDatalink.setSelection(linkIndex);
		if (License.isCubeSp() || License.isLimited()) {
			recordRaw = false;
			llRawData.setVisibility(View.GONE);
			setToggleChecked(R.id.CheckBox_RoverRecordRaw, false);
		} else {
			recordRaw = settings.time.useProxy;
			RoverRadioListener roverRadioListener = new RoverRadioListener(this);
			ToggleButton toggleButton = (ToggleButton) findViewById(R.id.CheckBox_RoverRecordRaw);
			if (toggleButton != null) {
				toggleButton.setOnCheckedChangeListener(roverRadioListener);
			}
			setToggleChecked(R.id.CheckBox_RoverRecordRaw, recordRaw);
			int deviceOrdinal2 = deviceType.ordinal();
			if (deviceOrdinal2 != 9 && deviceOrdinal2 != 10) {
				// The point-name row is shown for raw recording only on devices other than
				// ordinals 9 and 10.
				setViewVisibility(R.id.linearLayout_PointName, recordRaw ? View.VISIBLE : View.GONE);
			} else {
				setViewVisibility(R.id.linearLayout_PointName, View.GONE);
			}
			setTextOrButtonText(R.id.editText_PointName, settings.time.apiKey);
			setViewVisibility(R.id.layoutrawrecordrate, recordRaw ? View.VISIBLE : View.GONE);
		}
		boolean gpsMandatory = deviceType.isGpsMandatory();
		if (gpsMandatory) {
			settings.algorithm.gps = true;
		}

		setToggleChecked(R.id.mTogBtn_Gps, settings.algorithm.gps);
		setViewEnabledIfFound(R.id.mTogBtn_Gps, !gpsMandatory);
		setToggleChecked(R.id.mTogBtn_Glnass, settings.algorithm.glonass);
		setToggleChecked(R.id.mTogBtn_BeiDou, settings.algorithm.beidou);
		setToggleChecked(R.id.mTogBtn_Galileo, settings.algorithm.galileo);
		setToggleChecked(R.id.mTogBtn_Navic, settings.algorithm.navic);
		setToggleChecked(R.id.mTogBtn_QZSS, settings.algorithm.qzss);
		// Ordinals 9 and 10 have no SBAS: the toggle is hidden and the setting is cleared in
		// settings too, so readSettings reads it back as off.
		int deviceOrdinal3 = deviceType.ordinal();
		if (deviceOrdinal3 != 9 && deviceOrdinal3 != 10) {
			setToggleChecked(R.id.mTogBtn_SBAS, settings.algorithm.sbas);
			setViewVisibility(R.id.layout_sbas, View.VISIBLE);
		} else {
			setToggleChecked(R.id.mTogBtn_SBAS, false);
			setViewVisibility(R.id.layout_sbas, View.GONE);
			settings.algorithm.sbas = false;
		}
		int deviceOrdinal4 = deviceType.ordinal();
		if (deviceOrdinal4 != 9 && deviceOrdinal4 != 10) {
			setViewVisibility(R.id.Layout_FixedLife, View.VISIBLE);
			setToggleChecked(R.id.CheckBox_Fixed_Life, settings.config.logEnabled);
			// Thresholds sit midway between the stored timeouts 300, 600, 900 and 1200. A stored
			// 600 is at least 450 but below 750, so the 10-minute button is checked. A value of
			// 1050 or more checks 20 minutes.
			if (ArtkConfig.getInstance().getTimeout() < 450.0f) {
				setRadioButtonChecked(R.id.radio_artk_5m, true);
			} else if (ArtkConfig.getInstance().getTimeout() < 750.0f) {
				setRadioButtonChecked(R.id.radio_artk_10m, true);
			} else if (ArtkConfig.getInstance().getTimeout() < 1050.0f) {
				setRadioButtonChecked(R.id.radio_artk_15m, true);
			} else {
				setRadioButtonChecked(R.id.radio_artk_20m, true);
			}
			// The fixed-life controls are hidden and unchecked when the receiver reports ARTK
			// unavailable, or when the link mode is None_0 or LBand_6.
			if (!ReceiverBase.ensureInstance().isArtkOk()) {
				setViewVisibility(R.id.Layout_FixedLife, View.GONE);
				setViewVisibility(R.id.radiogroup_artk_timeouts, View.GONE);
				setToggleChecked(R.id.CheckBox_Fixed_Life, false);
			}
			if (settings.config.getMode() == DataSourceType.None_0 || settings.config.getMode() == DataSourceType.LBand_6) {
				setViewVisibility(R.id.Layout_FixedLife, View.GONE);
				setViewVisibility(R.id.radiogroup_artk_timeouts, View.GONE);
				setToggleChecked(R.id.CheckBox_Fixed_Life, false);
			}
		} else {
			setViewVisibility(R.id.Layout_FixedLife, View.GONE);
			setViewVisibility(R.id.radiogroup_artk_timeouts, View.GONE);
			setToggleChecked(R.id.CheckBox_Fixed_Life, false);
		}
		setTextOrButtonText(R.id.edittext4, String.valueOf(settings.time.retries));
		if (License.isLimited()) {
			ll_antenna.setVisibility(View.GONE);
			et_MeasureHeight.setText("0.0");
			et_AntennaHeight.setText("0.0");
		} else {
			et_MeasureHeight.setText(UnitUtils.formatLengthDigits(antennaHeight.getDefaultHeight(), 3));
			et_AntennaHeight.setText(UnitUtils.formatLengthDigits(antennaHeight.getPhaseCenter(), 3));
		}
		// The external antenna spinner lists PointList display names. Its initial selection is the
		// current antenna's uid looked up by name, falling back to 0 when not found.
		extAntennaEnabled = deviceType.isSpecialDevice() && !License.isLimited();
		if (!extAntennaEnabled) {
			llExtAntennaType.setVisibility(View.GONE);
		} else {
			llExtAntennaType.setVisibility(View.VISIBLE);
			spinnerExtAntennaType.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, PointList.getInstance().getDisplayNames()) {});
			spinnerExtAntennaType.setOnItemSelectedListener(this);
			ExtAntennaManager extAntennaManager = ExtAntennaManager.getInstance();
			int indexOfName = PointList.getInstance().indexOfName(extAntennaManager.getAntennaEntry().uid);
			if (indexOfName < 0) {
				indexOfName = 0;
			}
			spinnerExtAntennaType.setSelection(indexOfName);
		}
		// On a CubeSp licence, a receiver config with a version other than 3 brings up a prompt
		// formatted with the base and rover mode names, each button having its own listener.
		if (License.isCubeSp() && ReceiverBase.ensureInstance().config.version != 3) {
			AlertDialog.Builder positiveButton = new AlertDialog.Builder(this).setIcon(R.drawable.menu_icon_3_pressed).setTitle(R.string.dialog_prompt).setMessage(StringFormat.formatWithLocale(Locale.ENGLISH, getString(R.string.cubesp_setconfigurtion_wrongtype), getString(R.string.main_menu_device_working_mode_base), getString(R.string.main_menu_device_working_mode_rover))).setPositiveButton(R.string.button_ok, new RoverSetEmptyClickListener(this));
			positiveButton.setNegativeButton(R.string.button_cancel, new RoverSetFinishListener(this));
			positiveButton.create().show();
		}
	}

	@Override
	protected void onDestroy() {
		ActiveDevices.setActive(ActiveDevices.DeviceType.GPSDeviceSetup, false);
		super.onDestroy();
	}

	/**
	 * Each spinner's branch runs on every selection, including the one made programmatically in
	 * onCreate.
	 */
	@Override // android.widget.AdapterView.OnItemSelectedListener
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
		boolean showFixedLife;
		getResources();
		if (adapterView.getId() == R.id.spinner_datalink) {
			ConfigEntry selectedLink = getSelectedDataLink();
			setTextOrButtonText(R.id.btn_set, selectedLink.text);
			// The chosen link's mode is stored in settings at once, so onBtnSetClicked and
			// readSettings see it without further reading.
			settings.config.setMode(selectedLink.mode);
			// Fixed-life controls start visible only when the device is not ordinal 9 or 10 and
			// ARTK is available. Link ordinals 0, 6 and 8 then hide them and disable the setup
			// button, while 1 to 4 and 9 enable it.
			int deviceOrdinal = deviceType.ordinal();
			if (deviceOrdinal != 9 && deviceOrdinal != 10) {
				showFixedLife = ReceiverBase.ensureInstance().isArtkOk();
			} else {
				showFixedLife = false;
			}
			switch (selectedLink.mode.ordinal()) {
				case 0:
				case 6:
				case 8:
					showFixedLife = false;
					setButtonClickable(R.id.btn_set, false);
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 9:
					setButtonClickable(R.id.btn_set, true);
					break;
				default:
					break;
			}
			if (showFixedLife) {
				setViewVisibility(R.id.Layout_FixedLife, View.VISIBLE);
				setViewVisibility(R.id.radiogroup_artk_timeouts, View.VISIBLE);
			} else {
				setViewVisibility(R.id.Layout_FixedLife, View.GONE);
				setViewVisibility(R.id.radiogroup_artk_timeouts, View.GONE);
			}
		} else if (adapterView.getId() == R.id.spinner_antmeastype) {
			if (License.isLimited() == false) {
				// Maps the spinner position through measureTypes to a measure type, then shows the
				// resulting phase center to three digits.
				Integer num = measureTypes.get(i);
				antennaHeight.setMeasureType(AntennaCodes.measureTypeAt(num));
				et_AntennaHeight.setText(UnitUtils.formatLengthDigits(computeAntennaHeight(null), 3));
			}
		} else if (adapterView.getId() == R.id.spnExtAntennaType) {
			if (License.isLimited() == false) {
				if (extAntennaEnabled) {
					// Previews the chosen antenna's height without changing the saved antenna
					// selection; computeAntennaHeight restores it.
					PointList.Point2 point = PointList.getInstance().getPoint(i, false);
					if (point != null) {
						et_AntennaHeight.setText(UnitUtils.formatLengthDigits(computeAntennaHeight(point), 3));
					}
				}
			}
		}
	}

	@Override // android.widget.AdapterView.OnItemSelectedListener
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	@OnClick(R.id.btn_Save_GPS_config)
	void onSaveGPSConfigClicked() {
		readSettings();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View inflate = LayoutInflater.from(this).inflate(R.layout.workmode_set_name, null);
		SessionHandle sessionHandle = SolutionManager.getSharedInstance();
		GpsTime gpsTime;
		try {
			SolutionManager solutionManager = ((SolutionManager) sessionHandle).lock("Save_Rover_Config()");
			gpsTime = new GpsTime(solutionManager.getGpsTime());
		} finally {
			((SolutionManager) sessionHandle).profiler.release("Save_Rover_Config()");
		}
		String formatWithLocale = StringFormat.formatWithLocale(Locale.ENGLISH, "Rover_%d-%02d-%02d_%02d_%02d", gpsTime.getYear(), gpsTime.getMonth(), gpsTime.getDay(), gpsTime.getHour(), gpsTime.getMinute());
		EditText editText = (EditText) inflate.findViewById(R.id.editText1);
		editText.setText(formatWithLocale);
		builder.setIcon(R.drawable.menu_icon_3_pressed);
		builder.setTitle(R.string.dialog_title_input_setting_name);
		builder.setView(inflate);
		builder.setPositiveButton(R.string.button_ok, new RoverSaveConfigListener(this, editText));
		builder.setNegativeButton(R.string.button_cancel, new RoverSetDismissListener(this));
		builder.create().show();
	}
}
