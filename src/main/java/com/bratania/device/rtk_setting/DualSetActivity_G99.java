/*
 * Lets the user edit a working copy of the receiver's correction-link and radio settings, then
 * write that copy back. onCreate copies config.ntrip and config.rtcm into the connection and
 * tracking fields. It then builds the channel and radio-protocol spinners and the two store-backed
 * drop-downs, and fills the fields from those copies. onItemSelected2 copies a chosen CORS server
 * or APN entry into the text fields and locks them, while choosing "custom" unlocks them. OK in
 * onClick reads the fields back into connection and tracking and only then assigns them to the
 * config. onRestart rebuilds both drop-downs when the screen returns to the foreground.
 */
package com.bratania.device.rtk_setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.AdminActivity;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import com.bratania.device.rtk_setting.CorsStore.CorsNode;
import network.ApnInfo;
import gnss.receiver.ReceiverBase;
import app.gnss2.ConnectionSettings;
import app.gnss2.CorrectionProtocol;
import app.gnss2.CentroidAccumulator;
import app.gnss2.DualSlot;
import app.gnss2.TrackingParams;
import app.gnss2.RateOption;
import text.StringFormat;

import java.util.ArrayList;

/**
 * Screen for the dual settings: APN, retry count, correction server, mountpoint and password, plus
 * radio channel, frequency, protocol and rate level. Edits go into local ConnectionSettings and
 * TrackingParams objects, and the config's ntrip and rtcm fields are replaced by them only when OK
 * is pressed, so Cancel leaves the config as it was.
 */
public class DualSetActivity_G99 extends GeoBaseActivity implements GeoDropDownSpinner.SimpleSelectionListener {

	/**
	 * Mirrors connection.useTls: onCreate sets it from that flag, and OK writes it back.
	 */
	private ToggleButton autoToggle;
	private EditText_new apnNameEdit;
	private EditText_new apnUserEdit;
	private EditText_new apnPasswordEdit;
	/**
	 * Shows connection.retryCount. On OK, text that does not parse as an int leaves the old count
	 * in place.
	 */
	private EditText_new retryCountEdit;
	/**
	 * Holds the mount point, or the group number for ZHD. It is saved into clientInfo.first, and
	 * for NTRIP and Custom also into clientInfo.third.first.
	 */
	private EditText_new baseMountPointEdit;
	/**
	 * Holds the password, or the sub-group number for ZHD. ZHD saves it into
	 * clientInfo.third.first, Huace does not save it, and the other protocols save it into
	 * clientInfo.third.second.
	 */
	EditText_new basePasswordEdit;
	/**
	 * Host and port of the correction server, saved as sum and count of the CentroidAccumulator in
	 * clientInfo.second. Both fields are locked while a stored CORS server is selected.
	 */
	private EditText ipEdit;
	private EditText portEdit;
	/**
	 * Working copy of config.ntrip, made in onCreate with copyFrom. All edits land here, and on OK
	 * this object itself becomes config.ntrip.
	 */
	ConnectionSettings connection = null;
	/**
	 * Working copy of config.rtcm, made and installed the same way as connection.
	 */
	TrackingParams tracking = null;
	/**
	 * Its selected item text, parsed as a number, indexes tracking.frequencies and sets
	 * tracking.retryCount to that number plus one.
	 */
	private Spinner channelSpinner;
	/**
	 * Shows and edits the frequency stored for the channel picked in channelSpinner.
	 */
	EditText_new frequencyEdit;

	/**
	 * Lists radio protocol names; which names appear depends on tracking.modesKnown or on the
	 * radio model. OK maps the selected name back to tracking.channel.
	 */
	private Spinner protocolSpinner;
	private ArrayAdapter<?> protocolAdapter;
	/**
	 * High/low choice for tracking.priority. It is enabled only when the starting intent carries
	 * WorkModeBase set to true.
	 */
	private RadioGroup levelGroup;
	private RadioButton highRadio;
	private RadioButton lowRadio;
	/**
	 * Correction protocol radios. Whichever one is checked on OK decides the CorrectionProtocol
	 * stored and which clientInfo slots are written.
	 */
	RadioButton ntripRadio;
	RadioButton customRadio;
	RadioButton zhdRadio;
	/**
	 * A single listener instance shared by all four protocol radios.
	 */
	CompoundButton.OnCheckedChangeListener protocolCheckedListener;
	RadioButton huaceRadio;
	RadioButton otherRadio;
	RadioButton selectedRadio;
	/**
	 * Captions for the two base fields; onCreate swaps them to group and sub-group number when the
	 * saved type is ZHD.
	 */
	TextView baseMountpointLabel;
	TextView basePasswordLabel;
	/**
	 * Lists the CorsStore servers for the current protocol, followed by a custom entry.
	 */
	private GeoDropDownSpinner corsSpinner;
	/**
	 * Lists the OperatorStore APN entries, followed by a custom entry.
	 */
	private GeoDropDownSpinner operatorSpinner;

