/*
 * Runs a settings screen for a Bluetooth data link that sends corrections from an NTRIP or raw TCP
 * caster to the receiver. onCreate builds the widgets, loads the server list and the stored mount
 * points, and fills every field from NtripConfig. Clicks go through onClick, which saves the
 * fields to NtripConfig with saveSettings and then starts or stops NtripClient or queues reset
 * commands on CommandSendManager. updateRunningUi ties the Start/Stop label and the locked state
 * of the inputs to whether the client is enabled. EventBus events on the main thread then refresh
 * the mount points, report status messages and advance the progress bar.
 */
package com.bratania.device.rtk_setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import angle.AngleConverter;
import app.command.Command;
import com.bratania.base.GeoEventBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.base.widget.GeoRadioGroup;
import com.bratania.cube.AdminActivity;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.NtripConfig;
import com.bratania.cube.config.NtripSettings;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import app.devices3.ActiveDevices;
import events.FlagEvent;
import events.IntegerEvent;
import events.StringEvent;
import app.gnss2.DataSourceType;
import app.io.DisconnectReason;
import app.activity.License;
import app.ntrip.CorsConnectMode;
import app.ntrip.NtripClient;
import app.ntrip.SourceTableManager;
import util.NumberParser;
import paths.PathKey;
import paths.PathManager;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import text.StringFormat;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Datalink_BlueTooth_Activity extends GeoEventBaseActivity
        implements GeoDropDownSpinner.SimpleSelectionListener {

    // ── 控件引用 ─────────────────────────────────────────────────────────────────
    private EditText      ipEditText;
    private EditText      portEditText;
    private EditText      userEditText;
    private EditText_new passwordEditText;
    EditText              mountEditText;
    /**
     * Its maximum is set to 5000 in onCreate, and the IntegerEvent handler keeps progress below
     * that value.
     */
    ProgressBar           receiverProgressBar;
    private EditText      ggaLatEditText;
    private EditText      ggaLonEditText;
    private EditText      ggaDelayEditText;

    // ── 状态字段 ─────────────────────────────────────────────────────────────────
    private ToggleButton autoToggleButton = null;
    /**
     * Holds the caster's source names from SourceTableManager; null or empty makes the mount
     * button show a toast instead of a picker.
     */
    String[]             mountPoints      = null;
    private ToggleButton recDiffToggle    = null;
    private ToggleButton forceGgaToggle   = null;
    /**
     * Running byte-count style counter shown on receiverProgressBar, wrapped modulo 5000 so the
     * bar restarts after each full sweep.
     */
    int                  progress         = 0;

    // ════════════════════════════════════════════════════════════════════════════
    //  辅助方法
    // ════════════════════════════════════════════════════════════════════════════

    /**
     * 同步设置 IP / Port 输入框的可编辑状态。
     */
    private void setIpPortFocusable(boolean focusable) {
        // Both the focusable and focusable-in-touch-mode flags are toggled, so a preset server
        // keeps its IP and Port read-only for touch as well as key focus.
        ipEditText.setFocusable(focusable);
        ipEditText.setFocusableInTouchMode(focusable);
        portEditText.setFocusable(focusable);
        portEditText.setFocusableInTouchMode(focusable);
    }

    /**
     * 根据 NTRIP 连接状态统一更新所有相关控件的 enabled 状态及按钮文字。
     */
    private void updateRunningUi(boolean running) {
        // While running, the button reads Stop; the S5RTK model also gets the reset command
        // sequence each time this runs with true, including the call from onCreate when the client
        // is already enabled.
        if (running) {
            setTextOrButtonText(R.id.button_start, getString(R.string.button_stop));
            if (GpsConfig.getInstance().getDeviceModel() == GpsDeviceType.BrataniaS5RTK) {
                sendStartupCommands();
            }
        } else {
            setTextOrButtonText(R.id.button_start, getString(R.string.button_start));
        }
        ((GeoRadioGroup) findViewById(R.id.geo_radiogroup_connect_mode)).setEnabled(!running);
        ((GeoDropDownSpinner) findViewById(R.id.activity_daralink_bluetooth_spinner_server))
                .setEnabled(!running);
        // setViewEnabledIfFound tolerates ids absent from the layout, so the same list serves
        // layouts that lack some of these controls.
        setViewEnabledIfFound(R.id.edittext_IP, !running);
        setViewEnabledIfFound(R.id.edittext_Port, !running);
        setViewEnabledIfFound(R.id.edittext_User, !running);
        setViewEnabledIfFound(R.id.edittext_Password, !running);
        setViewEnabledIfFound(R.id.edittext_mount, !running);
        setViewEnabledIfFound(R.id.btn_select_mount, !running);
        setViewEnabledIfFound(R.id.btn_select_IP, !running);
        setViewEnabledIfFound(R.id.btn_select_Port, !running);
        setViewEnabledIfFound(R.id.button_getpointlist, !running);
        setViewEnabledIfFound(R.id.mTogBtn_Auto, !running);
        setViewEnabledIfFound(R.id.mTogBtn_RecDiffData, !running);
        setViewEnabledIfFound(R.id.mTogBtn_ForceGGACoords, !running);
        setViewEnabledIfFound(R.id.edittext_ggadelay, !running);
        // Changing the enabled state of the force-GGA toggle must be followed by this call,
        // because the lat/lon fields are enabled only when that toggle is both enabled and
        // checked; without it they would stay editable while running.
        onClick(forceGgaToggle);
    }

    /**
     * 发送重置开机指令序列（S5RTK 等设备使用）。
     */
    private void sendStartupCommands() {
        // Shared reset path: the mode is switched to the field-controller source before the
        // command list is built, and nothing is queued when buildReset returns null.
        GpsDeviceType deviceType    = GpsConfig.getInstance().getDeviceModel();
        ConnectionType connectionType = GpsConfig.getInstance().getConnectionType();

        // The data source mode is set before the commands are built and sent, so the receiver
        // config already reports the field-controller source when sending starts.
        ReceiverBase.ensureInstance().config.config
                .setMode(DataSourceType.SentByFieldControllerApp_4);

        ArrayList<Command> commands = DeviceHandler.getInstance()
                .buildReset(deviceType, connectionType, true);
        if (commands != null) {
            CommandSendManager.getInstance().setCommandList(commands);
            CommandSendManager.getInstance().startSending();
        }
    }

    /**
     * 将所有界面输入保存到 NtripConfig 并持久化。
     * 强制 GGA 坐标关闭时经纬度取自 NtripClient 的当前值。
     */
    private void saveSettings() {
        // The connect mode, the IP, Port, user, password and mount point, the two toggles and the
        // GGA delay are all read from the widgets here, so this must run after onCreate has found
        // every view.
        NtripClient ntripClient      = NtripClient.getInstance();
        String      ipText           = ipEditText.getText().toString();
        int         port             = EditTextParser.parseIntText(portEditText);
        String      username         = userEditText.getText().toString();
        String      password         = passwordEditText.getText().toString();
        String      mountingPoint    = mountEditText.getText().toString();
        GeoRadioGroup connectModeGroup =
                (GeoRadioGroup) findViewById(R.id.geo_radiogroup_connect_mode);
        boolean     recDiffData      = recDiffToggle.isChecked();
        boolean     forceGgaCoords   = forceGgaToggle.isChecked();

        // 强制 GGA 坐标开启时才解析输入框中的经纬度
        double lat = forceGgaCoords
                ? AngleConverter.parseAngleOr(ggaLatEditText.getText().toString(),
                AngleConverter.AngleFormat.DMS, 0.0)
                : ntripClient.getLatitude();
        // Unparseable DMS text falls back to 0.0 degrees; with force-GGA off the client's current
        // position is used instead, but it is not written to the config.
        double lon = forceGgaCoords
                ? AngleConverter.parseAngleOr(ggaLonEditText.getText().toString(),
                AngleConverter.AngleFormat.DMS, 0.0)
                : ntripClient.getLongitude();
        // An empty or non-numeric delay field becomes 3, so clearing the field saves a delay of 3.
        int ggaDelay = NumberParser.parseIntOr(ggaDelayEditText.getText().toString(), 3);

        NtripConfig config = NtripConfig.getInstance();
        config.setAutoConnect(autoToggleButton.isChecked());
        config.setConnectMode(CorsConnectMode.fromName(connectModeGroup.getSelectedKey()));
        config.setIp(ipText);
        config.setPort(port);
        config.setUsername(username);
        config.setPassword(password);
        config.setMountpoint(mountingPoint);
        config.setRecDiffData(recDiffData);
        config.setForcedGgaCoords(forceGgaCoords);

        // With force-GGA off the stored forced latitude and longitude are left untouched, so the
        // last forced values reappear when the toggle is switched back on.
        if (forceGgaCoords) {
            config.setForcedGgaLat(lat);
            config.setForcedGgaLon(lon);
        }
        config.setGgaDelay(ggaDelay);
        config.saveConfig();

        // The base flag comes from the mTogBtn_base toggle and is applied right away to
        // DeviceManager, not through NtripConfig.
        DeviceManager.getInstance().setBaseEnabled(isToggleChecked(R.id.mTogBtn_base));
    }

    /**
     * 返回当前连接模式对应的服务器类型字符串（NTRIP / TCPIP）。
     */
    private String getConnectModeName() {
        GeoRadioGroup r = findViewById(R.id.geo_radiogroup_connect_mode);
        // A missing radio group counts as NTRIP; any selected mode other than NTRIP, such as TCP,
        // gives "TCPIP", the key CorsStore uses to pick the server list.
        return (r == null || CorsConnectMode.fromName(r.getSelectedKey()) == CorsConnectMode.CORS_CONNECT_MODE_NTRIP) ? "NTRIP" : "TCPIP";
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  服务器列表
    // ════════════════════════════════════════════════════════════════════════════

    final void loadServerList() {
        // Rebuilds the spinner from scratch for the current mode; call it again whenever the
        // connect mode changes or the server store may have changed.
        GeoDropDownSpinner spinner = findViewById(R.id.activity_daralink_bluetooth_spinner_server);
        if (spinner == null) return;
        spinner.clearItems();

        String mode = getConnectModeName();
        ArrayList<CorsStore.CorsNode> servers =
                CorsStore.getInstance().getServers(mode);

        // The loop index is advanced by SpinnerItemHelper, not by the for statement, so that
        // helper must return a larger index or the loop never ends.
        for (int i = 0; i < servers.size(); ) {
            CorsStore.CorsNode server = servers.get(i);
            String label = StringFormat.format("%s: %s", server.countryCode, server.name);
            // addSpinnerEntry 返回下一个下标
            i = SpinnerItemHelper.addSpinnerEntry(i, spinner, label, i, 1);
        }

        // The "custom" entry is always added last, so it is present even when CorsStore has no
        // servers for this mode.
        spinner.addItemWithCode(
                getString(R.string.activity_rover_network_set_cors_custom), "custom");
        spinner.setListener(this);
    }

    /**
     * Writes ip and port into the fields and then picks the spinner entry: a server found in
     * CorsStore for the current mode locks the fields, anything else selects "custom" and unlocks
     * them, e.g. an IP typed by hand with port 2101 that matches no stored node.
     */
    private void applyServerSettings(String ip, int port) {
        ipEditText.setText(ip);
        portEditText.setText(String.valueOf(port));

        String  mode      = getConnectModeName();
        int     index     = CorsStore.getInstance().findServerIndex(mode, ip, port);
        GeoDropDownSpinner spinner = findViewById(R.id.activity_daralink_bluetooth_spinner_server);

        // Spinner codes are compared as decimal indices, so this relies on loadServerList giving
        // each non-custom entry its server index as code.
        if (index != -1) {
            if (spinner != null) spinner.selectByCode(String.valueOf(index));
            setIpPortFocusable(false);
        } else {
            if (spinner != null) spinner.selectByCode("custom");
            setIpPortFocusable(true);
        }
    }

    @Override
    public void onItemSelected2(View view, String item, String itemCode) {
        // The same listener could serve other spinners; only the server spinner is handled here.
        if (view.getId() != R.id.activity_daralink_bluetooth_spinner_server) return;

        if (itemCode.equals("custom")) {
            setIpPortFocusable(true);
        } else {
            // Any code other than "custom" is parsed as an integer index, so a non-numeric code
            // would throw NumberFormatException here.
            CorsStore.CorsNode server =
                    CorsStore.getInstance().getServer(Integer.parseInt(itemCode));
            ipEditText.setText(server.ip);
            portEditText.setText(String.valueOf(server.port));
            setIpPortFocusable(false);
        }
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  点击事件
    // ════════════════════════════════════════════════════════════════════════════

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.mTogBtn_ForceGGACoords: {
                // Requires both enabled and checked, so while the client runs the lat/lon fields
                // stay disabled even if the toggle is on.
                boolean on = forceGgaToggle.isEnabled() && forceGgaToggle.isChecked();
                ggaLatEditText.setEnabled(on);
                ggaLonEditText.setEnabled(on);
                break;
            }

            case R.id.activity_daralink_bluetooth_image_button_ip_manage: {
                String mode = getConnectModeName();
                Intent intent = new Intent(this, ServerIPManageActivity.class);
                intent.putExtra("ELEMENTTYPE", mode);
                startActivity(intent);
                break;
            }

            case R.id.btn_select_mount: {
                // No picker is shown until the FlagEvent handler or onCreate has filled
                // mountPoints with at least one name.
                if (mountPoints == null || mountPoints.length == 0) {
                    showToastResource(R.string.toast_not_mount_point, Gravity.CENTER, false);
                    return;
                }
                // No item starts selected (-1); the choice is handled by
                // DatalinkPortSelectListener, which is given this activity.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setSingleChoiceItems(mountPoints, -1, new DatalinkPortSelectListener(this))
                        .create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setGravity(Gravity.CENTER);
                Display display = this.getWindowManager().getDefaultDisplay();
                dialog.show();
                // The window is sized to the full display width and height after show, so the list
                // fills the screen.
                dialog.getWindow().setLayout(display.getWidth(), display.getHeight());
                break;
            }

            case R.id.button_getpointlist: {
                // The source table request uses the IP and Port typed in the fields, even when
                // they have not been saved.
                String maxNumbers = ipEditText.getText().toString();
                int maxPort = EditTextParser.parseIntText(portEditText);
                GeoRadioGroup connectModeGroup =
                        findViewById(R.id.geo_radiogroup_connect_mode);
                NtripClient ntripClient = NtripClient.getInstance();
                ntripClient.setServer(
                        CorsConnectMode.fromName(connectModeGroup.getSelectedKey()), maxNumbers, maxPort);
                // Its outcome is handled in the FlagEvent handler below, which saves the source
                // table and reloads mountPoints on success.
                ntripClient.connectRaw();
                break;
            }

            case R.id.button_ok:
                saveSettings();

                // The enum ordinal is compared to fixed values; device models 15 and 17 repeat the
                // same steps as sendStartupCommands, and other models only save and close.
                int deviceOrdinal =
                        GpsConfig.getInstance().getDeviceModel().ordinal();

                switch (deviceOrdinal) {
                    case 2:
                        sendStartupCommands();
                        break;
                    case 15:
                    case 17: {
                        GpsDeviceType deviceType =
                                GpsConfig.getInstance().getDeviceModel();
                        ConnectionType connectionType =
                                GpsConfig.getInstance().getConnectionType();

                        ReceiverBase.ensureInstance().config.config
                                .setMode(DataSourceType.SentByFieldControllerApp_4);

                        ArrayList<Command> commands = DeviceHandler.getInstance()
                                .buildReset(deviceType, connectionType, true);
                        if (commands != null) {
                            CommandSendManager.getInstance().setCommandList(commands);
                            CommandSendManager.getInstance().startSending();
                        }
                        break;
                    }
                    default:
                        break;
                }
                finish();
                break;

            case R.id.button_Cannel:
                finish();
                break;

            case R.id.button_start: {
                saveSettings();

                // Settings are saved first, so even when the device state is anything but 1 the
                // screen closes with the inputs kept.
                if (1 != DeviceManager.getInstance().getConnectState()) {
                    finish();
                    return;
                }

                NtripClient ntripClient = NtripClient.getInstance();

                // Start and Stop share this button: an enabled client means the press stops it,
                // and special devices also stop their data link.
                if (ntripClient.isEnabled()) {
                    ntripClient.disconnect(DisconnectReason.UserRequest);
                    ntripClient.setEnabled(false);
                    updateRunningUi(false);
                    if (GpsConfig.getInstance().getDeviceModel().isSpecialDevice()) {
                        DeviceManager.getInstance().stopDataLink();
                    }
                    return;
                }

                // The client is enabled and the UI locked before the inputs are read; disabled
                // inputs still return their text.
                ntripClient.setEnabled(true);
                updateRunningUi(true);
                String ip         = ipEditText.getText().toString();
                int    port       = EditTextParser.parseIntText(portEditText);
                String user       = userEditText.getText().toString();
                // getRawText is used for the password here, while saveSettings stores getText.
                String pass       = passwordEditText.getRawText();
                String mountPoint = mountEditText.getText().toString();
                boolean recDiff   = recDiffToggle.isChecked();
                boolean forceGga  = forceGgaToggle.isChecked();

                double lat = forceGga
                        ? AngleConverter.parseAngleOr(
                        ggaLatEditText.getText().toString(),
                        AngleConverter.AngleFormat.DMS, 0.0)
                        : ntripClient.getLatitude();
                double lon = forceGga
                        ? AngleConverter.parseAngleOr(
                        ggaLonEditText.getText().toString(),
                        AngleConverter.AngleFormat.DMS, 0.0)
                        : ntripClient.getLongitude();

                int ggaDelay =
                        NumberParser.parseIntOr(ggaDelayEditText.getText().toString(), 3);

                GeoRadioGroup radioGroup =
                        (GeoRadioGroup) findViewById(R.id.geo_radiogroup_connect_mode);

                // Auto-GGA and the fixed position are set before saving and set again after
                // configure, so special devices, which return early, also get them.
                ntripClient.setAutoGga(recDiff);
                ntripClient.setFixedPosition(forceGga, lat, lon);
                saveSettings();

                // Special devices do not open an NTRIP connection from this screen; only the data
                // source mode and base flag are applied before closing.
                if (GpsConfig.getInstance().getDeviceModel().isSpecialDevice()) {
                    ReceiverBase.ensureInstance().config.config
                            .setMode(DataSourceType.SentByFieldControllerApp_4);
                    DeviceManager.getInstance().setBaseEnabled(
                            isToggleChecked(R.id.mTogBtn_base));
                    finish();
                    return;
                }

                // The connect mode comes from the radio group selected key, and the GGA delay
                // falls back to 3 as in saveSettings.
                ntripClient.configure(
                        CorsConnectMode.fromName(radioGroup.getSelectedKey()),
                        ip, port, user, pass, mountPoint, ggaDelay);
                ntripClient.setAutoGga(recDiff);
                ntripClient.setFixedPosition(forceGga, lat, lon);
                ntripClient.connect();
                break;
            }

            case R.id.checkBox_showCORSPassword:
                AdminActivity.updatePasswordVisibility(
                        this, passwordEditText, R.id.checkBox_showCORSPassword);
                break;

            default:
                break;
        }
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  生命周期
    // ════════════════════════════════════════════════════════════════════════════

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Marked active before super.onCreate and cleared in onDestroy, so ActiveDevices reports
        // this screen for its whole lifetime.
        ActiveDevices.setActive(
                ActiveDevices.DeviceType.DataLink_BlueTooth_Activity, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_datalink);

        // ── 基础按钮 ───────────────────────────────────────────────────────────
        View startBtn = findViewById(R.id.button_start);
        if (startBtn != null) startBtn.setOnClickListener(this);

        View getPointBtn = findViewById(R.id.button_getpointlist);
        if (getPointBtn != null) getPointBtn.setOnClickListener(this);

        View okBtn = findViewById(R.id.button_ok);
        if (okBtn != null) okBtn.setOnClickListener(this);

        View cancelBtn = findViewById(R.id.button_Cannel);
        if (cancelBtn != null) cancelBtn.setOnClickListener(this);

        findViewById(R.id.activity_daralink_bluetooth_image_button_ip_manage)
                .setOnClickListener(this);

        // ── 连接模式单选 ───────────────────────────────────────────────────────
        GeoRadioGroup radioGroup =
                findViewById(R.id.geo_radiogroup_connect_mode);
        // Items are rebuilt each time so the group holds just TCP and NTRIP, and the stored mode
        // is applied after the listener is set so it follows the saved choice.
        radioGroup.clearItems();
        radioGroup.addItem(
                getString(R.string.network_connect_type_tcp),
                CorsConnectMode.CORS_CONNECT_MODE_TCP.toConfigKey());
        radioGroup.addItem(
                getString(R.string.network_connect_type_ntrip),
                CorsConnectMode.CORS_CONNECT_MODE_NTRIP.toConfigKey());
        radioGroup.setOnSelectListener(new DatalinkModeChangeListener(this));
        radioGroup.setSelectedKey(NtripConfig.getInstance().getConnectMode().toConfigKey());

        // ── NTRIP 连接参数控件 ────────────────────────────────────────────────
        ipEditText       = (EditText) findViewById(R.id.edittext_IP);
        portEditText     = (EditText) findViewById(R.id.edittext_Port);
        userEditText     = (EditText) findViewById(R.id.edittext_User);
        passwordEditText = (EditText_new) findViewById(R.id.edittext_Password);
        mountEditText    = (EditText) findViewById(R.id.edittext_mount);

        // ── 服务器列表 ─────────────────────────────────────────────────────────
        loadServerList();

        // ── 挂载点选择 ─────────────────────────────────────────────────────────
        ImageView selectMount =
                (ImageView) findViewById(R.id.btn_select_mount);
        selectMount.setOnClickListener(this);

        // ── 接收数据进度条 ─────────────────────────────────────────────────────
        receiverProgressBar =
                (ProgressBar) findViewById(R.id.progressBar_ReceiverData);
        // Maximum matches the modulo in the IntegerEvent handler, keeping progress inside the
        // bar's range.
        receiverProgressBar.setMax(5000);
        receiverProgressBar.setProgress(0);

        // ── Toggle 控件 ────────────────────────────────────────────────────────
        autoToggleButton = (ToggleButton) findViewById(R.id.mTogBtn_Auto);
        recDiffToggle    = (ToggleButton) findViewById(R.id.mTogBtn_RecDiffData);
        recDiffToggle.setOnClickListener(this);

        forceGgaToggle = (ToggleButton) findViewById(R.id.mTogBtn_ForceGGACoords);
        forceGgaToggle.setOnClickListener(this);

        // ── FakeGGACoords 坐标编辑框 ──────────────────────────────────────────
        ggaLatEditText   = (EditText) findViewById(R.id.edittext_ggalat);
        ggaLonEditText   = (EditText) findViewById(R.id.edittext_ggalon);
        ggaDelayEditText = (EditText) findViewById(R.id.edittext_ggadelay);

        AdminActivity.updatePasswordVisibility(
                this, passwordEditText, R.id.checkBox_showCORSPassword);

        // ── 特殊设备：隐藏保存按钮 ─────────────────────────────────────────────
        if (GpsConfig.getInstance().getDeviceModel().isSpecialDevice()) {
            setViewVisibility(R.id.Layout_Line, View.GONE);
            setViewVisibility(R.id.button_ok, View.GONE);
        }

        // ── 加载挂载点列表 ─────────────────────────────────────────────────────
        SourceTableManager.getInstance().load();
        mountPoints = SourceTableManager.getInstance().getSourceNames();

        // Must run after the toggles and GGA fields are found, since updateRunningUi calls
        // onClick(forceGgaToggle), which reads them.
        updateRunningUi(NtripClient.getInstance().isEnabled());

        // ── 从配置恢复界面状态 ─────────────────────────────────────────────────
        NtripSettings  ntripSettings  = NtripConfig.getInstance();
        // Restores IP and Port through applyServerSettings so the spinner and the locked state
        // match the saved server.
        applyServerSettings(ntripSettings.getIp(), ntripSettings.getPort());
        userEditText.setText(ntripSettings.getUsername());
        passwordEditText.setText(ntripSettings.getPassword());
        mountEditText.setText(ntripSettings.getMountpoint());

        if (ntripSettings.isAutoConnect()) {
            autoToggleButton.setChecked(true);
        } else {
            autoToggleButton.setChecked(false);
        }

        setToggleChecked(R.id.mTogBtn_base,
                DeviceManager.getInstance().isBaseEnabled());

        // ── 无 fakegga 文件时按授权隐藏接收差分数据和 FakeGGACoords 功能 ────────
        File fakeggaFile = new File(
                PathManager.getInstance().getPath(PathKey.Folder_AppData)
                        + "fakegga");

        // The two rows are hidden and reset only when the fakegga file, found by appending
        // "fakegga" to the app data folder path, is missing and the license is a trial; otherwise
        // they are shown and filled from the config.
        if (!fakeggaFile.exists() && License.isTrial()) {
            findViewById(R.id.ll_recdiffcorrs).setVisibility(View.GONE);
            recDiffToggle.setChecked(false);
            findViewById(R.id.ll_fakegga).setVisibility(View.GONE);
            forceGgaToggle.setChecked(false);
            ggaLatEditText.setText(AngleConverter.formatAngle(
                    0.0, AngleConverter.AngleFormat.DMS, 6));
            ggaLonEditText.setText(AngleConverter.formatAngle(
                    0.0, AngleConverter.AngleFormat.DMS, 6));
        } else {
            findViewById(R.id.ll_recdiffcorrs).setVisibility(View.VISIBLE);
            recDiffToggle.setChecked(ntripSettings.isRecDiffData());

            findViewById(R.id.ll_fakegga).setVisibility(View.VISIBLE);
            forceGgaToggle.setChecked(ntripSettings.isForcedGgaCoords());
            ggaLatEditText.setEnabled(
                    forceGgaToggle.isChecked() && forceGgaToggle.isEnabled());
            ggaLonEditText.setEnabled(
                    forceGgaToggle.isChecked() && forceGgaToggle.isEnabled());
            ggaLatEditText.setText(AngleConverter.formatAngle(
                    ntripSettings.getForcedGgaLat(),
                    AngleConverter.AngleFormat.DMS, 6));
            ggaLonEditText.setText(AngleConverter.formatAngle(
                    ntripSettings.getForcedGgaLon(),
                    AngleConverter.AngleFormat.DMS, 6));
        }

        ggaDelayEditText.setText(String.valueOf(ntripSettings.getGgaDelay()));

        findViewById(R.id.checkBox_showCORSPassword).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Clears the flag set in onCreate before the base class tears down.
        ActiveDevices.setActive(
                ActiveDevices.DeviceType.DataLink_BlueTooth_Activity, false);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The server list is rebuilt when the screen returns, so server changes made while it was
        // stopped show up, and the current IP/Port are then matched again against the new list.
        loadServerList();
        // 根据当前输入的 IP / Port 重新匹配服务器并恢复输入框状态
        applyServerSettings(ipEditText.getText().toString(),
                EditTextParser.parseIntText(portEditText));
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  EventBus 事件
    // ════════════════════════════════════════════════════════════════════════════

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagEvent event) {
        // A true flag saves the source table, shows the success toast and reloads the mount point
        // names; false only shows the failure toast.
        if (event == null) return;

        if (event.getValue()) {
            SourceTableManager.getInstance().save();
            showToastResource(
                    R.string.toast_get_mount_point_list_succeeded, Gravity.CENTER, false);
            mountPoints = SourceTableManager.getInstance().getSourceNames();
        } else {
            showToastResource(
                    R.string.toast_mountpoint_get_failed, Gravity.CENTER, false);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringEvent event) {
        if (event == null) return;

        showToastString(event.getValue(), Gravity.NO_GRAVITY, false, false);

        NtripClient ntripClient = NtripClient.getInstance();

        // A status message disables the client only when auto-connect is off and it is not
        // connected; with auto-connect on, it stays enabled.
        if (!NtripConfig.getInstance().isAutoConnect() && !ntripClient.isConnected()) {
            ntripClient.setEnabled(false);
        }
        // The UI returns to the stopped state only if the client is disabled, by this handler or
        // elsewhere.
        if (!ntripClient.isEnabled()) {
            updateRunningUi(false);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IntegerEvent event) {
        if (event == null) return;
        // Each event adds its value, wrapping at 5000: e.g. progress 4900 plus 300 gives 5200 %
        // 5000 = 200.
        progress = (progress + event.getValue()) % 5000;
        receiverProgressBar.setProgress(progress);
    }
}
