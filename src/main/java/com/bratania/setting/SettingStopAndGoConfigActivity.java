/*
 * Lets the user edit stop-and-go recording settings: quick mode, smoothing count, sample rate and
 * raw-data recording. On save, it stores the record settings and builds a device-specific list of
 * receiver commands. onCreate reads the device model, the stop-and-go record config and the GPS
 * config, then fills the controls from them. OnBtnSaveClicked writes the controls back into those
 * same objects and compares the new raw flag and interval with what was in effect. It then either
 * finishes at once or hands the command list to CommandSendManager. The device model's ordinal
 * picks both the offered sample rates and the command style: text SET/GET commands for most
 * models, UBX configuration packets for ordinals 14 to 16, and no commands for 17.
 */
package com.bratania.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.ToggleButton;

import app.activity.AppHelper;
import app.gnss.ubx.ConfigGroup;
import app.gnss.ubx.ConfigSettings;
import app.gnss.ubx.DynamicModel;
import app.gnss.ubx.NmeaConfigGroup;
import app.gnss.ubx.PortId;
import app.gnss.ubx.PortsConfig;
import app.gnss.ubx.PulseRate;
import app.gnss.ubx.UbxPacket;
import app.gnss2.Settings2;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import app.command.Command;
import app.command.CommandRequest;
import events.EventPoster;
import gnss.receiver.AddingResultFactory;
import gnss.receiver.CommandSendManager;
import gnss.receiver.DeviceMessage;
import gnss.receiver.ReceiverBase;
import text.StringFormat;
import unnamed.AntennaCodes;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.cube.config.GnssConfig;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;

import java.util.ArrayList;
import java.util.Locale;

public class SettingStopAndGoConfigActivity extends GeoBaseActivity {

    /**
     * Sample-rate spinner; on save, its selected position 0 to 3 maps to 1000, 500, 200 or 100 ms.
     */
    @BindView(R.id.spinner_Collection_interval)
    Spinner Spinner_StaticNSampleRate;
    /**
     * Raw-data toggle; its state on save is the new raw-recording flag, which is compared against
     * the receiver's current state.
     */
    @BindView(R.id.CheckBox_RoverRecordRaw)
    ToggleButton ToggleButton_RawData;

    /**
     * Stop-and-go record settings from RecordConfig; quickMode and smoothNumber are changed on
     * this object and stored back with setStopAndGoPt on save.
     */
    GnssConfig recordConfig = null;
    /**
     * GPS config from GpsConfigManager; time.intervalMs holds the sample interval in milliseconds
     * and is overwritten on save from the spinner position.
     */
    Settings2 sampleConfig = null;
    /**
     * Receiver model read in onCreate; both onCreate and OnBtnSaveClicked branch on its ordinal.
     */
    private GpsDeviceType deviceType;
    /**
     * Labels in the order 1, 2, 5, 10 Hz, so each spinner position matches the interval switch
     * used on save.
     */
    private static final String[] SAMPLE_RATE_LABELS = {"1HZ", "2HZ", "5HZ", "10HZ"};
    /**
     * Single choice for models that are offered only 1 Hz; position 0 then always saves 1000 ms.
     */
    private static final String[] ONE_HZ_LABEL = {"1HZ"};
    /**
     * Choices offered in the smoothing-number dropdown; on save the dropdown's text is parsed and
     * raised to at least 1.
     */
    private static final String[] INTERVAL_SECONDS_OPTIONS = {"1", "5", "10", "20", "30", "60", "120", "180", "240", "300", "600", "1200", "1800", "2400", "3000", "3600"};

    @OnClick
    void OnBtnBackClicked() {
        OnBtnCancel();
    }

