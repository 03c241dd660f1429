/*
 * Lets the user edit the receiver's network link and correction-source settings, and writes them
 * back to the shared config. onCreate copies the stored ConnectionSettings into the settings
 * field, fills every widget from that copy, and loads the server and operator pick lists from
 * CorsStore and OperatorStore. The radio listeners keep the protocol and link choices mutually
 * exclusive and swap labels, input types and visible blocks. OK copies the widget values into the
 * copy and puts it back into the config. The WiFi scan button sends receiver commands, and the
 * answer arrives later as a StringArrayHolder event on the main thread. onRestart reloads both
 * lists after the manage screens return.
 */
package com.bratania.device.rtk_setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bratania.base.GeoEventBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.cube.AdminActivity;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.gnss2.CentroidAccumulator;
import app.gnss2.ConnectionSettings;
import app.gnss2.CorrectionProtocol;
import app.gnss2.DualSlot;
import app.command.Command;
import events.StringArrayHolder;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.ReceiverBase;
import network.ApnInfo;
import text.StringFormat;

public class DualSetActivity extends GeoEventBaseActivity implements CompoundButton.OnCheckedChangeListener, GeoDropDownSpinner.SimpleSelectionListener{

    /**
     * Output port field; onCreate fills it from the serial config's baudRate, and OK parses it
     * back into that same field.
     */
    EditText outputPortEdit;
    String[] baudRates;
    private RadioButton ntripRadio, customRadio, zhdRadio, huaceRadio;
    private TextView baseMountpointLabel, basePasswordLabel;
    private EditText_new intervalEdit, baseMountpointEdit, basePasswordEdit;
    private EditText ipEdit, portEdit;
    private RadioButton gprsRadio, wifiRadio;
    private ToggleButton autoToggle;
    /**
     * Working copy of the stored connection settings, made in onCreate. Widgets change only this
     * copy until OK assigns it into the config, so Cancel or back leaves the stored settings
     * untouched.
     */
    ConnectionSettings settings = null;
    private GeoEditDropdownSpinner wifiSsidSpinner = null;
    private GeoDropDownSpinner operatorSpinner;
    private GeoDropDownSpinner nameSpinner;
    private EditText_new apnNameEdit, apnUserEdit, apnPasswordEdit;

    /**
     * Shows the given server, then looks it up in CorsStore under the current network type. On a
     * match, the spinner entry whose code is that index is selected and both fields are locked;
     * otherwise the spinner shows "custom" and the fields stay editable.
     */
    private void setServerEntry(String ip, int port) {
        ipEdit.setText(ip);
        portEdit.setText("" + port);
        String elementType = getSelectedNetworkType();
        int index = CorsStore.getInstance().findServerIndex(elementType, ip, port);
        if (index != -1) {
        	if(nameSpinner!=null)
        		nameSpinner.selectByCode(String.valueOf(index));
            setServerEditable(false);
        } else {
        	if(nameSpinner!=null)
        		nameSpinner.selectByCode("custom");
            setServerEditable(true);
        }
    }

    /**
     * Locking is done through focusability, so the text stays visible but cannot be focused for
     * typing; the value then comes only from the chosen spinner entry.
     */
    private void setServerEditable(boolean isEditable) {
        ipEdit.setFocusable(isEditable);
        ipEdit.setFocusableInTouchMode(isEditable);
        portEdit.setFocusable(isEditable);
        portEdit.setFocusableInTouchMode(isEditable);
    }