	/**
	 * Locks or unlocks the three APN fields through focusability alone, so code can still set
	 * their text while a stored operator entry is selected.
	 */
	private void setApnFieldsEditable(boolean enabled) {
		this.apnUserEdit.setFocusable(enabled);
		this.apnUserEdit.setFocusableInTouchMode(enabled);
		this.apnNameEdit.setFocusable(enabled);
		this.apnNameEdit.setFocusableInTouchMode(enabled);
		this.apnPasswordEdit.setFocusable(enabled);
		this.apnPasswordEdit.setFocusableInTouchMode(enabled);
	}

	/**
	 * Shows host and port, then looks them up in CorsStore for the current protocol. A pair
	 * matching stored server 2 selects entry "2" and locks both fields; no match (-1) selects
	 * custom and unlocks them. When the layout has no CORS spinner, the spinner calls are skipped
	 * but the fields are still locked or unlocked.
	 */
	private void setBaseFields(String ip, int port) {
		this.ipEdit.setText(ip);
		this.portEdit.setText(String.valueOf(port));

		String protocol = currentProtocol();
		int index = CorsStore.getInstance().findServerIndex(protocol, ip, port);
		if (index != -1) {
			if (this.corsSpinner != null) {
				this.corsSpinner.selectValue(String.valueOf(index));
			}
			setBaseFieldsEditable(false);
		} else {
			if (this.corsSpinner != null) {
				this.corsSpinner.selectValue("custom");
			}
			setBaseFieldsEditable(true);
		}
	}

	/**
	 * Uses the same focus-only locking as the APN fields, applied to host and port.
	 */
	private void setBaseFieldsEditable(boolean enabled) {
		this.ipEdit.setFocusable(enabled);
		this.ipEdit.setFocusableInTouchMode(enabled);
		this.portEdit.setFocusable(enabled);
		this.portEdit.setFocusableInTouchMode(enabled);
	}

	/**
	 * Only the NTRIP radio yields "NTRIP". Custom, ZHD and Huace all count as "TCPIP" for the
	 * server lookup and for the server manager.
	 */
	private String currentProtocol() {
		return !ntripRadio.isChecked() ? "TCPIP" : "NTRIP";
	}