    /**
     * Leaves with RESULT_CANCELED, and none of the edits are written anywhere; the back button and
     * the system back key both end here.
     */
    @OnClick
    void OnBtnCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Saves in a fixed order: record settings first, then the raw-recording decision, then the
     * device commands. The record settings are stored even when the method later finishes early
     * because nothing on the receiver side changed.
     */
    @OnClick
    void OnBtnSaveClicked() {
        boolean quickmodeChecked = this.isCheckBoxChecked(R.id.cb_quickmode);
        recordConfig.quickMode = quickmodeChecked;
        boolean newSetRawData = this.ToggleButton_RawData.isChecked();

        // Interval in effect before this save, kept because the next switch overwrites
        // sampleConfig.time.intervalMs and the change test below needs both values.
        int currentRawRecordRate = this.sampleConfig.time.intervalMs;

        int sampleRateIndex = Spinner_StaticNSampleRate.getSelectedItemPosition();

        // Position to interval: 0 gives 1000 ms (1 Hz), 1 gives 500, 2 gives 200 and 3 gives 100
        // ms (10 Hz). Any other position, including -1 when nothing is selected, falls back to
        // 1000.
        switch (sampleRateIndex) {
            case 0:
                sampleConfig.time.intervalMs = 1000;
                break;
            case 1:
                sampleConfig.time.intervalMs = 500;
                break;
            case 2:
                sampleConfig.time.intervalMs = 200;
                break;
            case 3:
                sampleConfig.time.intervalMs = 100;
                break;
            default:
                sampleConfig.time.intervalMs = 1000;
                break;
        }


        GeoEditDropdownSpinner spinner = findViewById(R.id.geo_spinner_SmoothNumber);

        // Values below 1 are raised to 1, so a typed 0 or -5 stores 1.
        int smooth = UnitUtils.parseInt(spinner.getValue());
        if (smooth < 1) {
            smooth = 1;
        }
        recordConfig.smoothNumber = smooth; // the stop-and-go record reads smoothNumber (RecordConfig stores only that one)

        RecordConfig.getInstance().setStopAndGoPt(recordConfig);




        // Receiver singleton; its config is read to work out the raw state before this save and,
        // for ordinals 14 to 16, updated directly.
        ReceiverBase receiver = ReceiverBase.ensureInstance();

        boolean oldRawdata = false;

        // device models are matched by their position in GpsDeviceType
        switch (this.deviceType.ordinal()) {
            // These models keep raw state in the raw-record flag (time.useProxy); all others count as raw-on only
            // when the recording status (ephemeris.status) equals 502.
            case 14:
            case 15:
            case 16:
            case 17:
                oldRawdata = receiver.config.time.useProxy;
                break;
            default:
                oldRawdata = receiver.config.ephemeris.status == 502;
                break;
        }

        // Nothing is sent when the raw toggle matches useProxy, the interval is unchanged and the
        // model-specific raw state also matches. For example, raw off before and after at an
        // unchanged 1000 ms finishes here with no commands and no result set.
        if (newSetRawData == receiver.config.time.useProxy && currentRawRecordRate == sampleConfig.time.intervalMs && oldRawdata == newSetRawData) {
            finish();
            return;
        }

        // Commands are queued in the order they are sent; each raw on/off SET is followed by a GET
        // query so the receiver's reply can be checked.
        ArrayList<Command> commands = new ArrayList<>();

        switch (this.deviceType.ordinal()) {
            // Ordinal 9 sends only the GPS.OBSERVE switch and its read-back; no sample interval is
            // sent for this model.
            case 9:
                CommandRequest commandRequest2 = new CommandRequest();

                if (newSetRawData) {
                    commandRequest2.commandText = "SET,GPS.OBSERVE,ENABLE";
                } else {
                    commandRequest2.commandText = "SET,GPS.OBSERVE,DISABLE";
                }
                // Each SET expects the receiver to echo it as "@GNSS,<command>,OK"; for example,
                // ENABLE expects "@GNSS,SET,GPS.OBSERVE,ENABLE,OK".
                commandRequest2.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", commandRequest2.commandText);
                commandRequest2.tag = "*setrawdataonoff*";
                commandRequest2.description = AppHelper.getString(R.string.command_function_set_record_raw);

                // The SET request is handed to AddingResultFactory, and the request it returns is
                // filled as the GET query and appended after it.
                CommandRequest commandRequest2checkRaw = AddingResultFactory.addAndCreateResult(commands, commandRequest2);
                commandRequest2checkRaw.commandText = "GET,GPS.OBSERVE";
                commandRequest2checkRaw.expectedResponse = "@GNSS,GET,GPS.OBSERVE,OK";
                commandRequest2checkRaw.tag = "*getrawdataonoff*";
                commandRequest2checkRaw.description = AppHelper.getString(R.string.command_function_set_record_raw);
                commands.add(commandRequest2checkRaw);

                break;
            // Covers every ordinal not listed. Although it sits before case 10, it is chosen only
            // when no other label matches, and it sends text commands for record interval, raw
            // on/off, recording start and a read-back.
            default:
                // The interval is sent only when raw is on after the save and either the interval
                // changed or raw was off before; turning raw off never sends it.
                if ((newSetRawData && (currentRawRecordRate != sampleConfig.time.intervalMs)) || (newSetRawData && !oldRawdata)) {


                    CommandRequest timeIntervalCommand = new CommandRequest();

                    int currentSampleRate = this.sampleConfig.time.intervalMs;

                    String str;
                    // Interval to receiver text: above 10 ms and below 1000 ms becomes a rate, so
                    // 200 ms gives 1000/200 = "5Hz" and 100 ms gives "10Hz". Exactly 1000 ms, or
                    // 10 ms and below, gives "1Hz". Above 1000 ms gives whole seconds, so 5000 ms
                    // gives "5S".
                    if (currentSampleRate >= 1000 || currentSampleRate <= 10) {
                        if (currentSampleRate > 1000) {
                            str = StringFormat.formatWithLocale(Locale.ENGLISH, "%dS", currentSampleRate / 1000);
                        } else {
                            str = "1Hz";
                        }
                    } else {
                        str = StringFormat.formatWithLocale(Locale.ENGLISH, "%dHz", 1000 / currentSampleRate);
                    }

                    timeIntervalCommand.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RECORD.INTERVAL,%s", str);
                    timeIntervalCommand.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", timeIntervalCommand.commandText);
                    timeIntervalCommand.tag = "*setrecordinterval*";
                    timeIntervalCommand.description = AppHelper.getString(R.string.command_function_set_record_interval);
                    commands.add(timeIntervalCommand);
                }
                // Raw on/off is always sent on this path, even when only the interval changed.
                CommandRequest commandRequestToggleRawData = new CommandRequest();
                if (newSetRawData) {
                    commandRequestToggleRawData.commandText = "SET,DEVICE.RTK.RECORD_RAW,YES";
                } else {
                    commandRequestToggleRawData.commandText = "SET,DEVICE.RTK.RECORD_RAW,NO";
                }
                commandRequestToggleRawData.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", commandRequestToggleRawData.commandText);
                commandRequestToggleRawData.tag = "*setrawdataonoff*";
                commandRequestToggleRawData.description = AppHelper.getString(R.string.command_function_set_record_raw);
                commands.add(commandRequestToggleRawData);


                // When raw is on after the save, a PDOP limit is also set, sent as "36.00" by the
                // %.2f format, and then recording is started; both requests share the
                // *rawstartrecord* tag.
                if (newSetRawData) {
                    double pdop = 36;
                    CommandRequest setPdomCommand = new CommandRequest();
                    setPdomCommand.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RECORD.PDOP_THRESHOLD,%.2f", pdop);
                    setPdomCommand.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", setPdomCommand.commandText);
                    setPdomCommand.description = AppHelper.getString(R.string.command_function_set_pdop_limit);
                    setPdomCommand.tag = "*rawstartrecord*";

                    // The PDOP request is handed to AddingResultFactory, and the request it
                    // returns becomes the start-record command, so the limit is queued ahead of
                    // the start.
                    CommandRequest commandRequest1 = AddingResultFactory.addAndCreateResult(commands, setPdomCommand);
                    commandRequest1.commandText = "SET,DEVICE.RECORD.STARTRECORD";
                    commandRequest1.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", commandRequest1.commandText);
                    commandRequest1.description = AppHelper.getString(R.string.command_function_set_start_record);
                    commandRequest1.tag = "*rawstartrecord*";
                    commands.add(commandRequest1);
                }


                // Final read-back of the raw flag, queued after every SET on this path.
                CommandRequest commandRequest = new CommandRequest();
                commandRequest.commandText = "GET,DEVICE.RTK.RECORD_RAW";
                commandRequest.expectedResponse = "@GNSS,GET,DEVICE.RTK.RECORD_RAW,OK";
                commandRequest.tag = "*getrawdataonoff*";
                commandRequest.description = AppHelper.getString(R.string.command_function_set_record_raw);
                commands.add(commandRequest);
                break;
            // Ordinal 10 uses the same interval rule as the default path. It then sends a record
            // duration of "0" when raw is on, followed by the GPS.OBSERVE switch with its
            // read-back.
            case 10:
                if ((newSetRawData && (currentRawRecordRate != sampleConfig.time.intervalMs)) || (newSetRawData && !oldRawdata)) {

                    CommandRequest commandRequest1 = new CommandRequest();

                    int currentSampleRate = this.sampleConfig.time.intervalMs;

                    int sampleRate = currentSampleRate;
                    String intervalString = "1Hz";
                    if (sampleRate >= 1000 || sampleRate <= 10) {
                        if (sampleRate > 1000) {
                            intervalString = StringFormat.formatWithLocale(Locale.ENGLISH, "%dS", sampleRate / 1000);
                        } else {
                            intervalString = "1Hz";
                        }
                    } else {
                        intervalString = StringFormat.formatWithLocale(Locale.ENGLISH, "%dHz", 1000 / currentSampleRate);
                    }


                    commandRequest1.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RECORD.INTERVAL,%s", intervalString);
                    commandRequest1.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", commandRequest1.commandText);
                    commandRequest1.tag = "*setrecordinterval*";
                    commandRequest1.description = AppHelper.getString(R.string.command_function_set_record_interval);
                    commands.add(commandRequest1);
                }

                if (newSetRawData) {
                    CommandRequest commandRequest1 = new CommandRequest();
                    String cmd = StringFormat.format("SET,DEVICE.RECORD.DURATION,%s", new Object[]{"0"});
                    commandRequest1.commandText = cmd;
                    commandRequest1.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", commandRequest1.commandText);
                    commandRequest1.tag = "*setrawdataonoff*";
                    commandRequest1.description = AppHelper.getString(R.string.command_function_set_record_raw);
                    commands.add(commandRequest1);
                }

                CommandRequest commandRequest1 = new CommandRequest();
                if (newSetRawData) {
                    commandRequest1.commandText = "SET,GPS.OBSERVE,ENABLE";
                } else {
                    commandRequest1.commandText = "SET,GPS.OBSERVE,DISABLE";
                }
                commandRequest1.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", commandRequest1.commandText);
                commandRequest1.tag = "*setrawdataonoff*";
                commandRequest1.description = AppHelper.getString(R.string.command_function_set_record_raw);

                CommandRequest commandRequest1checkRaw = AddingResultFactory.addAndCreateResult(commands, commandRequest1);
                commandRequest1checkRaw.commandText = "GET,GPS.OBSERVE";
                commandRequest1checkRaw.expectedResponse = "@GNSS,GET,GPS.OBSERVE,OK";
                commandRequest1checkRaw.tag = "*getrawdataonoff*";
                commandRequest1checkRaw.description = AppHelper.getString(R.string.command_function_set_record_raw);
                commands.add(commandRequest1checkRaw);
                break;

            // Ordinals 14 to 16 are configured with UBX packets instead of text commands; the
            // model selects the configuration index and the dynamic model.
            case 14:
            case 15:
            case 16:
                int configIndex;
                DynamicModel dynamicModel;
                // Ordinal 14 gets index 1 and Portable, 15 gets index 2 and
                // PortsConfig.DEFAULT_MODEL, and 16 gets index 3 and Portable.
                switch (this.deviceType.ordinal()) {
                    case 14:
                        configIndex = 1;
                        dynamicModel = DynamicModel.Portable;
                        break;
                    case 15:
                        configIndex = 2;
                        dynamicModel = PortsConfig.DEFAULT_MODEL;
                        break;
                    case 16:
                        configIndex = 3;
                        dynamicModel = DynamicModel.Portable;
                        break;
                    default:
                        configIndex = 1;
                        dynamicModel = DynamicModel.Portable;
                }

                // These settings enable UBX, NMEA and the rate group and set the dynamic model;
                // they neither reset defaults nor save to flash.
                ConfigSettings configSettings = new ConfigSettings();
                configSettings.ubx = true;
                configSettings.nmeaEnabled = true;
                // Raw output goes with the rate override (see NmeaConfigGroup / PortsConfig).
                configSettings.rateEnabled = true;
                configSettings.rateOverride = newSetRawData;

                // The rate follows the interval chosen above, which is 1000 ms for these models
                // because they are offered only the 1 Hz label.
                configSettings.rate = PulseRate.fromIntervalMs(this.sampleConfig.time.intervalMs);

                configSettings.resetDefaults = false;
                configSettings.dynModelSet = true;
                configSettings.dynModel = dynamicModel;
                configSettings.saveToFlash = false;

                ConfigGroup cfgGroup = null;
                // Port type 1 for the index selects the PortsConfig group on Serial1; any other
                // value selects the NMEA group on I2C.
                if (AntennaCodes.getPortType(configIndex) == 1) {
                    cfgGroup = new PortsConfig(configIndex, PortId.Serial1, configSettings);
                } else {
                    cfgGroup = new NmeaConfigGroup(configIndex, PortId.I2C, configSettings);
                }

                // Each UBX packet of the group is wrapped in a DeviceMessage and queued in the
                // group's own order.
                int count2 = cfgGroup.getItemCount();
                for (int idx = 0; idx < count2; ++idx) {
                    UbxPacket packet = cfgGroup.getItem(idx);
                    commands.add(new DeviceMessage(packet));
                }

                // Receiver state is updated here, before any packet is sent, so the next save
                // compares against these values. useProxy holds the flag, and ephemeris.status is
                // 502 when raw is on and 0 when it is off.
                receiver.config.time.useProxy = newSetRawData;

                receiver.config.ephemeris.status = newSetRawData ? 502 : 0;

                // Posts the new raw flag as a boolean event.
                EventPoster.postBooleanEvent(newSetRawData);
                break;
            // Ordinal 17 queues nothing, so an empty list reaches the send manager.
            case 17:
                break;
        }


        // The command list is set before sending starts; the screen then finishes without setting
        // a result.
        CommandSendManager commandSendManager = CommandSendManager.getInstance();
        commandSendManager.setCommandList(commands);
        commandSendManager.startSending();
        finish();
        return;
    }