    /**
     * Shared by the GPRS and WiFi radios; it dispatches on the view id, so a radio with another id
     * is ignored.
     */
    CompoundButton.OnCheckedChangeListener connectionTypeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.radioButton_GPRS) {
                DualSetActivity.handleGprsChecked(DualSetActivity.this);
            } else if (buttonView.getId() == R.id.radioButton_WIFI) {
                DualSetActivity.handleWifiChecked(DualSetActivity.this);
            }
        }
    };

    /**
     * When GPRS becomes checked, WiFi is unchecked, which re-enters the listener for WiFi, and the
     * APN block is shown in place of the WiFi block.
     */
    static void handleGprsChecked(DualSetActivity activity) {
        if (activity.gprsRadio.isChecked()) {
            activity.wifiRadio.setChecked(false);

            activity.setViewVisibility(R.id.linearLayout_Network_APN, View.VISIBLE);
            activity.setViewVisibility(R.id.linearLayout_Network_WIFI, View.GONE);
        } else {
            activity.gprsRadio.setChecked(false);
        }
    }

    /**
     * Mirror of the GPRS handler: a checked WiFi radio shows the WiFi block, hides the APN block
     * and unchecks GPRS.
     */
    static void handleWifiChecked(DualSetActivity activity) {
        if (activity.wifiRadio.isChecked()) {
            activity.setViewVisibility(R.id.linearLayout_Network_APN, View.GONE);
            activity.setViewVisibility(R.id.linearLayout_Network_WIFI, View.VISIBLE);
            activity.gprsRadio.setChecked(false);
        } else {
            activity.wifiRadio.setChecked(false);
        }
    }

    /**
     * Only the NTRIP protocol maps to "NTRIP"; Custom, ZHD, Huace and no selection all give
     * "TCPIP". The result keys the CorsStore lookups and is passed to the server manage screen.
     */
    private String getSelectedNetworkType() {
        return ntripRadio.isChecked() ? "NTRIP" : "TCPIP";
    }

    /**
     * Rebuilds the server spinner for the current network type. It does nothing if the layout has
     * no such spinner.
     */
    private void loadCorsServers() {
    	if(nameSpinner!=null){
    		nameSpinner.clearItems();
	        String elementType = getSelectedNetworkType();
	        ArrayList<CorsStore.CorsNode> corsServers = CorsStore.getInstance().getServers(elementType);
	        for (int i = 0; i < corsServers.size(); ) {
	            CorsStore.CorsNode operator = corsServers.get(i);
	            String label = StringFormat.format("%s: %s", operator.countryCode, operator.name);
	            // adds the entry and returns the next index
	            i = SpinnerItemHelper.addSpinnerEntry(i, nameSpinner, label, i, 1);
	        }
	        // The "custom" entry is appended after the stored servers, and that code is what
	        // onItemSelected2 and setServerEntry test for.
	        nameSpinner.addItemWithCode(getString(R.string.activity_rover_network_set_cors_custom), "custom");
	        nameSpinner.setListener(this);
    	}
    }
    
    /**
     * Rebuilds the operator spinner, then fills the APN fields from settings.userInfo, not from
     * what is on screen. Called again from onRestart, it therefore replaces unsaved APN edits with
     * the values in the working copy.
     */
    private void loadOperatorApns() {
    	if(operatorSpinner!=null){
    		operatorSpinner.clearItems();
    		ArrayList<OperatorStore.ApnEntry> operators = OperatorStore.getInstance().getEntries();
            for (int i = 0; i < operators.size(); ) {
                OperatorStore.ApnEntry operator = operators.get(i);
                String label = StringFormat.format("%s: %s", operator.region, operator.operatorName);
                // adds the entry and returns the next index
                i = SpinnerItemHelper.addSpinnerEntry(i, operatorSpinner, label, i, 1);
            }
            operatorSpinner.addItemWithCode(getString(R.string.activity_rover_network_set_cors_custom), "custom");
            operatorSpinner.setListener(this);
    	}
        // The three ApnInfo slots hold the APN name, user and password, in that order; OK writes
        // them back in the same order.
        ApnInfo apn = settings.userInfo;
        String apnName = (String)apn.first;
        String apnUser = (String)apn.second;
        String apnPass = (String)apn.third;
        apnNameEdit.setText(apnName);
        apnUserEdit.setText(apnUser);
        apnPasswordEdit.setText(apnPass);
        // A stored operator with the same name, user and password is selected and its fields are
        // locked; otherwise "custom" is selected and the fields stay editable.
        int operatorIndex = OperatorStore.getInstance().indexOfEntry(apnName, apnUser, apnPass);
        if (operatorIndex != -1) {
        	operatorSpinner.selectByCode(String.valueOf(operatorIndex));
            setApnEditable(false);
        } else {
            operatorSpinner.selectByCode("custom");
            setApnEditable(true);
        }
        AdminActivity.updatePasswordVisibility(this, apnPasswordEdit, R.id.checkBox_showAPNPassword);
    }
    
    private void setApnEditable(boolean isEditable) {
    	apnUserEdit.setFocusable(isEditable);
    	apnUserEdit.setFocusableInTouchMode(isEditable);
    	apnNameEdit.setFocusable(isEditable);
    	apnNameEdit.setFocusableInTouchMode(isEditable);
        apnPasswordEdit.setFocusable(isEditable);
        apnPasswordEdit.setFocusableInTouchMode(isEditable);
    }

	/**
	 * One callback serves both spinners and is told apart by view id. Codes other than "custom"
	 * are parsed as integers and used as list indexes, so they must be the numeric codes added
	 * when the lists were loaded.
	 */
	@Override
	public void onItemSelected2(View view, String text, String code) {
		if (view.getId() == R.id.activity_dual_set_geo_spinner_operator) {
            if (!code.equals("custom")) {
                OperatorStore.ApnEntry item = OperatorStore.getInstance().getEntry(Integer.parseInt(code));
                // An operator entry's server value goes into the APN name field, together with its
                // user and password.
                apnNameEdit.setText(item.server);
                apnUserEdit.setText(item.user);
                apnPasswordEdit.setText(item.password);
                setApnEditable(false);
            } else {
                setApnEditable(true);
            }
        }
		if (view.getId() == R.id.geo_spinner_name) {

			if (code.equals("custom")) {
				setServerEditable(true);
			} else {
				// Choosing a stored server copies its address and port into the fields and locks
				// them; "custom" unlocks them and keeps whatever text is there.
				CorsStore.CorsNode item = CorsStore.getInstance().getServer(Integer.parseInt(code));
				ipEdit.setText((item.ip));
				portEdit.setText(String.valueOf("" + item.port));
				setServerEditable(false);
			}
		}
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The branch is chosen by the label of the changed button, compared ignoring case with
		// NTRIP, CUSTOM, ZHD and HUACE, so those labels must read that way.
		RadioButton radiobutton = (RadioButton)findViewById(buttonView.getId());
		String text = (String) radiobutton.getText();
		if (text.equalsIgnoreCase("NTRIP")) {
			if(ntripRadio.isChecked()){
			// Each setChecked(false) on another radio that was checked calls this method again for
			// that radio, synchronously.
			ntripRadio.setChecked(true);
			customRadio.setChecked(false);
			zhdRadio.setChecked(false);
			huaceRadio.setChecked(false);
			}
			else
				ntripRadio.setChecked(false);
			
			// Labels and input type are set after the nested calls for the other radios have run,
			// so the checked protocol's labels are the ones left showing.
			baseMountpointLabel.setText(R.string.textview_base_mountpoint);
			basePasswordLabel.setText(R.string.textview_password);
			basePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (text.equalsIgnoreCase("CUSTOM")) {
			if(customRadio.isChecked()){
			ntripRadio.setChecked(false);
			customRadio.setChecked(true);
			zhdRadio.setChecked(false);
			huaceRadio.setChecked(false);
			}
			else
				customRadio.setChecked(false);
			
			baseMountpointLabel.setText(R.string.textview_base_mountpoint);
			basePasswordLabel.setText(R.string.textview_password);
			basePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (text.equalsIgnoreCase("ZHD")) {
			if(zhdRadio.isChecked()){
			ntripRadio.setChecked(false);
			customRadio.setChecked(false);
			zhdRadio.setChecked(true);
			huaceRadio.setChecked(false);
			}
			else
				zhdRadio.setChecked(false);
			
			// ZHD reuses the two fields as group number and sub group number, and the second one
			// is typed as plain text, not as a password.
			baseMountpointLabel.setText(R.string.textview_group_number);
			basePasswordLabel.setText(R.string.textview_sub_group_number);
			basePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (text.equalsIgnoreCase("HUACE")) {
			if(huaceRadio.isChecked()){
			ntripRadio.setChecked(false);
			customRadio.setChecked(false);
			zhdRadio.setChecked(false);
			huaceRadio.setChecked(true);
			}
			else
				huaceRadio.setChecked(false);
			
			baseMountpointLabel.setText(R.string.textview_base_mountpoint);
			basePasswordLabel.setText(R.string.textview_password);
			basePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Builds the result in the working copy: link first, then reconnect values, then the
		// correction protocol. Only after that does it store the copy and the output port in the
		// config and close.
		case R.id.button_ok: {
			// 网络
			if (wifiRadio.isChecked()) {
				settings.host = "WIFI";
				// The WiFi mode is kept only if it is already CLIENT or CLIENTAP; any other value,
				// including null, becomes CLIENT.
				boolean isClient = ("CLIENT".equals(settings.masterConfig.user));
				boolean isClientAp = ("CLIENTAP".equals(settings.masterConfig.user));
				if (!isClient && !isClientAp) {
					settings.masterConfig.user = "CLIENT";
				}
				// The typed or picked SSID goes into masterConfig.host, with null turned into an
				// empty string; masterConfig.port holds the WiFi password.
				settings.masterConfig.host = wifiSsidSpinner.getInputText();
				if (settings.masterConfig.host == null) {
					settings.masterConfig.host = "";
				}
				settings.masterConfig.port = readText(R.id.editText_WIFI_Password);
			} else {
				settings.host = "GPRS";
				settings.userInfo.first = apnNameEdit.getText().toString();
				settings.userInfo.second = apnUserEdit.getText().toString();
				settings.userInfo.third = apnPasswordEdit.getText().toString();
			}
			settings.useTls = autoToggle.isChecked();

			// The toggle is stored as useTls, and the number in the interval field is stored as
			// retryCount.
			settings.retryCount = UnitUtils.parseInt(intervalEdit.getText().toString());

			// 校正配置
			if (ntripRadio.isChecked()) {
				// Every protocol branch writes the server address and port into the
				// CentroidAccumulator in clientInfo.second, and the mountpoint or group number
				// into clientInfo.first.
				settings.type = CorrectionProtocol.NTRIP_3;
				((CentroidAccumulator) settings.clientInfo.second).sum = ipEdit.getText().toString();
				((CentroidAccumulator) settings.clientInfo.second).count = EditTextParser.parseIntText(portEdit);
				settings.clientInfo.first = baseMountpointEdit.getText().toString();
				((DualSlot) settings.clientInfo.third).second = basePasswordEdit.getText().toString();

			} else if (customRadio.isChecked()) {
				settings.type = CorrectionProtocol.Custom_4;
				((CentroidAccumulator) settings.clientInfo.second).sum = ipEdit.getText().toString();
				((CentroidAccumulator) settings.clientInfo.second).count = EditTextParser.parseIntText(portEdit);
				settings.clientInfo.first = baseMountpointEdit.getText().toString();
				((DualSlot) settings.clientInfo.third).second = basePasswordEdit.getText().toString();

			} else if (zhdRadio.isChecked()) {
				settings.type = CorrectionProtocol.ZHD_5;
				((CentroidAccumulator) settings.clientInfo.second).sum = ipEdit.getText().toString();
				((CentroidAccumulator) settings.clientInfo.second).count = EditTextParser.parseIntText(portEdit);
				settings.clientInfo.first = baseMountpointEdit.getText().toString();
				// ZHD writes the password field to the account's first slot. Huace below writes no
				// credential, so the copied one is kept.
				((DualSlot) settings.clientInfo.third).first = basePasswordEdit.getText().toString();

			} else if (huaceRadio.isChecked()) {
				// Huace writes the address, port and mountpoint but no credential.
				settings.type = CorrectionProtocol.Huace_6;
				((CentroidAccumulator) settings.clientInfo.second).sum = ipEdit.getText().toString();
				((CentroidAccumulator) settings.clientInfo.second).count = EditTextParser.parseIntText(portEdit);
				settings.clientInfo.first = baseMountpointEdit.getText().toString();

			} else {
				// With no protocol radio checked, the values are saved exactly as for NTRIP.
				settings.type = CorrectionProtocol.NTRIP_3;
				settings.type = CorrectionProtocol.NTRIP_3;
				((CentroidAccumulator) settings.clientInfo.second).sum = ipEdit.getText().toString();
				((CentroidAccumulator) settings.clientInfo.second).count = EditTextParser.parseIntText(portEdit);
				settings.clientInfo.first = baseMountpointEdit.getText().toString();
				((DualSlot) settings.clientInfo.third).second = basePasswordEdit.getText().toString();
			}
			// Puts the edited copy into the config in place of the earlier object; nothing is
			// stored before this point.
			GpsConfigManager.getInstance().getConfig().config.ntrip = settings;

			// 输出端口配置
			int port = EditTextParser.parseIntText(outputPortEdit);
			GpsConfigManager.getInstance().getConfig().config.serial.baudRate = port;
			
			finish();

		}
			break;
		case R.id.button_Cannel:
			finish();
			break;
		case R.id.image_button_operator_manage: {
    		Intent intent = new Intent(this, OperatorManageActivity.class);
            startActivity(intent);
		}
            break;
		case R.id.checkBox_showAPNPassword:
			AdminActivity.updatePasswordVisibility(this, apnPasswordEdit, R.id.checkBox_showAPNPassword);
			break;
		// The current network type is sent as the ELEMENTTYPE extra, so the manage screen shows
		// the same list as the spinner.
		case R.id.image_button_ip_manage: {
			String elementType = getSelectedNetworkType();
    		Intent intent = new Intent(this, ServerIPManageActivity.class);
            intent.putExtra("ELEMENTTYPE", elementType);
            startActivity(intent);
		}
			break;
		case R.id.checkBox_showBasePassword:
			AdminActivity.updatePasswordVisibility(this, basePasswordEdit, R.id.checkBox_showBasePassword);
			break;
			
		case R.id.checkBox_showWiFiPassword: {
			EditText_new textWifiPassword = (EditText_new) findViewById(R.id.editText_WIFI_Password);
			AdminActivity.updatePasswordVisibility(this, textWifiPassword, R.id.checkBox_showWiFiPassword);
		}
			break;
		// Asks the receiver for nearby WiFi names. The request uses the stored WiFi mode, or
		// CLIENT when none is set.
		case R.id.button_getwifiList:
		{
			GpsDeviceType device= GpsConfig.getInstance().getDeviceModel();
			ConnectionType type = GpsConfig.getInstance().getConnectionType();
			ArrayList<Command> command = null;
			if(settings.masterConfig.user != null) {
				 command = DeviceHandler.getInstance().buildNamedRequest(device, type, true, settings.masterConfig.user);
				}
				else {
					command = DeviceHandler.getInstance().buildNamedRequest(device, type, true, "CLIENT");
				}
				// If no command list can be built, nothing is sent and no dialog is shown.
				if (command == null) {
					return;
				}
			CommandSendManager.getInstance().setCommandList(command);
			CommandSendManager.getInstance().startSending();
			// A non-cancellable progress dialog stays up until the event handler receives the name
			// list and dismisses it.
			progressDialog = new Dialog(DualSetActivity.this, R.style.new_circle_progress);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setContentView(R.layout.loyout_wifiscearch);
			progressDialog.show();
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Set while a WiFi scan is pending and cleared once the scan result arrives.
	 */
	private Dialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The OK, Cancel and WiFi-list buttons are wired only if they exist in the layout; the
		// manage buttons below are used without a null check.
		setContentView(R.layout.daul_set);
		baudRates = getResources().getStringArray(R.array.OutRadio_Baud);
		Button okButton = (Button) findViewById(R.id.button_ok);
		if (okButton != null)
			okButton.setOnClickListener(this);
		Button btn = (Button) findViewById(R.id.button_Cannel);
		if (btn != null)
			btn.setOnClickListener(this);
				
		Button btnWifiList = (Button) findViewById(R.id.button_getwifiList);
		if (btnWifiList != null)
			btnWifiList.setOnClickListener(this);
		
		findViewById(R.id.image_button_operator_manage).setOnClickListener(this);
		
		ntripRadio = (RadioButton) findViewById(R.id.radioButton_Ntrip);
		customRadio = (RadioButton) findViewById(R.id.radioButton_Custom);
		zhdRadio = (RadioButton) findViewById(R.id.radioButton_ZHD);
		huaceRadio = (RadioButton) findViewById(R.id.radioButton_HuaCe);
		
		findViewById(R.id.image_button_ip_manage).setOnClickListener(this);
		
		baseMountpointLabel = (TextView) findViewById(R.id.Base_Mountpoint);
		basePasswordLabel = (TextView)findViewById(R.id.Base_Password);
		
		autoToggle = (ToggleButton) findViewById(R.id.mTogBtn_Auto);

		intervalEdit = (EditText_new) findViewById(R.id.edittext3);
		apnNameEdit = (EditText_new) findViewById(R.id.edittext_APN_Name);
		apnUserEdit = (EditText_new) findViewById(R.id.edittext_APN_User);
		apnPasswordEdit = (EditText_new) findViewById(R.id.edittext_APN_Password);
		baseMountpointEdit = (EditText_new) findViewById(R.id.edittext_BaseMountPoint);
		basePasswordEdit = (EditText_new) findViewById(R.id.edittext_BasePassword);
		ipEdit = (EditText) findViewById(R.id.edittext_IP);
		portEdit = (EditText) findViewById(R.id.edittext_Port);

		ntripRadio.setOnCheckedChangeListener(this);
		customRadio.setOnCheckedChangeListener(this);
		zhdRadio.setOnCheckedChangeListener(this);
		huaceRadio.setOnCheckedChangeListener(this);

		outputPortEdit = (EditText) findViewById(R.id.edittext_OutPutPort);

		gprsRadio = (RadioButton)findViewById(R.id.radioButton_GPRS);
		wifiRadio = (RadioButton)findViewById(R.id.radioButton_WIFI);

		gprsRadio.setOnCheckedChangeListener(connectionTypeListener);
		wifiRadio.setOnCheckedChangeListener(connectionTypeListener);
		wifiSsidSpinner = (GeoEditDropdownSpinner)findViewById(R.id.geo_spinner_wifi_ssid);
		// The stored settings are copied, not referenced, so editing the widgets cannot change the
		// config before OK is pressed.
		ConnectionSettings source = GpsConfigManager.getInstance().getConfig().config.ntrip;
		ConnectionSettings copy = new ConnectionSettings();
		copy.copyFrom(source);
		settings = copy;

		operatorSpinner = (GeoDropDownSpinner) findViewById(R.id.activity_dual_set_geo_spinner_operator);
		nameSpinner = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_name);
		
		// The server list is loaded here, before the stored protocol radio is checked below.
		loadCorsServers();
		
		// Checking a radio here also runs onCheckedChanged; a protocol type not in this list falls
		// back to NTRIP.
		CorrectionProtocol receivedType = settings.type;
		if (receivedType == CorrectionProtocol.NTRIP_3) {
			ntripRadio.setChecked(true);
			baseMountpointLabel.setText(R.string.textview_base_mountpoint);
			basePasswordLabel.setText(R.string.textview_password);
		} else if (receivedType == CorrectionProtocol.Custom_4) {
			customRadio.setChecked(true);
			baseMountpointLabel.setText(R.string.textview_base_mountpoint);
			basePasswordLabel.setText(R.string.textview_password);
		} else if (receivedType == CorrectionProtocol.ZHD_5) {
			zhdRadio.setChecked(true);
			baseMountpointLabel.setText(R.string.textview_group_number);
			basePasswordLabel.setText(R.string.textview_sub_group_number);
		} else if (receivedType == CorrectionProtocol.Huace_6) {
			huaceRadio.setChecked(true);
			baseMountpointLabel.setText(R.string.textview_base_mountpoint);
			basePasswordLabel.setText(R.string.textview_password);
		}
		else{
			ntripRadio.setChecked(true);
			baseMountpointLabel.setText(R.string.textview_base_mountpoint);
			basePasswordLabel.setText(R.string.textview_password);
		}
		AdminActivity.updatePasswordVisibility(this, basePasswordEdit, R.id.checkBox_showBasePassword);
		
		autoToggle.setChecked(settings.useTls);
		String interval = String.valueOf(settings.retryCount);
		intervalEdit.setText(interval);
		
		loadOperatorApns();
		// Runs after loadCorsServers, so the stored address and port can be matched against
		// spinner entries that already exist.
		setServerEntry((String) ((CentroidAccumulator) settings.clientInfo.second).sum, ((CentroidAccumulator) settings.clientInfo.second).count);
		// ZHD keeps its sub group number in the account's first slot as plain text. Every other protocol
		// uses the second slot with password input.
		if (settings.type == CorrectionProtocol.ZHD_5) {
			baseMountpointEdit.setText((String) settings.clientInfo.first);
			basePasswordEdit.setText((String) ((DualSlot) settings.clientInfo.third).first);
			basePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			// For non-ZHD protocols the mountpoint field starts from the mount point the receiver reports, not
			// from the stored mountpoint.
			String baseID = (String) ReceiverBase.ensureInstance().config.config.ntrip.clientInfo.first;
			baseMountpointEdit.setText(baseID);
			basePasswordEdit.setText((String) ((DualSlot) settings.clientInfo.third).second);
			basePasswordEdit.setInputType(
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		View.OnClickListener historyErryTabListener = new ShowSingleChoiceListener(DualSetActivity.this);
		ImageView historyOrRefBtn = (ImageView) findViewById(R.id.btn_select3);
		historyOrRefBtn.setOnClickListener(historyErryTabListener);

		// The output port field shows the serial baudRate stored in the config.
		int port = GpsConfigManager.getInstance().getConfig().config.serial.baudRate;
		outputPortEdit.setText(String.valueOf(port));
		
		// Checking a link radio runs connectionTypeListener, which shows the matching APN or WiFi
		// block. Any host other than WIFI selects GPRS.
		if(settings.host.equals("WIFI")) {
			wifiRadio.setChecked(true);
		}
		else if(settings.host.equals("GPRS")){
			gprsRadio.setChecked(true);
		}
		else{
			//default=gprs
			gprsRadio.setChecked(true);
		}
		
		wifiSsidSpinner.removeAllItems();
		// masterConfig.password holds SSIDs separated by '|', and empty pieces are skipped:
		// "|A||B" splits into "", "A", "", "B", and only A and B are added.
		String[] resultWiFiNames = settings.masterConfig.password.split("\\|");
		String curWiFiName = settings.masterConfig.host;
		for(int i = 0; i < resultWiFiNames.length; i++){
			if(resultWiFiNames[i].length() > 0)
			wifiSsidSpinner.addItem(resultWiFiNames[i]);
		}
		
		wifiSsidSpinner.setInputText(curWiFiName);
		setTextOrButtonText(R.id.editText_WIFI_Password, settings.masterConfig.port);
		
		// settings.port lists the links that can be offered. An empty value disables only WiFi;
		// otherwise a link stays enabled only if its name appears in the value, so "GPRS" alone
		// disables WiFi.
		if(settings.port.equals("")){
			wifiRadio.setEnabled(false);
		}
		else{
			if(!settings.port.contains("GPRS")){
				gprsRadio.setEnabled(false);
			}
			if(!settings.port.contains("WIFI")){
				wifiRadio.setEnabled(false);
			}
		}
		findViewById(R.id.checkBox_showAPNPassword).setOnClickListener(this);
		findViewById(R.id.checkBox_showWiFiPassword).setOnClickListener(this);
		findViewById(R.id.checkBox_showBasePassword).setOnClickListener(this);
	}

	/**
	 * Receives the WiFi scan result on the main thread. A null event or a null array is ignored,
	 * and the dialog then stays open.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(StringArrayHolder messageEvent) {
		
		StringArrayHolder  wifiInfo = messageEvent;
		if(wifiInfo != null && wifiInfo.getValues()!= null){
			// The old names are replaced, and empty names are skipped as in onCreate.
			wifiSsidSpinner.removeAllItems();
			String[] resultWifiNames = wifiInfo.getValues();
			String curWifiName = settings.masterConfig.host;
			for(int i = 0; i < resultWifiNames.length; i++){
				if(resultWifiNames[i].length() > 0)
				wifiSsidSpinner.addItem(resultWifiNames[i]);
			}
			// The dialog is dismissed only if it is showing, and the reference is cleared in every
			// case once a list arrives.
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}
	/**
	 * Runs when the user returns from a manage screen. The server list is rebuilt and matched
	 * against the address and port currently in the fields; the APN fields are refilled from the
	 * working copy.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		loadCorsServers();
    	setServerEntry(ipEdit.getText().toString(), EditTextParser.parseIntText(portEdit));
    	loadOperatorApns();
	}
}
