/*
 * Edits the rover's correction-network settings on working copies of the stored ConnectionSettings
 * and, where the receiver has a built-in radio, TrackingParams, and writes them back to
 * GpsConfigManager only when OK is pressed. onCreate copies the stored settings and checks one
 * server-protocol radio and one GPRS/WIFI radio. Each protocol check runs a select*Mode method,
 * which inflates that protocol's layout into corsLayout, rebinds the edit-field references to its
 * views and fills them from networkConfig. The OK handler reads those same bound fields back by
 * protocol, and on one device model also queues receiver commands and opens the command-send
 * screen. Mount-point and WiFi SSID lists arrive as EventBus events on the main thread, and a
 * one-second Handler tick serves as a 120-tick timeout for the mount-point request.
 */
package com.bratania.device.rtk_setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.cube.AdminActivity;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;

import app.gnss2.CentroidAccumulator;
import app.gnss2.ConnectionSettings;
import app.gnss2.CorrectionProtocol;
import app.gnss2.DataSourceType;
import app.gnss2.DualSlot;
import app.gnss2.RateOption;
import app.gnss2.TrackingParams;
import app.ntrip.CorsConnectMode;
import app.ntrip.NtripClient;
import app.ntrip.SourceTableManager;
import app.command.Command;
import network.ApnInfo;
import events.EventPoster;
import events.FlagEvent;
import events.StringArrayHolder;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import gnss.solution.SolutionManager;
import text.StringFormat;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for its buttons, the checked-change listener for the relay and
 * phone-network toggles, and the selection listener for both GeoDropDownSpinner lists. Each
 * callback dispatches on the view id, so one instance serves every control it is attached to.
 */
