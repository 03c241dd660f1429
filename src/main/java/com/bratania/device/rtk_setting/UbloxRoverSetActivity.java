/*
 * Screen for setting up a GNSS receiver as an RTK rover: constellation toggles, data link choice,
 * raw-data recording, retry count and antenna height, all written back to the shared receiver
 * configuration. onCreate copies the receiver's current settings into a Settings2, gives it to
 * GpsConfigManager, reads the manager's config back into roverConfig and fills the widgets from
 * it. The OK button runs collectSettingsFromUi to copy widget state into roverConfig, may ask for
 * confirmation, and then applyConfig queues device commands, reloads the configuration and closes
 * the screen. The save button runs the same collection step before asking for a name. Under a
 * trial licence every step forces fixed values, and the antenna and save controls are hidden.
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
import android.widget.SpinnerAdapter;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.ArtkConfig;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.NtripConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import com.bratania.device.activity.radio.BTRadioDeviceConnectActivity;

import app.activity.AppHelper;
import app.activity.License;
import app.devices3.ActiveDevices;
import app.gnss2.AntennaHeight;
import app.gnss2.DataSourceType;
import app.gnss2.GpsTime;
import app.gnss2.Settings2;
import events.EventPoster;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import text.StringFormat;
import util.NumberParser;
import util.CoordOriginWriter;
import unnamed.AntennaCodes;
import app.command.Command;

import java.util.ArrayList;
import java.util.Locale;

public class UbloxRoverSetActivity extends GeoBaseActivity implements
        AdapterView.OnItemSelectedListener {
    /**
     * Receiver model read in onCreate and passed to DataLinkOptionsBuilder, which builds the list
     * of data links on offer.
     */
    private GpsDeviceType device;
    /**
     * Raw-recording flag, set in onCreate from roverConfig.time.useProxy (false under trial); the
     * OK handler checks it to decide whether to show the confirmation prompt.
     */
    private boolean recordRaw = false;
    /**
     * Working configuration edited by this screen; it stays null until onCreate assigns it from
     * GpsConfigManager, so the click and selection handlers depend on onCreate having finished.
     */
    Settings2 roverConfig = null;
    /**
     * Height model behind the height spinner and the two height fields; onCreate loads its measure
     * type and default height from AntennaConfig, and collectSettingsFromUi writes them back.
     */
    AntennaHeight antennaHeight = new AntennaHeight();
    /**
     * Codes in the same order as the height spinner entries, so spinner position i maps to
     * antennaHeightCodes.get(i), which onItemSelected turns into a measure type.
     */
    private ArrayList<Integer> antennaHeightCodes;

    @BindView(R.id.edittext7)
    EditText_new et_AntennaHeight;;
    @BindView(R.id.editText_Measuringheight)
    EditText_new et_MeasureHeight;;
    @BindView(R.id.spinner1)
    Spinner mSpnDatalink;;
    @BindView(R.id.spinner_Collection_interval)
    Spinner mSpnRawDataSampleRate;;
    @BindView(R.id.ll_antenna)
    LinearLayout ll_antenna;;
    @BindView(R.id.ExtAntennaType)
    LinearLayout llExtAntennaType;;
    @BindView(R.id.spnExtAntennaType)
    Spinner spinnerExtAntennaType;;

    /**
     * Data link entries in the same order as the mSpnDatalink adapter, so a spinner position
     * indexes this list directly; built once in onCreate.
     */
    private ArrayList<ConfigEntry> datalinkOptions;

    /**
     * Returns the entry at the spinner position; position 0, no selection (-1) or a position past
     * the end all fall back to entry 0, so the list must not be empty. Example: position 2 of a
     * 5-entry list returns entry 2, while -1 returns entry 0.
     */
    private ConfigEntry getSelectedDatalink() {
        int index = mSpnDatalink.getSelectedItemPosition();
        if (index > 0 && index < datalinkOptions.size()) {
            return datalinkOptions.get(index);
        }
        return datalinkOptions.get(0);
    }

    @OnClick
    void onBtnOkClickClicked() {
        collectSettingsFromUi();
        if (License.isTrial()) {
            applyConfig();
            return;
        }
        if (ReceiverBase.ensureInstance().config.version == 3 && recordRaw
                && roverConfig.time.useProxy) {
            String prompt = getString(R.string.setting_raver_record_raw_prompt);
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.menu_icon_3_pressed)
                    .setTitle(R.string.dialog_prompt)
                    .setMessage(prompt)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applyConfig();
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, null)
                    .show();
            return;
        }
        applyConfig();
    }

    /**
     * Builds commands from the configured model, the connection type and the time, config and
     * algorithm parts of roverConfig, and queues them only if a list came back. It then stores and
     * reloads the configuration, refreshes the RTK settings, resets the solution lock and opens
     * the command-sending screen.
     */
    private void applyConfig() {
        GpsDeviceType deviceType = GpsConfig.getInstance().getDeviceModel();
        ConnectionType connectionType = GpsConfig.getInstance().getConnectionType();
        ArrayList<Command> arrayList = DeviceHandler.getInstance().buildExtendedRequest(deviceType,
                true, connectionType, roverConfig.time, roverConfig.config, roverConfig.algorithm);
        if (arrayList != null) {
            CommandSendManager.getInstance().setCommandList(arrayList);
        }
        GpsConfigManager gpsConfigMgr = GpsConfigManager.getInstance();
        gpsConfigMgr.setConfig(roverConfig);
        gpsConfigMgr.loadGpsConfig();
        RtkSettingUpdater.update();
        SolutionManager.getInstance().resetLocked();
        GPSCommandSendActivity.launchAfterGeoidWait(this);
        // finish() only schedules the close; the statements after it still run in this call, so
        // the receiver-config updates below happen after the result is set.
        setResult(RESULT_OK);
        finish();
        try {
            // Copies the time settings into the live receiver config and posts whether the proxy
            // is on; under trial it always posts false and sets the ephemeris retry count to 0.
            // Any exception is printed and swallowed, so a failure here does not undo the
            // configuration already applied above.
            boolean enableProxy = false;
            if (License.isTrial()) {
                ReceiverBase.ensureInstance().config.ephemeris.retryCount = 0;
                EventPoster.postBooleanEvent(enableProxy);
            } else {
                ReceiverBase.ensureInstance().config.time.version = roverConfig.time.version;
                ReceiverBase.ensureInstance().config.time.intervalMs = roverConfig.time.intervalMs;
                ReceiverBase.ensureInstance().config.ephemeris.retryCount = roverConfig.time.useProxy
                        ? 0x01f6 : 0;
                enableProxy = roverConfig.time.useProxy;
                EventPoster.postBooleanEvent(enableProxy);
            }

            if (roverConfig.time.autoReconnect) {
                AppHelper.ensureDevice();
            } else {
                AppHelper.ensureDevice();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies widget state into roverConfig and AntennaConfig and always returns true. The
     * constellation flags and logEnabled are read from their toggles under any licence.
     */
    private boolean collectSettingsFromUi() {
        roverConfig.version = 3;
        roverConfig.algorithm.gps = isToggleChecked(R.id.mTogBtn_Gps);
        roverConfig.algorithm.glonass = isToggleChecked(R.id.mTogBtn_Glnass);
        roverConfig.algorithm.beidou = isToggleChecked(R.id.mTogBtn_BeiDou);
        roverConfig.algorithm.sbas = isToggleChecked(R.id.mTogBtn_SBAS);
        roverConfig.algorithm.galileo = isToggleChecked(R.id.mTogBtn_Galileo);
        roverConfig.algorithm.navic = isToggleChecked(R.id.mTogBtn_Navic);
        roverConfig.algorithm.qzss = isToggleChecked(R.id.mTogBtn_QZSS);
        roverConfig.config.logEnabled = isToggleChecked(R.id.CheckBox_Fixed_Life);
        // Under trial, raw recording is forced off at 1000 ms with an empty name and the widgets
        // are ignored.
        if (License.isTrial()) {
            roverConfig.time.useProxy = false;
            roverConfig.time.intervalMs = 1000;
            roverConfig.time.version = "";
            AppHelper.ensureDevice();
            roverConfig.time.autoReconnect = false;
        } else {
            roverConfig.time.useProxy = isToggleChecked(R.id.CheckBox_RoverRecordRaw);
            // Maps spinner position to interval: 1 gives 500 ms, 2 gives 200 ms, 3 gives 100 ms, 4
            // gives 50 ms, and 0 or any other position gives 1000 ms. Example: choosing "5Hz"
            // (position 2) stores 200.
            switch (mSpnRawDataSampleRate.getSelectedItemPosition()) {
                case 1:
                    roverConfig.time.intervalMs = 500;
                    break;
                case 2:
                    roverConfig.time.intervalMs = 200;
                    break;
                case 3:
                    roverConfig.time.intervalMs = 100;
                    break;
                case 4:
                    roverConfig.time.intervalMs = 50;
                    break;
                default:
                    roverConfig.time.intervalMs = 1000;
                    break;
            }
            // The point-name text is stored in time.version, which applyConfig later copies into
            // the receiver config.
            roverConfig.time.version = readText(R.id.editText_PointName);
            AppHelper.ensureDevice();
            roverConfig.time.autoReconnect = false;
        }

        // Reads the retry count from the text field, passing 10 to NumberParser as the fallback
        // value.
        roverConfig.time.retries = NumberParser.parseInt(readText(R.id.edittext4), 0xa);
        // Under trial the antenna is pinned to measure type 1 at height 0.0. In every case
        // AntennaConfig is saved right away, so the antenna values persist even if the OK prompt
        // is then cancelled.
        if (License.isTrial()) {
            AntennaConfig.getInstance().setMeasureType(1);
            AntennaConfig.getInstance().setDefaultHeight(0.0);
        } else {
            AntennaConfig.getInstance().setMeasureType(antennaHeight.getMeasureType());
            AntennaConfig.getInstance().setDefaultHeight(antennaHeight.getDefaultHeight());
        }
        AntennaConfig.getInstance().save();
        getSelectedDatalink();
        // autoStart is always cleared. DeviceManager is asked for a refresh unless the data link
        // is SentByFieldControllerApp_4 or DeviceInternalNetwork_1.
        roverConfig.config.autoStart = false;
        if (roverConfig.config.getMode() != DataSourceType.SentByFieldControllerApp_4
                && roverConfig.config.getMode() != DataSourceType.DeviceInternalNetwork_1) {
            DeviceManager.getInstance().setRefreshRequired(true);
        }

        return true;
    }

    @OnClick
    void onBtnSetClicked() {
        Intent intent = null;
        // cases are ordinals of the selected data link type
        switch (roverConfig.config.getMode().ordinal()) {
            case 3:
                setButtonClickable(R.id.btn_set, true);
                intent = new Intent();
                intent.setClass(this, ExternalRadioSetActivity.class);
                break;
            case 2:
                setButtonClickable(R.id.btn_set, true);
                intent = new Intent();
                intent.putExtra("WorkModeBase", false);
                intent.setClass(this, RadioSetActivity.class);
                break;
            case 1:
                intent = new Intent();
                intent.setClass(this, RoverNetworkSetActivity.class);
                break;
            case 6:
                setButtonClickable(R.id.btn_set,false);
                break;
            case 9:
                setButtonClickable(R.id.btn_set, true);
                intent = new Intent(this, BTRadioDeviceConnectActivity.class);
                break;
            case 4:
                setButtonClickable(R.id.btn_set, true);
                intent = new Intent();
                intent.setClass(this, Datalink_BlueTooth_Activity.class);
                break;
            default:
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    @OnClick
    void onClickBtnCancelClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActiveDevices.setActive(ActiveDevices.DeviceType.GPSDeviceSetup, true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.rover_ublox);
        ButterKnife.bind(this, getWindow().getDecorView());

        device = GpsConfig.getInstance().getDeviceModel();
        if (License.isTrial()) {
            ll_antenna.setVisibility(View.GONE);
            setViewVisibility(R.id.btn_Save_GPS_config, View.GONE);
        }
        // The listener is attached before the adapter is set. onItemSelected reads roverConfig and
        // datalinkOptions, and both are assigned later in this method.
        mSpnDatalink.setOnItemSelectedListener(this);

        if (License.isTrial()) {
            antennaHeight.setMeasureType(1);
            antennaHeight.setDefaultHeight(0.0);
            et_AntennaHeight.setText("0.0");
        } else {
            antennaHeight.setMeasureType(AntennaConfig.getInstance().getMeasureType());
            antennaHeight.setDefaultHeight(AntennaConfig.getInstance().getDefaultHeight());
            et_MeasureHeight.addTextChangedListener(new UbloxHeightWatcher(this));
        }

        // The allowed codes, their display names and the current index all come from one
        // AntennaHeight, so spinner positions line up with antennaHeightCodes.
        antennaHeightCodes = antennaHeight.getAllowedTypes();
        String[] heightTypes = antennaHeight.getMeasureTypeNames();
        int selection = antennaHeight.getSelectedIndex();
        Spinner sp = (Spinner) findViewById(R.id.spinner_2);
        SpinnerAdapter adapter = new UbloxRoverSetArrayAdapter(this, this,
                android.R.layout.simple_spinner_dropdown_item, heightTypes);
        sp.setAdapter(adapter);
        sp.setOnItemSelectedListener(this);
        sp.setSelection(selection);

        GpsDeviceType deviceType = device;
        // The builder gets the device model and the value 3. Its list backs both the adapter and
        // datalinkOptions, which keeps spinner positions and list indices in step.
        ArrayList<ConfigEntry> list = new DataLinkOptionsBuilder(UbloxRoverSetActivity.this,
                deviceType, 3)
                .buildDataLinkList();
        datalinkOptions = list;
        ConfigEntry[] array = list.toArray(new ConfigEntry[0]);
        ArrayAdapter<ConfigEntry> arrayAdapter =
                new ArrayAdapter<ConfigEntry>(this, android.R.layout.simple_spinner_item, array);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnDatalink.setAdapter(arrayAdapter);
        // Looks up the view already bound by ButterKnife again; the adapter shows the three labels
        // in sampleRateOptions.
        mSpnRawDataSampleRate = (Spinner) findViewById(R.id.spinner_Collection_interval);
        SpinnerAdapter adapter2 = new UbloxRoverSetAdapter(this, this,
                android.R.layout.simple_spinner_dropdown_item, sampleRateOptions);
        mSpnRawDataSampleRate.setAdapter(adapter2);
        ReceiverBase devInstance = ReceiverBase.ensureInstance();
        // The Galileo, NavIC and SBAS rows are shown only when the receiver reports support for
        // them.
        setViewVisibility(R.id.Layout_Galileo,
                devInstance.isGalileo() ? View.VISIBLE : View.GONE);
        setViewVisibility(R.id.Layout_Navic,
                devInstance.isNavicEnabled() ? View.VISIBLE : View.GONE);
        setViewVisibility(R.id.layout_sbas,
                devInstance.isSbasEnabled() ? View.VISIBLE : View.GONE);
        // The receiver config is copied, not edited in place, and set to version 3. From licence
        // version 5 on it also gets the connection config from CoordOriginWriter. GpsConfigManager
        // then holds it, and roverConfig is read back from the manager.
        Settings2 copiedSetting = new Settings2();
        copiedSetting.copyFrom(devInstance.config);
        copiedSetting.version = 3;
        if (License.isVersionAtLeast(5)) {
            copiedSetting.config = CoordOriginWriter.getConnectionConfig();
        }

        GpsConfigManager.getInstance().setConfig(copiedSetting);

        roverConfig = GpsConfigManager.getInstance().getConfig();
        NtripConfig.getInstance().loadConfig();
        // Selects the first data link entry whose mode matches the stored mode, or entry 0 if none
        // matches.
        DataSourceType requestMode = DataSourceType.None_0;
        DataSourceType gpsMode = roverConfig.config.getMode();
        int datalinkIndex = 0;
        for (int i = 0; i < datalinkOptions.size(); ++i) {
            if (datalinkOptions.get(i).mode == gpsMode) {
                datalinkIndex = i;
                break;
            }
        }
        mSpnDatalink.setSelection(datalinkIndex);

        // Maps interval back to position, matching collectSettingsFromUi for the offered rates:
        // 500 ms selects 1 (2Hz), 200 ms selects 2 (5Hz), and any other value, 1000 included,
        // selects 0 (1Hz).
        int intervalSelection = 0;
        switch (roverConfig.time.intervalMs) {
            case 200:
                intervalSelection = 2;
                break;
            case 500:
                intervalSelection = 1;
                break;
            default:
                intervalSelection = 0;
                break;
        }
        mSpnRawDataSampleRate.setSelection(intervalSelection);

        // The soft-RTK row is hidden and unchecked in both branches. Under trial, raw recording is
        // also cleared in roverConfig and its rows are hidden. Otherwise recordRaw follows the
        // stored useProxy, and the point-name and record-rate rows show only while it is on.
        if (License.isTrial()) {
            AppHelper.ensureDevice();
            roverConfig.time.autoReconnect = false;
            setViewVisibility(R.id.ll_softrtk, View.GONE);
            setToggleChecked(R.id.cb_softrtk, false);
            recordRaw = false;
            roverConfig.time.useProxy = false;
            roverConfig.time.version = "";
            ((ToggleButton) findViewById(R.id.CheckBox_RoverRecordRaw)).setChecked(false);
            setViewVisibility(R.id.ll_rawdata, View.GONE);
            setViewVisibility(R.id.linearLayout_PointName, View.GONE);
            setViewVisibility(R.id.layoutrawrecordrate, View.GONE);
            setTextOrButtonText(R.id.editText_PointName, "");
        } else {
            AppHelper.ensureDevice();
            roverConfig.time.autoReconnect = false;
            setViewVisibility(R.id.ll_softrtk, View.GONE);
            setToggleChecked(R.id.cb_softrtk, false);
            recordRaw = roverConfig.time.useProxy;
            ToggleButton checkBox_recordRaw = (ToggleButton) findViewById(
                    R.id.CheckBox_RoverRecordRaw);
            checkBox_recordRaw.setOnCheckedChangeListener(new UbloxCheckedListener(this));
            checkBox_recordRaw.setChecked(recordRaw);
            setViewVisibility(R.id.linearLayout_PointName,
                    recordRaw ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.layoutrawrecordrate,
                    recordRaw ? View.VISIBLE : View.GONE);
            setTextOrButtonText(R.id.editText_PointName, roverConfig.time.version);
        }

        setToggleChecked(R.id.mTogBtn_Gps, roverConfig.algorithm.gps);
        setToggleChecked(R.id.mTogBtn_Glnass, roverConfig.algorithm.glonass);
        setToggleChecked(R.id.mTogBtn_BeiDou, roverConfig.algorithm.beidou);
        setToggleChecked(R.id.mTogBtn_Galileo, roverConfig.algorithm.galileo);
        setToggleChecked(R.id.mTogBtn_Navic, roverConfig.algorithm.navic);
        setToggleChecked(R.id.mTogBtn_QZSS, roverConfig.algorithm.qzss);
        setToggleChecked(R.id.mTogBtn_SBAS, roverConfig.algorithm.sbas);
        setViewVisibility(R.id.Layout_FixedLife, View.VISIBLE);
        setToggleChecked(R.id.CheckBox_Fixed_Life, roverConfig.config.logEnabled);
        // The ARTK timeout picks a radio button by range: below 450 gives 5m, below 750 gives 10m,
        // below 1050 gives 15m, and anything else gives 20m. Example: 600 fails the first test and
        // passes the second, so 10m is chosen.
        if (ArtkConfig.getInstance().getTimeout() < 450.0F) {
            setRadioButtonChecked(R.id.radio_artk_5m, true);
        } else if (ArtkConfig.getInstance().getTimeout() < 750.0F) {
            setRadioButtonChecked(R.id.radio_artk_10m, true);
        } else if (ArtkConfig.getInstance().getTimeout() < 1050.0F) {
            setRadioButtonChecked(R.id.radio_artk_15m, true);
        } else {
            setRadioButtonChecked(R.id.radio_artk_20m, true);
        }

        // The fixed-life controls are hidden and unchecked when ARTK is not available or the link
        // is None_0 or LBand_6. The unchecking matters because collectSettingsFromUi reads that
        // toggle even when it is hidden.
        if (!ReceiverBase.ensureInstance().isArtkOk()) {
            setViewVisibility(R.id.Layout_FixedLife, View.GONE);
            setViewVisibility(R.id.radiogroup_artk_timeouts, View.GONE);
            setToggleChecked(R.id.CheckBox_Fixed_Life, false);
        }

        if (roverConfig.config.getMode() == DataSourceType.None_0 || roverConfig.config.getMode() == DataSourceType.LBand_6) {
            setViewVisibility(R.id.Layout_FixedLife, View.GONE);
            setViewVisibility(R.id.radiogroup_artk_timeouts, View.GONE);
            setToggleChecked(R.id.CheckBox_Fixed_Life, false);
        }

        setTextOrButtonText(R.id.edittext4,
                String.valueOf(roverConfig.time.retries));
        // The measuring-height field shows the default height and the antenna-height field shows
        // the phase center, both formatted by UnitUtils to 3 digits; under trial both show 0.0.
        if (License.isTrial()) {
            et_MeasureHeight.setText("0.0");
            et_AntennaHeight.setText("0.0");
        } else {
            String phaseCenter =
                    UnitUtils.formatLengthDigits(antennaHeight.getDefaultHeight(), 3);
            et_MeasureHeight.setText(phaseCenter);
            String antennaHeightString =
                    UnitUtils.formatLengthDigits(antennaHeight.getPhaseCenter(), 3);
            et_AntennaHeight.setText(antennaHeightString);
        }

        llExtAntennaType.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        ActiveDevices.setActive(ActiveDevices.DeviceType.GPSDeviceSetup, false);
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        if (parent.getId() == R.id.spinner1) {
            ConfigEntry selectedItem = getSelectedDatalink();
            setTextOrButtonText(R.id.btn_set, selectedItem.text);
            roverConfig.config.setMode(selectedItem.mode);
            // cases are ordinals of the selected data link type
            switch (selectedItem.mode.ordinal()) {
                case 4:
                case 9:
                    setButtonClickable(R.id.btn_set, true);
                    break;
                case 0:
                case 8:
                    setButtonClickable(R.id.btn_set, false);
                    break;
                default:
                    break;
            }
        } else if (parent.getId() == R.id.spinner_2) {
            if (License.isTrial()) {
                antennaHeight.setMeasureType(1);
                et_AntennaHeight.setText("0.0");
                return;
            }
            int code = antennaHeightCodes.get(position);
            antennaHeight.setMeasureType(AntennaCodes.fromCode(code));
            // The local String shadows the field, so the field is reached through the qualified
            // this.
            String antennaHeight = UnitUtils.formatLengthDigits(
                    UbloxRoverSetActivity.this.antennaHeight.getPhaseCenter(), 3);
            et_AntennaHeight.setText(antennaHeight);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @OnClick
    void onSaveGPSConfigClicked() {
        collectSettingsFromUi();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.workmode_set_name, null);
        SessionHandle session = SolutionManager.getSharedInstance();

        GpsTime gpstime;
        // The solution manager is locked under a trace label only to read the current GPS time.
        // The finally block ends the profiler entry under the same label even if the read fails.
        try {
            SolutionManager solutionMgr = ((SolutionManager) session).lockWithTrace("Save_Rover_Config()");
            gpstime = new GpsTime(solutionMgr.getGpsTime());
        } finally {
            ((SolutionManager) session).profiler.end("Save_Rover_Config()");
        }

        String defaultConfigName;
        // The default name is "Rover_" followed by the year, then month and day, joined by
        // hyphens, then hour and minute joined by underscores, each of the last four zero-padded
        // to two digits. Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        defaultConfigName = StringFormat.formatWithLocale(Locale.ENGLISH, "Rover_%d-%02d-%02d_%02d_%02d",
                gpstime.getYear(), gpstime.getMonth(), gpstime.getDay(),
                gpstime.getHour(), gpstime.getMinute());

        EditText editText = view.findViewById(R.id.editText1);
        editText.setText(defaultConfigName);
        builder.setIcon(R.drawable.menu_icon_3_pressed);
        builder.setTitle(R.string.dialog_title_input_setting_name);
        builder.setView(view);
        builder.setPositiveButton(R.string.button_ok,
                new UbloxSaveConfigListener(this, editText));
        builder.setNegativeButton(R.string.button_cancel, new DismissDialogListener(this));
        builder.create().show();
    }

    public static final int DEFAULT_INT = 0;
    /**
     * Labels for the raw sample-rate spinner; positions 0, 1 and 2 stand for 1000, 500 and 200 ms
     * in both collectSettingsFromUi and onCreate.
     */
    private static final String[] sampleRateOptions = {"1Hz", "2Hz", "5Hz"};
}
