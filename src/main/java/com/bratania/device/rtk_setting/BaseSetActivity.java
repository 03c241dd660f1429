/*
 * Shows and edits the settings that run a GNSS receiver as a base station, then sends them to the
 * receiver. onCreate copies the receiver's config into GpsConfigManager, reads it back into
 * `settings`, and fills the spinners, toggles and text fields from it. While the user edits,
 * onItemSelected writes the data-link mode into `settings` at once, and onCheckedChanged writes
 * the start mode into the receiver's live config. validateSettings checks the input and copies the
 * rest of the screen into `settings`. The OK button either queues a poll request (stop) or queues
 * the full configuration and starts the command-send screen. Cancel and back restore the manager's
 * backup.
 */
package com.bratania.device.rtk_setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import app.command.Command;
import app.activity.AppHelper;
import app.activity.License;
import app.files.GeodeticPoint;
import app.gnss2.CoordinateSettings;
import app.gnss2.CorrectionProtocol2;
import app.gnss2.DataSourceType;
import app.gnss2.GpsTime;
import app.gnss2.Settings2;
import app.gnss2.WorkState;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.ReceiverBase;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import text.StringFormat;
import util.NumberParser;

import java.util.ArrayList;
import java.util.Locale;

public class BaseSetActivity extends GeoBaseActivity implements AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Device model read from GpsConfig at the very start of onCreate. It chooses the data-link
	 * list, the raw-rate list and which fields are fixed and hidden. Some checks use
	 * ReceiverBase.ensureInstance().deviceInfo instead of this field.
	 */
	private GpsDeviceType deviceInfo;


	
	/**
	 * Modal notice with a single OK button. setCancelable(false) stops the back key from closing
	 * it. validateSettings shows it and then returns false.
	 */
	private void showMessageDialog(String prompt)
	{

		AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
		normalDialog.setCancelable(false);
		normalDialog.setIcon(R.drawable.menu_icon_3_pressed);
		normalDialog.setTitle(R.string.dialog_prompt);
		normalDialog.setMessage(prompt);
		normalDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		normalDialog.show();
	}
	
	/**
	 * The OK button doubles as a stop button: it reads Stop while the receiver's rtkStatus is
	 * BaseTransmit and Start otherwise. It is refreshed in onCreate and again when the
	 * command-send screen returns with request code 5.
	 */
	private void updateOkButtonLabel() {
		if(ReceiverBase.ensureInstance().deviceInfo.rtkStatus == WorkState.BaseTransmit) {
			setTextOrButtonText(R.id.button_ok, getString(R.string.button_stop));
		} else {
			setTextOrButtonText(R.id.button_ok, getString(R.string.button_start));
		}
	}

	/**
	 * Shared by Cancel and the back key. It asks the config manager to restore its backup, then
	 * reports RESULT_CANCELED. The OK path clears that backup instead.
	 */
	final void exitWithoutSaving() {
		GpsConfigManager.getInstance().restoreBackup();
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Maps a spinner label to a protocol, ignoring case. Several aliases share one result:
	 * "rtcm3.0" gives RTCM3, and "sCMR" or "CMRx" give RTCM32. Text that matches nothing gives
	 * NONE. onCreate calls it in reverse, to find the spinner entry for the stored protocol.
	 */
	private CorrectionProtocol2 parseDiffType(String name) {
		CorrectionProtocol2 outType = CorrectionProtocol2.NONE;
		if (name.equalsIgnoreCase("RTCM30") || name.equalsIgnoreCase("RTCM3") || name.equalsIgnoreCase("RTCM3.0")) {
			outType = CorrectionProtocol2.RTCM3;
		} else if (name.equalsIgnoreCase("CMR")) {
			outType = CorrectionProtocol2.CMR;
		} else if (name.equalsIgnoreCase("RTCA")) {
			outType = CorrectionProtocol2.RTCA;
		} else if (name.equalsIgnoreCase("RTCM(RTK)") || name.equalsIgnoreCase("RTCM2") || name.equalsIgnoreCase("RTCM2.1")
				|| name.equalsIgnoreCase("RTCM2.3")) {
			outType = CorrectionProtocol2.RTCM_RTK;
		} else if (name.equalsIgnoreCase("RTCM(RTD)") || name.equalsIgnoreCase("DGPS")) {
			outType = CorrectionProtocol2.RTCM_RTD;
		} else if (name.equalsIgnoreCase("NOVATELX")) {
			outType = CorrectionProtocol2.NOVATELX;
		} else if (name.equalsIgnoreCase("RTCM32") || name.equalsIgnoreCase("RTCM3.2") || name.equalsIgnoreCase("sCMR")
				|| name.equalsIgnoreCase("CMRx")) {
			outType = CorrectionProtocol2.RTCM32;
		} else if (name.equalsIgnoreCase("sCMRx")) {
			outType = CorrectionProtocol2.sCMRx;
		} else if (name.equalsIgnoreCase("ROX")) {
			outType = CorrectionProtocol2.ROX;
		} else if (name.equalsIgnoreCase("CMR+") || name.equalsIgnoreCase("CMRPLUS")) {
			outType = CorrectionProtocol2.CMRPlus;
		}

		return outType;
	}

	/**
	 * Every check runs before anything is written, so a false return (after a dialog) leaves
	 * `settings` untouched. Only a true return means `settings` now holds the screen's state, and
	 * both OK and Save rely on that. Checks run in this order: base PDOP, raw PDOP, base ID.
	 */
	private boolean validateSettings() {
		double pdopthreshold = UnitUtils.parseDouble(readText(R.id.edittext2));
		// The bounds are inclusive: 99.9 and 0 pass, while 100 or -0.1 fail.
		if (pdopthreshold > 99.9 || pdopthreshold < 0) {
			showMessageDialog(getString(R.string.prompt_pdop_limit));
			return false;
		}
		double rawpdop = UnitUtils.parseDouble(edPDOPForRawRec.getTextString().trim());
		if (rawpdop > 99.9 || rawpdop < 0) {
			showMessageDialog(getString(R.string.prompt_pdop_limit));
			return false;
		}
		String baseid = readText(R.id.edittext1);
		// The parsed number is used only for the range check below; the text as typed is what goes
		// into settings.obs.code.
		int idRange = NumberParser.parseInt(baseid, 1);
		CorrectionProtocol2 diffType = parseDiffType(DifType_Spinner.getSelectedItem().toString());

		// ID limits depend on the protocol: CMR 0-31, RTCM RTK/RTD 0-1023, RTCM3 and RTCM32
		// 0-4095. Other protocols such as RTCA or CMRPlus get no ID check. For example, ID 40
		// fails with CMR but passes with RTCM3.
		if (diffType == CorrectionProtocol2.CMR && (idRange < 0 || idRange > 31)
				|| diffType == CorrectionProtocol2.RTCM_RTK && (idRange < 0 || idRange > 1023)
				|| diffType == CorrectionProtocol2.RTCM_RTD && (idRange < 0 || idRange > 1023)
				|| diffType == CorrectionProtocol2.RTCM3 && (idRange < 0 || idRange > 4095)
				|| diffType == CorrectionProtocol2.RTCM32 && (idRange < 0 || idRange > 4095)) {
			String alarmString = AppHelper.getString(R.string.string_base_id_over_limit) + "\r\n\r\n"
					+ AppHelper.getString(R.string.string_base_id_range) + "\r\n    RTCM23: 0-1023\r\n    RTCM3: 0-4095\r\n    RTCM3.2: 0-4095\r\n    CMR:0-31\r\n";
			showMessageDialog(alarmString);
			return false;
		}

		settings.algorithm.gps = isToggleChecked(R.id.mTogBtn_Gps);
		settings.algorithm.glonass = isToggleChecked(R.id.mTogBtn_Glnass);
		settings.algorithm.beidou = isToggleChecked(R.id.mTogBtn_BeiDou);
		settings.algorithm.sbas = isToggleChecked(R.id.mTogBtn_SBAS);
		settings.algorithm.galileo = isToggleChecked(R.id.mTogBtn_Galileo);
		settings.algorithm.navic = isToggleChecked(R.id.mTogBtn_Navic);
		settings.algorithm.qzss = isToggleChecked(R.id.mTogBtn_QZSS);
		settings.config.autoStart = isToggleChecked(R.id.mTogBtn_Lband);
		// Logging is forced off on every successful validation, whatever it was before.
		settings.config.logEnabled = false;

		settings.time.protocol = diffType;
		settings.time.retries = NumberParser.parseInt(readText(R.id.edittext4), 10);
		settings.time.useProxy = cbRecordRAWData.isChecked();

		settings.obs.code = baseid;
		settings.obs.threshold = pdopthreshold;

		settings.obs.maxAngle = NumberParser.parseInt(readText(R.id.edittext_delaystart), 20);
		settings.obs.enabled = cbAutoStartBase.isChecked();

		// Single (1) leaves the stored base coordinates as they were. Repeat (2) writes
		// basePosition and adds the base antenna's measured height to the altitude, the inverse of
		// the subtraction in onCreate. Example: a mark altitude of 100.0 with a 1.5 antenna stores
		// 101.5, and reopening shows 100.0 again.
		if (radioButton_Single.isChecked()) {
			settings.obs.solution = 1;
		} else if (radioButton_Repeat.isChecked()) {
			settings.obs.solution = 2;

			settings.obs.settings.setLatitude(basePosition.latitude);
			settings.obs.settings.setLongitude(basePosition.longitude);
			settings.obs.settings.setAltitude(GpsConfigManager.getInstance().getAntennaBase().getMeasuredHeight() + basePosition.altitude);

			// The chained assignment also updates the static CoordinateSettings.defaultType, which
			// onCreate later copies into the receiver config.
			settings.obs.coordType = CoordinateSettings.defaultType = coordsMode;
		}
		
		// Spinner position to link mode must mirror the reverse mapping in onCreate. The L1 list
		// is None, network, external serial, dual (no UHF radio). The full list adds UHF at
		// position 2, so dual is position 4.
		if(deviceInfo.isBrataniaS580RTK()) {
			int index = DataLink_Spinner.getSelectedItemPosition();
			settings.config.setMode(DataSourceType.ExternalSerialPort_3);
		} else if(ReceiverBase.ensureInstance().deviceInfo.isL1Device()) {
			int index = DataLink_Spinner.getSelectedItemPosition();
			switch (index) {
			case 1:
				settings.config.setMode(DataSourceType.DeviceInternalNetwork_1);
				break;
			case 2:
				settings.config.setMode(DataSourceType.ExternalSerialPort_3);
				break;
			case 3:
				settings.config.setMode(DataSourceType.DUAL_5);
				break;
			default:
				settings.config.setMode(DataSourceType.None_0);
				break;
			}
		} else {
			// A position above 4 leaves the mode as onItemSelected last set it.
			if (DataLink_Spinner.getSelectedItemPosition() == 0) {
				settings.config.setMode(DataSourceType.None_0);
			} else if (DataLink_Spinner.getSelectedItemPosition() == 1) {
				settings.config.setMode(DataSourceType.DeviceInternalNetwork_1);
			} else if (DataLink_Spinner.getSelectedItemPosition() == 2) {
				settings.config.setMode(DataSourceType.UHFRadio_2);
			} else if (DataLink_Spinner.getSelectedItemPosition() == 3) {
				settings.config.setMode(DataSourceType.ExternalSerialPort_3);
			} else if (DataLink_Spinner.getSelectedItemPosition() == 4) {
				settings.config.setMode(DataSourceType.DUAL_5);
			}
		}
		
		settings.ephemeris.threshold = rawpdop;
		settings.ephemeris.deviceCode = edRawDataPointName.getTextString().trim();
		// A blank raw-data point name falls back to the base ID; for example, an empty name with
		// base ID "7" stores "7".
		if(settings.ephemeris.deviceCode.isEmpty()) {
			settings.ephemeris.deviceCode = settings.obs.code;
		}
		
		// Rate spinner index to interval in ms. The standard branch maps 0-3 to 1000/500/200/100,
		// matching 1/2/5/10 Hz. The other branch maps 1-4 to 5, 15, 30 and 60 seconds. Any other
		// index gives 1000.
		if(!deviceInfo.isBrataniaS580RTK()) {
			int index = Spinner_RawDataNSampleRate.getSelectedItemPosition();
			switch (index) {
			case 1:
				settings.ephemeris.timeoutMs = 500;
				break;
			case 2:
				settings.ephemeris.timeoutMs = 200;
				break;
			case 3:
				settings.ephemeris.timeoutMs = 100;
				break;
			default:
				settings.ephemeris.timeoutMs = 1000;
				break;
			}
		} else {
			int index = Spinner_RawDataNSampleRate.getSelectedItemPosition();
			switch (index) {
			case 1:
				settings.ephemeris.timeoutMs = 5*1000;
				break;
			case 2:
				settings.ephemeris.timeoutMs = 15*1000;
				break;
			case 3:
				settings.ephemeris.timeoutMs = 30*1000;
				break;
			case 4:
				settings.ephemeris.timeoutMs = 60*1000;
				break;
			default:
				settings.ephemeris.timeoutMs = 1000;
				break;
			}
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 5 is the code onClick uses to start the command-send screen. The label is
		// refreshed because the transmit state may have changed; other codes are ignored here.
		switch (requestCode) {
		case 5:
			updateOkButtonLabel();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back behaves exactly like Cancel, so leaving by either path restores the backup.
		exitWithoutSaving();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton checkedRadioButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
		String tag = (String) checkedRadioButton.getTag();
		if (tag.equals("tag1")) {
			ReceiverBase.ensureInstance().config.obs.solution = 1;
		} else if (tag.equals("tag2")) {
			ReceiverBase.ensureInstance().config.obs.solution = 2;
		}

		updateButtonStates();
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		// True means this press should stop the base. That is only the case off the special model
		// and while the receiver reports BaseTransmit.
		boolean b = false;
		switch (v.getId()) {
		case R.id.button_ok:
			
			if (deviceInfo.isBrataniaS580RTK()) {
				
			} else {
				if(ReceiverBase.ensureInstance().deviceInfo.rtkStatus == WorkState.BaseTransmit) {
					b = true;
				}
			}
			
			// Stop path: it queues the device's poll request and opens the sender with code 5.
			// Nothing is validated or saved, and this screen stays open so the label can flip
			// back.
			if (b) {
				GpsDeviceType deviceModel = GpsConfig.getInstance().getDeviceModel();
				ConnectionType connTpe = GpsConfig.getInstance().getConnectionType();
				ArrayList<Command> cmds = DeviceHandler.getInstance().buildPollRequest(deviceModel, connTpe);
				if (cmds != null) {
					CommandSendManager.getInstance().setCommandList(cmds);
				}
				GPSCommandSendActivity.startForResultAfterGeoidWait(this, 5);	
			} else {
				
				// Start path, only after validation. It builds the commands from the five parts of
				// `settings`, queues them, stores `settings` in the manager, launches the sender,
				// then clears the backup so a later restore cannot undo it, and finishes with
				// RESULT_OK.
				if (validateSettings()) {
					GpsDeviceType deviceModel = GpsConfig.getInstance().getDeviceModel();
					ConnectionType connTpe = GpsConfig.getInstance().getConnectionType();
					ArrayList<Command> cmds = DeviceHandler.getInstance().buildFullConfig(deviceModel, connTpe, settings.obs, settings.time, settings.ephemeris, settings.config, settings.algorithm);
					if (cmds != null) {
						CommandSendManager.getInstance().setCommandList(cmds);
					}
					
					
					GpsConfigManager.getInstance().setConfig(settings);
					GpsConfigManager.getInstance().loadGpsConfig();	
					GPSCommandSendActivity.startForResultAfterGeoidWait(this, 5);
					GpsConfigManager.getInstance().clearBackup();
					
					setResult(RESULT_OK);
					finish();
				}
			}
			break;
		case R.id.button_Cannel: // 不保存退出
			exitWithoutSaving();
			break;
		case R.id.btn_set:
			
			// Opens the setup screen for the link mode that onItemSelected stored. None_0 opens
			// nothing. For DUAL_5, one of two screens is picked by a substring of the model
			// string, and some targets also get "WorkModeBase" set to true.
			switch(settings.config.getMode()) {
			case DeviceInternalNetwork_1:
				intent = new Intent(this, BaseNetworkSetActivity.class);
				break;
			case DUAL_5:
				if (ReceiverBase.ensureInstance().deviceInfo.model.contains("S6")
						||ReceiverBase.ensureInstance().deviceInfo.model.contains("G99")) {
					intent = new Intent(this, DualSetActivity_G99.class);
					intent.putExtra("WorkModeBase", true);
				} else {
				intent = new Intent(this, DualSetActivity.class);
				}
				break;
			case None_0:
				break;
			case ExternalSerialPort_3:
				intent = new Intent(this, ExternalRadioSetActivity.class);
				setButtonClickable(R.id.btn_set, true);
				break;
			case UHFRadio_2:
				intent = new Intent(this, RadioSetActivity.class);
				intent.putExtra("WorkModeBase", true);
				break;
				default:
					break;
			}
			
			if (intent != null) {
				startActivity(intent);
			}
			
			break;
		case R.id.btnsetbasecoords: // 设置基站位置
			intent = new Intent(this, BaseCoordinateSetActivity.class);
			// The current position and coordinate mode go out as extras; the handler below writes
			// the returned values back into the same fields.
			intent.putExtra("dbl_point_lat", basePosition.latitude);
			intent.putExtra("dbl_point_lon", basePosition.longitude);
			intent.putExtra("dbl_point_hell", basePosition.altitude);
			intent.putExtra("int_coordsmode", coordsMode.getCode());
			// Request code 2. Extras missing from the result fall back to 0 and LLH.
			startTrackedActivity(intent, 2, new ActivityResultHandler() {
				@Override
				public void onOkResult(Intent data) {
					if (data != null) {
						basePosition.latitude = data.getDoubleExtra("dbl_point_lat", 0);
						basePosition.longitude = data.getDoubleExtra("dbl_point_lon", 0);
						basePosition.altitude = data.getDoubleExtra("dbl_point_hell", 0);
						coordsMode = CoordinateSettings.CoordinateType.fromCode(data.getIntExtra("int_coordsmode", CoordinateSettings.CoordinateType.LLH.getCode()));
					}
				}
			});
			break;
		case R.id.button2: // 设置基站天线
			intent = new Intent(this, SetBaseAntennaActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_Save_GPS_config: // 保存配置实现
			// Saving is offered only after validation succeeds, so the listener sees a `settings`
			// that matches the screen.
			if (validateSettings()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View view2 = LayoutInflater.from(this).inflate(R.layout.workmode_set_name, null);

				// the time is read while the solution is held under a named lock
				SessionHandle session = SolutionManager.getSharedInstance();
				GpsTime t;
				try {
					// Lock and release use the same name inside try/finally, so the solution is
					// released even if reading the time throws.
					SolutionManager solution = ((SolutionManager) session).lock("Save_Base_Config()");
					t = new GpsTime(solution.getGpsTime());
				} finally {
					((SolutionManager) session).profiler.release("Save_Base_Config()");
				}
				// The default name comes from GPS time, and %02d zero-pads, so month 3, day 4,
				// hour 9, minute 5 give "-03-04_09_05". Locale.ENGLISH keeps the digits ASCII
				// whatever the device locale.
				String mSetName = StringFormat.formatWithLocale(Locale.ENGLISH, "Base_%d-%02d-%02d_%02d_%02d", t.getYear(), t.getMonth(), t.getDay(), t.getHour(), t.getMinute());

				EditText edittext = (EditText) view2.findViewById(R.id.editText1);
				edittext.setText(mSetName);
				builder.setIcon(R.drawable.menu_icon_3_pressed);
				builder.setTitle(R.string.dialog_title_input_setting_name);
				builder.setView(view2);
				// The actual save is done by this listener, which gets the activity and the name
				// field.
				builder.setPositiveButton(R.string.button_ok, new BaseSetSaveConfigListener(this, edittext));
				builder.setNegativeButton(R.string.button_cancel, new BaseSetDismissListener(this));
				builder.create().show();
			}
			
			break;
		case R.id.CheckBox_BaseRecordRaw:
			// Toggling raw recording changes whether the antenna button may be used.
			updateButtonStates();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// deviceInfo is read before super.onCreate and before any view setup, because everything
		// below branches on it.
		deviceInfo = GpsConfig.getInstance().getDeviceModel();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_set);
		// Views must be bound before the listeners and adapters below touch the bound fields.
		ButterKnife.bind(this, getWindow().getDecorView());
		
		bindClickListener(R.id.button_ok);
		bindClickListener(R.id.button_Cannel);
		bindClickListener(R.id.btn_Save_GPS_config);
		bindClickListener(R.id.btnsetbasecoords);
		bindClickListener(R.id.button2);
		bindClickListener(R.id.btn_set);
		bindClickListener(R.id.CheckBox_BaseRecordRaw);

		RadioGroup_StartMode.setOnCheckedChangeListener(this);
		DataLink_Spinner.setOnItemSelectedListener(this);	
		Spinner_RawDataNSampleRate.setOnItemSelectedListener(this);

		ArrayAdapter<CharSequence> _arrayAdapterDataLink;
		ArrayAdapter<CharSequence> _arrayAdapterDifferType;

		ReceiverBase base = ReceiverBase.ensureInstance();

		// Protocol names supplied by the receiver take priority; without them the fixed resource
		// list is used. This choice decides how the stored protocol is matched further down.
		if (base.config.obs.names == null) {
			_arrayAdapterDifferType = ArrayAdapter.createFromResource(this, R.array.diff_pattern, android.R.layout.simple_spinner_item);
		} else {
			_arrayAdapterDifferType = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, base.config.obs.names);
		}
		if(deviceInfo.isBrataniaS580RTK()) {
			_arrayAdapterDataLink = ArrayAdapter.createFromResource(this, R.array.data_link_base_s580, android.R.layout.simple_spinner_item);
		} else if (base.deviceInfo.isL1Device()) {
			_arrayAdapterDataLink = ArrayAdapter.createFromResource(this, R.array.data_link_base_l1, android.R.layout.simple_spinner_item);
		} else {
			_arrayAdapterDataLink = ArrayAdapter.createFromResource(this, R.array.data_link, android.R.layout.simple_spinner_item);
		}
		_arrayAdapterDifferType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		DifType_Spinner.setAdapter(_arrayAdapterDifferType);
		_arrayAdapterDataLink.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		DataLink_Spinner.setAdapter(_arrayAdapterDataLink);

		GpsConfigManager config = GpsConfigManager.getInstance();
		// The receiver's coordinate type is reset to the static default before its config is
		// copied.
		ReceiverBase.ensureInstance().config.obs.coordType = CoordinateSettings.defaultType;

		// A copy of the receiver config, marked version 2, becomes the manager's config, and
		// `settings` is then read back from the manager. Edits on this screen go into that object.
		Settings2 gpsConfig = ReceiverBase.ensureInstance().config;
		Settings2 extended = new Settings2();
		extended.copyFrom(gpsConfig);
		extended.version = 2;

		setViewVisibility(R.id.Layout_Galileo, ReceiverBase.ensureInstance().isGalileo() ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.Layout_Navic, ReceiverBase.ensureInstance().isNavicEnabled() ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.Layout_QZSS, ReceiverBase.ensureInstance().isQzssEnabled() ? View.VISIBLE : View.GONE);

		config.applyConfig(extended);
		settings = config.getConfig();

		basePosition.latitude = settings.obs.settings.getLatitude();
		basePosition.longitude = settings.obs.settings.getLongitude();
		// The antenna height is subtracted so the screen shows the mark's altitude;
		// validateSettings adds it back for Repeat mode.
		basePosition.altitude = settings.obs.settings.getAltitude() - config.getAntennaBase().getMeasuredHeight();

		coordsMode = settings.obs.coordType;

		// Setting the selection restores the link choice and may fire onItemSelected, which writes
		// the mode back into `settings`. An unknown mode selects position 2 (UHF) on the full list
		// and 0 on the L1 list.
		if (deviceInfo.isBrataniaS580RTK()) {
			DataLink_Spinner.setSelection(0);
		} else if (!ReceiverBase.ensureInstance().deviceInfo.isL1Device()) {
			if(settings.config.getMode() == DataSourceType.None_0)
				DataLink_Spinner.setSelection(0);
			else if(settings.config.getMode() == DataSourceType.DeviceInternalNetwork_1)
				DataLink_Spinner.setSelection(1);
			else if(settings.config.getMode() == DataSourceType.UHFRadio_2)
				DataLink_Spinner.setSelection(2);
			else if(settings.config.getMode() == DataSourceType.ExternalSerialPort_3)
				DataLink_Spinner.setSelection(3);
			else if (settings.config.getMode() == DataSourceType.DUAL_5)
				DataLink_Spinner.setSelection(4);
			else
				DataLink_Spinner.setSelection(2);
		} else {
			switch(settings.config.getMode()) {
			case DeviceInternalNetwork_1:
				DataLink_Spinner.setSelection(1);
				break;
			case DUAL_5:
				DataLink_Spinner.setSelection(3);
				break;
			case None_0:
				DataLink_Spinner.setSelection(0);
				break;
			case ExternalSerialPort_3:
				DataLink_Spinner.setSelection(2);
				break;
			default:
				DataLink_Spinner.setSelection(0);
				break;
			}
		}
		
		setToggleChecked(R.id.mTogBtn_Gps, settings.algorithm.gps);
		setToggleChecked(R.id.mTogBtn_Glnass, settings.algorithm.glonass);
		setToggleChecked(R.id.mTogBtn_BeiDou, settings.algorithm.beidou);
		setToggleChecked(R.id.mTogBtn_SBAS, settings.algorithm.sbas);
		setToggleChecked(R.id.mTogBtn_Galileo, settings.algorithm.galileo);
		setToggleChecked(R.id.mTogBtn_Navic, settings.algorithm.navic);
		setToggleChecked(R.id.mTogBtn_QZSS, settings.algorithm.qzss);
		setTextOrButtonText(R.id.edittext4, String.valueOf(settings.time.retries));

		// diff type
		String[] differ_names = ReceiverBase.ensureInstance().config.obs.names;
		// Finds the first receiver-supplied name whose parsed protocol equals the stored one,
		// falling back to 0. Example: names ["CMR", "RTCM3"] with RTCM3 stored select 1.
		if(differ_names != null) {
			ReceiverBase ins = ReceiverBase.ensureInstance();
			int m_DiffBaseType = 0;
			while(m_DiffBaseType < differ_names.length) {
				if(parseDiffType(differ_names[m_DiffBaseType]) != settings.time.protocol)
					m_DiffBaseType ++;
				else
					break;
			}
			if(m_DiffBaseType >= ins.config.obs.names.length)
				m_DiffBaseType = 0;
			DifType_Spinner.setSelection(m_DiffBaseType);
		} else {
			// the entries of R.array.diff_pattern follow the protocol's ordinal
			switch (settings.time.protocol.ordinal()) {
			// Ordinals 1-7 select positions 0-6, and ordinal 10 selects 7. Any other ordinal keeps
			// the spinner's default position.
			case 1:
				DifType_Spinner.setSelection(0);
				break;
			case 2:
				DifType_Spinner.setSelection(1);
				break;
			case 3:
				DifType_Spinner.setSelection(2);
				break;
			case 4:
				DifType_Spinner.setSelection(3);
				break;
			case 5:
				DifType_Spinner.setSelection(4);
				break;
			case 6:
				DifType_Spinner.setSelection(5);
				break;
			case 7:
				DifType_Spinner.setSelection(6);
				break;
			case 10:
				DifType_Spinner.setSelection(7);
				break;
			default:
				break;
			}
		}

		// The listener is attached before setChecked, so restoring the saved state goes through it
		// whenever the state changes. The raw panel's visibility is also set directly for the
		// initial state.
		cbRecordRAWData.setOnCheckedChangeListener(new RawDataToggleListener(this));
		cbRecordRAWData.setChecked(settings.time.useProxy);
		setViewVisibility(R.id.raw_data_panel, settings.time.useProxy ? View.VISIBLE : View.GONE);

		String[] source = rateOptionsHz;
		// Device ordinal 9 gets only 1HZ and ordinal 10 gets the slow list; every other ordinal
		// gets the Hz list.
		switch (deviceInfo.ordinal()) {
		case 9:
			source = fixedRateOptions;
			break;
		case 10:
			source = slowRateOptions;
			break;
		}
		
		Spinner_RawDataNSampleRate.setAdapter(new BaseSetArrayAdapter(this, this, android.R.layout.simple_spinner_dropdown_item, source));
		int selItem = 0;
		// Selects the rate entry matching the stored interval; for example, 15000 on ordinal 10
		// selects 2. A value with no match, and ordinal 9 in all cases, selects 0.
		switch (deviceInfo.ordinal()) {
		case 9:
			selItem = 0;
			break;
		case 10:
			switch (settings.ephemeris.timeoutMs) {
			case 5000:
				selItem = 1;
				break;
			case 15000:
				selItem = 2;
				break;
			case 30000:
				selItem = 3;
				break;
			case 60000:
				selItem = 4;
				break;
			}
			break;
		default:
			switch (settings.ephemeris.timeoutMs) {
			case 500:
				selItem = 1;
				break;
			case 200:
				selItem = 2;
				break;
			case 100:
				selItem = 3;
				break;
			}
			break;
		}
		
		Spinner_RawDataNSampleRate.setSelection(selItem);

		// On the special model these fields are hidden and filled with fixed values (ID "1", PDOP
		// 99.0, delay 5, auto start on), so validateSettings still passes with them.
		if (!deviceInfo.isBrataniaS580RTK()) {
			edRawDataPointName.setText(settings.ephemeris.deviceCode);
			edPDOPForRawRec.setText(StringFormat.format("%.1f", settings.ephemeris.threshold));
			setTextOrButtonText(R.id.edittext1, settings.obs.code);
			setTextOrButtonText(R.id.edittext2, StringFormat.format("%.1f", settings.obs.threshold));
			setTextOrButtonText(R.id.edittext_delaystart, String.valueOf(settings.obs.maxAngle));
			cbAutoStartBase.setChecked(settings.obs.enabled);
		} else {
			edRawDataPointName.setText("1");
			setViewVisibility(R.id.ll_rawdata_ptname, View.GONE);
			edPDOPForRawRec.setText(StringFormat.format("%.1f", 99.0));
			setViewVisibility(R.id.ll_rawdata_pdoplimit, View.GONE);
			setTextOrButtonText(R.id.edittext1, "1");
			setViewVisibility(R.id.ll_baseid, View.GONE);
			setTextOrButtonText(R.id.edittext2, StringFormat.format("%.1f", 99.0));
			setViewVisibility(R.id.ll_basepdoplimit, View.GONE);
			setTextOrButtonText(R.id.edittext_delaystart, String.valueOf(5));
			setViewVisibility(R.id.ll_basedelaystart, View.GONE);
			cbAutoStartBase.setChecked(true);
			setViewVisibility(R.id.ll_baseautostart, View.GONE);
		}

		// Single mode clears the local position and resets the mode to LLH, so a switch to Repeat
		// starts empty. updateButtonStates below sets the final clickability from the receiver
		// config.
		if (settings.obs.solution == 1) {
			RadioGroup_StartMode.check(radioButton_Single.getId());
			radioButton_Single.setChecked(true);
			
			setButtonClickable(R.id.btnsetbasecoords, false);
			setButtonClickable(R.id.button2, false);

			basePosition.reset();
			coordsMode = CoordinateSettings.CoordinateType.LLH;
		} else {
			RadioGroup_StartMode.check(radioButton_Repeat.getId());
			radioButton_Repeat.setChecked(true);
			
			setButtonClickable(R.id.btnsetbasecoords, true);
			setButtonClickable(R.id.button2, true);
		}

		setToggleChecked(R.id.mTogBtn_Lband, settings.config.autoStart);
		// The L-band row is hidden unless the receiver reports isLbandAll, but its toggle is still
		// set here and read back into autoStart.
		if (!ReceiverBase.ensureInstance().isLbandAll()) {
			setViewVisibility(R.id.Layout_Lband, View.GONE);
		}
		updateOkButtonLabel();
		updateButtonStates();

		// When the license has expired and the receiver config is not version 2, a prompt is
		// shown; its two listeners decide what follows.
		if (License.isExpired()) {
			if (ReceiverBase.ensureInstance().config.version != 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.menu_icon_3_pressed);
				builder.setTitle(R.string.dialog_prompt);
				String prompt = String.format(getString(R.string.cubesp_setconfigurtion_wrongtype), getString(R.string.main_menu_device_working_mode_rover),
						getString(R.string.main_menu_device_working_mode_base));
				builder.setMessage(prompt);
				builder.setPositiveButton(R.string.button_ok, new BaseSetNoOpListener(this));
				builder.setNegativeButton(R.string.button_cancel, new BaseSetConfirmListener(this));
				builder.create().show();
			}
		}
	}

	/**
	 * The position button is usable only in Repeat (solution 2). The antenna button (button2) is
	 * usable in Repeat or while raw recording is on. The solution is read from the receiver
	 * config, which onCheckedChanged updates.
	 */
	private void updateButtonStates() {
		boolean enablePos, enableRaw;
		if(ReceiverBase.ensureInstance().config.obs.solution == 2) {
			enablePos = true;
		} else {
			enablePos = false;
		}
		if(ReceiverBase.ensureInstance().config.obs.solution == 2 || cbRecordRAWData.isChecked()) {
			enableRaw = true;
		} else {
			enableRaw = false;
		}
		if(enablePos) {
			setButtonClickable(R.id.btnsetbasecoords, true);
			setButtonTextColor(R.id.btnsetbasecoords, Color.WHITE);
		} else {
			setButtonClickable(R.id.btnsetbasecoords, false);
			setButtonTextColor(R.id.btnsetbasecoords, Color.GRAY);
		}
		if(enableRaw) {
			setButtonClickable(R.id.button2, true);
			setButtonTextColor(R.id.button2, Color.WHITE);
		} else {
			setButtonClickable(R.id.button2, false);
			setButtonTextColor(R.id.button2, Color.GRAY);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Only the data-link spinner is handled here; the protocol and rate spinners are read in
		// validateSettings.
		switch (parent.getId()) {
		case R.id.spinner1:
			if (!deviceInfo.isBrataniaS580RTK()) {
				// Storing the link right away lets btn_set open the matching screen before
				// validation. The button text comes from R.array.data_link by position; the L1 list
				// has no UHF radio, so its positions from 2 on are one lower than there.
				if (ReceiverBase.ensureInstance().deviceInfo.isL1Device() && position >= 2)
					position++;
				// Example on an L1 device: position 2 (external serial in the L1 list) becomes 3,
				// so the label and ExternalSerialPort_3 match validateSettings. Position 3 becomes
				// 4, giving DUAL_5.
				setTextOrButtonText(R.id.btn_set, getResources().getStringArray(R.array.data_link)[position]);
				switch (position) {
				case 0:
					setButtonClickable(R.id.btn_set, false);
					settings.config.setMode(DataSourceType.None_0);
					break;
				case 1:
					setButtonClickable(R.id.btn_set, true);
					settings.config.setMode(DataSourceType.DeviceInternalNetwork_1);
					break;
				case 2:
					settings.config.setMode(DataSourceType.UHFRadio_2);
					setButtonClickable(R.id.btn_set, true);
					break;
				case 3:
					settings.config.setMode(DataSourceType.ExternalSerialPort_3);
					setButtonClickable(R.id.btn_set, true);
					break;
				case 4:
					settings.config.setMode(DataSourceType.DUAL_5);
					setButtonClickable(R.id.btn_set, true);
					// For dual mode the label is replaced by one of two strings, chosen by the
					// same model substrings that btn_set uses to pick its screen.
					if (ReceiverBase.ensureInstance().deviceInfo.model.contains("S6")
							||ReceiverBase.ensureInstance().deviceInfo.model.contains("G99")) {
						setTextOrButtonText(R.id.btn_set, getString(R.string.button_datalink_network_and_radio));
					} else {
						setTextOrButtonText(R.id.btn_set, getString(R.string.button_datalink_network_and_external));
					}
					break;
				}
			} else {
				// The special model's link is fixed: the first label of its own list, the button
				// disabled, and the mode set to external serial.
				setTextOrButtonText(R.id.btn_set, getResources().getStringArray(R.array.data_link_base_s580)[0]);
				setButtonClickable(R.id.btn_set, false);
				settings.config.setMode(DataSourceType.ExternalSerialPort_3);
			}
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	/**
	 * Working config fetched from the manager in onCreate, and null before that. onItemSelected
	 * and validateSettings write into it, and OK and Save use it.
	 */
	Settings2 settings = null;
	/**
	 * Base mark position without antenna height; onCreate and validateSettings convert by the base
	 * antenna's measured height. The reference is final, but its fields change.
	 */
	final GeodeticPoint basePosition = new GeodeticPoint();
	/**
	 * Coordinate mode of basePosition. It is sent to and returned from the coordinate screen, and
	 * stored only in Repeat mode.
	 */
	private CoordinateSettings.CoordinateType coordsMode = CoordinateSettings.CoordinateType.LLH;

	public static final int DEFAULT_INDEX = 0;

	/**
	 * Spinner positions in these lists line up with the interval mapping in validateSettings and
	 * the selection mapping in onCreate.
	 */
	private static final String[] rateOptionsHz = new String[] { "1HZ", "2HZ", "5HZ", "10HZ" };
	
	private static final String[] fixedRateOptions = new String[] { "1HZ" };
	
	private static final String[] slowRateOptions = new String[] { "1HZ", "5S", "15S", "30S", "60S" };
	
	@BindView(R.id.spinner1)
	Spinner DataLink_Spinner;
	@BindView(R.id.spinner2)
	Spinner DifType_Spinner;
	@BindView(R.id.RadioGroup_StartMode)
	RadioGroup RadioGroup_StartMode;
	@BindView(R.id.spinner_RawDataNSampleRate)
	Spinner Spinner_RawDataNSampleRate;
	@BindView(R.id.CheckBox_BaseRecordRaw)
	ToggleButton cbRecordRAWData;
	@BindView(R.id.CheckBox_BaseAutoStarted)
	ToggleButton cbAutoStartBase;
	@BindView(R.id.radioButton_Single)
	RadioButton radioButton_Single;
	@BindView(R.id.radioButton_Repeat)
	RadioButton radioButton_Repeat;
	@BindView(R.id.edittext_PDOP_for_rawrec)
	EditText_new edPDOPForRawRec;
	@BindView(R.id.edittext_rawdata_point_name)
	EditText_new edRawDataPointName;
}