	/**
	 * Clears the CORS drop-down before refilling it, so a second call after returning from the
	 * server manager rebuilds the list instead of appending to it.
	 */
	private void loadCorsSpinner() {
		this.corsSpinner = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_name);
		if (this.corsSpinner != null) {
			this.corsSpinner.clearItems();

			String protocol = currentProtocol();
			ArrayList<CorsNode> servers = CorsStore.getInstance().getServers(protocol);

			// Each pass labels one entry as country code and name. The index returned by
			// addSpinnerEntry becomes the next position read from the list.
			int i = 0;
			while (i < servers.size()) {
				CorsNode server = servers.get(i);
				int existingIndex = SpinnerItemHelper.addSpinnerEntry(i, this.corsSpinner,
						StringFormat.format("%s: %s", server.countryCode, server.name), i, 1);
				i = existingIndex;
			}

			// The custom entry is added last with the code "custom", which setBaseFields and
			// onItemSelected2 both test for.
			this.corsSpinner.addItemWithCode(getString(R.string.activity_rover_network_set_cors_custom), "custom");
			// Registers this activity as the listener, so every pick arrives in onItemSelected2.
			this.corsSpinner.setListener(this);
		}
	}

	/**
	 * Must run after connection is assigned in onCreate, because it reads connection.userInfo. The
	 * spinner entry is chosen by matching all three of APN, user and password against the store.
	 */
	private void loadOperatorSpinner() {
		this.operatorSpinner = (GeoDropDownSpinner) findViewById(R.id.activity_dual_set_g99_geo_spinner_operator);
		if (this.operatorSpinner != null) {
			this.operatorSpinner.clearItems();

			ArrayList<OperatorStore.ApnEntry> apnEntries = OperatorStore.getInstance().getEntries();

			// Entries are labelled as region and operator name, and the list is walked the same
			// way as the CORS list.
			int i = 0;
			while (i < apnEntries.size()) {
				OperatorStore.ApnEntry entry = apnEntries.get(i);
				int existingIndex = SpinnerItemHelper.addSpinnerEntry(i, this.operatorSpinner,
						StringFormat.format("%s: %s", entry.region, entry.operatorName), i, 1);
				i = existingIndex;
			}

			this.operatorSpinner.addItemWithCode(getString(R.string.activity_rover_network_set_cors_custom), "custom");
			this.operatorSpinner.setListener(this);
		}

		// The APN triple comes from the working copy, not from the config. It is written into the
		// three fields before the store lookup.
		ApnInfo apnInfo = this.connection.userInfo;
		String apn = (String) apnInfo.first;
		String username = (String) apnInfo.second;
		String password = (String) apnInfo.third;

		this.apnNameEdit.setText(apn);
		this.apnUserEdit.setText(username);
		this.apnPasswordEdit.setText(password);

		// A stored entry is selected only when APN, user and password all match it. Any difference
		// selects custom and leaves the fields editable.
		int apnIndex = OperatorStore.getInstance().indexOfEntry(apn, username, password);
		if (apnIndex != -1) {
			this.operatorSpinner.selectValue(String.valueOf(apnIndex));
			setApnFieldsEditable(false);
		} else {
			this.operatorSpinner.selectValue("custom");
			setApnFieldsEditable(true);
		}
	}

	/**
	 * Handles both drop-downs and tells them apart by view id. Any value other than "custom" is
	 * parsed as a store index. For operators it copies server, user and password into the APN
	 * fields; for CORS it copies host and port; each case then locks its fields. Choosing custom
	 * only unlocks the fields and keeps their current text.
	 */
	@Override
	public void onItemSelected2(View view, String label, String value) {
		if (view.getId() == R.id.activity_dual_set_g99_geo_spinner_operator) {
			if (!value.equals("custom")) {
				OperatorStore.ApnEntry entry = OperatorStore.getInstance().getEntry(Integer.valueOf(value));
				this.apnNameEdit.setText(entry.server);
				this.apnUserEdit.setText(entry.user);
				this.apnPasswordEdit.setText(entry.password);
				setApnFieldsEditable(false);
			} else {
				setApnFieldsEditable(true);
			}
		}

		if (view.getId() == R.id.geo_spinner_name) {
			if (value.equals("custom")) {
				setBaseFieldsEditable(true);
			} else {
				CorsNode server = CorsStore.getInstance().getServer(Integer.parseInt(value));
				this.ipEdit.setText(server.ip);
				this.portEdit.setText(String.valueOf(server.port));
				setBaseFieldsEditable(false);
			}
		}
	}

	/**
	 * Cancel finishes without touching the config, since all edits live only in connection and
	 * tracking. OK copies every field into those objects and then installs them as config.ntrip
	 * and config.rtcm.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_Cannel:
			finish();
			break;
		case R.id.button_ok:
			// The APN fields are saved as shown, whether they came from a stored entry or were
			// typed.
			this.connection.userInfo.first = this.apnNameEdit.getText().toString();
			this.connection.userInfo.second = this.apnUserEdit.getText().toString();
			this.connection.userInfo.third = this.apnPasswordEdit.getText().toString();

			if (this.autoToggle.isChecked()) {
				this.connection.useTls = true;
			} else {
				this.connection.useTls = false;
			}
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text, in which
			// case the previous retry count is kept.
			try {
				this.connection.retryCount = Integer.parseInt(this.retryCountEdit.getText().toString());
			} catch (NumberFormatException e) {
				// keep the previous retry count
			}

			// Exactly one branch runs: the radios are tested in NTRIP, Custom, ZHD, Huace order.
			// If none is checked, the final branch stores NTRIP.
			if (this.ntripRadio.isChecked()) {
				ConnectionSettings connectionSettings = this.connection;
				connectionSettings.type = CorrectionProtocol.NTRIP_3;

				CentroidAccumulator centroidAccumulator1 = (CentroidAccumulator) connectionSettings.clientInfo.second;
				// Host goes into sum and the parsed port into count, the same slots onCreate reads
				// to show them.
				centroidAccumulator1.sum = this.ipEdit.getText().toString();
				((CentroidAccumulator) this.connection.clientInfo.second).count = EditTextParser.parseIntText(this.portEdit);

				// The mount point is kept in both clientInfo.first and clientInfo.third.first.
				this.connection.clientInfo.first = this.baseMountPointEdit.getText().toString();

				DualSlot dualSlot1 = (DualSlot) this.connection.clientInfo.third;
				dualSlot1.first = this.baseMountPointEdit.getText().toString();

				DualSlot dualSlot2 = (DualSlot) this.connection.clientInfo.third;
				// The password goes into clientInfo.third.second, where onCreate reads it for
				// every protocol except ZHD.
				dualSlot2.second = this.basePasswordEdit.getText().toString();
			} else if (this.customRadio.isChecked()) {
				ConnectionSettings connectionSettings = this.connection;
				// Custom stores the same slots as NTRIP; only the type differs.
				connectionSettings.type = CorrectionProtocol.Custom_4;

				CentroidAccumulator centroidAccumulator1 = (CentroidAccumulator) connectionSettings.clientInfo.second;
				centroidAccumulator1.sum = this.ipEdit.getText().toString();
				((CentroidAccumulator) this.connection.clientInfo.second).count = EditTextParser.parseIntText(this.portEdit);

				this.connection.clientInfo.first = this.baseMountPointEdit.getText().toString();

				DualSlot dualSlot1 = (DualSlot) this.connection.clientInfo.third;
				dualSlot1.first = this.baseMountPointEdit.getText().toString();

				DualSlot dualSlot2 = (DualSlot) this.connection.clientInfo.third;
				dualSlot2.second = this.basePasswordEdit.getText().toString();
			} else if (this.zhdRadio.isChecked()) {
				ConnectionSettings connectionSettings = this.connection;
				connectionSettings.type = CorrectionProtocol.ZHD_5;

				CentroidAccumulator centroidAccumulator1 = (CentroidAccumulator) connectionSettings.clientInfo.second;
				centroidAccumulator1.sum = this.ipEdit.getText().toString();
				((CentroidAccumulator) this.connection.clientInfo.second).count = EditTextParser.parseIntText(this.portEdit);

				this.connection.clientInfo.first = this.baseMountPointEdit.getText().toString();

				// ZHD saves the second field into clientInfo.third.first, matching where onCreate
				// reads it. clientInfo.third.second is not written here.
				DualSlot dualSlot1 = (DualSlot) this.connection.clientInfo.third;
				dualSlot1.first = this.basePasswordEdit.getText().toString();
			} else if (this.huaceRadio.isChecked()) {
				// Huace writes only host, port and clientInfo.first. clientInfo.third keeps whatever
				// it held before.
				ConnectionSettings connectionSettings = this.connection;
				connectionSettings.type = CorrectionProtocol.Huace_6;

				CentroidAccumulator centroidAccumulator1 = (CentroidAccumulator) connectionSettings.clientInfo.second;
				centroidAccumulator1.sum = this.ipEdit.getText().toString();
				((CentroidAccumulator) this.connection.clientInfo.second).count = EditTextParser.parseIntText(this.portEdit);

				this.connection.clientInfo.first = this.baseMountPointEdit.getText().toString();
			} else {
				ConnectionSettings connectionSettings = this.connection;
				connectionSettings.type = CorrectionProtocol.NTRIP_3;
				connectionSettings.type = CorrectionProtocol.NTRIP_3;

				CentroidAccumulator centroidAccumulator1 = (CentroidAccumulator) connectionSettings.clientInfo.second;
				centroidAccumulator1.sum = this.ipEdit.getText().toString();
				((CentroidAccumulator) this.connection.clientInfo.second).count = EditTextParser.parseIntText(this.portEdit);

				this.connection.clientInfo.first = this.baseMountPointEdit.getText().toString();

				DualSlot dualSlot1 = (DualSlot) this.connection.clientInfo.third;
				dualSlot1.first = this.baseMountPointEdit.getText().toString();

				DualSlot dualSlot2 = (DualSlot) this.connection.clientInfo.third;
				dualSlot2.second = this.basePasswordEdit.getText().toString();
			}

			// The level radios are disabled unless WorkModeBase was set. In that case the priority
			// checked in onCreate is written back unchanged.
			if (this.highRadio.isChecked()) {
				this.tracking.priority = RateOption.High;
			} else {
				this.tracking.priority = RateOption.Low;
			}

			// Map the selected radio protocol name back to its index
			String string = String.valueOf(this.protocolSpinner.getSelectedItem());
			// Names are compared ignoring case. Both the PCC-GMSK and PCC-EOT names save 2, and
			// both SOUTH and South 9600 save 4. A name matching none of these leaves
			// tracking.channel as it was. For example, an entry shown as TrimTalk 450S(T) because
			// its mode number was unknown saves 3.
			if (string.equalsIgnoreCase("SATEL")) {
				this.tracking.channel = 0;
			} else if (string.equalsIgnoreCase("PCC-4FSK")) {
				this.tracking.channel = 1;
			} else if (string.equalsIgnoreCase("PCC-GMSK") || string.equalsIgnoreCase("PCC-EOT")) {
				this.tracking.channel = 2;
			} else if (string.equalsIgnoreCase("TrimTalk 450S(T)")) {
				this.tracking.channel = 3;
			} else if (string.equalsIgnoreCase("SOUTH") || string.equalsIgnoreCase("South 9600")) {
				this.tracking.channel = 4;
			} else if (string.equalsIgnoreCase("TrimTalk 450S(P)")) {
				this.tracking.channel = 5;
			} else if (string.equalsIgnoreCase("HiTarget 9600")) {
				this.tracking.channel = 6;
			} else if (string.equalsIgnoreCase("HiTarget 19200")) {
				this.tracking.channel = 7;
			} else if (string.equalsIgnoreCase("TrimMark II")) {
				this.tracking.channel = 8;
			} else if (string.equalsIgnoreCase("TrimMark III")) {
				this.tracking.channel = 9;
			} else if (string.equalsIgnoreCase("SOUTH 19200")) {
				this.tracking.channel = 10;
			}

			// Example: if the selected item reads 2, retryCount becomes 3 and the frequency text,
			// parsed by UnitUtils, is stored in frequencies[2]. onCreate reverses this by
			// selecting position retryCount minus one.
			int selectedPosition = UnitUtils.parseInt(this.channelSpinner.getSelectedItem().toString());
			this.tracking.retryCount = selectedPosition + 1;
			this.tracking.frequencies[selectedPosition] = UnitUtils.parseDouble(this.frequencyEdit.getText().toString());

			// After these two assignments the config holds the very objects this screen edited.
			// That is why they come last, once every field has been copied in.
			GpsConfigManager.getInstance().getConfig().config.ntrip = this.connection;
			GpsConfigManager.getInstance().getConfig().config.rtcm = this.tracking;
			finish();
			break;
		// The same visibility helper is also called near the end of onCreate.
		case R.id.checkBox_showBasePassword:
			AdminActivity.updatePasswordVisibility(this, this.basePasswordEdit, R.id.checkBox_showBasePassword);
			break;
		case R.id.image_button_ip_manage:
			// The server manager receives the current protocol in the ELEMENTTYPE extra. When this
			// screen comes back, onRestart rebuilds the CORS list.
			String protocol = currentProtocol();
			Intent ipManageIntent = new Intent(this, ServerIPManageActivity.class);
			ipManageIntent.putExtra("ELEMENTTYPE", protocol);
			startActivity(ipManageIntent);
			break;
		case R.id.image_button_operator_manage:
			// When this screen comes back, onRestart reloads the operator list and refills the APN
			// fields.
			startActivity(new Intent(this, OperatorManageActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * The order of steps matters. Views and listeners are bound first, and connection and tracking
	 * are copied before anything reads them. The radio part is then filled from tracking and the
	 * correction part from connection. setBaseFields runs only after the protocol radio has been
	 * checked from the saved type.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.daul_set_g99);
		Button button = (Button) findViewById(R.id.button_ok);
		if (button != null) {
			button.setOnClickListener(this);
		}

		Button button2 = (Button) findViewById(R.id.button_Cannel);
		if (button2 != null) {
			button2.setOnClickListener(this);
		}

		findViewById(R.id.image_button_operator_manage).setOnClickListener(this);

		this.ntripRadio = (RadioButton) findViewById(R.id.radioButton_Ntrip);
		this.customRadio = (RadioButton) findViewById(R.id.radioButton_Custom);
		this.zhdRadio = (RadioButton) findViewById(R.id.radioButton_ZHD);
		this.huaceRadio = (RadioButton) findViewById(R.id.radioButton_HuaCe);

		findViewById(R.id.image_button_ip_manage).setOnClickListener(this);

		// At this point the protocol radios still hold their layout state, because they are set
		// from connection.type further down.
		loadCorsSpinner();

		this.baseMountpointLabel = (TextView) findViewById(R.id.Base_Mountpoint);
		this.basePasswordLabel = (TextView) findViewById(R.id.Base_Password);
		this.autoToggle = (ToggleButton) findViewById(R.id.mTogBtn_Auto);
		this.retryCountEdit = (EditText_new) findViewById(R.id.edittext3);

		this.apnNameEdit = (EditText_new) findViewById(R.id.edittext_APN_Name);
		this.apnUserEdit = (EditText_new) findViewById(R.id.edittext_APN_User);
		this.apnPasswordEdit = (EditText_new) findViewById(R.id.edittext_APN_Password);

		this.baseMountPointEdit = (EditText_new) findViewById(R.id.edittext_BaseMountPoint);
		this.basePasswordEdit = (EditText_new) findViewById(R.id.edittext_BasePassword);
		this.ipEdit = (EditText) findViewById(R.id.edittext_IP);
		this.portEdit = (EditText) findViewById(R.id.edittext_Port);

		// The listener is attached before the radios are checked from the saved type, so that
		// setChecked call further down reaches it.
		this.protocolCheckedListener = new ProtocolCheckedListener(this);

		this.ntripRadio.setOnCheckedChangeListener(this.protocolCheckedListener);
		this.customRadio.setOnCheckedChangeListener(this.protocolCheckedListener);
		this.zhdRadio.setOnCheckedChangeListener(this.protocolCheckedListener);
		this.huaceRadio.setOnCheckedChangeListener(this.protocolCheckedListener);

		ConnectionSettings connectionSettings = GpsConfigManager.getInstance().getConfig().config.ntrip;
		ConnectionSettings clonedConnectionSettings = new ConnectionSettings();
		// A new object is filled by copyFrom instead of holding the config's own instance, so
		// typing in this screen does not change config.ntrip before OK.
		clonedConnectionSettings.copyFrom(connectionSettings);
		this.connection = clonedConnectionSettings;

		// Same copy step for the radio parameters, so channel and frequency edits stay local until
		// OK.
		TrackingParams syncConfig = GpsConfigManager.getInstance().getConfig().config.rtcm;
		TrackingParams clonedSyncConfig = new TrackingParams();
		clonedSyncConfig.copyFrom(syncConfig);
		this.tracking = clonedSyncConfig;

		this.channelSpinner = (Spinner) findViewById(R.id.spinner_pass);
		this.frequencyEdit = (EditText_new) findViewById(R.id.edittext_Channel);
		this.protocolSpinner = (Spinner) findViewById(R.id.spinner_type);

		ArrayAdapter<CharSequence> channelAdapter = ArrayAdapter.createFromResource(this, R.array.radio_channel,
				android.R.layout.simple_spinner_item);
		channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.channelSpinner.setAdapter(channelAdapter);

		// retryCount is stored one-based, so 3 selects position 2. A value of 0, or one past the
		// end of the array, falls back to position 0, which keeps the frequencies lookup below in
		// range.
		int currentPass = this.tracking.retryCount - 1;
		if (currentPass < 0 || currentPass >= this.tracking.frequencies.length) {
			currentPass = 0;
		}
		this.channelSpinner.setSelection(currentPass);

		String frequencyText = String.valueOf(this.tracking.frequencies[currentPass]);
		this.frequencyEdit.setText(frequencyText);

		PresetSelectionListener channelListener = new PresetSelectionListener(this);
		this.channelSpinner.setOnItemSelectedListener(channelListener);

		// When the receiver has reported its modes, the spinner lists exactly those, in the
		// reported order.
		if (this.tracking.modesKnown) {
			// Supported protocols come as a '|'-separated list of protocol indices
			String[] parts = this.tracking.availableModes.split("\\|");
			String[] displayNames = new String[parts.length];
			int selectedProtocolIndex = 0;

			// Example: availableModes "0|3|8" with channel 8 lists SATEL, TrimTalk 450S(T) and
			// TrimMark II and selects position 2. A number outside 0 to 10 is shown as TrimTalk
			// 450S(T). If channel is not in the list, position 0 stays selected.
			for (int i = 0; i < parts.length; i++) {
				int protocolValue = UnitUtils.parseInt(parts[i]);
				switch (protocolValue) {
				case 0:
					displayNames[i] = "SATEL";
					break;
				case 1:
					displayNames[i] = "PCC-4FSK";
					break;
				case 2:
					displayNames[i] = "PCC-EOT";
					break;
				case 3:
					displayNames[i] = "TrimTalk 450S(T)";
					break;
				case 4:
					displayNames[i] = "South 9600";
					break;
				case 5:
					displayNames[i] = "TrimTalk 450S(P)";
					break;
				case 6:
					displayNames[i] = "HiTarget 9600";
					break;
				case 7:
					displayNames[i] = "HiTarget 19200";
					break;
				case 8:
					displayNames[i] = "TrimMark II";
					break;
				case 9:
					displayNames[i] = "TrimMark III";
					break;
				case 10:
					displayNames[i] = "SOUTH 19200";
					break;
				default:
					displayNames[i] = "TrimTalk 450S(T)";
					break;
				}

				// If channel appears more than once, the last occurrence decides the selection.
				if (protocolValue == this.tracking.channel) {
					selectedProtocolIndex = i;
				}
			}

			this.protocolAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, displayNames);
			this.protocolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.protocolSpinner.setAdapter(this.protocolAdapter);
			this.protocolSpinner.setSelection(selectedProtocolIndex);
			this.protocolSpinner.setEnabled(true);
		} else if (ReceiverBase.ensureInstance().deviceInfo.radio.model.contains("XDL")) {
			// Otherwise the protocol list depends on the radio module model
			this.protocolAdapter = ArrayAdapter.createFromResource(this, R.array.XDL_protocal, android.R.layout.simple_spinner_item);
			this.protocolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.protocolSpinner.setAdapter(this.protocolAdapter);

			// Channels 0 to 4 select the position of the same number, 8 selects position 5, and
			// every other value falls back to position 3.
			switch (this.tracking.channel) {
			case 0:
				this.protocolSpinner.setSelection(0);
				break;
			case 1:
				this.protocolSpinner.setSelection(1);
				break;
			case 2:
				this.protocolSpinner.setSelection(2);
				break;
			case 3:
				this.protocolSpinner.setSelection(3);
				break;
			case 4:
				this.protocolSpinner.setSelection(4);
				break;
			case 5:
			case 6:
			case 7:
			case 9:
			default:
				this.protocolSpinner.setSelection(3);
				break;
			case 8:
				this.protocolSpinner.setSelection(5);
				break;
			}

			this.protocolSpinner.setEnabled(true);
		} else if (ReceiverBase.ensureInstance().deviceInfo.radio.model.contains("SATEL")) {
			this.protocolAdapter = ArrayAdapter.createFromResource(this, R.array.SATEL_protocal, android.R.layout.simple_spinner_item);
			this.protocolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.protocolSpinner.setAdapter(this.protocolAdapter);

			// Channels 0 to 3 select the position of the same number; any other channel selects
			// position 3.
			switch (this.tracking.channel) {
			case 0:
				this.protocolSpinner.setSelection(0);
				break;
			case 1:
				this.protocolSpinner.setSelection(1);
				break;
			case 2:
				this.protocolSpinner.setSelection(2);
				break;
			case 3:
				this.protocolSpinner.setSelection(3);
				break;
			default:
				this.protocolSpinner.setSelection(3);
				break;
			}

			this.protocolSpinner.setEnabled(true);
		} else if (ReceiverBase.ensureInstance().deviceInfo.radio.model.contains("U1002")) {
			this.protocolAdapter = ArrayAdapter.createFromResource(this, R.array.U1002_protocal,
					android.R.layout.simple_spinner_item);
			this.protocolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.protocolSpinner.setAdapter(this.protocolAdapter);

			// Only channels 6 and 7 are told apart; everything else selects position 0.
			switch (this.tracking.channel) {
			case 6:
				this.protocolSpinner.setSelection(0);
				break;
			case 7:
				this.protocolSpinner.setSelection(1);
				break;
			default:
				this.protocolSpinner.setSelection(0);
				break;
			}

			this.protocolSpinner.setEnabled(true);
		} else if (ReceiverBase.ensureInstance().deviceInfo.radio.model.contains("DU1003D")) {
			this.protocolAdapter = ArrayAdapter.createFromResource(this, R.array.DU1003D_protocal,
					android.R.layout.simple_spinner_item);
			this.protocolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.protocolSpinner.setAdapter(this.protocolAdapter);

			// Channel 3 selects position 0 and channel 4 position 1; other values select 0.
			switch (this.tracking.channel) {
			case 3:
				this.protocolSpinner.setSelection(0);
				break;
			case 4:
				this.protocolSpinner.setSelection(1);
				break;
			default:
				this.protocolSpinner.setSelection(0);
				break;
			}

			this.protocolSpinner.setEnabled(true);
		} else if (ReceiverBase.ensureInstance().deviceInfo.radio.model.contains("DU1006D")
				|| ReceiverBase.ensureInstance().deviceInfo.radio.model.contains("DU5001D")) {
			this.protocolAdapter = ArrayAdapter.createFromResource(this, R.array.DU1006D_protocal,
					android.R.layout.simple_spinner_item);
			this.protocolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.protocolSpinner.setAdapter(this.protocolAdapter);

			// Channels 2, 3, 4, 9 and 10 take positions 0 to 4. Any other value makes no
			// setSelection call, leaving the selection the spinner had after setAdapter.
			switch (this.tracking.channel) {
			case 2:
				this.protocolSpinner.setSelection(0);
				break;
			case 3:
				this.protocolSpinner.setSelection(1);
				break;
			case 4:
				this.protocolSpinner.setSelection(2);
				break;
			case 9:
				this.protocolSpinner.setSelection(3);
				break;
			case 10:
				this.protocolSpinner.setSelection(4);
				break;
			}

			this.protocolSpinner.setEnabled(true);
		} else if (ReceiverBase.ensureInstance().deviceInfo.radio.model.contains("U101")
				|| ReceiverBase.ensureInstance().deviceInfo.radio.model.contains("U113")) {
			this.protocolAdapter = ArrayAdapter.createFromResource(this, R.array.U101_protocal,
					android.R.layout.simple_spinner_item);
			this.protocolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.protocolSpinner.setAdapter(this.protocolAdapter);

			// Only channels 3 and 9 set a position; other values leave the selection from
			// setAdapter.
			switch (this.tracking.channel) {
			case 3:
				this.protocolSpinner.setSelection(0);
				break;
			case 9:
				this.protocolSpinner.setSelection(1);
				break;
			}

			this.protocolSpinner.setEnabled(true);
		} else {
			// For an unrecognised model no adapter is set here, and the spinner is disabled.
			this.protocolSpinner.setEnabled(false);
		}

		this.levelGroup = (RadioGroup) findViewById(R.id.radiogroup);
		this.lowRadio = (RadioButton) findViewById(R.id.low);
		this.highRadio = (RadioButton) findViewById(R.id.high);
		// Any priority other than High shows as low, and OK would then save Low.
		if (this.tracking.priority == RateOption.High) {
			this.levelGroup.check(this.highRadio.getId());
		} else {
			this.levelGroup.check(this.lowRadio.getId());
		}

		// An unknown type checks the NTRIP radio, so OK would later save it as NTRIP. Only ZHD
		// swaps the captions to group and sub-group number.
		CorrectionProtocol correctionProtocol = this.connection.type;
		if (correctionProtocol == CorrectionProtocol.NTRIP_3) {
			this.ntripRadio.setChecked(true);
			this.baseMountpointLabel.setText(R.string.textview_base_mountpoint);
			this.basePasswordLabel.setText(R.string.textview_password);
		} else if (correctionProtocol == CorrectionProtocol.Custom_4) {
			this.customRadio.setChecked(true);
			this.baseMountpointLabel.setText(R.string.textview_base_mountpoint);
			this.basePasswordLabel.setText(R.string.textview_password);
		} else if (correctionProtocol == CorrectionProtocol.ZHD_5) {
			this.zhdRadio.setChecked(true);
			this.baseMountpointLabel.setText(R.string.textview_group_number);
			this.basePasswordLabel.setText(R.string.textview_sub_group_number);
		} else if (correctionProtocol == CorrectionProtocol.Huace_6) {
			this.huaceRadio.setChecked(true);
			this.baseMountpointLabel.setText(R.string.textview_base_mountpoint);
			this.basePasswordLabel.setText(R.string.textview_password);
		} else {
			this.ntripRadio.setChecked(true);
			this.baseMountpointLabel.setText(R.string.textview_base_mountpoint);
			this.basePasswordLabel.setText(R.string.textview_password);
		}

		AdminActivity.updatePasswordVisibility(this, this.basePasswordEdit, R.id.checkBox_showBasePassword);

		if (this.connection.useTls) {
			this.autoToggle.setChecked(true);
		} else {
			this.autoToggle.setChecked(false);
		}

		String retryCount = String.valueOf(this.connection.retryCount);
		this.retryCountEdit.setText(retryCount);

		loadOperatorSpinner();

		// Host and port come from the working copy; setBaseFields then selects the matching CORS
		// entry or custom.
		CentroidAccumulator centroidAccumulator = (CentroidAccumulator) this.connection.clientInfo.second;
		String ip = (String) centroidAccumulator.sum;
		int port = centroidAccumulator.count;
		setBaseFields(ip, port);

		// ZHD keeps its group number in clientInfo.first and its sub-group number in
		// clientInfo.third.first. Other protocols show the mount point the receiver reports
		// and take the password from clientInfo.third.second.
		if (this.connection.type == CorrectionProtocol.ZHD_5) {
			this.baseMountPointEdit.setText((String) this.connection.clientInfo.first);

			DualSlot dualSlot = (DualSlot) this.connection.clientInfo.third;
			this.basePasswordEdit.setText((String) dualSlot.first);
			// Plain text input for ZHD keeps the sub-group number readable, while the other
			// protocols mask the field as a password.
			this.basePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			String stationName = (String) ReceiverBase.ensureInstance().config.config.ntrip.clientInfo.first;
			this.baseMountPointEdit.setText(stationName);

			DualSlot dualSlot2 = (DualSlot) this.connection.clientInfo.third;
			this.basePasswordEdit.setText((String) dualSlot2.second);
			this.basePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		// Unless WorkModeBase is true, both level radios are disabled and the priority shown stays
		// the one loaded.
		if (getIntent().getBooleanExtra("WorkModeBase", false)) {
			this.levelGroup.setEnabled(true);
			this.lowRadio.setEnabled(true);
			this.highRadio.setEnabled(true);
		} else {
			this.levelGroup.setEnabled(false);
			this.lowRadio.setEnabled(false);
			this.highRadio.setEnabled(false);
		}
	}

	/**
	 * Runs when the screen comes back after being stopped, for example on return from either
	 * manager. Both lists are rebuilt, and the CORS match uses the host and port currently typed
	 * rather than the copied config. loadOperatorSpinner refills the APN fields from
	 * connection.userInfo, which only OK updates, so those fields again show the loaded values.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		loadCorsSpinner();

		String ip = this.ipEdit.getText().toString();
		int port = EditTextParser.parseIntText(this.portEdit);
		setBaseFields(ip, port);

		loadOperatorSpinner();
	}
}
