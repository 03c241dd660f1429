/*
 * Edits the correction-link settings held in the shared GPS config's ntrip entry. onCreate copies
 * that entry into a private ConnectionSettings and fills the form from it. OK writes the form back
 * into the copy and puts the copy in the shared config, while Cancel only closes the screen. The
 * three radio buttons choose which rows are shown and which protocol key (NTRIP or TCPIP) the
 * server list is loaded for. Preset spinners for servers and mobile operators fill the IP/port and
 * APN fields and lock them, and a trailing "custom" item unlocks them; field contents are matched
 * back against the stores so that a preset's own values reselect that preset.
 */
package com.bratania.device.rtk_setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import network.ApnInfo;
import app.gnss2.CentroidAccumulator;
import app.gnss2.ConnectionSettings;
import app.gnss2.CorrectionProtocol;
import app.gnss2.DualSlot;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import gnss.receiver.ReceiverBase;
import text.StringFormat;

import java.util.ArrayList;

public class HemisphereBaseNetworkSetActivity extends GeoBaseActivity implements CompoundButton.OnCheckedChangeListener,
        GeoDropDownSpinner.SimpleSelectionListener {

    private RadioButton tcpRadio;
    private RadioButton ntripRadio;
    private RadioButton customRadio;
    private EditText ipEdit;
    private EditText portEdit;
    private EditText_new apnNameEdit;
    private EditText_new apnUserEdit;
    private EditText_new apnPasswordEdit;
    private ToggleButton autoToggle;
    /**
     * Null until loadNameSpinner runs, and still null if the layout has no such view, which is why
     * setServerFields checks it before use.
     */
    private GeoDropDownSpinner nameSpinner = null;
    private GeoDropDownSpinner operatorSpinner = null;
    /**
     * Working copy edited by this screen. Every method that reads config.userInfo or
     * config.clientInfo needs onCreate to have assigned it first.
     */
    private ConnectionSettings config = null;

    /**
     * 根据所选的单选按钮，获取对应的连接方式（Ntrip/Tcp）
     */
    private String getProtocol() {
        // The TCP and custom buttons both map to TCPIP, so those two modes share one server list
        // and send the same key to ServerIPManageActivity.
        String sNtrip = "NTRIP";
        String sTcp = "TCPIP";
        if (ntripRadio.isChecked()) return sNtrip;
        else return sTcp;
    }

    private void loadNameSpinner() {
        // The view is looked up again on every call, so this can run before onCreate has assigned
        // the edit-text fields.
        nameSpinner = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_name);
        if (nameSpinner == null) return;
        nameSpinner.clearItems();
        String protocol = getProtocol();
        ArrayList<CorsStore.CorsNode> servers = CorsStore.getInstance().getServers(protocol);
        // The loop index moves by whatever SpinnerItemHelper.addSpinnerEntry returns, not by i++.
        // Elsewhere in this class a non-custom code is parsed as a list position, so codes are
        // expected to be those positions.
        for (int i = 0; i < servers.size(); ) {
            CorsStore.CorsNode server = servers.get(i);
            i = SpinnerItemHelper.addSpinnerEntry(i, nameSpinner,
                    StringFormat.format("%s: %s", server.countryCode, server.name), i, 1);
        }
        // The custom item is added after all presets, so its code "custom" cannot clash with a
        // numeric code. onItemSelected2 and setServerFields test for this code.
        nameSpinner.addItemWithCode(getString(R.string.activity_rover_network_set_cors_custom), "custom");
        // Registering this activity routes the user's picks to onItemSelected2.
        nameSpinner.setListener(this);
    }

    /**
     * 装载运营商
     */
    private void loadOperatorSpinner() {
        operatorSpinner = (GeoDropDownSpinner) findViewById(R.id.activity_hemisphere_base_network_set_geo_spinner_operator);
        if (operatorSpinner != null) {
            operatorSpinner.clearItems();
            ArrayList<OperatorStore.ApnEntry> operators = OperatorStore.getInstance().getEntries();
            for (int i = 0; i < operators.size(); ) {
                OperatorStore.ApnEntry option = operators.get(i);
                i = SpinnerItemHelper.addSpinnerEntry(i, operatorSpinner,
                        StringFormat.format("%s: %s", option.region, option.operatorName), i, 1);
            }
            operatorSpinner.addItemWithCode(getString(R.string.activity_rover_network_set_cors_custom), "custom");
            operatorSpinner.setListener(this);
        }
        //装载运营商数据，如果选择不为自定义，则不让编辑；如果选择自定义则让其可以编辑
        ApnInfo userInfo = this.config.userInfo;
        // The APN triple is held untyped in userInfo and cast to String here; OK writes it back
        // through the same three slots.
        String apnName = (String) userInfo.first;
        String apnUser = (String) userInfo.second;
        String apnPassword = (String) userInfo.third;

        // The text comes from config before any matching, so a custom APN keeps its saved values
        // and only the lock state depends on the match.
        apnNameEdit.setText(apnName);
        apnUserEdit.setText(apnUser);
        apnPasswordEdit.setText(apnPassword);

        // If the saved name, user and password equal a stored operator entry, that entry's index
        // becomes the spinner code to select and the fields are locked. Any mismatch gives -1,
        // which selects custom and leaves the fields editable.
        int operatorIndex = OperatorStore.getInstance().indexOfEntry(apnName, apnUser, apnPassword);
        if (operatorIndex != -1) {
            operatorSpinner.selectByCode(String.valueOf(operatorIndex));
            setApnFieldsEditable(false);
        } else {
            operatorSpinner.selectByCode("custom");
            setApnFieldsEditable(true);
        }
    }

    private void setApnFieldsEditable(boolean isEditable) {
        // Locking works through focus only: the text stays visible and is still saved on OK, but
        // it cannot take focus for typing.
        apnUserEdit.setFocusable(isEditable);
        apnUserEdit.setFocusableInTouchMode(isEditable);
        apnNameEdit.setFocusable(isEditable);
        apnNameEdit.setFocusableInTouchMode(isEditable);
        apnPasswordEdit.setFocusable(isEditable);
        apnPasswordEdit.setFocusableInTouchMode(isEditable);
    }

    /**
     * 设置服务器(ip/port)的显示或编辑状态。如果是user自定义，允许编辑；如果是预设的服务器则只读
     */
    private void setServerFields(String ip, int port) {
        // The text is written first, so it is shown even when no preset matches; the match only
        // decides the spinner selection and the lock.
        ipEdit.setText(ip);
        portEdit.setText(String.valueOf(port));
        // 根据ip和port查找预定义服务器index
        String protocol = getProtocol();
        // The search uses the protocol of the radio that is checked now, so the same ip and port
        // can match a preset under NTRIP and fall to custom under TCPIP.
        int idx = CorsStore.getInstance().findServerIndex(protocol, ip, port);
        if (idx != -1) {
            if (nameSpinner != null)
                nameSpinner.selectByCode(String.valueOf(idx));
            setServerFieldsEditable(false);
        } else {
            if (nameSpinner != null)
                nameSpinner.selectByCode("custom");
            setServerFieldsEditable(true);
        }
    }

    private void setServerFieldsEditable(boolean isEditable) {
        // These locks stay until a custom pick, a setServerFields call that finds no match, or the
        // custom radio clears them; the custom radio unlocks only the port.
        ipEdit.setFocusable(isEditable);
        ipEdit.setFocusableInTouchMode(isEditable);
        portEdit.setFocusable(isEditable);
        portEdit.setFocusableInTouchMode(isEditable);
    }

    private void refreshServerFields() {
        // Rebuilds the list for the newly chosen protocol, then re-matches what the fields already
        // show. Switching between NTRIP and TCP therefore keeps typed values and only changes the
        // selected item and the lock.
        loadNameSpinner();
        String ip = ipEdit.getText().toString();
        int port = EditTextParser.parseIntText(portEdit);
        setServerFields(ip, port);
    }

    /**
     * 下拉框选择回调：运营商给ApnName，ApnUser和ApnPassword赋值，服务器给IP和端口赋值
     */
    @Override
    public void onItemSelected2(View parent, String name, String code) {
        // The two branches test different view ids, so at most one of them runs per callback.
        if (parent.getId() == R.id.activity_hemisphere_base_network_set_geo_spinner_operator) {
            if (!code.equals("custom")) {
                // A preset pick overwrites all three APN fields and locks them; choosing custom
                // leaves the current text in place and only unlocks it.
                OperatorStore.ApnEntry apn = OperatorStore.getInstance().getEntry(Integer.parseInt(code));
                apnNameEdit.setText(apn.server);
                apnUserEdit.setText(apn.user);
                apnPasswordEdit.setText(apn.password);
                setApnFieldsEditable(false);
            } else
                setApnFieldsEditable(true);
        }
        if (parent.getId() == R.id.geo_spinner_name) {
            if (code.equals("custom")) {
                setServerFieldsEditable(true);
            } else {
                CorsStore serverList = CorsStore.getInstance();
                // getServer receives only the parsed index, not the protocol. That index came from
                // the list loadNameSpinner built for the current protocol.
                CorsStore.CorsNode server = serverList.getServer(Integer.parseInt(code));
                ipEdit.setText(server.ip);
                portEdit.setText(String.valueOf(server.port));
                setServerFieldsEditable(false);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // An unchecked callback has no layout to show, so only the button that became checked sets
        // the rows.
        if (!isChecked) return;
        int id = buttonView.getId();
        if (id == com.bratania.cube.v5.R.id.radioButton_Ntrip) {
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_name, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_name_divider, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_ip, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_ip_divider, View.VISIBLE);

            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Port_Line, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Mountpoint, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Mountpoint_Line, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Password, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Password_Line, View.VISIBLE);
            // The list has to be reloaded here because NTRIP and TCP are looked up under different
            // protocol keys.
            refreshServerFields();
        } else if (id == com.bratania.cube.v5.R.id.radioButton_Tcp) {
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_name, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_name_divider, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_ip, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_ip_divider, View.VISIBLE);

            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Port_Line, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Mountpoint, View.GONE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Mountpoint_Line, View.GONE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Password, View.GONE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Password_Line, View.GONE);
            refreshServerFields();
        } else if (id == com.bratania.cube.v5.R.id.radioButton_Custom) {
            // Custom mode hides the name and IP rows but leaves ipEdit's text unchanged, and OK
            // still saves that text.
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_name, View.GONE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_name_divider, View.GONE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_ip, View.GONE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_ip_divider, View.GONE);

            // The port may still be locked from a preset match under another protocol. It is
            // unlocked here because no server list is reloaded in this mode.
            portEdit.setFocusable(true);
            portEdit.setFocusableInTouchMode(true);

            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Port_Line, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Mountpoint, View.GONE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Mountpoint_Line, View.GONE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Password, View.GONE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Password_Line, View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ok:
                // Values are read back by view id, not through the fields. The three APN ids are
                // the same views as apnNameEdit, apnUserEdit and apnPasswordEdit.
                config.userInfo.first = readText(R.id.edittext_APN_Name);
                config.userInfo.second = readText(R.id.edittext_APN_User);
                config.userInfo.third = readText(R.id.edittext_APN_Password);
                config.useTls = autoToggle.isChecked();
                config.retryCount = UnitUtils.parseInt(readText(R.id.edittext3));

                // select correction protocol: Ntrip, PPP or TCP server
                if (ntripRadio.isChecked()) {
                    // The TCP radio is stored as PPP_2 and the custom radio as TCPServer_7.
                    // onCreate maps these values back to the same buttons, and it shows any other
                    // type as NTRIP, as this fallback does.
                    config.type = CorrectionProtocol.NTRIP_3;
                } else if (tcpRadio.isChecked()) {
                    config.type = CorrectionProtocol.PPP_2;
                } else if (customRadio.isChecked()) {
                    config.type = CorrectionProtocol.TCPServer_7;
                } else {
                    config.type = CorrectionProtocol.NTRIP_3;
                }

                // 更新IP，Port信息。 如果是校正协议，用户名是ntrip mountpoint，密码是ntrip password
                ((CentroidAccumulator) config.clientInfo.second).sum = readText(R.id.edittext_IP);
                ((CentroidAccumulator) config.clientInfo.second).count = UnitUtils.parseInt(readText(R.id.edittext_Port));
                // The mount point field is filled in onCreate from the receiver's
                // ReceiverBase config (ntrip.clientInfo.first), not from this copy, so OK stores whatever that field shows.
                config.clientInfo.first = readText(R.id.edittext_BaseMountPoint);
                ((DualSlot) config.clientInfo.third).second = readText(R.id.edittext_BasePassword);

                // This is the only place the shared config's ntrip entry is replaced; the working
                // copy goes in as a whole.
                GpsConfigManager.getInstance().getConfig().config.ntrip = config;
                finish();
                break;
            case R.id.button_Cannel:
                // Cancel drops the working copy, and the shared config keeps its old entry.
                finish();
                break;
            case R.id.image_button_operator_manage:
                // Coming back from this screen goes through onRestart, which reloads the operator
                // list.
                Intent operatorIntent = new Intent(HemisphereBaseNetworkSetActivity.this, OperatorManageActivity.class);
                this.startActivity(operatorIntent);
                break;
            case R.id.image_button_ip_manage:
                String protocol = getProtocol();
                Intent serverIntent = new Intent(HemisphereBaseNetworkSetActivity.this, ServerIPManageActivity.class);
                // The extra carries the current protocol key, so that screen receives the same key
                // this screen uses to load its server list.
                serverIntent.putExtra("ELEMENTTYPE", protocol);
                this.startActivity(serverIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hemisphere_base_network_set);

        Button btnOK = (Button) findViewById(R.id.button_ok);
        if (btnOK != null) {
            btnOK.setOnClickListener(this);
        }
        Button btnCancel = (Button) findViewById(R.id.button_Cannel);
        if (btnCancel != null) {
            btnCancel.setOnClickListener(this);
        }

        tcpRadio = (RadioButton) findViewById(R.id.radioButton_Tcp);
        if (tcpRadio != null) {
            tcpRadio.setOnCheckedChangeListener(this);
        }

        ntripRadio = (RadioButton) findViewById(R.id.radioButton_Ntrip);
        if (ntripRadio != null) {
            ntripRadio.setOnCheckedChangeListener(this);
        }

        customRadio = (RadioButton) findViewById(R.id.radioButton_Custom);
        if (customRadio != null) {
            customRadio.setOnCheckedChangeListener(this);
        }

        findViewById(R.id.image_button_operator_manage).setOnClickListener(this);
        findViewById(R.id.image_button_ip_manage).setOnClickListener(this);

        // 加载表单并设置数据
        loadNameSpinner();
        // The loadNameSpinner call above runs before any radio is set, so it uses TCPIP unless the
        // layout already checks NTRIP. The setChecked call further down reloads the list when it
        // changes the state of the NTRIP or TCP radio.
        ipEdit = (EditText) findViewById(R.id.edittext_IP);
        portEdit = (EditText) findViewById(R.id.edittext_Port);
        apnNameEdit = (EditText_new) findViewById(R.id.edittext_APN_Name);
        apnUserEdit = (EditText_new) findViewById(R.id.edittext_APN_User);
        apnPasswordEdit = (EditText_new) findViewById(R.id.edittext_APN_Password);
        autoToggle = (ToggleButton) findViewById(R.id.mTogBtn_Auto);
        ConnectionSettings configTmp = GpsConfigManager.getInstance().getConfig().config.ntrip;
        // All edits go into this new ConnectionSettings. The shared config.ntrip
        // is replaced by it only when OK is pressed.
        config = new ConnectionSettings();
        config.copyFrom(configTmp);
        // The saved IP and port live in clientInfo.second. setServerFields shows them and tries to
        // match a preset under the protocol the radios show at this point.
        CentroidAccumulator clientInfo = (CentroidAccumulator) config.clientInfo.second;
        setServerFields((String) clientInfo.sum, clientInfo.count);

        // setChecked calls onCheckedChanged only when it changes the button's state, and that
        // callback already sets the rows. The explicit visibility calls below cover the case where
        // the button was already checked and no callback fires.
        if (config.type == CorrectionProtocol.NTRIP_3) {
            ntripRadio.setChecked(true);

            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_name, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_name_divider, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_ip, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_ip_divider, View.VISIBLE);

            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Port_Line, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Mountpoint, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Mountpoint_Line, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Password, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Password_Line, View.VISIBLE);
            // Only the NTRIP layouts relabel the mount point and password rows, because only those
            // layouts show them.
            setTextOrButtonText(R.id.Base_Mountpoint, getString(R.string.textview_base_mountpoint));
            setTextOrButtonText(R.id.Base_Password, getString(R.string.textview_password));
        } else if (config.type == CorrectionProtocol.PPP_2) {
            tcpRadio.setChecked(true);

            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_name, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_name_divider, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_ip, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_ip_divider, View.VISIBLE);

            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Port_Line, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Mountpoint, View.GONE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Mountpoint_Line, View.GONE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Password, View.GONE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Password_Line, View.GONE);
        } else if (config.type == CorrectionProtocol.TCPServer_7) {
            customRadio.setChecked(true);

            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_name, View.GONE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_name_divider, View.GONE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_ip, View.GONE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_ip_divider, View.GONE);

            portEdit.setFocusable(true);
            portEdit.setFocusableInTouchMode(true);

            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Port_Line, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Mountpoint, View.GONE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Mountpoint_Line, View.GONE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Password, View.GONE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Password_Line, View.GONE);
        } else {
            // Any other stored type is shown as NTRIP, which matches the NTRIP_3 fallback that OK
            // applies when no radio is checked.
            ntripRadio.setChecked(true);

            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_name, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_name_divider, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_ip, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.linearlayout_server_ip_divider, View.VISIBLE);

            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Port_Line, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Mountpoint, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Mountpoint_Line, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Password, View.VISIBLE);
            setViewVisibility(com.bratania.cube.v5.R.id.LinearLayout_Password_Line, View.VISIBLE);
            setTextOrButtonText(R.id.Base_Mountpoint, getString(R.string.textview_base_mountpoint));
            setTextOrButtonText(R.id.Base_Password, getString(R.string.textview_password));
        }

        autoToggle.setChecked(config.useTls);
        setTextOrButtonText(R.id.edittext3, String.valueOf(config.retryCount));
        // Called this late because it reads config.userInfo and writes the APN fields, and both
        // are ready only at this point.
        loadOperatorSpinner();
        setTextOrButtonText(R.id.edittext_BaseMountPoint, (String) ReceiverBase.ensureInstance().config.config.ntrip.clientInfo.first);
        TextView textView = (TextView) findViewById(R.id.edittext_BasePassword);
        textView.setText((String) ((DualSlot) config.clientInfo.third).second);
        // The password variation masks the base password as it is shown and typed.
        textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back from a management screen. The lists are rebuilt from the
        // stores, while ip and port are taken from the fields, so unsaved server edits are kept
        // and matched again.
        loadNameSpinner();
        String ip = ipEdit.getText().toString();
        int port = EditTextParser.parseIntText(portEdit);
        setServerFields(ip, port);
        // loadOperatorSpinner refills the APN fields from config.userInfo, so APN edits not yet
        // saved with OK are replaced.
        loadOperatorSpinner();
    }
}
