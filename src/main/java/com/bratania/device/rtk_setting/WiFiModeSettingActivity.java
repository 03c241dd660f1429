/*
 * Screen for choosing the receiver's Wi-Fi mode, network name and password, and for asking the
 * receiver which networks it sees. onCreate builds a PeerConfig from the receiver's NTRIP
 * masterConfig and reads its fields this way: role lists the offered modes, user the current mode,
 * password a '|'-separated SSID list, host the current SSID and port the Wi-Fi password. OK turns
 * the inputs into a command list and opens the command send screen. The scan button sends a
 * request and shows a progress dialog, which the StringArrayHolder event handler closes after
 * refilling the SSID list.
 */
package com.bratania.device.rtk_setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bratania.base.GeoEventBaseActivity;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.ReceiverBase;
import app.gnss2.PeerConfig;
import events.StringArrayHolder;
import app.command.Command;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WiFiModeSettingActivity extends GeoEventBaseActivity {

    /**
     * Set while a scan request waits for results; reset to null once a result event arrives.
     */
    private Dialog progressDialog;

    private GeoDropDownSpinner wifiModeSpinner = null;
    private GeoEditDropdownSpinner ssidSpinner = null;
    LinearLayout clientLayout = null;

    private PeerConfig wifiSettings = null;
    /**
     * Mode code sent with OK; it starts as wifiSettings.user in onCreate.
     */
    String wifiMode = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_Back:
                finish();
                break;

            case R.id.button_ok:
                String ssid = ssidSpinner.getInputText();
                // OK needs a non-empty SSID unless the mode is MASTER; otherwise the tap does
                // nothing and the screen stays open.
                if (wifiMode.equals("MASTER") || ssid!=null && !ssid.isEmpty()){
                    GpsDeviceType deviceType = GpsConfig.getInstance().getDeviceModel();
                    ConnectionType connectType = GpsConfig.getInstance().getConnectionType();
                    // The request is built from device model, connection type, the SSID input, the
                    // password field text and the current mode.
                    ArrayList<Command> commands = DeviceHandler.getInstance().buildTripleRequest(deviceType, connectType, true, ssid,readText(R.id.editText_WIFI_Password),wifiMode);
                    if (commands != null) {
                        CommandSendManager.getInstance().setCommandList(commands);
                    }
                    // The send screen is opened and this screen finishes whether or not any
                    // commands were built.
                    GPSCommandSendActivity.launchAfterGeoidWait(this);
                    finish();
                }
                break;
            case R.id.button_getwifiList: {
                    GpsDeviceType deviceType = GpsConfig.getInstance().getDeviceModel();
                    ConnectionType connectType = GpsConfig.getInstance().getConnectionType();
                    ArrayList<Command> commands;
                    // The scan request is named by the stored user mode when it is set, otherwise
                    // by the current wifiMode.
                    if(wifiSettings.user != null ){
                        commands = DeviceHandler.getInstance().buildNamedRequest(deviceType, connectType, true, wifiSettings.user);
                    }else {
                        commands = DeviceHandler.getInstance().buildNamedRequest(deviceType, connectType, true, wifiMode);
                    }
                    // Sending and the progress dialog happen only when commands were built.
                    // Touching outside does not cancel the dialog, so it stays until a result
                    // event closes it.
                    if(commands != null) {
                        CommandSendManager.getInstance().setCommandList(commands);
                        CommandSendManager.getInstance().startSending();
                        progressDialog = new Dialog(this, R.style.new_circle_progress);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setContentView(R.layout.loyout_wifiscearch);
                        progressDialog.show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_mode_set);

        ReceiverBase instance = ReceiverBase.ensureInstance();
        wifiSettings = new PeerConfig(instance.config.config.ntrip.masterConfig);

        clientLayout=(LinearLayout) findViewById(R.id.linearLayout_Client);
        wifiModeSpinner = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_wifi_mode);

        // An empty role gives one empty token, not zero, so it is checked directly; the fallback
        // also applies when role holds nothing but separators, e.g. "||". Unknown tokens add no item.
        String[] wifimodes = wifiSettings.role.split("\\|");
        if (wifimodes.length == 0 || wifiSettings.role.isEmpty()) {
            wifiModeSpinner.addItemWithCode(getString(R.string.spinner_item_wifi_master), "MASTER");
            wifiModeSpinner.addItemWithCode(getString(R.string.spinner_item_wifi_client), "CLIENT");
        } else {
            // Items appear in the order their tokens appear in role, and a repeated token adds its
            // item again.
            for (int i = 0; i < wifimodes.length; i++) {
                if (wifimodes[i].equals("MASTER")) {
                    wifiModeSpinner.addItemWithCode(getString(R.string.spinner_item_wifi_master), "MASTER");
                } else if (wifimodes[i].equals("CLIENT")) {
                    wifiModeSpinner.addItemWithCode(getString(R.string.spinner_item_wifi_client), "CLIENT");
                }else if( wifimodes[i].equals("CLIENTAP")){
                    wifiModeSpinner.addItemWithCode(getString(R.string.spinner_item_wifi_master_client), "CLIENTAP");
                }
            }
        }

        wifiModeSpinner.setListener(new WiFiModeListener(this));
        wifiMode = wifiSettings.user;
        // Any user value other than CLIENT or CLIENTAP selects the MASTER code.
        if (wifiMode.equals("CLIENT")) {
            wifiModeSpinner.selectByCode("CLIENT");
        } else if(wifiMode.equals("CLIENTAP")) {
            wifiModeSpinner.selectByCode("CLIENTAP");
        }else{
            wifiModeSpinner.selectByCode("MASTER");
        }

        ssidSpinner = (GeoEditDropdownSpinner) findViewById(R.id.geo_spinner_wifi_ssid);
        ssidSpinner.clearItems();

        String[] ssids = wifiSettings.password.split("\\|");
        String wifiSSid = wifiSettings.host;
        // Empty tokens are skipped; "a||b" splits into "a", "" and "b" and adds only a and b.
        for (int i = 0; i < ssids.length; i++) {
            if (ssids[i].length() > 0) {
                ssidSpinner.addItem(ssids[i]);
            }
        }

        // The current SSID is set as the input text whether or not it appears in the list.
        ssidSpinner.setInputText(wifiSSid);
        setTextOrButtonText(R.id.editText_WIFI_Password, wifiSettings.port);

        // All three buttons are routed to onClick.
        setOnClickById(R.id.button_Back, this);
        setOnClickById(R.id.button_ok, this);
        setOnClickById(R.id.button_getwifiList, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringArrayHolder event) {

        // Events with no values are ignored, and any open progress dialog then stays open.
        if (event != null && event.getValues() != null) {
            ssidSpinner.clearItems();
            String wifiSSid = wifiSettings.host;
            String[] ssids = event.getValues();
            for (int i = 0; i < ssids.length; i++) {
                if (ssids[i].length() > 0) {
                    ssidSpinner.addItem(ssids[i]);
                }
            }
            // Dismisses only a dialog that is showing; the field is cleared either way, so a later
            // event has nothing to close.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

}