public class RoverNetworkSetActivity extends GeoBaseActivity implements CompoundButton.OnCheckedChangeListener,
        GeoDropDownSpinner.SimpleSelectionListener {
    /**
     * Container for the protocol-specific layout. Each select*Mode method removes all of its
     * children before adding its own node, so it holds at most the one layout of the checked
     * protocol.
     */
    private LinearLayout corsLayout = null;

    /**
     * Working copy made in onCreate. Every edit on this screen lands here, and it is assigned back
     * to the stored config only in the button_ok branch, so Cancel leaves the stored settings as
     * they were.
     */
    ConnectionSettings networkConfig = null;
    /**
     * Copy of the stored radio parameters, created only when the receiver reports relay support.
     * It stays null otherwise, and the OK handler touches it only under that same relay check.
     */
    TrackingParams radioConfig = null;

    /**
     * The five protocol radios are unchecked by hand in the select*Mode methods, so only the radio
     * checked last stays on and decides which branch the OK handler saves.
     */
    private RadioButton tcpRadio;
    private RadioButton ntripRadio;

    private RadioButton customRadio;

    private RadioButton zhdRadio;

    private RadioButton huaceRadio;

    /**
     * APN fields in the GPRS section. setApnEditable removes their focus while a preset operator
     * is selected and restores it for the custom entry.
     */
    private EditText_new apnNameEdit;
    private EditText_new apnUserEdit;
    private EditText_new apnPasswordEdit;

    /**
     * Rebound to the views of the newly inflated layout on every protocol switch, so reads and
     * writes always reach the fields currently on screen.
     */
    private EditText ipEdit;
    private EditText portEdit;

    /**
     * In ZHD mode userEdit points at the mount-point view. TCP mode rebinds neither field, so both
     * keep whatever an earlier mode bound, and the TCP save branch does not read them.
     */
    private EditText_new userEdit;
    private EditText_new passwordEdit;

    /**
     * Preset server list of the current layout. Its item codes are CorsStore indexes as strings,
     * plus "custom", and onItemSelected2 parses them back into indexes.
     */
    private GeoDropDownSpinner corsSpinner = null;
    /**
     * Preset APN list. Its codes are OperatorStore entry indexes as strings, plus "custom".
     */
    private GeoDropDownSpinner operatorSpinner = null;

    /**
     * Holds the reconnect interval text, which the OK handler parses into networkConfig.retryCount
     * and onCreate fills from it.
     */
    private EditText_new intervalEdit;
    private ToggleButton autoToggle;
    /**
     * Found in the activity layout rather than the CORS node, and bound only by the NTRIP and
     * Custom modes. At click time its state chooses whether the mount-point request goes through
     * the phone's own connection or through the receiver.
     */
    private ToggleButton phoneNetworkToggle;
    /**
     * Rebound by every protocol mode from that mode's layout. Its state goes to
     * DeviceManager.setBaseEnabled on OK.
     */
    private ToggleButton baseToggle;

    /**
     * Rebound by the NTRIP, Custom and Huace modes only. ZHD and TCP leave the previous reference
     * in place.
     */
    EditText mountPointEdit;

    /**
     * The radio widgets below are bound only when the receiver reports relay support.
     */
    EditText_new channelEdit;
    private Spinner channelSpinner;
    private Spinner protocolSpinner;
    /**
     * Replaced in onCreate by a list built from radioConfig.tag or by a per-model resource array,
     * depending on radioConfig.enabled and the radio model name.
     */
    private ArrayAdapter<?> protocolAdapter;
    private Spinner powerSpinner;

    private RadioButton gprsRadio;
    private RadioButton wifiRadio;

    /**
     * The get-mount-point button of the current NTRIP or Custom layout. updateMountPointButton
     * only relabels it.
     */
    private Button mountPointButton;

    /**
     * Read once in onCreate. Its ordinal decides whether the protocol selector and the
     * network-mode row are hidden.
     */
    private GpsDeviceType deviceModel;
    /**
     * Filled with addItem from SSID text. The OK handler reads getSelectedCode as the SSID to
     * join, and selectByCode is given the saved SSID, so the code of an item is taken to be its
     * SSID.
     */
    private GeoEditDropdownSpinner wifiSsidSpinner = null;
    /**
     * Progress dialog shown while the receiver scans for WiFi networks. It is dismissed and
     * cleared when a StringArrayHolder event arrives.
     */
    private Dialog wifiDialog = null;

    // 挂载点列表
    String[] mountPoints;

    /**
     * Returns "NTRIP" only when the NTRIP radio is checked. Custom, ZHD, Huace and TCP all give
     * "TCPIP", so those four modes share one preset list in CorsStore and in the IP management
     * screen.
     */
    private String getNetworkMode() {
        if (ntripRadio.isChecked()) {
            return "NTRIP";
        } else {
            return "TCPIP";
        }
    }

    /**
     * Rebuilds the preset server list for the current mode from CorsStore, appends the "custom"
     * entry last and reattaches this activity as the listener. It does nothing when the current
     * layout has no server spinner.
     */
    private void reloadCorsSpinner() {
        if (corsSpinner != null) {
            corsSpinner.clearItems();

            String type = getNetworkMode();

            // 加载内置列表
            ArrayList<CorsStore.CorsNode> list = CorsStore.getInstance().getServers(type);
            // The index advances only by the value addSpinnerEntry returns, not by the loop
            // header. The codes it adds must stay list indexes, because setServerAddress and
            // onItemSelected2 both address entries by index string.
            for (int index = 0; index < list.size(); ) {
                CorsStore.CorsNode server = list.get(index);
                String description = StringFormat.format("%s: %s", server.countryCode, server.name);
                index = SpinnerItemHelper.addSpinnerEntry(index, corsSpinner, description, index, 1);
            }

            corsSpinner.addItemWithCode(getString(R.string.activity_rover_network_set_cors_custom), "custom");

            corsSpinner.setListener(this);
        }
    }

    /**
     * 初始化运营商选择Spinner
     */
    private void initOperatorSpinner() {
        // Lists every operator entry under a code equal to its index, for example "0" for the
        // first, and adds "custom" last. It then loads the saved APN from networkConfig.userInfo
        // into the three edits and selects the matching entry.
        operatorSpinner = (GeoDropDownSpinner) findViewById(R.id.activity_rover_network_set_geo_spinner_operator);
        if (operatorSpinner != null) {
            // 加载列表
            operatorSpinner.clearItems();

            ArrayList<OperatorStore.ApnEntry> list = OperatorStore.getInstance().getEntries();

            for (int i = 0; i < list.size(); i++) {
                OperatorStore.ApnEntry e = list.get(i);
                String description = StringFormat.format("%s: %s", e.region, e.operatorName);
                operatorSpinner.addItemWithCode(description, "" + i);
            }

            operatorSpinner.addItemWithCode(getString(R.string.activity_rover_network_set_cors_custom), "custom");
            operatorSpinner.setListener(this);
        }

        // userInfo.first, server and account carry the APN name, user and password. button_ok
        // writes them back into the same three fields.
        ApnInfo info = networkConfig.userInfo;

        String name = (String) info.first;
        String user = (String) info.second;
        String password = (String) info.third;

        apnNameEdit.setText(name);
        apnUserEdit.setText(user);
        apnPasswordEdit.setText(password);
        AdminActivity.updatePasswordVisibility(RoverNetworkSetActivity.this, apnPasswordEdit, R.id.checkBox_showAPNPassword);

        // 找名称匹配的
        int index = OperatorStore.getInstance().indexOfEntry(name, user, password);
        if (index != -1) {
            operatorSpinner.selectByCode(String.valueOf(index));
            setApnEditable(false);
        } else {
            operatorSpinner.selectByCode("custom");
            setApnEditable(true);
        }
    }

    /**
     * Changes focusability rather than the enabled state, so the fields stay shown with their text
     * but cannot receive focus or typing while false.
     */
    private void setApnEditable(boolean value) {
        apnUserEdit.setFocusable(value);
        apnUserEdit.setFocusableInTouchMode(value);
        apnNameEdit.setFocusable(value);
        apnNameEdit.setFocusableInTouchMode(value);
        apnPasswordEdit.setFocusable(value);
        apnPasswordEdit.setFocusableInTouchMode(value);
    }

    /**
     * 设置服务器和端口编辑框的值，并勾选对应的Spinner项（如果有）
     */
    private void setServerAddress(String ip, int port) {
        // The edits are filled before the lookup, so even an unmatched address stays visible in
        // the custom state.
        ipEdit.setText(ip);
        portEdit.setText(String.valueOf(port));

        String mode = getNetworkMode();
        // Searches the preset list of the current mode for the same host and port. For example, a
        // saved host and port found at index 3 of the NTRIP list select code "3" and lock the
        // fields. An address that is not listed selects "custom" and unlocks them.
        int index = CorsStore.getInstance().findServerIndex(mode, ip, port);
        if (index != -1) {
            // The spinner can be null when the current layout has none, and the edits are then
            // only filled and set editable.
            if (corsSpinner != null) {
                corsSpinner.selectByCode(String.valueOf(index));
            }
            setIpPortEditable(false);
        } else {
            if (corsSpinner != null) {
                corsSpinner.selectByCode("custom");
            }
            setIpPortEditable(true);
        }
    }

    private void setIpPortEditable(boolean value) {
        ipEdit.setFocusable(value);
        ipEdit.setFocusableInTouchMode(value);
        portEdit.setFocusable(value);
        portEdit.setFocusableInTouchMode(value);
    }

    /**
     * 根据是否使用手机网络更新获取挂载点按钮的文字
     */
    private void updateMountPointButton(boolean usePhoneNet) {
        // Only the label depends on the flag. The request route itself is chosen again from
        // phoneNetworkToggle when the button is clicked.
        String title;
        if (usePhoneNet) {
            title = getString(R.string.string_get_mountpoint);
        } else {
            title = getString(R.string.button_get_mount_point);
        }
        if (mountPointButton != null) {
            mountPointButton.setText(title);
        }
    }

    @Override
    public void onItemSelected2(View view, String value, String description) {
        // The third argument is handled as the item code: "custom" or a preset index in string
        // form.
        if (view.getId() == R.id.geo_spinner_name) {
            if (description.equals("custom")) {
                // Choosing custom unlocks the fields but keeps their current text as a starting
                // point for editing.
                setIpPortEditable(true);
            } else {
                // Copies the preset's host and port into the edits and locks them, so the OK
                // handler saves exactly the preset values.
                int index = Integer.parseInt(description);
                CorsStore.CorsNode server = CorsStore.getInstance().getServer(index);
                ipEdit.setText(server.ip);
                portEdit.setText(String.valueOf(server.port));
                setIpPortEditable(false);
            }
        }

        // Operator selections follow the same rule: a preset fills and locks the APN fields, and
        // custom unlocks them without clearing them.
        if (view.getId() == R.id.activity_rover_network_set_geo_spinner_operator) {
            if (!description.equals("custom")) {
                int index = Integer.parseInt(description);

                OperatorStore.ApnEntry e = OperatorStore.getInstance().getEntry(index);
                // The entry's server value goes into the APN name field, the one that
                // initOperatorSpinner fills from userInfo.first.
                apnNameEdit.setText(e.server);
                apnUserEdit.setText(e.user);
                apnPasswordEdit.setText(e.password);
                setApnEditable(false);
            } else {
                setApnEditable(true);
            }
        }
    }

    // 服务器协议选择框选择状态变化
    CompoundButton.OnCheckedChangeListener radioCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Runs on both check and uncheck. Each select*Mode method returns early when its radio
            // is now unchecked, so only the newly checked radio rebuilds the CORS layout, and the
            // unchecks it causes on the other radios end at that early return.
            if (buttonView.getId() == R.id.radioButton_Tcp) {
                selectTcpMode(RoverNetworkSetActivity.this);
            } else if (buttonView.getId() == R.id.radioButton_Ntrip) {
                selectNtripMode(RoverNetworkSetActivity.this);
            } else if (buttonView.getId() == R.id.radioButton_Custom) {
                selectCustomMode(RoverNetworkSetActivity.this);
            } else if (buttonView.getId() == R.id.radioButton_ZHD) {
                selectZhdMode(RoverNetworkSetActivity.this);
            } else if (buttonView.getId() == R.id.radioButton_HuaCe) {
                selectHuaceMode(RoverNetworkSetActivity.this);
            } else if (buttonView.getId() == R.id.radioButton_GPRS) {
                selectGprsMode(RoverNetworkSetActivity.this);
            } else if (buttonView.getId() == R.id.radioButton_WIFI) {
                selectWifiMode(RoverNetworkSetActivity.this);
            }

            // Called after every switch because the freshly inflated layout brings new
            // show-password checkbox views that have no click listener yet.
            bindPasswordCheckboxes();
        }
    };

    //
    // 界面控件事件处理逻辑（选中状态变化)
    //
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Handles the phone-network toggle and the relay toggle, the two views registered with
        // this activity as checked-change listener.
        int id = buttonView.getId();

        if (id == R.id.CheckBox_RoverUsePhoneNetwork) {
            // 手机自带网络变化
            updateMountPointButton(isChecked);
        } else if (id == R.id.mTogBtn_Relay) {
            // The radio settings section shows only while the relay toggle is on, and the toast
            // appears only when it is switched on.
            setViewVisibility(R.id.Radio_Layout, isChecked ? View.VISIBLE : View.GONE);
            if (isChecked) {
                showToastResource(R.string.string_network_relay_toast, Gravity.CENTER, false);
            }
        }
    }

    //
    // 界面控件事件处理逻辑（按钮)
    //
    @Override
    public void onClick(View view) {
        // button_ok copies the on-screen values into networkConfig, and radioConfig where relay is
        // supported, then stores them and closes. The remaining cases start requests, open dialogs
        // or open the management screens.
        switch (view.getId()) {
            // 确认
            case R.id.button_ok:
                // 网络文件参数
                {
                    // 根据选择的网络连接方式，区分WIFI和GPRS两种不同的连接方式
                    if (wifiRadio.isChecked()) {
                        // 使用WIFI连接时，把连接类型修改一下
                        networkConfig.host = "WIFI";

                        // An existing CLIENT or CLIENTAP mode is kept. Any other value, null
                        // included, becomes CLIENT.
                        if ("CLIENT".equals(networkConfig.masterConfig.user) || "CLIENTAP".equals(networkConfig.masterConfig.user)) {
                            // 不需要修改
                        } else {
                            networkConfig.masterConfig.user = "CLIENT";
                        }

                        // 连接到特定的WIFI
                        networkConfig.masterConfig.host = wifiSsidSpinner.getSelectedCode();
                        // Without a selection the SSID is saved as an empty string rather than
                        // null.
                        if (networkConfig.masterConfig.host == null) {
                            networkConfig.masterConfig.host = "";
                        }

                        // The WiFi password is stored in masterConfig.port. onCreate reads it back
                        // from the same field into the password edit.
                        networkConfig.masterConfig.port = readText(R.id.editText_WIFI_Password);
                    } else {
                        // 使用GPRS连接时，需要修改APN等参数
                        networkConfig.host = "GPRS";
                        // The APN values are saved only on the GPRS path. A WIFI save leaves the
                        // earlier userInfo untouched.
                        networkConfig.userInfo.first = apnNameEdit.getTextString();
                        networkConfig.userInfo.second = apnUserEdit.getTextString();
                        networkConfig.userInfo.third = apnPasswordEdit.getTextString();
                    }

                    // 自动连接
                    if (autoToggle.isChecked()) {
                        // The auto-connect toggle is stored as useTls, and onCreate restores the
                        // toggle from useTls, so the two sides must keep this mapping.
                        networkConfig.useTls = true;
                    } else {
                        networkConfig.useTls = false;
                    }

                    // 断开重连间隔
                    networkConfig.retryCount = UnitUtils.parseInt(intervalEdit.getTextString());

                    // 服务器参数
                    if (ntripRadio.isChecked()) {
                        // NTRIP
                        networkConfig.type = CorrectionProtocol.NTRIP_3;
                        ((CentroidAccumulator) networkConfig.clientInfo.second).sum = ipEdit.getText().toString();
                        ((CentroidAccumulator) networkConfig.clientInfo.second).count = EditTextParser.parseIntText(portEdit);
                        // sum takes the host text and count the port. clientInfo.first is the mount
                        // point, and account.first and second are user and password. The
                        // select*Mode methods read back the same mapping.
                        networkConfig.clientInfo.first = mountPointEdit.getText().toString();
                        ((DualSlot) networkConfig.clientInfo.third).first = userEdit.getTextString();
                        ((DualSlot) networkConfig.clientInfo.third).second = passwordEdit.getTextString();
                    } else if (customRadio.isChecked()) {
                        // Custom
                        networkConfig.type = CorrectionProtocol.Custom_4;
                        ((CentroidAccumulator) networkConfig.clientInfo.second).sum = ipEdit.getText().toString();
                        ((CentroidAccumulator) networkConfig.clientInfo.second).count = EditTextParser.parseIntText(portEdit);
                        // Custom saves the same fields as NTRIP and differs only in the protocol
                        // type it stores.
                        networkConfig.clientInfo.first = mountPointEdit.getText().toString();
                        ((DualSlot) networkConfig.clientInfo.third).first = userEdit.getTextString();
                        ((DualSlot) networkConfig.clientInfo.third).second = passwordEdit.getTextString();
                    } else if (zhdRadio.isChecked()) {
                        // ZHD
                        networkConfig.type = CorrectionProtocol.ZHD_5;
                        ((CentroidAccumulator) networkConfig.clientInfo.second).sum = ipEdit.getText().toString();
                        ((CentroidAccumulator) networkConfig.clientInfo.second).count = EditTextParser.parseIntText(portEdit);

                        // mount point就是user name
                        networkConfig.clientInfo.first = userEdit.getTextString();
                        ((DualSlot) networkConfig.clientInfo.third).first = passwordEdit.getTextString();
                    } else if (huaceRadio.isChecked()) {
                        // HuaCe
                        networkConfig.type = CorrectionProtocol.Huace_6;
                        ((CentroidAccumulator) networkConfig.clientInfo.second).sum = ipEdit.getText().toString();
                        ((CentroidAccumulator) networkConfig.clientInfo.second).count = EditTextParser.parseIntText(portEdit);

                        // 只要挂载点，其它无需设置
                        networkConfig.clientInfo.first = mountPointEdit.getText().toString();
                    } else if (tcpRadio.isChecked()) {
                        // TCP
                        networkConfig.type = CorrectionProtocol.PPP_2;
                        ((CentroidAccumulator) networkConfig.clientInfo.second).sum = ipEdit.getText().toString();
                        ((CentroidAccumulator) networkConfig.clientInfo.second).count = EditTextParser.parseIntText(portEdit);
                        // ppp不要读用户名和密码
                        // 不需要挂载点和帐号密码
                    } else {
                        // 默认参数
                        networkConfig.type = CorrectionProtocol.NTRIP_3;
                        ((CentroidAccumulator) networkConfig.clientInfo.second).sum = ipEdit.getText().toString();
                        ((CentroidAccumulator) networkConfig.clientInfo.second).count = EditTextParser.parseIntText(portEdit);
                        // Fallback when no protocol radio is checked. It saves with the NTRIP type
                        // and the NTRIP fields.
                        networkConfig.clientInfo.first = mountPointEdit.getText().toString();
                        ((DualSlot) networkConfig.clientInfo.third).first = userEdit.getTextString();
                        ((DualSlot) networkConfig.clientInfo.third).second = passwordEdit.getTextString();
                    }

                    // 内置电台参数
                    if (ReceiverBase.ensureInstance().isRelayEnabled()) {
                        // The relay toggle is stored in autoReconnect, and the radio parameters
                        // are written only while it is on. With it off, the previously stored
                        // radio settings stay as they were.
                        networkConfig.autoReconnect = isToggleChecked(R.id.mTogBtn_Relay);

                        if (networkConfig.autoReconnect) {
                            // 功率
                            switch (powerSpinner.getSelectedItemPosition()) {
                            // Position 0 gives Low, or Hemisphere_100 on a high-power module, and
                            // position 1 gives High, or Hemisphere_200 on a high-power module.
                            // Positions 2 and 3 change priority only on a high-power module;
                            // otherwise the copied value is kept.
                            case 0:
                                radioConfig.priority = RateOption.Low;
                                if (ReceiverBase.ensureInstance().isHighPower()) {
                                    radioConfig.priority = RateOption.Hemisphere_100;
                                }
                                break;
                            case 1:
                                radioConfig.priority = RateOption.High;
                                if (ReceiverBase.ensureInstance().isHighPower()) {
                                    radioConfig.priority = RateOption.Hemisphere_200;
                                }
                                break;
                            case 2:
                                if (ReceiverBase.ensureInstance().isHighPower()) {
                                    radioConfig.priority = RateOption.Hemisphere_500;
                                }
                                break;
                            case 3:
                                if (ReceiverBase.ensureInstance().isHighPower()) {
                                    radioConfig.priority = RateOption.Hemisphere_1000;
                                }
                                break;
                            default:
                                break;
                            }

                            // 电台协议
                            String protocolItem = protocolSpinner.getSelectedItem().toString();
                            // Protocol names map to the codes that the onCreate list uses for
                            // display. r starts at 3, so a name that matches none of them, such as
                            // the "20?" label onCreate builds for an unknown code 20, is saved as
                            // 3.
                            int r = 3;
                            if (protocolItem.equalsIgnoreCase("SATEL")) {
                                r = 0;
                            } else if (protocolItem.equalsIgnoreCase("PCC-EOT(4FSK)")) {
                                r = 1;
                            } else if (protocolItem.equalsIgnoreCase("PCC-EOT")) {
                                r = 2;
                            } else if (protocolItem.equalsIgnoreCase("TrimTalk 450S(T)")) {
                                r = 3;
                            } else if (protocolItem.equalsIgnoreCase("South 9600")) {
                                r = 4;
                            } else if (protocolItem.equalsIgnoreCase("TrimTalk 450S(P)")) {
                                r = 5;
                            } else if (protocolItem.equalsIgnoreCase("HiTarget 9600")) {
                                r = 6;
                            } else if (protocolItem.equalsIgnoreCase("HiTarget 19200")) {
                                r = 7;
                            } else if (protocolItem.equalsIgnoreCase("TrimMark II")) {
                                r = 8;
                            } else if (protocolItem.equalsIgnoreCase("TrimMark III")) {
                                r = 9;
                            } else if (protocolItem.equalsIgnoreCase("SOUTH 19200")) {
                                r = 10;
                            } else if (protocolItem.equalsIgnoreCase("TrimTalk1")) {
                                r = 11;
                            } else if (protocolItem.equalsIgnoreCase("PC5")) {
                                r = 12;
                            } else if (protocolItem.equalsIgnoreCase("HZSZ")) {
                                // HZSZ uses code 16, matching the special case in onCreate that
                                // names code 16.
                                r = 16;
                            }

                            // The protocol code is stored in radioConfig.channel, the same field
                            // onCreate compares against when it chooses the initial protocol
                            // selection.
                            radioConfig.channel = r;

                            // 信道
                            r = channelSpinner.getSelectedItemPosition();
                            // Spinner position p is saved as retryCount p+1, and the typed
                            // frequency goes into frequencies[p]. For example, position 2 gives
                            // retryCount 3 and sets frequencies[2], and onCreate reverses this
                            // with retryCount minus 1.
                            radioConfig.retryCount = r + 1;
                            radioConfig.frequencies[r] = UnitUtils.parseDouble(channelEdit.getTextString());

                            // The edited radio copy replaces the stored rtcm parameters here,
                            // before the network settings are stored.
                            GpsConfigManager.getInstance().getConfig().config.rtcm = radioConfig;
                        }
                    } else {
                        // 不支持内置电台
                        networkConfig.autoReconnect = false;
                    }

                    // 2G网络
                    networkConfig.sendNmea = isToggleChecked(R.id.mTogBtn_2G);

                    // 基站
                    DeviceManager.getInstance().setBaseEnabled(baseToggle.isChecked());

                    // 保存到数据层
                    GpsConfigManager.getInstance().getConfig().config.ntrip = networkConfig;

                    // Only this device model sends the new settings to the receiver right away.
                    // Other models only store them.
                    if (GpsConfig.getInstance().getDeviceModel() == GpsDeviceType.BrataniaS5RTK) {
                        GpsDeviceType deviceModel = GpsConfig.getInstance().getDeviceModel();
                        ConnectionType deviceConnectType = GpsConfig.getInstance().getConnectionType();

                        // Switches the live receiver config to the internal network data source
                        // before the channel commands are built.
                        ReceiverBase.ensureInstance().config.config.setMode(DataSourceType.DeviceInternalNetwork_1);

                        // Builds the commands from the just-edited networkConfig. A null result
                        // leaves the send queue as it was, but the send screen is still launched.
                        ArrayList<Command> cmdList = DeviceHandler.getInstance().buildChannelRequest(deviceModel,
                                deviceConnectType, networkConfig, true, false);
                        if (cmdList != null) {
                            CommandSendManager.getInstance().setCommandList(cmdList);
                        }
                        // Clears the locked state of the solution before the receiver reconnects
                        // with the new settings.
                        SolutionManager.getInstance().resetLocked();
                        GPSCommandSendActivity.launchAfterGeoidWait(this);
                    }

                    // Finishes in every case, so on the sending model the command screen opened
                    // above is left in front.
                    finish();
                }
                break;

            // 取消
            case R.id.button_Cannel:
                // Closes without touching the stored config, so the working copies and every edit
                // are dropped.
                finish();
                break;

            // 取挂载点
            case R.id.btn_GetMountPoint:
                {
                    // 组建请求
                    ApnInfo info = new ApnInfo(2);
                    ((CentroidAccumulator) info.second).sum = ipEdit.getText().toString();
                    ((CentroidAccumulator) info.second).count = EditTextParser.parseIntText(portEdit);
                    ((DualSlot) info.third).first = userEdit.getTextString();
                    ((DualSlot) info.third).second = passwordEdit.getTextString();
                    // The request reuses the NTRIP field layout, with host and port in
                    // info.second, user and password in info.third and the mount point in
                    // info.first.
                    info.first = mountPointEdit.getText().toString();

                    // Restarts the counter and removes any pending tick before posting, so
                    // repeated presses keep a single timer. After 120 one-second ticks, about two
                    // minutes, the runnable posts a failure flag.
                    timeoutCounter = 0;
                    handler.removeCallbacks(timeoutRunnable);
                    handler.postDelayed(timeoutRunnable, 1000);

                    // 根据标志位区分请求手机网络获取的列表，还是其它网络
                    if (phoneNetworkToggle.isChecked()) {
                        // 使用手机网络
                        CentroidAccumulator server = (CentroidAccumulator) info.second;
                        // The phone-network path passes only host and port to NtripClient. The
                        // user, password and mount point put into info are not used on this path.
                        NtripClient.getInstance().setServer(CorsConnectMode.CORS_CONNECT_MODE_NTRIP,
                                        (String) server.sum, server.count);
                        NtripClient.getInstance().connect();
                    } else {
                        // 使用差分机网络
                        GpsDeviceType deviceModelType = GpsConfig.getInstance().getDeviceModel();
                        ConnectionType deviceConnectType = GpsConfig.getInstance().getConnectionType();

                        // The receiver path hands the whole info to DeviceHandler and then opens
                        // the command-send screen. The result later arrives as a FlagEvent.
                        ArrayList<Command> cmdList = DeviceHandler.getInstance().buildRequest(deviceModelType,
                                deviceConnectType, info);
                        if (cmdList != null) {
                            CommandSendManager.getInstance().setCommandList(cmdList);
                        }
                        GPSCommandSendActivity.launchAfterGeoidWait(this);
                    }
                }
                break;

            // 显示挂载点选择对话框
            case R.id.btn_select_MountPoint:
                // 检查挂载点列表
                if (mountPoints == null || mountPoints.length == 0) {
                    // mountPoints is null or empty until a source table has been loaded or fetched
                    // successfully.
                    showToastResource(R.string.toast_not_mount_point, Gravity.CENTER, false);
                } else {
                    // 弹出列表，选中以后填到对应的编辑框
                    Dialog dialog = new AlertDialog.Builder(RoverNetworkSetActivity.this)
                                                   .setSingleChoiceItems(mountPoints, -1,
                                                     new RoverNetworkSelectListener(RoverNetworkSetActivity.this))
                                                   .create();

                    // 点击对话框外可以关闭对话框
                    dialog.setCanceledOnTouchOutside(true);
                    // 居中显示
                    dialog.getWindow().setGravity(Gravity.CENTER);
                    // 对话框过小时，需要设置大小
                    Display d = getWindowManager().getDefaultDisplay();
                    // The full-display size is applied after show(), on the dialog's shown window.
                    // The handler passed to setSingleChoiceItems receives the chosen index.
                    dialog.show();
                    dialog.getWindow().setLayout(d.getWidth(), d.getHeight());
                }
                break;

            // Asks the receiver for its WiFi scan list. The result comes back as a
            // StringArrayHolder event handled further down.
            case R.id.button_getwifiList:
                {
                    // 请求获取WIFI列表
                    GpsDeviceType deviceModel = GpsConfig.getInstance().getDeviceModel();
                    ConnectionType deviceConnectType = GpsConfig.getInstance().getConnectionType();
                    ArrayList<Command> cmdList = null;
                    // Uses the saved WiFi mode, or CLIENT when none is set, the same default the
                    // OK handler applies.
                    if (networkConfig.masterConfig.user != null) {
                        cmdList = DeviceHandler.getInstance().buildNamedRequest(deviceModel, deviceConnectType,
                                true, networkConfig.masterConfig.user);
                    } else {
                        cmdList = DeviceHandler.getInstance().buildNamedRequest(deviceModel, deviceConnectType, true, "CLIENT");
                    }
                    // With no commands nothing is sent and no waiting dialog is shown.
                    if (cmdList == null) {
                        return;
                    }
                    // This path starts sending directly instead of opening the command-send screen
                    // the other request paths use.
                    CommandSendManager.getInstance().setCommandList(cmdList);
                    CommandSendManager.getInstance().startSending();

                    // 打开一个对话框等待结果返回
                    wifiDialog = new Dialog(this, R.style.new_circle_progress);
                    // The dialog cannot be closed by tapping outside it. Only the
                    // StringArrayHolder handler dismisses it.
                    wifiDialog.setCanceledOnTouchOutside(false);
                    wifiDialog.setContentView(R.layout.loyout_wifiscearch);
                    wifiDialog.show();
                }
                break;

            case R.id.checkBox_showNTRIPPassword:
                // passwordEdit is whichever field the current mode bound, which in ZHD mode is
                // that layout's password view.
                AdminActivity.updatePasswordVisibility(this, passwordEdit, R.id.checkBox_showNTRIPPassword);
                break;
            case R.id.checkBox_showAPNPassword:
                AdminActivity.updatePasswordVisibility(this, apnPasswordEdit, R.id.checkBox_showAPNPassword);
                break;
            case R.id.checkBox_showWiFiPassword:
                AdminActivity.updatePasswordVisibility(RoverNetworkSetActivity.this,
                        (EditText_new) findViewById(R.id.editText_WIFI_Password),
                        R.id.checkBox_showWiFiPassword);
                break;

            case R.id.image_button_ip_manage:
                {
                    // The extra carries getNetworkMode(), the same key reloadCorsSpinner uses when
                    // it reads servers from CorsStore.
                    Intent intent = new Intent(this, ServerIPManageActivity.class);
                    intent.putExtra("ELEMENTTYPE", getNetworkMode());
                    startActivity(intent);
                }
                break;

            case R.id.image_button_operator_manage:
                {
                    // onRestart rebuilds the operator list and the server list when the user comes
                    // back from this screen.
                    Intent intent = new Intent(this, OperatorManageActivity.class);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any request can be made, and unregistered in onDestroy.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        // 设置主背景
        setContentView(R.layout.rover_network_set);

        // 获取设备型号
        deviceModel = GpsConfig.getInstance().getDeviceModel();

        // Buttons found in the layout are wired only when present, and the layout variant decides
        // which exist.
        Button okButton = (Button) this.findViewById(R.id.button_ok);
        if (okButton != null) {
            okButton.setOnClickListener(this);
        }

        Button cancelButton = (Button) this.findViewById(R.id.button_Cannel);

        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        Button getwifiList = (Button) this.findViewById(R.id.button_getwifiList);
        if (getwifiList != null) {
            getwifiList.setOnClickListener(this);
        }

        // 运营商管理按钮
        View operatorManageButton = findViewById(R.id.image_button_operator_manage);
        operatorManageButton.setOnClickListener(this);

        // Must be bound before any protocol radio is checked, because the select*Mode method that
        // runs then adds its node to this container.
        corsLayout = (LinearLayout) findViewById(R.id.Cors_Layout1);

        tcpRadio = (RadioButton) findViewById(R.id.radioButton_Tcp);
        ntripRadio = (RadioButton) findViewById(R.id.radioButton_Ntrip);

        customRadio = (RadioButton) findViewById(R.id.radioButton_Custom);

        zhdRadio = (RadioButton) findViewById(R.id.radioButton_ZHD);

        huaceRadio = (RadioButton) findViewById(R.id.radioButton_HuaCe);

        autoToggle = (ToggleButton) findViewById(R.id.mTogBtn_Auto);

        ToggleButton relayToggle = (ToggleButton) findViewById(R.id.mTogBtn_Relay);
        // The relay toggle reports to this activity's onCheckedChanged, which shows or hides the
        // radio section.
        relayToggle.setOnCheckedChangeListener(this);

        intervalEdit = (EditText_new) findViewById(R.id.edittext3);

        apnNameEdit = (EditText_new) findViewById(R.id.edittext_APN_Name);
        apnUserEdit = (EditText_new) findViewById(R.id.edittext_APN_User);
        apnPasswordEdit = (EditText_new) findViewById(R.id.edittext_APN_Password);

        // The listeners are attached before networkConfig exists. No radio is checked until after
        // the copy below, because checking runs a select*Mode method that reads
        // networkConfig.clientInfo.
        tcpRadio.setOnCheckedChangeListener(radioCheckListener);
        ntripRadio.setOnCheckedChangeListener(radioCheckListener);

        customRadio.setOnCheckedChangeListener(radioCheckListener);

        zhdRadio.setOnCheckedChangeListener(radioCheckListener);

        huaceRadio.setOnCheckedChangeListener(radioCheckListener);

        // 读取上次配置，初始化界面
        {
            gprsRadio = (RadioButton) findViewById(R.id.radioButton_GPRS);
            wifiRadio = (RadioButton) findViewById(R.id.radioButton_WIFI);

            // The GPRS/WIFI radios share radioCheckListener and are checked only after the
            // settings are loaded.
            gprsRadio.setOnCheckedChangeListener(radioCheckListener);
            wifiRadio.setOnCheckedChangeListener(radioCheckListener);

            wifiSsidSpinner = (GeoEditDropdownSpinner) findViewById(R.id.geo_spinner_wifi_ssid);

            // 读取网络参数
            ConnectionSettings config = GpsConfigManager.getInstance().getConfig().config.ntrip;
            // networkConfig is a new ConnectionSettings filled by copyFrom. The OK handler puts it
            // in place of the stored object.
            ConnectionSettings newSettings = new ConnectionSettings();
            newSettings.copyFrom(config);
            networkConfig = newSettings;

            // 隐藏网络选择
            int ordinal = deviceModel.ordinal();
            // For device types with ordinal 2, 9 or 10 the protocol is forced to NTRIP and the
            // three protocol selector rows are hidden, so NTRIP mode is the only one reachable.
            if (ordinal == 2 || ordinal == 9 || ordinal == 10) {
                networkConfig.type = CorrectionProtocol.NTRIP_3;
                setViewVisibility(R.id.LinearLayout1, View.GONE);
                setViewVisibility(R.id.LinearLayout2, View.GONE);
                setViewVisibility(R.id.LinearLayout3, View.GONE);
            }

            // 加载挂载点列表
            SourceTableManager.getInstance().load();
            // Loads the saved source table so the mount-point picker works before any new request
            // is made.
            mountPoints = SourceTableManager.getInstance().getSourceNames();

            // 默认连接方式为NTRIP
            if (networkConfig.type == CorrectionProtocol.PPP_2) {
                // Checking a radio runs its select*Mode method, which inflates the matching layout
                // and fills it from networkConfig. For example, a saved ZHD_5 type checks zhdRadio
                // and builds the ZHD fields. An unrecognised type opens in NTRIP mode.
                tcpRadio.setChecked(true);
            } else if (networkConfig.type == CorrectionProtocol.NTRIP_3) {
                ntripRadio.setChecked(true);
            } else if (networkConfig.type == CorrectionProtocol.Custom_4) {
                customRadio.setChecked(true);
            } else if (networkConfig.type == CorrectionProtocol.ZHD_5) {
                // 初始化ZHD模式
                zhdRadio.setChecked(true);
            } else if (networkConfig.type == CorrectionProtocol.Huace_6) {
                huaceRadio.setChecked(true);
            } else {
                ntripRadio.setChecked(true);
            }

            // Restores the auto-connect toggle from useTls and the interval text from retryCount,
            // the reverse of what the OK handler saves.
            autoToggle.setChecked(networkConfig.useTls);
            String autoInterval = String.valueOf(networkConfig.retryCount);
            intervalEdit.setText(autoInterval);

            // 初始化运行商Spinner
            initOperatorSpinner();

            // 内置电台是否支持
            if (ReceiverBase.ensureInstance().isRelayEnabled()) {
                // Relay support shows the radio section and builds its widgets from a copy of the
                // stored rtcm parameters.
                setViewVisibility(R.id.Relay_Layout, View.VISIBLE);

                // 从配置中读取内置电台参数
                boolean autoReconnect = networkConfig.autoReconnect;
                // The relay toggle starts from autoReconnect, the field the OK handler writes it
                // back to.
                setToggleChecked(R.id.mTogBtn_Relay, autoReconnect);

                TrackingParams tracking = GpsConfigManager.getInstance().getConfig().config.rtcm;
                TrackingParams newTracking = new TrackingParams();
                newTracking.copyFrom(tracking);
                // radioConfig is set only on this path, matching the relay check in the OK
                // handler.
                radioConfig = newTracking;

                // Channel Spinner
                channelSpinner = (Spinner) findViewById(R.id.spinner_Channel);
                channelSpinner.setOnItemSelectedListener(new RoverNetworkItemSelectedListener(this));
                channelEdit = (EditText_new) findViewById(R.id.edittext_Channel);

                // 协议
                protocolSpinner = (Spinner) findViewById(R.id.spinner3);

                // 功率调整
                powerSpinner = (Spinner) findViewById(R.id.spinner_power);

                // The two modules use different power lists. The saved priority picks the
                // position, and a value with no matching position leaves the spinner's default
                // selection.
                if (ReceiverBase.ensureInstance().isHighPower()) {
                    // 高功率电台
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                            R.array.radio_power_hemisphere, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    powerSpinner.setAdapter(adapter);

                    // These map Hemisphere_100, 200, 500 and 1000 to positions 0 to 3, the reverse
                    // of the OK handler's high-power mapping.
                    if (radioConfig.priority == RateOption.Hemisphere_100) {
                        powerSpinner.setSelection(0);
                    } else if (radioConfig.priority == RateOption.Hemisphere_200) {
                        powerSpinner.setSelection(1);
                    } else if (radioConfig.priority == RateOption.Hemisphere_500) {
                        powerSpinner.setSelection(2);
                    } else if (radioConfig.priority == RateOption.Hemisphere_1000) {
                        powerSpinner.setSelection(3);
                    }
                } else {
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.radio_power,
                            android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    powerSpinner.setAdapter(adapter);

                    // Low and High map to positions 0 and 1. Any other saved priority leaves the
                    // default position.
                    if (radioConfig.priority == RateOption.Low) {
                        powerSpinner.setSelection(0);
                    } else if (radioConfig.priority == RateOption.High) {
                        powerSpinner.setSelection(1);
                    }
                }

                // 通道
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.radio_channel,
                        android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Channel positions line up with indexes of radioConfig.frequencies, since the OK
                // handler writes frequencies at the selected position.
                channelSpinner.setAdapter(adapter);

                // 选择当前通道
                int currentPosition = radioConfig.retryCount - 1;

                // 是否越界
                if (currentPosition < 0 || currentPosition >= radioConfig.frequencies.length) {
                    // For example, a saved retryCount of 0 gives -1 and falls back to position 0,
                    // which keeps the frequencies lookup below within range.
                    currentPosition = 0;
                }

                channelSpinner.setSelection(currentPosition);
                // Shows the stored frequency of the selected channel. Later channel changes go
                // through the spinner's item-selected listener.
                channelEdit.setText(String.valueOf(radioConfig.frequencies[currentPosition]));

                // With enabled set, the protocol list comes from the receiver's own code list in
                // radioConfig.tag rather than from a resource array.
                if (radioConfig.enabled) {
                    // The codes are separated by "|". For example, "0|3|16" lists SATEL, TrimTalk
                    // 450S(T) and HZSZ in that order.
                    String[] channels = radioConfig.tag.split("\\|");
                    String[] names = new String[channels.length];
                    int cur = 0;
                    for (int i = 0; i < channels.length; i++) {
                        String c = channels[i];
                        int index = UnitUtils.parseInt(c);

                        // Code 16 is handled before the switch because the switch covers only 0 to
                        // 12.
                        if (index == 16) {
                            names[i] = "HZSZ";
                        } else {
                            switch (index) {
                            case 0:
                                names[i] = "SATEL";
                                break;
                            case 1:
                                names[i] = "PCC-EOT(4FSK)";
                                break;
                            case 2:
                                names[i] = "PCC-EOT";
                                break;
                            case 3:
                                names[i] = "TrimTalk 450S(T)";
                                break;
                            case 4:
                                names[i] = "South 9600";
                                break;
                            case 5:
                                names[i] = "TrimTalk 450S(P)";
                                break;
                            case 6:
                                names[i] = "HiTarget 9600";
                                break;
                            case 7:
                                names[i] = "HiTarget 19200";
                                break;
                            case 8:
                                names[i] = "TrimMark II";
                                break;
                            case 9:
                                names[i] = "TrimMark III";
                                break;
                            case 10:
                                names[i] = "SOUTH 19200";
                                break;
                            case 11:
                                names[i] = "TrimTalk1";
                                break;
                            case 12:
                                names[i] = "PC5";
                                break;
                            default:
                                // Unknown codes still get an entry, shown as the number followed
                                // by "?", for example "20?" for 20.
                                names[i] = "" + index + "?";
                                break;
                            }
                        }

                        // Selects the entry whose code equals the saved channel. With no match,
                        // the first entry (position 0) is selected.
                        if (index == radioConfig.channel) {
                            cur = i;
                        }
                    }

                    protocolAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
                    protocolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    protocolSpinner.setAdapter(protocolAdapter);
                    protocolSpinner.setSelection(cur);
                    protocolSpinner.setEnabled(true);
                } else {
                    // 当前电台型号
                    String name = ReceiverBase.ensureInstance().deviceInfo.radio.model;

                    // The model name is matched by substring in this order, and the first match
                    // picks the resource array. The switches below turn the saved channel code
                    // into a position in that array.
                    if (name.contains("XDL")) {
                        protocolAdapter = ArrayAdapter.createFromResource(this, R.array.XDL_protocal,
                                android.R.layout.simple_spinner_item);
                        protocolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        protocolSpinner.setAdapter(protocolAdapter);

                        // For XDL radios, codes 0 to 4 keep their own positions and code 8 takes
                        // position 5. Any other code selects position 3.
                        switch (radioConfig.channel) {
                        case 0:
                            protocolSpinner.setSelection(0);
                            break;
                        case 1:
                            protocolSpinner.setSelection(1);
                            break;
                        case 2:
                            protocolSpinner.setSelection(2);
                            break;
                        case 3:
                            protocolSpinner.setSelection(3);
                            break;
                        case 4:
                            protocolSpinner.setSelection(4);
                            break;
                        case 8:
                            protocolSpinner.setSelection(5);
                            break;
                        default:
                            protocolSpinner.setSelection(3);
                            break;
                        }

                        protocolSpinner.setEnabled(true);
                    } else if (name.contains("SATEL")) {
                        protocolAdapter = ArrayAdapter.createFromResource(this, R.array.SATEL_protocal,
                                android.R.layout.simple_spinner_item);
                        protocolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        protocolSpinner.setAdapter(protocolAdapter);

                        // For SATEL radios, codes 0 to 3 keep their own positions. Any other code
                        // selects position 3.
                        switch (radioConfig.channel) {
                        case 0:
                            protocolSpinner.setSelection(0);
                            break;
                        case 1:
                            protocolSpinner.setSelection(1);
                            break;
                        case 2:
                            protocolSpinner.setSelection(2);
                            break;
                        case 3:
                            protocolSpinner.setSelection(3);
                            break;
                        default:
                            protocolSpinner.setSelection(3);
                            break;
                        }

                        protocolSpinner.setEnabled(true);
                    } else if (name.contains("U1002")) {
                        protocolAdapter = ArrayAdapter.createFromResource(this, R.array.U1002_protocal,
                                android.R.layout.simple_spinner_item);
                        protocolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        protocolSpinner.setAdapter(protocolAdapter);

                        // For U1002 radios, codes 6 and 7 map to positions 0 and 1. Anything else
                        // selects position 0.
                        switch (radioConfig.channel) {
                        case 6:
                            protocolSpinner.setSelection(0);
                            break;
                        case 7:
                            protocolSpinner.setSelection(1);
                            break;
                        default:
                            protocolSpinner.setSelection(0);
                            break;
                        }
                        protocolSpinner.setEnabled(true);
                    } else if (name.contains("DU1003D")) {
                        protocolAdapter = ArrayAdapter.createFromResource(this, R.array.DU1003D_protocal,
                                android.R.layout.simple_spinner_item);
                        protocolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        protocolSpinner.setAdapter(protocolAdapter);

                        // For DU1003D radios, codes 3 and 4 map to positions 0 and 1. Anything
                        // else selects position 0.
                        switch (radioConfig.channel) {
                        case 3:
                            protocolSpinner.setSelection(0);
                            break;
                        case 4:
                            protocolSpinner.setSelection(1);
                            break;
                        default:
                            protocolSpinner.setSelection(0);
                            break;
                        }
                        protocolSpinner.setEnabled(true);
                    } else if (name.contains("DU1006D") || name.contains("DU5001D")) {
                        protocolAdapter = ArrayAdapter.createFromResource(this, R.array.DU1006D_protocal,
                                android.R.layout.simple_spinner_item);
                        protocolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        protocolSpinner.setAdapter(protocolAdapter);

                        // For DU1006D and DU5001D radios, codes 2, 3, 4, 9 and 10 map to positions
                        // 0 to 4. Other codes leave the spinner's initial selection.
                        switch (radioConfig.channel) {
                        case 2:
                            protocolSpinner.setSelection(0);
                            break;
                        case 3:
                            protocolSpinner.setSelection(1);
                            break;
                        case 4:
                            protocolSpinner.setSelection(2);
                            break;
                        case 9:
                            protocolSpinner.setSelection(3);
                            break;
                        case 10:
                            protocolSpinner.setSelection(4);
                            break;
                        default:
                            break;
                        }
                        protocolSpinner.setEnabled(true);
                    } else if (name.contains("U101") || name.contains("U113")) {
                        protocolAdapter = ArrayAdapter.createFromResource(this, R.array.U101_protocal,
                                android.R.layout.simple_spinner_item);
                        protocolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        protocolSpinner.setAdapter(protocolAdapter);

                        // For U101 and U113 radios, codes 3 and 9 map to positions 0 and 1. Other
                        // codes leave the initial selection.
                        switch (radioConfig.channel) {
                        case 3:
                            protocolSpinner.setSelection(0);
                            break;
                        case 9:
                            protocolSpinner.setSelection(1);
                            break;
                        default:
                            break;
                        }
                        protocolSpinner.setEnabled(true);
                    } else {
                        // Other radio models get no protocol list, and the spinner is disabled.
                        protocolSpinner.setEnabled(false);
                    }
                }
            } else {
                // 不支持时隐藏控件
                setViewVisibility(R.id.Relay_Layout, View.GONE);
                // Without relay support the toggle is forced off, so the relay section stays
                // empty.
                setToggleChecked(R.id.mTogBtn_Relay, false);
            }

            // The 2G toggle is shown only when the receiver reports GSM band support. Its value is
            // kept in sendNmea, which the OK handler writes back from the toggle.
            if (ReceiverBase.ensureInstance().isGsmBandEnabled()) {
                setViewVisibility(R.id.layout_Used_2G, View.VISIBLE);
                boolean gsm = networkConfig.sendNmea;
                setToggleChecked(R.id.mTogBtn_2G, gsm);
            } else {
                setViewVisibility(R.id.layout_Used_2G, View.GONE);
                setToggleChecked(R.id.mTogBtn_2G, false);
            }

            // 网络模式选择
            if (networkConfig.host.equals("WIFI")) {
                // Only "WIFI" selects WiFi mode. "GPRS" and any other value select GPRS.
                wifiRadio.setChecked(true);
            } else if (networkConfig.host.equals("GPRS")) {
                gprsRadio.setChecked(true);
            } else {
                gprsRadio.setChecked(true);
            }

            // 加载WIFI名称
            wifiSsidSpinner.clearItems();
            // The saved SSID list is a "|"-separated string in masterConfig.password, and
            // masterConfig.host holds the SSID that was chosen.
            String wifiItems = networkConfig.masterConfig.password;
            String ssidNow = networkConfig.masterConfig.host;
            String[] wifiArrays = wifiItems.split("\\|");
            for (int i = 0; i < wifiArrays.length; i++) {
                // Empty pieces are skipped. For example, "HomeNet||Lab" adds HomeNet and Lab.
                if (wifiArrays[i].length() > 0) {
                    wifiSsidSpinner.addItem(wifiArrays[i]);
                }
            }
            wifiSsidSpinner.selectByCode(ssidNow);
            // The WiFi password edit is filled from masterConfig.port, the field the OK handler
            // saves it into.
            setTextOrButtonText(R.id.editText_WIFI_Password, networkConfig.masterConfig.port);
            AdminActivity.updatePasswordVisibility(RoverNetworkSetActivity.this,
                    (EditText_new) findViewById(R.id.editText_WIFI_Password),
                    R.id.checkBox_showWiFiPassword);

            // 根据设备参数设置网络选择界面参数，GPRS/WIFI/GPRS+WIFI
            String netString = networkConfig.port.toUpperCase();
            // networkConfig.port, upper-cased, lists the network modules the receiver has. An
            // empty value hides the mode row. A value such as "GPRS,WIFI" shows the row and
            // enables both radios, and a value with only one of the two hides the row.
            if (netString.equals("")) {
                setViewVisibility(R.id.linearLayout_Network_Mode, View.GONE);
            } else if (deviceModel.ordinal() != 2) {
                if (netString.contains("GPRS") && netString.contains("WIFI")) {
                    setViewVisibility(R.id.linearLayout_Network_Mode, View.VISIBLE);
                } else {
                    setViewVisibility(R.id.linearLayout_Network_Mode, View.GONE);
                }

                // GPRS模块启用
                if (netString.contains("GPRS")) {
                    // The radios are only ever enabled here, never disabled, so their state from
                    // the layout holds when a module is not listed.
                    gprsRadio.setEnabled(true);
                }

                // WIFI模块启用
                if (netString.contains("WIFI")) {
                    wifiRadio.setEnabled(true);
                }
            } else {
                // 隐藏网络列表
                setViewVisibility(R.id.linearLayout_Network_Mode, View.GONE);
            }
        }
        // Called after every layout has been built, so the checkboxes of the starting mode also
        // get their listener.
        bindPasswordCheckboxes();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the bus and cancels the timeout tick, so no late failure flag is posted
        // after the screen is gone.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        handler.removeCallbacks(timeoutRunnable);

        super.onDestroy();
    }

    // 总线消息类型
    public static class BusEvent {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(BusEvent event) {}

    /**
     * 获取挂载点结果通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagEvent event) {
        // The same handler receives real results and the failure flag posted by timeoutRunnable.
        if (event == null) {
            return;
        }

        // 接收挂载点列表，保存到数据层
        SourceTableManager manager = SourceTableManager.getInstance();
        // On success the fetched table is saved, the picker list is refreshed and the select
        // button of the current layout is wired again.
        if (event.getValue()) {
            manager.save();
            showToastResource(R.string.toast_get_mount_point_list_succeeded, Gravity.CENTER, false);

            // 设置到界面上
            mountPoints = SourceTableManager.getInstance().getSourceNames();

            // 给挂载点选择按钮添加响应事件
            ImageView selectMountPoint = (ImageView) corsLayout.findViewById(R.id.btn_select_MountPoint);
            // Null when the current mode's layout has no select button.
            if (selectMountPoint != null) {
                selectMountPoint.setOnClickListener(this);
            }
        } else {
            // A failure or a timeout clears the source table through reset, and the next picker
            // list comes from the table as it is then.
            manager.reset();
            showToastResource(R.string.toast_mountpoint_get_failed, Gravity.CENTER, false);
        }

        // 停止超时计时
        timeoutCounter = 121;
        // Removing the pending tick ends the chain, since each tick schedules the next. Moving the
        // counter past 120 also keeps it off the failure value.
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Counts one-second ticks since the last mount-point request, and reaching 120 means the
     * request timed out.
     */
    private int timeoutCounter = 0;
    /**
     * Bound to the main looper, so the ticks run on the UI thread together with the EventBus MAIN
     * handlers that stop them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Starting from 0, ticks 1 to 119 reschedule themselves one second later. The 120th
            // posts FlagEvent(false), which reaches onEventMainThread as a failure and stops
            // further ticks.
            RoverNetworkSetActivity.this.timeoutCounter++;
            if (timeoutCounter == 120) {
                EventPoster.postFlagEvent(false);
            } else {
                RoverNetworkSetActivity.this.handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onRestart() {
        // Rebuilds the server and operator lists from their stores, and each rebuilt spinner
        // selects the entry that matches the values on screen.
        super.onRestart();

        // 重新加载下拉框
        reloadCorsSpinner();
        // Matches the host and port currently typed against the rebuilt list, so a custom address
        // stays custom and a listed one gets selected and locked.
        setServerAddress(ipEdit.getText().toString(), EditTextParser.parseIntText(portEdit));

        // 重新加载运营商列表
        networkConfig.userInfo.first = apnNameEdit.getTextString();
        // The typed APN values are copied into userInfo first because initOperatorSpinner refills
        // the edits from userInfo, and typed values would otherwise be replaced by the saved ones.
        networkConfig.userInfo.second = apnUserEdit.getTextString();
        networkConfig.userInfo.third = apnPasswordEdit.getTextString();
        initOperatorSpinner();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringArrayHolder value) {
        // A missing holder or a missing array is ignored, which leaves the scan dialog open.
        if (value == null || value.getValues() == null) {
            return;
        }

        wifiSsidSpinner.clearItems();
        // Reselects the saved SSID, not the one currently selected, so an unsaved choice is lost
        // when the list is refreshed.
        String ssidNow = networkConfig.masterConfig.host;
        String[] wifiArrays = value.getValues();
        for (int i = 0; i < wifiArrays.length; i++) {
            if (wifiArrays[i].length() > 0) {
                wifiSsidSpinner.addItem(wifiArrays[i]);
            }
        }

        wifiSsidSpinner.selectByCode(ssidNow);

        // Dismissed only while showing, and the field is cleared either way.
        if (wifiDialog != null && wifiDialog.isShowing()) {
            wifiDialog.dismiss();
        }
        wifiDialog = null;
    }

    /**
     * Unchecking the other four radios here makes radioCheckListener run for each of them, and
     * every one of those calls stops at its early return.
     */
    static void selectTcpMode(RoverNetworkSetActivity activity) {
        if (activity.tcpRadio.isChecked()) {
            activity.tcpRadio.setChecked(true);
            activity.ntripRadio.setChecked(false);
            activity.customRadio.setChecked(false);
            activity.zhdRadio.setChecked(false);
            activity.huaceRadio.setChecked(false);
        } else {
            activity.tcpRadio.setChecked(false);
            return;
        }

        // 直接读layout文件
        View content = LayoutInflater.from(activity).inflate(R.layout.rover_tcp_cors, null);
        // The node is taken from a layout inflated without a parent, and then placed in corsLayout
        // at the end.
        LinearLayout node = (LinearLayout) content.findViewById(R.id.Rover_TCP_Cors);
        activity.ipEdit = (EditText) node.findViewById(R.id.edittext_IP);
        activity.portEdit = (EditText) node.findViewById(R.id.edittext_Port);

        activity.corsSpinner = (GeoDropDownSpinner) node.findViewById(R.id.geo_spinner_name);
        // The spinner is rebuilt after it is rebound, so it lists the servers for the TCPIP type.
        activity.reloadCorsSpinner();

        activity.bindIpManageButton(node);

        // 设置服务器
        CentroidAccumulator server = (CentroidAccumulator) activity.networkConfig.clientInfo.second;
        String host = (String) server.sum;
        int port = server.count;
        // Needs ipEdit, portEdit and corsSpinner bound to this node first, because it fills them
        // and selects the matching preset.
        activity.setServerAddress(host, port);

        // 设置基站禁用
        activity.baseToggle = (ToggleButton) node.findViewById(R.id.mTogBtn_base);
        activity.baseToggle.setChecked(DeviceManager.getInstance().isBaseEnabled());

        // 把整个布局附加到CORS布局中
        activity.corsLayout.removeAllViews();
        // TCP mode binds no user, password or mount-point fields, and its save branch stores only
        // host and port.
        activity.corsLayout.addView(node);
    }

    static void selectNtripMode(RoverNetworkSetActivity activity) {
        if (activity.ntripRadio.isChecked()) {
            activity.tcpRadio.setChecked(false);
            activity.ntripRadio.setChecked(true);
            activity.customRadio.setChecked(false);
            activity.zhdRadio.setChecked(false);
            activity.huaceRadio.setChecked(false);
        } else {
            activity.ntripRadio.setChecked(false);
            return;
        }

        // 直接读layout文件
        View content = LayoutInflater.from(activity).inflate(R.layout.rover_ntrip_cors, null, false);
        LinearLayout node = (LinearLayout) content.findViewById(R.id.Rover_Ntrip_Cors);
        // The NTRIP node is attached before its views are bound. The bound references are the same
        // either way.
        activity.corsLayout.removeAllViews();
        activity.corsLayout.addView(node);

        activity.ipEdit = (EditText) node.findViewById(R.id.edittext_IP);
        activity.portEdit = (EditText) node.findViewById(R.id.edittext_Port);
        activity.corsSpinner = (GeoDropDownSpinner) node.findViewById(R.id.geo_spinner_name);
        activity.reloadCorsSpinner();

        activity.bindIpManageButton(node);

        activity.userEdit = (EditText_new) node.findViewById(R.id.edittext_User);
        activity.passwordEdit = (EditText_new) node.findViewById(R.id.edittext_Password);
        activity.mountPointEdit = (EditText) node.findViewById(R.id.edittext_MountPoint);

        ImageView selectMountPoint = (ImageView) node.findViewById(R.id.btn_select_MountPoint);
        if (selectMountPoint != null) {
            selectMountPoint.setOnClickListener(activity);
        }

        // 手机网络支持
        activity.phoneNetworkToggle = (ToggleButton) activity.findViewById(R.id.CheckBox_RoverUsePhoneNetwork);

        // 获取挂载点按钮
        activity.mountPointButton = (Button) node.findViewById(R.id.btn_GetMountPoint);
        // The get button exists in the NTRIP and Custom layouts and routes to the
        // btn_GetMountPoint case of onClick.
        activity.mountPointButton.setOnClickListener(activity);

        // 更新界面状态
        activity.updateMountPointButton(activity.phoneNetworkToggle.isChecked());

        // The listener is attached after the first label update, and later toggles relabel the
        // button through onCheckedChanged.
        activity.phoneNetworkToggle.setOnCheckedChangeListener(activity);

        // 设置服务器
        CentroidAccumulator server = (CentroidAccumulator) activity.networkConfig.clientInfo.second;
        String host = (String) server.sum;
        int port = server.count;
        activity.setServerAddress(host, port);

        // 设置基站禁用
        activity.baseToggle = (ToggleButton) node.findViewById(R.id.mTogBtn_base);
        activity.baseToggle.setChecked(DeviceManager.getInstance().isBaseEnabled());

        // User and password come from account.first and second, and the mount point from
        // clientInfo.first, mirroring what button_ok saves.
        activity.userEdit.setText((String) ((DualSlot) activity.networkConfig.clientInfo.third).first);
        activity.passwordEdit.setText((String) ((DualSlot) activity.networkConfig.clientInfo.third).second);
        activity.mountPointEdit.setText((String) activity.networkConfig.clientInfo.first);
    }

    /**
     * Custom mode inflates the same layout as NTRIP and binds and fills the same fields. Only the
     * saved protocol type and the server list differ.
     */
    static void selectCustomMode(RoverNetworkSetActivity activity) {
        if (activity.customRadio.isChecked()) {
            activity.tcpRadio.setChecked(false);
            activity.ntripRadio.setChecked(false);
            activity.customRadio.setChecked(true);
            activity.zhdRadio.setChecked(false);
            activity.huaceRadio.setChecked(false);
        } else {
            activity.customRadio.setChecked(false);
            return;
        }

        // 直接读layout文件
        View content = LayoutInflater.from(activity).inflate(R.layout.rover_ntrip_cors, null, false);
        LinearLayout node = (LinearLayout) content.findViewById(R.id.Rover_Ntrip_Cors);

        activity.corsLayout.removeAllViews();
        activity.corsLayout.addView(node);

        activity.ipEdit = (EditText) node.findViewById(R.id.edittext_IP);
        activity.portEdit = (EditText) node.findViewById(R.id.edittext_Port);
        activity.corsSpinner = (GeoDropDownSpinner) node.findViewById(R.id.geo_spinner_name);
        // Because getNetworkMode gives "TCPIP" here, this list shows the TCPIP servers even though
        // the layout is the NTRIP one.
        activity.reloadCorsSpinner();

        activity.bindIpManageButton(node);

        activity.userEdit = (EditText_new) node.findViewById(R.id.edittext_User);
        activity.passwordEdit = (EditText_new) node.findViewById(R.id.edittext_Password);
        activity.mountPointEdit = (EditText) node.findViewById(R.id.edittext_MountPoint);

        ImageView selectMountPoint = (ImageView) node.findViewById(R.id.btn_select_MountPoint);
        if (selectMountPoint != null) {
            selectMountPoint.setOnClickListener(activity);
        }

        // 手机网络支持
        activity.phoneNetworkToggle = (ToggleButton) activity.findViewById(R.id.CheckBox_RoverUsePhoneNetwork);

        // 获取挂载点按钮
        activity.mountPointButton = (Button) node.findViewById(R.id.btn_GetMountPoint);
        activity.mountPointButton.setOnClickListener(activity);

        // 额外更新界面状态
        activity.updateMountPointButton(activity.phoneNetworkToggle.isChecked());

        activity.phoneNetworkToggle.setOnCheckedChangeListener(activity);

        // 设置服务器
        CentroidAccumulator server = (CentroidAccumulator) activity.networkConfig.clientInfo.second;
        String host = (String) server.sum;
        int port = server.count;
        activity.setServerAddress(host, port);

        // 设置基站禁用
        activity.baseToggle = (ToggleButton) node.findViewById(R.id.mTogBtn_base);
        activity.baseToggle.setChecked(DeviceManager.getInstance().isBaseEnabled());

        activity.userEdit.setText((String) ((DualSlot) activity.networkConfig.clientInfo.third).first);
        activity.passwordEdit.setText((String) ((DualSlot) activity.networkConfig.clientInfo.third).second);
        activity.mountPointEdit.setText((String) activity.networkConfig.clientInfo.first);
    }

    /**
     * In ZHD mode the mount-point field acts as the user name: clientInfo.first fills it, and
     * account.first holds the password. mountPointEdit is not rebound.
     */
    static void selectZhdMode(RoverNetworkSetActivity activity) {
        // Unchecks the other protocol radios, whose listener calls return early, before the ZHD
        // layout is built.
        if (activity.zhdRadio.isChecked()) {
            activity.tcpRadio.setChecked(false);
            activity.ntripRadio.setChecked(false);
            activity.customRadio.setChecked(false);
            activity.zhdRadio.setChecked(true);
            activity.huaceRadio.setChecked(false);
        } else {
            activity.zhdRadio.setChecked(false);
            return;
        }

        // 直接读layout文件
        View content = LayoutInflater.from(activity).inflate(R.layout.rover_zhd_cors, null, false);
        LinearLayout node = (LinearLayout) content.findViewById(R.id.Rover_ZHD_Cors);

        activity.ipEdit = (EditText) node.findViewById(R.id.edittext_IP);
        activity.portEdit = (EditText) node.findViewById(R.id.edittext_Port);
        activity.corsSpinner = (GeoDropDownSpinner) node.findViewById(R.id.geo_spinner_name);
        activity.reloadCorsSpinner();

        activity.bindIpManageButton(node);

        // 挂载点输入框用作用户名
        activity.userEdit = (EditText_new) node.findViewById(R.id.edittext_MountPoint);
        // ZHD uses only two credential fields. The OK handler saves the mount-point view as
        // clientInfo.first and the password as the first slot of clientInfo.third.
        activity.passwordEdit = (EditText_new) node.findViewById(R.id.edittext_Password);

        // 设置服务器
        CentroidAccumulator server = (CentroidAccumulator) activity.networkConfig.clientInfo.second;
        String host = (String) server.sum;
        int port = server.count;
        activity.setServerAddress(host, port);

        // 设置基站禁用
        activity.baseToggle = (ToggleButton) node.findViewById(R.id.mTogBtn_base);
        activity.baseToggle.setChecked(DeviceManager.getInstance().isBaseEnabled());

        activity.userEdit.setText((String) activity.networkConfig.clientInfo.first);
        activity.passwordEdit.setText((String) ((DualSlot) activity.networkConfig.clientInfo.third).first);

        // 把整个布局附加到CORS布局中
        activity.corsLayout.removeAllViews();
        activity.corsLayout.addView(node);
    }

    /**
     * Huace mode rebinds only the server fields and the mount point, and its save branch stores
     * host, port and mount point.
     */
    static void selectHuaceMode(RoverNetworkSetActivity activity) {
        if (activity.huaceRadio.isChecked()) {
            activity.tcpRadio.setChecked(false);
            activity.ntripRadio.setChecked(false);
            activity.customRadio.setChecked(false);
            activity.zhdRadio.setChecked(false);
            activity.huaceRadio.setChecked(true);
        } else {
            activity.huaceRadio.setChecked(false);
            return;
        }

        // 直接读layout文件
        View content = LayoutInflater.from(activity).inflate(R.layout.rover_huace_cors, null, false);
        LinearLayout node = (LinearLayout) content.findViewById(R.id.Rover_HuaCe_Cors);

        activity.ipEdit = (EditText) node.findViewById(R.id.edittext_IP);
        activity.portEdit = (EditText) node.findViewById(R.id.edittext_Port);

        activity.corsSpinner = (GeoDropDownSpinner) node.findViewById(R.id.geo_spinner_name);
        activity.reloadCorsSpinner();

        // 只需要挂载点
        activity.mountPointEdit = (EditText) node.findViewById(R.id.edittext_MountPoint);

        activity.bindIpManageButton(node);

        // 设置服务器
        CentroidAccumulator server = (CentroidAccumulator) activity.networkConfig.clientInfo.second;
        String host = (String) server.sum;
        int port = server.count;
        activity.setServerAddress(host, port);

        // 设置基站禁用
        activity.baseToggle = (ToggleButton) node.findViewById(R.id.mTogBtn_base);
        activity.baseToggle.setChecked(DeviceManager.getInstance().isBaseEnabled());

        // Only the mount point is restored, from clientInfo.first, where the Huace save branch
        // writes it.
        activity.mountPointEdit.setText((String) activity.networkConfig.clientInfo.first);

        // 把整个布局附加到CORS布局中
        activity.corsLayout.removeAllViews();
        activity.corsLayout.addView(node);
    }

    /**
     * Shows the APN section and hides the WiFi section. Unchecking WiFi here sends
     * radioCheckListener into selectWifiMode, which takes its else branch.
     */
    static void selectGprsMode(RoverNetworkSetActivity activity) {
        if (activity.gprsRadio.isChecked()) {
            activity.wifiRadio.setChecked(false);

            // 显示隐藏的控件
            activity.setViewVisibility(R.id.linearLayout_Network_APN, View.VISIBLE);
            activity.setViewVisibility(R.id.linearLayout_Network_WIFI, View.GONE);
        } else {
            activity.gprsRadio.setChecked(false);
        }
    }

    /**
     * Shows the WiFi section and hides the APN section, the mirror of selectGprsMode.
     */
    static void selectWifiMode(RoverNetworkSetActivity activity) {
        if (activity.wifiRadio.isChecked()) {
            // 显示隐藏的控件
            activity.setViewVisibility(R.id.linearLayout_Network_APN, View.GONE);
            activity.setViewVisibility(R.id.linearLayout_Network_WIFI, View.VISIBLE);

            activity.gprsRadio.setChecked(false);
        } else {
            activity.wifiRadio.setChecked(false);
        }
    }

    /**
     * 给输入框下面的形如"IP地址管理"的跳转按钮绑定事件
     * 
     * @param node 包含管理按钮的布局
     */
    private void bindIpManageButton(LinearLayout node) {
        // Each mode layout carries its own manage button, so it has to be wired again after every
        // inflate.
        ImageButton manageButton = (ImageButton) node.findViewById(R.id.image_button_ip_manage);
        if (manageButton != null) {
            manageButton.setOnClickListener(this);
        }
    }

    /**
     * 查找并初始化所有“显示密码”复选框
     */
    private void bindPasswordCheckboxes() {
        // Looks the checkboxes up in the whole activity, so it finds whichever ones the current
        // layouts contain and skips those that are absent.
        View showNtripPassword = findViewById(R.id.checkBox_showNTRIPPassword);
        if (showNtripPassword != null) {
            showNtripPassword.setOnClickListener(this);
        }

        View showAPNPassword = findViewById(R.id.checkBox_showAPNPassword);
        if (showAPNPassword != null) {
            showAPNPassword.setOnClickListener(this);
        }

        View showWiFiPassword = findViewById(R.id.checkBox_showWiFiPassword);
        if (showWiFiPassword != null) {
            showWiFiPassword.setOnClickListener(this);
        }
    }
}
