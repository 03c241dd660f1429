/*
 * Edits the base receiver's correction-link settings: the network link (GPRS with an APN, or Wi-Fi
 * with an SSID and password), plus the correction protocol, server address, port, mount point and
 * password. onCreate copies the stored ConnectionSettings into the field s, fills the widgets from
 * it and from the operator and server lists, and wires the listeners. Radio, spinner and toggle
 * callbacks only change widgets and which fields can take focus. The OK button reads the widgets
 * back into s and hands s to the config manager as its ntrip entry before finishing, so Cancel
 * leaves the stored settings alone. The Wi-Fi scan button sends receiver commands and shows a
 * progress dialog, which the StringArrayHolder event handler closes when the SSID list arrives.
 */
package com.bratania.device.rtk_setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bratania.base.GeoEventBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.base.widget.GeoDropDownSpinner.SimpleSelectionListener;
import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.cube.AdminActivity;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;

import app.command.Command;
import events.StringArrayHolder;
import app.gnss2.CentroidAccumulator;
import app.gnss2.ConnectionSettings;
import app.gnss2.CorrectionProtocol;
import app.gnss2.DualSlot;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.ReceiverBase;
import text.StringFormat;
import util.NumberParser;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This activity is passed to setOnClickListener but does not declare View.OnClickListener itself,
 * so onClick must come from the base activity. It does implement the radio and dropdown listener
 * interfaces, so the four protocol radios and both spinners report to this object.
 */
