/*
 * Builds a read-only screen listing a GNSS receiver's work-mode configuration as title/content
 * rows. The configuration comes either from a saved file named by the "filepath" intent extra or
 * from the live receiver and correction-link singletons. onCreate reads the config and walks it
 * top to bottom: work mode first, then the data link, then the satellite systems, then L-band.
 * Each setting goes through addRow into one shared list, and that list is finally bound to a
 * ListView through a SimpleAdapter. Rows appear in the order addRow is called, so the order of the
 * branches below is the on-screen order.
 */
package com.bratania.device.rtk_setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.NtripConfig;
import com.bratania.cube.config.NtripSettings;
import com.bratania.cube.v5.R;

import app.gnss2.AlgorithmSettings;
import app.gnss2.CentroidAccumulator;
import app.gnss2.Config2;
import app.gnss2.ConnectionConfig;
import app.gnss2.CoordinateSettings;
import app.gnss2.CorrectionProtocol;
import app.gnss2.DataSourceType;
import app.gnss2.DefaultSettings;
import app.gnss2.DualSlot;
import app.gnss2.RateOption;
import app.gnss2.Settings2;
import app.ntrip.CorsConnectMode;
import app.settings.UnitsConfig;
import angle.AngleConverter;
import angle.LengthUnit;
import gnss.receiver.ReceiverBase;
import text.StringFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Detail screen that only displays rows and has no editing; all of its state lives in the row list
 * filled during onCreate.
 */
public class RtkWorkModeConfigDetailActivity extends GeoBaseActivity {

    /**
     * Set from the intent in onCreate. Null or empty selects the live receiver configuration;
     * anything else is passed to GpsConfigManager.readConfig as the file to load.
     */
    private String filePath = "";
    /**
     * Backing data for the SimpleAdapter. Each entry is one list row, keyed by "title" and
     * "content". It is only appended to, so rows keep insertion order, and duplicate titles simply
     * produce repeated rows.
     */
    private final ArrayList<Map<String, String>> rows = new ArrayList<>();

    /**
     * Appends one row. The keys "title" and "content" must match the from-array passed to the
     * SimpleAdapter at the end of onCreate; renaming one without the other leaves that cell blank.
     * Null content is stored as given.
     */
    public void addRow(String title, String content) {
        Map<String, String> item = new HashMap<>();
        item.put("title", title);
        item.put("content", content);
        rows.add(item);
    }

    /**
     * Adds the rows shared by the base and rover branches, always in the same order: the protocol
     * name, the integer in retries under the cut-angle label, then yes or no from useProxy under
     * the record-original-data label. It is called after each branch's own rows.
     */
    public void addCommonSettings(ConnectionConfig time) {
        String diffType = time.protocol.getName();
        addRow(getString(R.string.string_diff_type), diffType);
        // Integer formatted with a fixed English locale, for example 3 becomes "3".
        String cutAngle = StringFormat.formatWithLocale(Locale.ENGLISH, "%d", Integer.valueOf(time.retries));
        addRow(getString(R.string.string_cut_angle), cutAngle);
        if (time.useProxy) {
            addRow(getString(R.string.check_record_original_data), getString(R.string.button_yes));
        } else {
            addRow(getString(R.string.check_record_original_data), getString(R.string.button_no));
        }
    }

    /**
     * The view argument is ignored, so any click delivered here closes the screen. That includes
     * the OK, second OK and exit buttons bound in onCreate.
     */
    @Override
    public void onClick(View view) {
        finish();
    }