    @Override
    public void onBackPressed() {
        OnBtnCancel();
    }

    /**
     * Reads the device model before super.onCreate, then loads the layout, binds the views and
     * fills each control from the stored settings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.deviceType = GpsConfig.getInstance().getDeviceModel();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_recordset_stop_and_go);
        ButterKnife.bind(this, getWindow().getDecorView());
        this.recordConfig = RecordConfig.getInstance().getStopAndGoPt();
        this.sampleConfig = GpsConfigManager.getInstance().getConfig();

        this.setCheckBoxChecked(R.id.cb_quickmode, this.recordConfig.quickMode);

        String[] sampleRateLabelInfo;
        // Ordinals 9, 10 and 14 to 17 are offered only 1 Hz; all others get the four rates.
        switch (deviceType.ordinal()) {
            case 9:
            case 10:
            case 14:
            case 15:
            case 16:
            case 17:
                sampleRateLabelInfo = ONE_HZ_LABEL;
                break;
            default:
                sampleRateLabelInfo = SAMPLE_RATE_LABELS;
                break;
        }

        StopAndGoAdapter stopGoAdapter = new StopAndGoAdapter(this, this, android.R.layout.simple_spinner_dropdown_item, sampleRateLabelInfo);

        Spinner_StaticNSampleRate.setAdapter(stopGoAdapter);

        // Selection inverts the save mapping: 500 ms selects position 1, 200 selects 2 and 100
        // selects 3. Anything else, such as 1000 or 2000, selects 0.
        switch (deviceType.ordinal()) {
            case 9:
            case 10:
            case 14:
            case 15:
            case 16:
            case 17:
                Spinner_StaticNSampleRate.setSelection(0);
                break;
            default:
                int interval = sampleConfig.time.intervalMs;
                switch (interval) {
                    case 200:
                        Spinner_StaticNSampleRate.setSelection(2);
                        break;
                    case 500:
                        Spinner_StaticNSampleRate.setSelection(1);
                        break;
                    case 100:
                        Spinner_StaticNSampleRate.setSelection(3);
                        break;
                    default:
                        Spinner_StaticNSampleRate.setSelection(0);
                        break;
                }
        }


        // Dropdown items come from INTERVAL_SECONDS_OPTIONS, and the input text shows the stored
        // smoothing number.
        GeoEditDropdownSpinner spinner = findViewById(R.id.geo_spinner_SmoothNumber);
        for (int i = 0; i < INTERVAL_SECONDS_OPTIONS.length; i++) {
            spinner.addItem(String.valueOf(INTERVAL_SECONDS_OPTIONS[i]));
        }

        spinner.setInputText(String.valueOf(this.recordConfig.smoothNumber));

        ReceiverBase mReceiver = ReceiverBase.ensureInstance();

        // The initial toggle state is the receiver's useProxy flag for every model, while save
        // compares some models against ephemeris.status instead.
        boolean isRawData = mReceiver.config.time.useProxy;

        // The listener is attached before setChecked so that it sees the change when the stored
        // state differs from the toggle's current one.
        ToggleButton_RawData.setOnCheckedChangeListener(new StopAndGoCheckListener(this));

        ToggleButton_RawData.setChecked(isRawData);

        // Visibility is also set directly, because setChecked does not notify the listener when
        // the state is already equal.
        setViewVisibility(R.id.layoutrawrecordrate, isRawData ? View.VISIBLE : View.GONE);
    }

}