public class BaseNetworkSetActivity extends GeoEventBaseActivity implements
		OnCheckedChangeListener, SimpleSelectionListener {

	private GeoDropDownSpinner stationSpinner;
	private GeoDropDownSpinner operatorSpinner;
	private EditText_new apnNameEdit, apnUserEdit, apnPasswordEdit,
			intervalEdit, mountPointEdit, basePasswordEdit;
	private EditText ipEdit, portEdit; // edit.
	private TextView mountPointLabel, passwordLabel; // Tag.
	private ToggleButton autoToggle; // Button
	private RadioButton ntripRadio, customRadio, zhdRadio, huaceRadio; // radio
	private RadioButton gprsRadio, wifiRadio; // radio.
	/**
	 * Working copy of the stored settings, filled in onCreate. The click and event handlers read
	 * and write it, so it must exist before any of them run. Only the OK branch hands it back to
	 * the config manager.
	 */
	ConnectionSettings s = null;

	/**
	 * Shared by the GPRS and Wi-Fi radios, which are kept apart from the protocol radios. It
	 * dispatches on the view id, so each radio's change runs only its own apply method.
	 */
	OnCheckedChangeListener click_radioButton_Mode_Change = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			if (buttonView.getId() == R.id.radioButton_GPRS) {
				applyGprsMode();
			} else if (buttonView.getId() == R.id.radioButton_WIFI) {
				applyWifiMode();
			}
		}
	};

	/**
	 * Apply GPRS mode selection.
	 */
	private void applyGprsMode() {
		// When GPRS becomes checked it unchecks Wi-Fi by hand, which re-enters the shared listener
		// for Wi-Fi. That nested call lands in applyWifiMode's else branch, where setting an
		// already unchecked radio to false fires no further callback, so the recursion stops.
		if (gprsRadio.isChecked()) {
			wifiRadio.setChecked(false);

			// Only the input block for the active link is shown: the APN fields for GPRS, the SSID
			// and password fields for Wi-Fi.
			setViewVisibility(R.id.linearLayout_Network_APN, View.VISIBLE);
			setViewVisibility(R.id.linearLayout_Network_WIFI, View.GONE);
		} else {
			gprsRadio.setChecked(false);
		}
	}

	/**
	 * Apply Wi-Fi mode selection.
	 */
	private void applyWifiMode() {
		// Mirror of applyGprsMode. Wi-Fi checked swaps the visible block and then clears GPRS;
		// that re-enters applyGprsMode and ends in its else branch.
		if (wifiRadio.isChecked()) {
			setViewVisibility(R.id.linearLayout_Network_APN, View.GONE);
			setViewVisibility(R.id.linearLayout_Network_WIFI, View.VISIBLE);

			gprsRadio.setChecked(false);
		} else {
			wifiRadio.setChecked(false);
		}
	}

	private GeoEditDropdownSpinner wifiSsidSpinner = null;
	private Dialog progressDialog = null;

	@Override
	public void onClick(View v) {
		String penText;
		switch (v.getId()) {
			case R.id.button_ok:
				// Only the selected link's fields are written into s. The other link's values stay
				// as loaded, so saving with Wi-Fi keeps the earlier APN triple in s.userInfo.
				if (wifiRadio.isChecked()) {
					s.host = "WIFI";
					// A stored Wi-Fi role of CLIENT or CLIENTAP is kept; any other value, null
					// included, becomes CLIENT.
					if ("CLIENT".equals(s.masterConfig.user)
							|| "CLIENTAP".equals(s.masterConfig.user)) {

					} else {
						s.masterConfig.user = "CLIENT";
					}
					s.masterConfig.host = wifiSsidSpinner.getInputText();
					// A missing SSID is stored as an empty string rather than null.
					if (s.masterConfig.host == null) {
						s.masterConfig.host = "";
					}
					penText = readText(R.id.editText_WIFI_Password);
					s.masterConfig.password = penText;
				} else {
					// The APN triple goes into userInfo as name, user, password in first, second,
					// third, the same order loadApnSettings reads back.
					s.host = "GPRS";
					penText = apnNameEdit.getText().toString();
					s.userInfo.first = penText;
					penText = apnUserEdit.getText().toString();
					s.userInfo.second = penText;
					penText = apnPasswordEdit.getText().toString();
					s.userInfo.third = penText;
				}
				s.useTls = autoToggle.isChecked();
				// The interval text is parsed with 5 passed as the alternative value for text that
				// does not parse.
				s.retryCount = NumberParser.parseIntOr(intervalEdit.getText()
						.toString(), 5);
				// Each protocol writes the server address into sum and the port into count of
				// clientInfo.second, and the mount point into clientInfo.first. NTRIP and Custom
				// put the password into the DualSlot's second slot and ZHD into its first slot,
				// matching how onCreate reads them back; the Huace branch writes no password.
				if (ntripRadio.isChecked()) {
					s.type = CorrectionProtocol.NTRIP_3;
					((CentroidAccumulator) s.clientInfo.second).sum = ipEdit.getText().toString();
					((CentroidAccumulator) s.clientInfo.second).count = EditTextParser
							.parseIntText(portEdit);
					s.clientInfo.first = mountPointEdit.getText()
							.toString();
					((DualSlot) s.clientInfo.third).second = basePasswordEdit
							.getText().toString();
				} else if (customRadio.isChecked()) {
					s.type = CorrectionProtocol.Custom_4;
					((CentroidAccumulator) s.clientInfo.second).sum = ipEdit.getText().toString();
					((CentroidAccumulator) s.clientInfo.second).count = EditTextParser
							.parseIntText(portEdit);
					s.clientInfo.first = mountPointEdit.getText()
							.toString();
					((DualSlot) s.clientInfo.third).second = basePasswordEdit
							.getText().toString();
				} else if (zhdRadio.isChecked()) {// ZHD
					// For ZHD the two fields hold the group and sub-group numbers, matching the
					// labels set in onCheckedChanged.
					s.type = CorrectionProtocol.ZHD_5;
					((CentroidAccumulator) s.clientInfo.second).sum = ipEdit.getText().toString();
					((CentroidAccumulator) s.clientInfo.second).count = EditTextParser
							.parseIntText(portEdit);
					s.clientInfo.first = mountPointEdit.getText()
							.toString();
					((DualSlot) s.clientInfo.third).first = basePasswordEdit
							.getText().toString();
				} else if (huaceRadio.isChecked()) {// hua c
					s.type = CorrectionProtocol.Huace_6;
					((CentroidAccumulator) s.clientInfo.second).sum = ipEdit.getText().toString();
					((CentroidAccumulator) s.clientInfo.second).count = EditTextParser
							.parseIntText(portEdit);
					s.clientInfo.first = mountPointEdit.getText()
							.toString();
				} else {
					// default ntrip.
					s.type = s.type = CorrectionProtocol.NTRIP_3;
					((CentroidAccumulator) s.clientInfo.second).sum = ipEdit.getText().toString();
					((CentroidAccumulator) s.clientInfo.second).count = EditTextParser
							.parseIntText(portEdit);
					// With none of the four protocol radios checked, the values are saved under
					// NTRIP.
					s.clientInfo.first = mountPointEdit.getText()
							.toString();
					((DualSlot) s.clientInfo.third).second = basePasswordEdit
							.getText().toString();
				}
				// The 2G toggle is read even when its row is hidden; in that case onCreate forced
				// it off, so sendNmea is saved as false.
				s.sendNmea = isToggleChecked(R.id.mTogBtn_2G);

				// This is the only place on this screen that writes the working copy back,
				// replacing the config's ntrip reference with s.
				GpsConfigManager.getInstance().getConfig().config.ntrip = s;
				finish();
				break;
			// Cancel drops the working copy; the stored settings were not touched.
			case R.id.button_Cannel:
				finish();
				break;
			case R.id.checkBox_showWiFiPassword:
				EditText_new wifiPasswordEdit = (EditText_new) findViewById(R.id.editText_WIFI_Password);

				AdminActivity.updatePasswordVisibility(this, wifiPasswordEdit,
						R.id.checkBox_showWiFiPassword);
				break;

			case R.id.image_button_operator_manage:
				Intent it = new Intent(this, OperatorManageActivity.class);
				startActivity(it);
				break;
			case R.id.image_button_ip_manage:
				// The server manager is told which list to edit: NTRIP when the NTRIP radio is
				// checked, TCPIP for every other protocol.
				String netTypeName = getNetworkType();
				it = new Intent(this, ServerIPManageActivity.class);
				it.putExtra("ELEMENTTYPE", netTypeName);
				startActivity(it);
				break;

			// The scan request carries the Wi-Fi role from s, which reflects the last saved role,
			// or CLIENT when none is stored.
			case R.id.button_getwifiList:
				GpsDeviceType deviceType = GpsConfig.getInstance()
						.getDeviceModel();
				ConnectionType connectionType = GpsConfig.getInstance()
						.getConnectionType();

				ArrayList<Command> listCommandArr = null;
				if (s.masterConfig.user != null) {
					listCommandArr = DeviceHandler.getInstance()
							.buildNamedRequest(deviceType, connectionType, true,
									s.masterConfig.user);
				} else {
					listCommandArr = DeviceHandler.getInstance()
							.buildNamedRequest(deviceType, connectionType, true,
									"CLIENT");
				}

				// A null command list means no request was built for this device and connection,
				// and nothing is sent or shown. Otherwise the dialog ignores touches outside it
				// and stays up until onEventMainThread receives the SSID list.
				if (listCommandArr != null) {
					CommandSendManager.getInstance().setCommandList(
							listCommandArr);
					CommandSendManager.getInstance().startSending();
					progressDialog = new Dialog(BaseNetworkSetActivity.this, R.style.new_circle_progress);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setContentView(R.layout.loyout_wifiscearch);
					progressDialog.show();
				}
				break;

			case R.id.checkBox_showAPNPassword:
				AdminActivity.updatePasswordVisibility(this, apnPasswordEdit,
						R.id.checkBox_showAPNPassword);
				break;

			case R.id.checkBox_showBasePassword:
				AdminActivity.updatePasswordVisibility(this, basePasswordEdit,
						R.id.checkBox_showBasePassword);
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The protocol is identified by the radio's displayed text, compared case-insensitively
		// with NTRIP, Custom, ZHD and HUACE. A label that no longer matches one of these would
		// leave the group unchanged.
		String str = (String) ((RadioButton) (findViewById(buttonView.getId())))
				.getText();
		if (str.equalsIgnoreCase("NTRIP")) {
			// The four radios are kept exclusive by hand. Unchecking a radio that was checked
			// re-enters this method for that radio, which may reset the labels and input type.
			// Because the outer call sets its own labels after the unchecking, its values win.
			if (ntripRadio.isChecked()) {
				ntripRadio.setChecked(true);
				customRadio.setChecked(false);
				zhdRadio.setChecked(false);
				huaceRadio.setChecked(false);
			} else {
				ntripRadio.setChecked(false);
			}

			// Changing tag label.
			mountPointLabel.setText(R.string.textview_base_mountpoint);
			passwordLabel.setText(R.string.textview_password);
			basePasswordEdit
					.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
		} else if (str.equalsIgnoreCase("Custom")) {
			if (customRadio.isChecked()) {
				ntripRadio.setChecked(false);
				customRadio.setChecked(true);
				zhdRadio.setChecked(false);
				huaceRadio.setChecked(false);
			} else {
				customRadio.setChecked(false);
			}
			// Changing tag label.
			mountPointLabel.setText(R.string.textview_base_mountpoint);
			passwordLabel.setText(R.string.textview_password);
			basePasswordEdit
					.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
		} else if (str.equalsIgnoreCase("ZHD")) {
			if (zhdRadio.isChecked()) {
				ntripRadio.setChecked(false);
				customRadio.setChecked(false);
				zhdRadio.setChecked(true);
				huaceRadio.setChecked(false);
			} else {
				zhdRadio.setChecked(false);
			}

			// Changing tag label.
			mountPointLabel.setText(R.string.textview_group_number);
			passwordLabel.setText(R.string.textview_sub_group_number);
			basePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (str.equalsIgnoreCase("HUACE")) {
			if (huaceRadio.isChecked()) {
				ntripRadio.setChecked(false);
				customRadio.setChecked(false);
				zhdRadio.setChecked(false);
				huaceRadio.setChecked(true);
			} else {
				huaceRadio.setChecked(false);
			}

			// Changing tag label.
			mountPointLabel.setText(R.string.textview_base_mountpoint);
			passwordLabel.setText(R.string.textview_password);
			basePasswordEdit
					.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(StringArrayHolder event) {
		// The spinner's list is replaced rather than merged, and empty entries are skipped. The
		// progress dialog is closed if it is showing and the reference is cleared in either case.
		// EventBus delivers this on the main thread, so the widgets can be touched directly.
		if (event != null && event.getValues() != null) {

			wifiSsidSpinner.removeAllItems();
			String host = s.masterConfig.host;

			String[] msg = event.getValues();
			for (int i = 0; i < msg.length; i++) {
				if (msg[i].length() > 0) {
					wifiSsidSpinner.addItem(msg[i]);
				}
			}

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_network_set);

		// The three buttons are null-checked, but the manage buttons and check boxes below are
		// used without a check, so those views must exist in this layout.
		Button button = (Button) findViewById(R.id.button_ok);
		if (null != button) {
			button.setOnClickListener(this);
		}

		button = (Button) findViewById(R.id.button_Cannel);
		if (null != button) {
			button.setOnClickListener(this);
		}

		button = (Button) findViewById(R.id.button_getwifiList);
		if (button != null) {
			button.setOnClickListener(this);
		}

		ntripRadio = (RadioButton) findViewById(R.id.radioButton_Ntrip);
		customRadio = (RadioButton) findViewById(R.id.radioButton_Custom);
		zhdRadio = (RadioButton) findViewById(R.id.radioButton_ZHD);
		huaceRadio = (RadioButton) findViewById(R.id.radioButton_HuaCe);

		findViewById(R.id.image_button_operator_manage).setOnClickListener(
				this);
		findViewById(R.id.image_button_ip_manage).setOnClickListener(this);

		mountPointLabel = (TextView) findViewById(R.id.Base_Mountpoint);
		passwordLabel = (TextView) findViewById(R.id.Base_Password);
		autoToggle = (ToggleButton) findViewById(R.id.mTogBtn_Auto);

		intervalEdit = (EditText_new) findViewById(R.id.edittext3);
		mountPointEdit = (EditText_new) findViewById(R.id.edittext_BaseMountPoint);
		basePasswordEdit = (EditText_new) findViewById(R.id.edittext_BasePassword);
		ipEdit = (EditText) findViewById(R.id.edittext_IP);
		portEdit = (EditText) findViewById(R.id.edittext_Port);

		// The protocol listeners are attached before a radio is checked from s below, so that
		// initial check also runs onCheckedChanged.
		ntripRadio.setOnCheckedChangeListener(this);
		customRadio.setOnCheckedChangeListener(this);
		zhdRadio.setOnCheckedChangeListener(this);
		huaceRadio.setOnCheckedChangeListener(this);

		apnNameEdit = (EditText_new) findViewById(R.id.edittext_APN_Name);
		apnUserEdit = (EditText_new) findViewById(R.id.edittext_APN_User);
		apnPasswordEdit = (EditText_new) findViewById(R.id.edittext_APN_Password);

		gprsRadio = (RadioButton) findViewById(R.id.radioButton_GPRS);
		wifiRadio = (RadioButton) findViewById(R.id.radioButton_WIFI);

		// The mode listeners are attached before the host value picks a radio, so that check also
		// runs applyGprsMode or applyWifiMode and sets the visible block.
		gprsRadio
				.setOnCheckedChangeListener(click_radioButton_Mode_Change);
		wifiRadio
				.setOnCheckedChangeListener(click_radioButton_Mode_Change);

		wifiSsidSpinner = (GeoEditDropdownSpinner) findViewById(R.id.geo_spinner_wifi_ssid);

		// Edits go into a separate ConnectionSettings filled by copyFrom, so the config manager's
		// entry is replaced only when OK is pressed.
		ConnectionSettings original = GpsConfigManager.getInstance()
				.getConfig().config.ntrip;
		ConnectionSettings s2 = new ConnectionSettings();
		s2.copyFrom(original);
		s = s2;

		operatorSpinner = (GeoDropDownSpinner) findViewById(R.id.activity_base_network_set_geo_spinner_operator);
		stationSpinner = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_name);
		if (operatorSpinner != null) {
			operatorSpinner.clearItems();
			ArrayList<OperatorStore.ApnEntry> list = OperatorStore
					.getInstance().getEntries();
			// The loop advances only by the value addSpinnerEntry returns. Selection codes are
			// later parsed back as OperatorStore indexes, and a final "custom" entry stands for
			// manual input.
			for (int i = 0; i < list.size(); ) {
				OperatorStore.ApnEntry item = list.get(i);
				i = SpinnerItemHelper.addSpinnerEntry(i, operatorSpinner,
						StringFormat.format("%s: %s", item.region,
								item.operatorName), i, 1);
			}
			operatorSpinner
					.addItemWithCode(
							getString(R.string.activity_rover_network_set_cors_custom),
							"custom");
			operatorSpinner.setListener(this);
		}

		// Selecting current type.
		if (s.type == CorrectionProtocol.NTRIP_3) {
			// Any type other than the four listed falls back to the NTRIP radio and labels.
			ntripRadio.setChecked(true);
			// Changing tag label.
			mountPointLabel.setText(R.string.textview_base_mountpoint);
			passwordLabel.setText(R.string.textview_password);
		} else if (s.type == CorrectionProtocol.Custom_4) {
			customRadio.setChecked(true);
			// Changing tag label.
			mountPointLabel.setText(R.string.textview_base_mountpoint);
			passwordLabel.setText(R.string.textview_password);
		} else if (s.type == CorrectionProtocol.ZHD_5) {
			zhdRadio.setChecked(true);
			// Changing tag label.
			mountPointLabel.setText(R.string.textview_group_number);
			passwordLabel.setText(R.string.textview_sub_group_number);
		} else if (s.type == CorrectionProtocol.Huace_6) {
			huaceRadio.setChecked(true);
			// Changing tag label.
			mountPointLabel.setText(R.string.textview_base_mountpoint);
			passwordLabel.setText(R.string.textview_password);
		} else {
			// default ntrip.
			ntripRadio.setChecked(true);
			// Changing tag label.
			mountPointLabel.setText(R.string.textview_base_mountpoint);
			passwordLabel.setText(R.string.textview_password);
		}

		// The server list depends on the checked protocol through getNetworkType, so it is built
		// only after a radio has been checked above.
		refreshBaseSpinner();
		// The 2G row is shown only when the receiver reports the GSM band as enabled. Otherwise
		// the toggle is forced off, and the OK handler then saves that.
		if (ReceiverBase.ensureInstance().isGsmBandEnabled()) {
			setViewVisibility(R.id.layout_Used_2G, View.VISIBLE);
			setToggleChecked(R.id.mTogBtn_2G, s.sendNmea);
		} else {
			setViewVisibility(R.id.layout_Used_2G, View.GONE);
			setToggleChecked(R.id.mTogBtn_2G, false);
		}

		autoToggle.setChecked(s.useTls);
		String jsonStr = String.valueOf(s.retryCount);
		intervalEdit.setText(jsonStr);
		// Both loaders select spinner entries, so they run after the two spinners have been
		// filled.
		loadApnSettings();
		loadBaseSettings();

		// ZHD reads the second field from the DualSlot's first slot and shows it unmasked; the
		// other protocols read the second slot and mask it.
		if (s.type == CorrectionProtocol.ZHD_5) {
			mountPointEdit.setText((String) s.clientInfo.first);
			basePasswordEdit.setText((String) ((DualSlot) s.clientInfo.third).first);
			basePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			// For protocols other than ZHD, the mount point shown comes from the receiver's reported
			// settings, not from the saved settings.
			String szMountPoint = (String) ReceiverBase.ensureInstance().config.config.ntrip.clientInfo.first;
			mountPointEdit.setText(szMountPoint);
			basePasswordEdit.setText((String) ((DualSlot) s.clientInfo.third).second);
			basePasswordEdit
					.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
		}

		// This runs after the input type is set, so whatever it applies for the check box's state
		// is not overwritten afterwards.
		AdminActivity.updatePasswordVisibility(this, basePasswordEdit,
				R.id.checkBox_showBasePassword);

		// wifi ssid
		if (s.host.equals("WIFI")) {
			wifiRadio.setChecked(true);
		} else if (s.host.equals("GPRS")) {
			gprsRadio.setChecked(true);
		} else {
			// Any host value other than WIFI or GPRS is shown as GPRS, and OK would then save it
			// as GPRS.
			gprsRadio.setChecked(true);
		}

		wifiSsidSpinner.removeAllItems();

		int i;
		String[] arySSID = null;
		// Known SSIDs are kept in masterConfig.mountPoint as one string separated by |. For
		// example, "Home||Lab" splits into Home, an empty entry and Lab, and the empty entry is
		// skipped.
		arySSID = s.masterConfig.mountPoint.split("\\|");

		String szSSID = s.masterConfig.host;
		for (i = 0; i < arySSID.length; i++) {
			if (arySSID[i].length() > 0) {
				wifiSsidSpinner.addItem(arySSID[i]);
			}
		}

		EditText_new wifiPasswordEdit = (EditText_new) findViewById(R.id.editText_WIFI_Password);

		// The saved SSID is shown as the input text even when it is not among the listed entries.
		wifiSsidSpinner.setInputText(szSSID);
		wifiPasswordEdit.setText(s.masterConfig.password);

		wifiPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);
		AdminActivity.updatePasswordVisibility(this, wifiPasswordEdit,
				R.id.checkBox_showWiFiPassword);

		// availableNetModes names the link types in any letter case. The mode row is shown only
		// when both GPRS and WIFI appear; with one or none it stays hidden, and the radio checked
		// from the host value stays in effect. Radios are enabled for each mode named and are not
		// disabled here.
		String szMode = s.availableNetModes;
		szMode = szMode.toUpperCase();
		if (szMode.equals("")) {
			setViewVisibility(R.id.linearLayout_Network_Mode, View.GONE);
		} else if ((szMode.contains("GPRS")) && (szMode.contains("WIFI"))) {
			setViewVisibility(R.id.linearLayout_Network_Mode, View.VISIBLE);
			if (szMode.contains("GPRS")) {
				gprsRadio.setEnabled(true);
			}
			if (szMode.contains("WIFI")) {
				wifiRadio.setEnabled(true);
			}
		} else {
			setViewVisibility(R.id.linearLayout_Network_Mode, View.GONE);

			if (szMode.contains("GPRS")) {
				gprsRadio.setEnabled(true);
			}
			if (szMode.contains("WIFI")) {
				wifiRadio.setEnabled(true);
			}

		}

		// The show-password check boxes are routed through onClick, which updates masking for
		// their fields.
		View cb = findViewById(R.id.checkBox_showAPNPassword);
		cb.setOnClickListener(this);

		cb = findViewById(R.id.checkBox_showWiFiPassword);
		cb.setOnClickListener(this);

		cb = findViewById(R.id.checkBox_showBasePassword);
		cb.setOnClickListener(this);

	}

	/**
	 * An APN triple that matches an OperatorStore entry selects that entry and locks the fields.
	 * No match (index -1) selects custom and leaves the fields editable.
	 */
	private void loadApnSettings() {
		String name = (String) s.userInfo.first;
		String user = (String) s.userInfo.second;
		String password = (String) s.userInfo.third;

		apnNameEdit.setText(name);
		apnUserEdit.setText(user);
		apnPasswordEdit.setText(password);

		int index = OperatorStore.getInstance().indexOfEntry(name, user,
				password);
		if (index != -1) {
			operatorSpinner.selectByCode(String.valueOf(index));
			setApnEditable(false);
		} else {
			operatorSpinner.selectByCode("custom");
			setApnEditable(true);
		}
		AdminActivity.updatePasswordVisibility(this, apnPasswordEdit,
				R.id.checkBox_showAPNPassword);
	}

	/**
	 * Editing is locked through focusability, so locked fields still show their text but cannot
	 * take input focus.
	 */
	private void setApnEditable(boolean bool) {
		apnUserEdit.setFocusable(bool);
		apnUserEdit.setFocusableInTouchMode(bool);
		apnNameEdit.setFocusable(bool);
		apnNameEdit.setFocusableInTouchMode(bool);
		apnPasswordEdit.setFocusable(bool);
		apnPasswordEdit.setFocusableInTouchMode(bool);
	}

	/**
	 * CorsStore keeps a separate server list per network type, so this list is rebuilt for the
	 * currently checked protocol. onRestart calls it too, after the server manager may have
	 * changed the stored list.
	 */
	private void refreshBaseSpinner() {
		if (stationSpinner != null) {
			stationSpinner.clearItems();
			String type = getNetworkType();
			CorsStore store = CorsStore.getInstance();
			ArrayList<CorsStore.CorsNode> serverlist = store
					.getServers(type);
			for (int i = 0; i < serverlist.size(); ) {
				CorsStore.CorsNode item = serverlist.get(i);
				i = SpinnerItemHelper.addSpinnerEntry(i, stationSpinner,
						StringFormat.format("%s: %s", item.countryCode,
								item.name), i, 1);
			}
			stationSpinner
					.addItemWithCode(
							getString(R.string.activity_rover_network_set_cors_custom),
							"custom");
			stationSpinner.setListener(this);
		}
	}

	/**
	 * Every protocol except NTRIP, including Custom, ZHD and Huace, maps to TCPIP.
	 */
	private String getNetworkType() {
		String type;
		if (!ntripRadio.isChecked()) {
			type = "TCPIP";
		} else {
			type = "NTRIP";
		}
		return type;
	}

	/**
	 * Reads the address and port from the same CentroidAccumulator fields that the OK handler
	 * writes.
	 */
	private void loadBaseSettings() {
		CentroidAccumulator info = (CentroidAccumulator) s.clientInfo.second;
		String address = (String) info.sum;
		int port = info.count;
		loadBaseSettings(address, port);
	}

	/**
	 * A stored server matching the address and port for the current type selects its spinner entry
	 * and locks the IP and port. Otherwise custom is selected and both stay editable.
	 */
	private void loadBaseSettings(String address, int port) {
		ipEdit.setText(address);
		portEdit.setText(String.valueOf(port));

		String type = getNetworkType();
		CorsStore store = CorsStore.getInstance();
		int index = store.findServerIndex(type, address, port);
		if (index != -1) {
			if (stationSpinner != null) {
				stationSpinner.selectByCode(String.valueOf(index));
			}
			setBaseEditable(false);
		} else {
			if (stationSpinner != null) {
				stationSpinner.selectByCode("custom");
			}
			setBaseEditable(true);
		}
	}

	private void setBaseEditable(boolean editable) {
		ipEdit.setFocusable(editable);
		ipEdit.setFocusableInTouchMode(editable);
		portEdit.setFocusable(editable);
		portEdit.setFocusableInTouchMode(editable);
	}

	/**
	 * After returning from a manage screen, the server selection is rebuilt from what the IP and
	 * port fields show now, so unsaved IP and port edits are kept. The APN fields, however, are
	 * reloaded from s, which OK alone updates, so unsaved APN edits are replaced.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		refreshBaseSpinner();
		String ip = ipEdit.getText().toString();
		int port = EditTextParser.parseIntText(portEdit);
		loadBaseSettings(ip, port);
		loadApnSettings();
	}

	@Override
	public void onItemSelected2(View dropDownView, String label, String code) {

		// "custom" unlocks the APN fields; any other code is a numeric index into OperatorStore.
		if (dropDownView.getId() == R.id.activity_base_network_set_geo_spinner_operator) {
			if (!code.equals("custom")) {
				int index = Integer.parseInt(code);
				OperatorStore.ApnEntry apn = OperatorStore.getInstance()
						.getEntry(index);

				apnNameEdit.setText(apn.server);
				apnUserEdit.setText(apn.user);
				apnPasswordEdit.setText(apn.password);
				setApnEditable(false);
			} else {
				setApnEditable(true);
			}
		}
		// For the server spinner, custom unlocks the IP and port. A numeric code is an index whose
		// server address and port are copied into the fields, which are then locked.
		if (dropDownView.getId() == R.id.geo_spinner_name) {
			if (code.equals("custom")) {
				setBaseEditable(true);
			} else {
				int index = Integer.parseInt(code);
				CorsStore pas = CorsStore.getInstance();
				CorsStore.CorsNode server = pas
						.getServer(index);
				ipEdit.setText(server.ip);
				portEdit.setText(String.valueOf(server.port));
				setBaseEditable(false);
			}
		}
	}

}