    /**
     * Runs once per activity instance and does all the work: it sets the layout, binds the
     * buttons, picks the config source, adds every row in display order and attaches the adapter
     * last. It must end with setAdapter because the adapter is built from the already filled list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workmode_set_detail);
        filePath = getIntent().getStringExtra("filepath");
        bindClickListener(R.id.button_ok);
        bindClickListener(R.id.button_ok2);
        bindClickListener(R.id.button_exit);
        Settings2 config;
        NtripSettings blueconfig;
        // Without a file path, show the receiver's current configuration
        if (filePath == null || filePath.isEmpty()) {
            // Live case: the receiver singleton's config and the NtripConfig singleton supply the
            // settings shown for the field-controller data link.
            config = ReceiverBase.ensureInstance().config;
            blueconfig = NtripConfig.getInstance();
        } else {
            // File case: readConfig must run before getConfig and getBluetooth, because both
            // getters return what was read from filePath.
            GpsConfigManager gpsConfig = GpsConfigManager.create();
            gpsConfig.readConfig(filePath);
            config = gpsConfig.getConfig();
            blueconfig = gpsConfig.getBluetooth();
        }
        // The version value picks the work-mode section: 1 adds the static rows, 2 adds the base
        // rows plus the common ones, and any other value, including 3, is treated as rover with
        // only the common rows.
        int version = config.version;
        if (version == 1) {
            addRow(getString(R.string.title_rtk_work_mode), getString(R.string.string_work_mode_static));
            DefaultSettings staticConfig = config.ephemeris;
            addRow(getString(R.string.project_file_export_define_name), staticConfig.deviceCode);
            addRow(getString(R.string.string_pdop_limit), StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", Double.valueOf(staticConfig.threshold)));
            int cutAngle = staticConfig.updateRate;
            addRow(getString(R.string.string_cut_angle), StringFormat.formatWithLocale(Locale.ENGLISH, "%d", Integer.valueOf(cutAngle)));
            // Interval is in milliseconds: shown in seconds above 1 s, as a frequency from 50 ms
            int interval = staticConfig.timeoutMs;
            String intervalStr;
            // Worked values for the millisecond interval: 2000 gives "2s", and 1500 gives "1s"
            // because of integer division. Exactly 1000 is not above 1000, so it gives 1000/1000 =
            // "1Hz"; 200 gives "5Hz". 0 gives "NO", and 30 (or any negative value) is printed as
            // the bare number. The >= 50 guard keeps the Hz branch away from dividing by zero.
            if (interval > 1000) {
                intervalStr = StringFormat.formatWithLocale(Locale.ENGLISH, "%ds", Integer.valueOf(interval / 1000));
            } else if (interval >= 50) {
                intervalStr = StringFormat.formatWithLocale(Locale.ENGLISH, "%dHz", Integer.valueOf(1000 / interval));
            } else if (interval == 0) {
                intervalStr = "NO";
            } else {
                intervalStr = StringFormat.formatWithLocale(Locale.ENGLISH, "%d", Integer.valueOf(interval));
            }
            addRow(getString(R.string.string_collection_interval), intervalStr);
            if (staticConfig.enabled) {
                addRow(getString(R.string.string_auto_record), getString(R.string.button_yes));
            } else {
                addRow(getString(R.string.string_auto_record), getString(R.string.button_no));
            }
            // The antenna height is computed once by errorModel.computeError(). With meters
            // selected it is formatted with two decimals and an "m" suffix; for any other length
            // unit it is first converted by UnitUtils.toDisplayLength and given an "ft" suffix.
            String pole;
            if (UnitsConfig.getInstance().getLength() == LengthUnit.Meter) {
                pole = FormatHelper.appendFormatted(Locale.ENGLISH, "%.2f", new Object[]{staticConfig.errorModel.computeError()}, new StringBuilder(), "m");
            } else {
                double b = UnitUtils.toDisplayLength(staticConfig.errorModel.computeError());
                pole = FormatHelper.appendFormatted(Locale.ENGLISH, "%.2f", new Object[]{b}, new StringBuilder(), "ft");
            }
            addRow(getString(R.string.title_antenna_height), pole);
        } else if (version == 2) {
            addRow(getString(R.string.title_rtk_work_mode), getString(R.string.string_work_mode_base));
            CoordinateSettings baseConfig = config.obs;
            // A solution value of 1 shows only the single-auto start label and no coordinates.
            // Every other value shows the repeat label followed by the stored base latitude,
            // longitude and height rows.
            if (baseConfig.solution == 1) {
                addRow(getString(R.string.title_base_start_mode), getString(R.string.string_single_auto_show));
            } else {
                addRow(getString(R.string.title_base_start_mode), getString(R.string.string_repeat_auto_show));
                // Latitude and longitude are formatted as degrees-minutes-seconds with 6 passed as
                // the precision argument. The height is passed through toDisplayLength and printed
                // with two decimals and no unit suffix.
                String rawLat = AngleConverter.formatAngle(baseConfig.settings.getLatitude(), AngleConverter.AngleFormat.DMS, 6);
                addRow(getString(R.string.string_base_b), rawLat);
                String rawLon = AngleConverter.formatAngle(baseConfig.settings.getLongitude(), AngleConverter.AngleFormat.DMS, 6);
                addRow(getString(R.string.string_base_l), rawLon);
                double h = UnitUtils.toDisplayLength(baseConfig.settings.getAltitude());
                String heightText = StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", Double.valueOf(h));
                addRow(getString(R.string.string_base_h), heightText);
            }
            addRow(getString(R.string.string_base_id_show), baseConfig.code);
            addRow(getString(R.string.string_pdop_limit), StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", Double.valueOf(baseConfig.threshold)));
            // maxAngle is shown under the base-delay label as whole seconds, for example 10
            // becomes "10s".
            addRow(getString(R.string.string_base_delayed), StringFormat.formatWithLocale(Locale.ENGLISH, "%ds", Integer.valueOf(baseConfig.maxAngle)));
            if (baseConfig.enabled) {
                addRow(getString(R.string.string_auto_start), getString(R.string.button_yes));
            } else {
                addRow(getString(R.string.string_auto_start), getString(R.string.button_no));
            }
            // The common rows come after all of the base-specific rows, so in the list they follow
            // the auto-start row.
            addCommonSettings(config.time);
        } else {
            addRow(getString(R.string.title_rtk_work_mode), getString(R.string.string_work_mode_rover));
            addCommonSettings(config.time);
        }
        // Data-link section: getMode() selects exactly one branch. A mode matching none of the six
        // listed values adds no data-link rows at all.
        Config2 diff = config.config;
        if (diff.getMode() == DataSourceType.None_0) {
            addRow(getString(R.string.title_datalink), getString(R.string.value_none));
        } else if (diff.getMode() == DataSourceType.DeviceInternalNetwork_1) {
            addRow(getString(R.string.title_datalink), getString(R.string.string_network));
            // Internal-network link: the correction protocol decides which credential rows follow.
            // Protocols other than the five tested here add only the GGA row below.
            CorrectionProtocol connectMode = diff.ntrip.type;
            if (connectMode == CorrectionProtocol.GSM_1) {
                String title = DetailTextHelper.setTitleAndGetString(RtkWorkModeConfigDetailActivity.this, R.string.string_connect_mode, "GSM", R.string.string_gsm_base_number_show);
                // The casts expect each slot to hold a String (or null). A value of another type
                // throws ClassCastException and stops onCreate.
                addRow(title, (String) diff.ntrip.auth.data);
            } else {
                String title;
                if (connectMode == CorrectionProtocol.PPP_2) {
                    title = DetailTextHelper.setTitleAndGetString(RtkWorkModeConfigDetailActivity.this, R.string.string_connect_mode, "PPP", R.string.string_apn_name_show);
                    addRow(title, (String) diff.ntrip.userInfo.first);
                    addRow(getString(R.string.String_apn_user_show), (String) diff.ntrip.userInfo.second);
                    String address = StringFormat.formatWithLocale(Locale.ENGLISH, "%s:%d",
                            ((CentroidAccumulator) diff.ntrip.clientInfo.second).sum,
                            ((CentroidAccumulator) diff.ntrip.clientInfo.second).count);
                    addRow(getString(R.string.string_ppp_address_show), address);
                } else if (connectMode == CorrectionProtocol.TCPServer_7) {
                    title = DetailTextHelper.setTitleAndGetString(RtkWorkModeConfigDetailActivity.this, R.string.string_connect_mode, "TCP Server", R.string.string_apn_name_show);
                    addRow(title, (String) diff.ntrip.userInfo.first);
                    addRow(getString(R.string.String_apn_user_show), (String) diff.ntrip.userInfo.second);
                    String port = StringFormat.formatWithLocale(Locale.ENGLISH, "%d",
                            ((CentroidAccumulator) diff.ntrip.clientInfo.second).count);
                    addRow(getString(R.string.textview_server_port), port);
                } else if (connectMode == CorrectionProtocol.NTRIP_3) {
                    title = DetailTextHelper.setTitleAndGetString(RtkWorkModeConfigDetailActivity.this, R.string.string_connect_mode, "CORS", R.string.string_apn_name_show);
                    addRow(title, (String) diff.ntrip.userInfo.first);
                    addRow(getString(R.string.String_apn_user_show), (String) diff.ntrip.userInfo.second);
                    String address = StringFormat.formatWithLocale(Locale.ENGLISH, "%s:%d",
                            ((CentroidAccumulator) diff.ntrip.clientInfo.second).sum,
                            ((CentroidAccumulator) diff.ntrip.clientInfo.second).count);
                    // For CORS the helper is given the server address text and the mount-point
                    // title id, and the string it returns becomes the title of the mount-point
                    // row, whose value is clientInfo.first.
                    String mount = DetailTextHelper.setTitleAndGetString(RtkWorkModeConfigDetailActivity.this, R.string.string_cors_server_show, address, R.string.string_cors_mountpoint_show);
                    addRow(mount, (String) diff.ntrip.clientInfo.first);
                    addRow(getString(R.string.string_cors_user_show), (String) ((DualSlot) diff.ntrip.clientInfo.third).first);
                } else if (connectMode == CorrectionProtocol.Custom_4) {
                    title = DetailTextHelper.setTitleAndGetString(RtkWorkModeConfigDetailActivity.this, R.string.string_connect_mode, "Custom", R.string.string_apn_name_show);
                    addRow(title, (String) diff.ntrip.userInfo.first);
                    addRow(getString(R.string.String_apn_user_show), (String) diff.ntrip.userInfo.second);
                    String address = StringFormat.formatWithLocale(Locale.ENGLISH, "%s:%d",
                            ((CentroidAccumulator) diff.ntrip.clientInfo.second).sum,
                            ((CentroidAccumulator) diff.ntrip.clientInfo.second).count);
                    title = DetailTextHelper.setTitleAndGetString(RtkWorkModeConfigDetailActivity.this, R.string.string_custom_address_show, address, R.string.string_custom_base_id_show);
                    addRow(title, (String) diff.ntrip.clientInfo.first);
                    addRow(getString(R.string.string_custom_user_show), (String) ((DualSlot) diff.ntrip.clientInfo.third).first);
                }
            }
            // retryCount is shown as the GGA upload interval: 0 shows the not-upload label, and
            // any other value is shown in seconds, for example 5 becomes "5s".
            int ggaInterval = diff.ntrip.retryCount;
            String ggaText;
            if (ggaInterval == 0) {
                ggaText = getString(R.string.string_not_upload);
            } else {
                ggaText = StringFormat.formatWithLocale(Locale.ENGLISH, "%ds", Integer.valueOf(ggaInterval));
            }
            addRow(getString(R.string.string_gga_up_interval_show), ggaText);
        } else if (diff.getMode() == DataSourceType.UHFRadio_2) {
            addRow(getString(R.string.title_datalink), "UHF");
            addRow("UHF_ID", diff.rtcm.label);
            String channel = StringFormat.formatWithLocale(Locale.ENGLISH, "%d", diff.rtcm.retryCount);
            addRow(getString(R.string.string_uhf_channel_number_show), channel);
            String rate;
            // Only RateOption.High shows the high label; every other priority, including null,
            // shows the low label.
            if (diff.rtcm.priority == RateOption.High) {
                rate = getString(R.string.string_high);
            } else {
                rate = getString(R.string.string_low);
            }
            addRow(getString(R.string.string_power_mode), rate);
        } else if (diff.getMode() == DataSourceType.ExternalSerialPort_3) {
            addRow(getString(R.string.title_datalink), getString(R.string.string_extend_serialport));
            String baud = StringFormat.formatWithLocale(Locale.ENGLISH, "%d", diff.serial.baudRate);
            addRow(getString(R.string.string_extend_serialport_baud), baud);
        } else if (diff.getMode() == DataSourceType.SentByFieldControllerApp_4) {
            addRow(getString(R.string.title_datalink), getString(R.string.title_bluetooth_datalink));
            // Field-controller link: these rows read the NtripSettings object chosen at the top,
            // not diff.ntrip. A connect mode other than TCP or NTRIP adds no connect-mode row, but
            // the address and mount-point rows are still added.
            if (blueconfig.getConnectMode() == CorsConnectMode.CORS_CONNECT_MODE_TCP) {
                addRow(getString(R.string.string_connect_mode), "TCP Client");
            } else if (blueconfig.getConnectMode() == CorsConnectMode.CORS_CONNECT_MODE_NTRIP) {
                addRow(getString(R.string.string_connect_mode), "NTRIP");
            }
            String address = StringFormat.formatWithLocale(Locale.ENGLISH, "%s:%d", blueconfig.getIp(), blueconfig.getPort());
            String mount = DetailTextHelper.setTitleAndGetString(RtkWorkModeConfigDetailActivity.this, R.string.string_cors_server_show, address, R.string.string_cors_mountpoint_show);
            addRow(mount, blueconfig.getMountpoint());
            // The username and password rows are added only for NTRIP; TCP client mode stops after
            // the mount point.
            if (blueconfig.getConnectMode() == CorsConnectMode.CORS_CONNECT_MODE_NTRIP) {
                addRow(getString(R.string.string_cors_user_show), blueconfig.getUsername());
                addRow(getString(R.string.string_cors_password_show), blueconfig.getPassword());
            }
        } else if (diff.getMode() == DataSourceType.DUAL_5) {
            addRow(getString(R.string.title_datalink), getString(R.string.string_dual));
            // Dual link: rows with empty content act as section headers. "Network" is followed by
            // the same protocol rows as the network branch, and an external-serial header later
            // introduces the baud-rate row.
            addRow("Network", "");
            CorrectionProtocol connectModee = diff.ntrip.type;
            if (connectModee == CorrectionProtocol.GSM_1) {
                String title = DetailTextHelper.setTitleAndGetString(RtkWorkModeConfigDetailActivity.this, R.string.string_connect_mode, "GSM", R.string.string_gsm_base_number_show);
                addRow(title, (String) diff.ntrip.auth.data);
            } else {
                // Unlike the single network branch, the dual branch also adds APN password rows.
                // For NTRIP and Custom it uses the NTRIP address, mount-point, user and password
                // labels.
                String address;
                String title;
                if (connectModee == CorrectionProtocol.PPP_2) {
                    title = DetailTextHelper.setTitleAndGetString(RtkWorkModeConfigDetailActivity.this, R.string.string_connect_mode, "PPP", R.string.string_apn_name_show);
                    addRow(title, (String) diff.ntrip.userInfo.first);
                    addRow(getString(R.string.String_apn_user_show), (String) diff.ntrip.userInfo.second);
                    addRow(getString(R.string.string_apn_password_show), (String) diff.ntrip.userInfo.third);
                    address = StringFormat.formatWithLocale(Locale.ENGLISH, "%s:%d",
                            ((CentroidAccumulator) diff.ntrip.clientInfo.second).sum,
                            ((CentroidAccumulator) diff.ntrip.clientInfo.second).count);
                    addRow(getString(R.string.string_ppp_address_show), address);
                } else if (connectModee == CorrectionProtocol.TCPServer_7) {
                    title = DetailTextHelper.setTitleAndGetString(RtkWorkModeConfigDetailActivity.this, R.string.string_connect_mode, "TCP Server", R.string.string_apn_name_show);
                    addRow(title, (String) diff.ntrip.userInfo.first);
                    addRow(getString(R.string.String_apn_user_show), (String) diff.ntrip.userInfo.second);
                    String port = StringFormat.formatWithLocale(Locale.ENGLISH, "%d",
                            ((CentroidAccumulator) diff.ntrip.clientInfo.second).count);
                    addRow(getString(R.string.textview_server_port), port);
                } else if (connectModee == CorrectionProtocol.NTRIP_3) {
                    title = DetailTextHelper.setTitleAndGetString(RtkWorkModeConfigDetailActivity.this, R.string.string_connect_mode, "CORS", R.string.string_apn_name_show);
                    addRow(title, (String) diff.ntrip.userInfo.first);
                    addRow(getString(R.string.String_apn_user_show), (String) diff.ntrip.userInfo.second);
                    addRow(getString(R.string.string_apn_password_show), (String) diff.ntrip.userInfo.third);
                    address = StringFormat.formatWithLocale(Locale.ENGLISH, "%s:%d",
                            ((CentroidAccumulator) diff.ntrip.clientInfo.second).sum,
                            ((CentroidAccumulator) diff.ntrip.clientInfo.second).count);
                    String mount = DetailTextHelper.setTitleAndGetString(RtkWorkModeConfigDetailActivity.this, R.string.string_ntrip_address_show, address, R.string.string_ntrip_mountpoint_show);
                    addRow(mount, (String) diff.ntrip.clientInfo.first);
                    addRow(getString(R.string.string_ntrip_user_show), (String) ((DualSlot) diff.ntrip.clientInfo.third).first);
                    addRow(getString(R.string.string_ntrip_password_show), (String) ((DualSlot) diff.ntrip.clientInfo.third).second);
                } else if (connectModee == CorrectionProtocol.Custom_4) {
                    title = DetailTextHelper.setTitleAndGetString(RtkWorkModeConfigDetailActivity.this, R.string.string_connect_mode, "Custom", R.string.string_apn_name_show);
                    addRow(title, (String) diff.ntrip.userInfo.first);
                    addRow(getString(R.string.String_apn_user_show), (String) diff.ntrip.userInfo.second);
                    addRow(getString(R.string.string_apn_password_show), (String) diff.ntrip.userInfo.third);
                    address = StringFormat.formatWithLocale(Locale.ENGLISH, "%s:%d",
                            ((CentroidAccumulator) diff.ntrip.clientInfo.second).sum,
                            ((CentroidAccumulator) diff.ntrip.clientInfo.second).count);
                    String mount = DetailTextHelper.setTitleAndGetString(RtkWorkModeConfigDetailActivity.this, R.string.string_ntrip_address_show, address, R.string.string_ntrip_mountpoint_show);
                    addRow(mount, (String) diff.ntrip.clientInfo.first);
                    addRow(getString(R.string.string_ntrip_user_show), (String) ((DualSlot) diff.ntrip.clientInfo.third).first);
                    addRow(getString(R.string.string_ntrip_password_show), (String) ((DualSlot) diff.ntrip.clientInfo.third).second);
                }
            }
            int ggaInterval = diff.ntrip.retryCount;
            String ggaText;
            if (ggaInterval == 0) {
                ggaText = getString(R.string.string_not_upload);
            } else {
                ggaText = StringFormat.formatWithLocale(Locale.ENGLISH, "%ds", Integer.valueOf(ggaInterval));
            }
            addRow(getString(R.string.string_gga_up_interval_show), ggaText);
            // The serial header and baud rate come after the GGA row, so in dual mode the network
            // settings are listed before the serial ones.
            addRow(getString(R.string.string_extend_serialport), "");
            String baud = StringFormat.formatWithLocale(Locale.ENGLISH, "%d", diff.serial.baudRate);
            addRow(getString(R.string.string_extend_serialport_baud), baud);
        }
        // The GPS, GLONASS, BeiDou and SBAS rows are always added. The rows after them depend on
        // what the current receiver reports.
        AlgorithmSettings system = config.algorithm;
        if (system.gps) {
            addRow(getString(R.string.check_satellite_system_enable_gps), getString(R.string.button_yes));
        } else {
            addRow(getString(R.string.check_satellite_system_enable_gps), getString(R.string.button_no));
        }
        if (system.glonass) {
            addRow(getString(R.string.check_satellite_system_enable_glonass), getString(R.string.button_yes));
        } else {
            addRow(getString(R.string.check_satellite_system_enable_glonass), getString(R.string.button_no));
        }
        if (system.beidou) {
            addRow(getString(R.string.check_satellite_system_enable_beidou), getString(R.string.button_yes));
        } else {
            addRow(getString(R.string.check_satellite_system_enable_beidou), getString(R.string.button_no));
        }
        if (system.sbas) {
            addRow(getString(R.string.check_satellite_system_enable_sbas), getString(R.string.button_yes));
        } else {
            addRow(getString(R.string.check_satellite_system_enable_sbas), getString(R.string.button_no));
        }
        // Galileo, NavIC and QZSS rows are gated by the live receiver singleton even when the
        // config was loaded from a file. When a check is false, the row is omitted rather than
        // shown as no.
        if (ReceiverBase.ensureInstance().isGalileo()) {
            if (system.galileo) {
                addRow(getString(R.string.check_satellite_system_enable_galileo), getString(R.string.button_yes));
            } else {
                addRow(getString(R.string.check_satellite_system_enable_galileo), getString(R.string.button_no));
            }
        }
        if (ReceiverBase.ensureInstance().isNavicEnabled()) {
            if (system.navic) {
                addRow(getString(R.string.check_satellite_system_enable_navic), getString(R.string.button_yes));
            } else {
                addRow(getString(R.string.check_satellite_system_enable_navic), getString(R.string.button_no));
            }
        }
        if (ReceiverBase.ensureInstance().isQzssEnabled()) {
            if (system.qzss) {
                addRow(getString(R.string.check_satellite_system_enable_qzss), getString(R.string.button_yes));
            } else {
                addRow(getString(R.string.check_satellite_system_enable_qzss), getString(R.string.button_no));
            }
        }

        // The L-band row shows config.config.autoStart, and it appears only while the live
        // receiver reports L-band as active.
        if (ReceiverBase.ensureInstance().isLbandActive()) {
            if (config.config.autoStart) {
                addRow(getString(R.string.check_satellite_system_enable_Lband), getString(R.string.button_yes));
            } else {
                addRow(getString(R.string.check_satellite_system_enable_Lband), getString(R.string.button_no));
            }
            // This nested row appears only when the receiver reports L-band active and the config
            // version is 3, which is one of the versions handled by the rover branch above. It
            // shows logEnabled.
            if (config.version==3) {
                if (config.config.logEnabled) {
                    addRow(getString(R.string.string_prompt_start_artk), getString(R.string.button_yes));
                } else {
                    addRow(getString(R.string.string_prompt_start_artk), getString(R.string.button_no));
                }
            }
        }
        // The from-keys map positionally onto the view ids: "title" fills coor_parm_name and
        // "content" fills coor_parm_type in each inflated row layout.
        SimpleAdapter adapter = new SimpleAdapter(this, rows, R.layout.workmode_set_detail_twolist_include,
                new String[]{"title", "content"},
                new int[]{R.id.coor_parm_name, R.id.coor_parm_type});
        // The adapter is attached after every row has been added. Rows added to the list later
        // would need notifyDataSetChanged to appear.
        ListView listView = (ListView) findViewById(R.id.listView_GPS_config_detail);
        listView.setAdapter(adapter);
    }

}
