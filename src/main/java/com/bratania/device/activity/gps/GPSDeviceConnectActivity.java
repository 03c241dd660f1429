/*
 * Lets the user choose a GNSS receiver model and a connection type (Bluetooth, Wi-Fi, serial port,
 * demo, NMEA playback, UDP or OS location), lists candidate devices, and starts or stops the link
 * through the DeviceManager singleton, persisting choices in GpsConfig. onCreate fills the model
 * spinner; onItemSelected2 rebuilds the connection-type radio buttons; onCheckedChanged stores the
 * choice and calls refreshConnectionPanel, which inflates the matching panel into the work area.
 * Bluetooth discovery, the BLE scan, Wi-Fi scan results and refreshWifiInfo all write the shared
 * deviceItems list shown through deviceAdapter, and the adapter's selected position decides what
 * connectDevice connects to. Between onResume and onPause a 500 ms task refreshes the connection
 * time and controls, while StatusEvent and SettingsEvent report connection results.
 */
package com.bratania.device.activity.gps;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import app.devices.DeviceListAdapter;
import angle.AngleConverter;
import app.activity.AppHelper;
import app.activity.License;
import ble.Device2;
import ble.FixedDevice;
import ble.WifiDevice;
import app.io.DisconnectReason;
import app.coord.PooledBlhCoord;
import app.cytero.GpsDemoIo;
import events.SettingsEvent;
import events.StatusEvent;
import app.files.GeodeticPoint;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import device.DeviceFamily;
import util.NumberParser;
import app.util2.PermissionUtils;
import app.project.MainController;
import app.devices.DeviceInfo;
import app.refs.GlobalObjRefsMgr;
import text.StringFormat;
import app.devices3.ActiveDevices;
import app.devices3.WifiLevelComparator;
import unnamed.AntennaCodes;
import unnamed.FileNameBuilder;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.microsoft.maps.MapRenderMode;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.GeoEventBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.base.widget.RadioButtonController;
import com.bratania.base.widget.RelativeRadioGroup;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.MapProvider;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.project.CoordinateSystemManager;
import app.activity.CoordHolder;
import com.bratania.project.ProjectManager;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * The activity is its own callback for device-list clicks, model-spinner selection,
 * connection-type radio checks, the Google map becoming ready and cancelling the progress dialog,
 * so all of those arrive as methods of this class and share its fields.
 */
public class GPSDeviceConnectActivity extends GeoEventBaseActivity implements AdapterView.OnItemClickListener, GeoDropDownSpinner.SimpleSelectionListener, CompoundButton.OnCheckedChangeListener, OnMapReadyCallback, LongOpDialog.CancelListener {
    /**
     * Non-null exactly while a BLE scan started by OnBtnSetClicked is running; that method uses
     * the null test to decide between starting and stopping the scan, and onDestroy stops a scan
     * still in progress.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = null;

    /**
     * Set in onCreate from the application context before super.onCreate; used by the network
     * receiver, findConfiguredNetwork, startDeviceSearch and refreshWifiInfo, so nothing here may
     * touch it earlier.
     */
    private WifiManager wifiManager;
    private RadioButtonController radioController;

    /**
     * True while the user moves the map by gesture
     */
    private boolean userMovingMap = false;

    //设备连接状态面板
    LinearLayout panelLayout = null;
    //设备列表可视窗口
    private ListView wifiDeviceList = null;
    //设备列表适配
    DeviceListAdapter deviceAdapter = null;
    //Networkconnectchangedreceiver
    private BroadcastReceiver networkReceiver = null;
    /**
     * Registered only while classic Bluetooth discovery runs (startBluetoothDiscovery) and reset
     * to null by stopBluetoothScan; the periodic task skips updateConnectState while it is
     * non-null so the controls disabled for discovery stay disabled.
     */
    private BroadcastReceiver bluetoothReceiver = null;
    //设备列表数据
    final ArrayList<Device2> deviceItems = new ArrayList<Device2>();
    //Selected mode
    @BindView(R.id.groupMode)
    RelativeRadioGroup groupMode;
    //标题
    private TextView titleText = null;
    //layoutinflater
    private LayoutInflater layoutInflater;

    /**
     * Progress dialog shown by showConnecting while a Bluetooth link is being opened; its cancel
     * listener is this activity, so cancelling ends in onCancel2 and a disconnect.
     */
    private LongOpDialog progressHelper = null;

    /**
     * Main-looper handler that runs periodicTask2; onResume posts it and onPause removes it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Built in onCreate; it reposts itself on mainHandler every 500 ms, so it keeps running from
     * onResume until onPause removes the pending post.
     */
    private Runnable periodicTask2 = null;

    /**
     * Set by onMapReady and cleared by refreshConnectionPanel; a non-null value tells
     * updateMapCamera and setStaticPosition that a Google map is on screen.
     */
    private GoogleMap googleMap = null;

    /**
     * Set only when the demo panel builds an osmdroid map and cleared on each panel refresh;
     * updateMapCamera and setStaticPosition read its camera and zoom when it is non-null.
     */
    private org.osmdroid.views.MapView osmMapView = null;
    /**
     * Kept across panel refreshes so a previous Bing map view can get onDestroy before a new one
     * replaces it in the map container.
     */
    private com.microsoft.maps.MapView bingMapView = null;

    // The device config to save, if any, otherwise null
    DeviceInfo pendingConfig = null;

    /**
     * Toggled by the quick-connect button; while true the next Wi-Fi scan results are filtered and
     * the first matching receiver is joined and connected automatically.
     */
    private boolean quickConnectMode = false;
    /**
     * SSID that enableNetwork was asked to join during quick connect; the CONNECTED branch of the
     * network receiver compares the joined SSID with it and clears it once the connection is
     * triggered.
     */
    private String lastSsid = "";//记录wifi热点名称
    /**
     * Set when startDeviceSearch switches Wi-Fi on; the WIFI_STATE_ENABLED branch then schedules
     * the deferred scan once and resets it, and DISABLING or DISABLED also resets it.
     */
    private boolean wifiEnabledByApp = false;
    /**
     * True between a CONNECTING and a CONNECTED or DISCONNECTED Wi-Fi network broadcast; the
     * CONNECTED branch only triggers connectDevice if a connect was in progress.
     */
    private boolean wifiConnecting = false;

    /**
     * Two message codes drive it: 887 runs connectDevice, posted 100 ms after the target network
     * is joined, and 8898 starts a Wi-Fi scan, posted 2000 ms after the app turned Wi-Fi on. The
     * scan results come back later through SCAN_RESULTS_AVAILABLE_ACTION in
     * NetworkConnectChangedReceiver.
     */
    private final Handler wifiHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 887:
                    connectDevice();
                    break;
                case 8898:
                    wifiManager.startScan();
                    List<ScanResult> wifiList = wifiManager.getScanResults();
                    break;
            }
        }
    };

    /**
     * Registered in onResume for Wi-Fi state, network state, scan-result and connectivity
     * broadcasts; as an inner class it reads and writes the activity's quick-connect fields and
     * deviceItems directly on the main thread.
     */
    public class NetworkConnectChangedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Tracks the Wi-Fi radio itself; the only action taken is scheduling a scan when the
            // radio finishes turning on after the app switched it on.
            if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
            {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLING:
                        //设置开关禁止
                        wifiEnabledByApp = false;
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        //设置开关禁止
                        wifiEnabledByApp = false;
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        //设置开关不可用
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        //设置开关启用
                        if (wifiEnabledByApp) {
                            // The 2000 ms delay gives the radio time to settle before message 8898
                            // calls startScan; the flag is cleared so a later enable by the user
                            // does not trigger another scan.
                            wifiHandler.sendEmptyMessageDelayed(8898, 2000);
                            wifiEnabledByApp = false;
                        }
                        break;
                    default:
                        break;
                }
            }

            // Follows the association with an access point; CONNECTED refreshes the list and may
            // finish a quick connect, DISCONNECTED refreshes and drops the in-progress flag,
            // CONNECTING sets it.
            if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
            {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra)
                {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    //连接结果 CONNECTED、CONNECTING、DISCONNECTED
                    if (ConnectionType.WIFI == DeviceManager.getInstance().getConnectionType()) {
                        if (state == NetworkInfo.State.CONNECTED) {
                            refreshWifiInfo();//状态提示信息
                            String connectedssid = wifiManager.getConnectionInfo().getSSID();

                            // getSSID returns the name wrapped in double quotes, so a contains
                            // test is used; for example lastSsid "S12345678901" matches a
                            // connected SSID of "\"S12345678901\"". The 100 ms delayed message
                            // then calls connectDevice after the network is up.
                            if (wifiConnecting && !lastSsid.isEmpty() && connectedssid.contains(lastSsid)) {
                                wifiConnecting = false;
                                lastSsid = "";
                                wifiHandler.sendEmptyMessageDelayed(887, 100);
                            }
                        } else if (state == NetworkInfo.State.DISCONNECTED) {
                            refreshWifiInfo();//状态提示信息
                            wifiConnecting = false;
                        } else if (state == NetworkInfo.State.CONNECTING) {
                            wifiConnecting = true;
                        }
                    }
                }
            }

            // Quick-connect scan handling: the results are filtered into deviceItems and, if any
            // match, the first one is joined (Wi-Fi) or selected and connected (other types).
            if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
            {
                //获取设备热点信息
                if (DeviceManager.getInstance().isConnecting()) {
                    return;
                }

                // Results are only used while the quick-connect button is visible and
                // quick-connect mode is on; ordinary scans triggered elsewhere leave the list
                // untouched.
                if ((getViewVisibility(R.id.button_connect_q) == View.VISIBLE) && quickConnectMode) {
                    List<ScanResult> wifiList = wifiManager.getScanResults();
                    // After sorting with WifiLevelComparator the loop looks at no more than 19
                    // results (indices 0 to 18); the break at index 19 ends it.
                    Collections.sort(wifiList, new WifiLevelComparator());
                    for (int i = 0; i < wifiList.size(); i++) {
                        if (i > 18) {
                            break;
                        } else {
                            ScanResult scanResult = wifiList.get(i);

                            Integer.toString(scanResult.level);
                            String address = scanResult.BSSID;
                            String ssid = scanResult.SSID;
                            // Weak networks are skipped: a level of -60 dBm is below -50 and
                            // ignored, while -45 dBm is processed.
                            if(scanResult.level < -50){
                                continue;
                            }

                            // The BSSID is upper-cased and compared case-insensitively, so a
                            // receiver seen again replaces its old entry instead of appearing
                            // twice.
                            FixedDevice newDevice = new FixedDevice(ssid, address.toUpperCase());
                            boolean updated = false;
                            for (int index = deviceItems.size() - 1; index >= 0; index--)
                            {
                                if (newDevice.getAddress().equalsIgnoreCase(deviceItems.get(index).getAddress()))
                                {
                                    deviceItems.set(index, newDevice);
                                    updated = true;
                                    break;
                                }
                            }
                            if (!updated)
                            {
                                String name = newDevice.getName();
                                boolean bRet = false;
                                //过滤无关设备
                                if (name.length() >= 12) {
                                    if ((name.indexOf('S') == 0) || (name.indexOf('G') == 0) || (name.indexOf('D') == 0) || (name.indexOf('A') == 0) || (name.indexOf('M') == 0)) {
                                        int numCntr = 0;
                                        for (int numIndex = 0; numIndex < name.length(); numIndex++) {
                                            if ((name.charAt(numIndex) >= '0') && (name.charAt(numIndex) <= '9'))
                                                numCntr++;
                                        }
                                        bRet = numCntr >= 8;
                                    } else {
                                        bRet = false;
                                    }

                                } else if (name.length() == 8)
                                {
                                    if ((name.indexOf('P') == 0) && (name.charAt(3) >= '0') && (name.charAt(3) <= '9') && (name.charAt(7) >= 'A') && (name.charAt(7) <= 'L')) {
                                        bRet = true;
                                    } else {
                                        bRet = false;
                                    }
                                } else {
                                    bRet = false;
                                }
                                if (!bRet) {
                                    continue;
                                }
                                deviceItems.add(newDevice);
                            }
                        }
                    }
                    // Only the first entry is acted on; with none, quickConnectMode is set true
                    // and startDeviceSearch below scans again, so scanning repeats until a
                    // matching network appears or the user stops it.
                    if (deviceItems.size() > 0) {

                        //需要比较一下，已经在连接，还是怎样，如果就是当前连接，就不改了
                        if ( DeviceManager.getInstance().getConnectionType() == ConnectionType.WIFI ) {
                            WifiConfiguration wifiConfig = new WifiConfiguration();
                            String connectedDeviceAddr = deviceItems.get(0).getName();
                            wifiConfig.SSID = FileNameBuilder.wrap("\"", connectedDeviceAddr, "\"");
                            wifiConfig.hiddenSSID = true;
                            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                            final WifiConfiguration existedConfig = findConfiguredNetwork(connectedDeviceAddr);
                            // When no saved network matches or the phone is on some other network,
                            // the network is added and enabled and lastSsid is recorded so the
                            // CONNECTED broadcast starts the device connection; if already joined,
                            // connectDevice runs at once and the method returns without restarting
                            // the search.
                            if (null == existedConfig || !wifiManager.getConnectionInfo().getSSID().equals(existedConfig.SSID)) {
                                int netId = wifiManager.addNetwork(wifiConfig);
                                if (wifiManager.enableNetwork(netId, true)) {
                                    lastSsid = connectedDeviceAddr;
                                } else {
                                    lastSsid = "";
                                }
                            } else {
                                connectDevice();
                                return;
                            }
                        } else {
                            // For non-Wi-Fi connection types the first filtered entry is selected
                            // and connected directly, with no network join.
                            deviceAdapter.setSelectedPosition(0);
                            connectDevice();
                        }
                        quickConnectMode = false;
                    } else {
                        quickConnectMode = true;
                    }
                    // With quickConnectMode now false this restores the idle controls; with it
                    // true (nothing found) it clears the list and starts another scan.
                    startDeviceSearch();
                    if (deviceAdapter != null) {
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    /**
     * Returns the saved network whose SSID equals the given name in double quotes, or null when
     * none matches; without ACCESS_FINE_LOCATION it does not read the saved networks and returns
     * null, which makes the caller add the network again.
     */
    private WifiConfiguration findConfiguredNetwork(String ssid)
    {
        WifiConfiguration result;
        WifiConfiguration config=null;
        if(androidx.core.content.ContextCompat.checkSelfPermission(GPSDeviceConnectActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            final List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
            Iterator<WifiConfiguration> iterator = networks.iterator();
            do {
                if (!iterator.hasNext())
                    return null;
                result = iterator.next();
            } while (!result.SSID.equals("\"" + ssid + "\""));
            config=result;
        }

        return config;
    }

    /**
     * Rebuilds the work area (Cors_Layout1) for the resolved connection type; called from onResume
     * and after a radio change. Map references are cleared first so no callback keeps moving a map
     * that the new panel has removed. Any exception is printed and the panel is left as far as it
     * got.
     */
    private void refreshConnectionPanel() {
        try {
            userMovingMap = false;
            googleMap = null;
            osmMapView = null;

            boolean s40family = DeviceFamily.isS40Family();
            // The UT10 check uses the build model name directly, while the other families come
            // from DeviceFamily; both decide which serial ports are offered below.
            boolean isUt10 = android.os.Build.MODEL == null ? false : android.os.Build.MODEL.equalsIgnoreCase("UT10");

            boolean isUt30 = DeviceFamily.isUt30Family();
            boolean s70family = DeviceFamily.isS70Family();

            // The search panel and quick-connect button start hidden; each case shows what its
            // connection type needs.
            setViewVisibility(R.id.LinearLayout_search, View.GONE);
            setButtonVisibility(R.id.button_connect_q, View.GONE);

            LinearLayout workLayout = (LinearLayout) findViewById(R.id.Cors_Layout1);

            // resolveConnectType turns DEMO into DEMO_NMEA_PLAYBACK when playback is on, so the
            // two demo modes get different panels although they share one stored connection type.
            ConnectionType deviceType = resolveConnectType(DeviceManager.getInstance().getConnectionType());
            boolean isConnected = DeviceManager.getInstance().isConnected();
            View view;

            switch (deviceType) {
                case BLUETOOTH: {
                    view = layoutInflater.inflate(R.layout.bluetooth_layout, workLayout, false);
                    panelLayout = (LinearLayout) view.findViewById(R.id.bt_dev_search_panel);

                    // Stopping discovery first unregisters the discovery receiver and restores the
                    // controls, so initBluetoothList rebuilds deviceItems without a running
                    // discovery adding entries at the same time.
                    stopBluetoothScan();
                    initBluetoothList(panelLayout);

                    //button_connect_q是否隐藏(动态显示)
                    if (License.isVersionAtLeast(4)) {
                        if (!isConnected && this.isBluetoothType()) {
                            setButtonVisibility(R.id.button_connect_q, View.VISIBLE);
                        } else {
                            setButtonVisibility(R.id.button_connect_q, View.GONE);
                        }
                    }

                    //视图操作
                    workLayout.removeAllViews();
                    workLayout.addView(panelLayout);
                    // updateConnectState, which onResume calls right after this method and the
                    // periodic task calls every 500 ms, sets button_set visibility again from the
                    // connection state.
                    setButtonVisibility(R.id.button_set, View.GONE);

                    break;
                }
                case COM: {
                    view = layoutInflater.inflate(R.layout.layout_com_info, workLayout, false);
                    panelLayout = (LinearLayout) view.findViewById(R.id.layout_com_info_layout);

                    //COM口名称列表
                    GeoDropDownSpinner spinName = (GeoDropDownSpinner) panelLayout.findViewById(R.id.layout_com_info_spinner_name);

                    // Serial port names depend on the hardware family: ttyHSL0 everywhere except
                    // UT10 and UT30, ttyHSL1 to ttyHSL5 on S40, UT10, UT30 and S70, and ttyMT0
                    // only on S70; a UT30 therefore lists ttyHSL1 to ttyHSL5.
                    if (!isUt10 && !isUt30) {
                        spinName.addItemWithCode("ttyHSL0", "ttyHSL0");
                    }

                    if (s40family || isUt10 || isUt30 || s70family) {
                        spinName.addItemWithCode("ttyHSL1", "ttyHSL1");
                        spinName.addItemWithCode("ttyHSL2", "ttyHSL2");
                        spinName.addItemWithCode("ttyHSL3", "ttyHSL3");
                        spinName.addItemWithCode("ttyHSL4", "ttyHSL4");
                        spinName.addItemWithCode("ttyHSL5", "ttyHSL5");
                    }

                    if (s70family) {
                        spinName.addItemWithCode("ttyMT0", "ttyMT0");
                    }

                    // The saved port name is looked up as a code; if it is not in this list the
                    // first port is selected instead.
                    String prevName = spinName.getCodeByName(GpsConfig.getInstance().getComName());
                    if (prevName.isEmpty()) {//若为空，则默认第一个
                        prevName = spinName.getCodeAt(0);
                    }
                    //选择COM口
                    spinName.selectByCode(prevName);


                    // baud
                    GeoEditDropdownSpinner spinBaud = (GeoEditDropdownSpinner) panelLayout.findViewById(R.id.layout_com_info_spinner_baud);

                    spinBaud.addIntItem("9600", 9600);
                    spinBaud.addIntItem("19200", 19200);
                    spinBaud.addIntItem("38400", 38400);
                    spinBaud.addIntItem("57600", 57600);
                    spinBaud.addIntItem("115200", 115200);

                    //先仅保存，不进行连接设置
                    spinBaud.selectByIntValue(GpsConfig.getInstance().getComBaud());

                    // Port and baud cannot be changed while a link is open; updateConnectState
                    // keeps this in step later.
                    spinName.setEnabled(!isConnected);
                    spinBaud.setEnabled(!isConnected);

                    workLayout.removeAllViews();
                    workLayout.addView(panelLayout);

                    setButtonVisibility(R.id.button_set, View.GONE);
                    break;
                }
                case WIFI: {
                    view = layoutInflater.inflate(R.layout.wifi_connect, workLayout, false);
                    panelLayout = (LinearLayout) view.findViewById(R.id.wifi_search_panel);
                    // wifiDeviceList must be assigned before refreshWifiInfo, which sets its
                    // adapter.
                    wifiDeviceList = (ListView) panelLayout.findViewById(R.id.mdevicelist);

                    setButtonVisibility(R.id.button_set, View.GONE);

                    //button_connect_q是否隐藏(动态显示)
                    if (License.isVersionAtLeast(4)) {
                        if (!isConnected && this.isBluetoothType()) {
                            setButtonVisibility(R.id.button_connect_q, View.VISIBLE);
                        } else {
                            setButtonVisibility(R.id.button_connect_q, View.GONE);
                        }
                    }

                    refreshWifiInfo();

                    workLayout.removeAllViews();
                    workLayout.addView(panelLayout);
                    // button_set ends visible for Wi-Fi because OnBtnSetClicked opens the system
                    // Wi-Fi settings in this mode.
                    setButtonVisibility(R.id.button_set, View.VISIBLE);

                    break;
                }
                case DEMO: {
                    if (License.isVersionAtLeast(4)) {
                        // If the demo panel is already in the work area it is kept, so coordinates
                        // typed into it survive a refresh; it is only inflated when missing.
                        view = workLayout.findViewById(R.id.text_gnssdemocoords);
                        if (view == null) {
                            view = layoutInflater.inflate(R.layout.demo_zonecoords, workLayout, false);
                            panelLayout = (LinearLayout) view;

                            workLayout.removeAllViews();
                            workLayout.addView(panelLayout);

                            ImageButton getCoordsBtn = (ImageButton) view.findViewById(R.id.getcoordsfromptlist);

                            if (getCoordsBtn != null) {
                                // Trial licences hide the point-picker button, so only the manual
                                // coordinate fields and the map can set the demo position.
                                if (License.isTrial()) {
                                    getCoordsBtn.setVisibility(View.GONE);
                                } else {
                                    getCoordsBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Show the point list
                                            if (AppHelper.isModeAlt()) {
                                                PointSelectMode selectionMode = PointSelectMode.SelectPtRetENZAndLLH;

                                                GeoBaseActivity bse = GPSDeviceConnectActivity.this;
                                                MainController prj = MainController.getInstance();
                                                String ref = GlobalObjRefsMgr.requireInstance().addWithUuid(prj);
                                                try {
                                                    // Start a new list activity
                                                    Intent I = new Intent(bse, NewPointListActivity.class);
                                                    I.putExtra("GlobalObjRefOfActivePrj", ref);
                                                    I.putExtra("PointLibraryFlag", selectionMode.getCode());
                                                    I.putExtra("HideSelFromCAD", false);
                                                    I.putExtra("ExtraParam", "");
                                                    bse.startActivityForResult(I, 1);
                                                } catch (Exception ex) {
                                                    ExceptionLogger.logError(ex, ref);
                                                }
                                            } else {
                                                // Show a points list from this activity
                                                Intent I = new Intent(GPSDeviceConnectActivity.this, Old_PointLibraryActivity.class);
                                                I.putExtra("PointLibraryFlag", PointSelectMode.SelectPtRetENZAndLLH.getCode());
                                                GPSDeviceConnectActivity.this.startActivityForResult(I, 1);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        setButtonVisibility(R.id.button_set, View.GONE);

                        // What kind of map to use?
                        MapProvider mapsProvider = SystemConfig.getInstance().getMapsProvider();
                        // Trial licences force the map provider to None and save it, so the map
                        // container is hidden below.
                        if (License.isTrial()) {
                            mapsProvider = MapProvider.None;
                            SystemConfig.getInstance().setMapsProvider(mapsProvider);
                            SystemConfig.getInstance().save(true);
                        }

                        // Apply coordinates from the UI to ActivePrj
                        View btnApply = findViewById(R.id.btn_apply);
                        if (btnApply != null) {
                            // Apply writes the typed coordinates to the demo position, then
                            // recentres the map on it unless maps are turned off.
                            btnApply.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    applyStaticCoordinates(GPSDeviceConnectActivity.this);
                                    if (SystemConfig.getInstance().getMapsProvider() != MapProvider.None) {
                                        updateMapCamera();
                                    }
                                }
                            });
                        }

                        // Now transfer static position to the controls
                        refreshCoordinateFields();

                        try {
                            // Provider ordinal 1 builds a Google map fragment, 2 to 4 an osmdroid
                            // view with MAPNIK tiles, 6 a Bing map, and any other value hides the
                            // map layout.
                            switch (mapsProvider.ordinal()) {
                                case 1: {
                                    FragmentManager fragmentManager = getSupportFragmentManager();
                                    SupportMapFragment mapFragment = new SupportMapFragment();//谷歌地图

                                    // Build the map within a container
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.replace(R.id.mapcontainer, mapFragment, null);
                                    fragmentTransaction.commit();

                                    // The Google map arrives later in onMapReady; until then
                                    // googleMap is null and updateMapCamera skips the Google
                                    // branch.
                                    mapFragment.getMapAsync(this);//设置地图回调
                                    break;
                                }

                                case 2:
                                case 3:
                                case 4: {
                                    // osmdroid map
                                    FrameLayout mapContainer2 = (FrameLayout) findViewById(R.id.mapcontainer);
                                    // A fresh osmdroid view replaces whatever the container held;
                                    // multi-touch is off, updateMapCamera centres it on the stored
                                    // demo position and zoom, and a MapScrollListener is attached.
                                    osmMapView = new MapView(mapContainer2.getContext());
                                    mapContainer2.removeAllViews();
                                    mapContainer2.addView(osmMapView);
                                    MapView osmView = osmMapView;
                                    try {
                                        if (osmView != null) {
                                            osmView.setTileSource(TileSourceFactory.MAPNIK);
                                            osmView.setTilesScaledToDpi(true);
                                            osmView.setMultiTouchControls(false);
                                            updateMapCamera();
                                            osmView.addMapListener(new MapScrollListener(this, osmView));
                                        }
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                    break;
                                }

                                case 6: {
                                    // Bing map
                                    FrameLayout mapContainer4 = (FrameLayout) findViewById(R.id.mapcontainer);
                                    // The old Bing view is destroyed before the container is
                                    // cleared so its resources are released before the replacement
                                    // is created with the API key from resources.
                                    if (bingMapView != null) {
                                        bingMapView.onDestroy();
                                    }
                                    mapContainer4.removeAllViews();
                                    bingMapView = new com.microsoft.maps.MapView(this, MapRenderMode.VECTOR);
                                    bingMapView.setCredentialsKey(this.getString(R.string.bing_apikey));
                                    mapContainer4.addView(bingMapView);
                                    // To receive the map's life cycle callbacks, follow along with the map's OnCreate.
                                    bingMapView.onCreate(null);
                                    updateMapCamera();
                                    break;
                                }

                                default: {//未使用地图
                                    FrameLayout mapContainer3 = (FrameLayout) findViewById(R.id.maplayout);
                                    if (mapContainer3 != null) {
                                        mapContainer3.setVisibility(View.GONE);
                                    }
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    }

                    // Without a version 4 licence the demo mode gets an empty work area and no set
                    // button.
                    workLayout.removeAllViews();
                    setButtonVisibility(R.id.button_set, View.GONE);

                    break;
                }
                case DEMO_NMEA_PLAYBACK: {
                    if (License.isVersionAtLeast(4)) {
                        // The playback panel is inflated once, like the demo panel, and shows the
                        // playback file currently stored in GpsDemoIo.
                        TextView playbackFileText = (TextView) workLayout.findViewById(R.id.tv_selnmeafiletoplay);
                        if (playbackFileText == null) {
                            view = layoutInflater.inflate(R.layout.demo_nmeaplayback, workLayout, false);
                            panelLayout = (LinearLayout) view;

                            workLayout.removeAllViews();
                            workLayout.addView(panelLayout);

                            TextView tv = (TextView) view.findViewById(R.id.tv_selectedfilepath);
                            if (tv != null) {
                                tv.setText(GpsDemoIo.getNmeaPlaybackFile());
                            }
                        }
                        // Here button_set becomes "choose NMEA file"; OnBtnSetClicked opens the
                        // file browser for this mode.
                        setButtonTextRes(R.id.button_set, R.string.btnchoosenmeafile);
                        setButtonVisibility(R.id.button_set, View.VISIBLE);
                    } else {
                        workLayout.removeAllViews();
                        setButtonVisibility(R.id.button_set, View.VISIBLE);
                    }
                    break;
                }
                case INTERNALGPS: {
                    // For OS location services button_set opens the system location settings (see
                    // OnBtnSetClicked).
                    setButtonTextRes(R.id.button_set, R.string.button_setting);//设置按钮
                    workLayout.removeAllViews();
                    setButtonVisibility(R.id.button_set, View.VISIBLE);

                    break;
                }

                default: {
                    workLayout.removeAllViews();
                    setButtonVisibility(R.id.button_set, View.GONE);

                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //更新连接状态面板
    static void updateConnectionDuration(GPSDeviceConnectActivity activity) {
        try {
            long state = DeviceManager.getInstance().getState();
            if (state == 1) {
                double div = ((double) DeviceManager.getInstance().getConnectSeconds()) / 60.0;//分钟
                String time = StringFormat.format("%.1f", div);
                activity.setViewVisibility(R.id.llconnectionduration, View.VISIBLE);
                activity.setTextOrButtonText(R.id.tvconnectionduration, StringFormat.format(activity.getString(R.string.connectiontime), time));
            } else {
                activity.setViewVisibility(R.id.llconnectionduration, View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //应用坐标
    static void applyStaticCoordinates(GPSDeviceConnectActivity activity) {
        // The edit fields and checkbox exist only in the demo panel, so missing fields end the
        // method quietly.
        try {
            EditText_new latEdit = (EditText_new) activity.findViewById(R.id.et_Latitude);
            EditText_new lonEdit = (EditText_new) activity.findViewById(R.id.et_Longitude);
            EditText_new heiEdit = (EditText_new) activity.findViewById(R.id.et_Altitude);
            CheckBox cbStatic = (CheckBox) activity.findViewById(R.id.cbStatic);
            if (latEdit == null || lonEdit == null || cbStatic == null) {
                return;
            }
            String latStr = latEdit.getTextValue().trim();
            String lonStr = lonEdit.getTextValue().trim();
            String heiStr = heiEdit.getTextValue().trim();

            boolean isstsaticbool = cbStatic.isChecked();

            // parse the latitude in DMS format
            double lat = AngleConverter.parseAngleOr(latStr, AngleConverter.AngleFormat.DMS, 0);
            double lon = AngleConverter.parseAngleOr(lonStr, AngleConverter.AngleFormat.DMS, 0);//经度

            // Transform the editbox value to METERS
            double ele = UnitUtils.parseUnitInput(heiStr);//海拔

            activity.setStaticPosition(lat, lon, ele, isstsaticbool);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false for the device-type ordinals 3, 4, 6, 7, 8, 11, 13 and 18 and true for all
     * others; the result only decides whether the quick-connect button may appear.
     */
    private boolean isBluetoothType() {
        switch (this.getDeviceType().ordinal()) {
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 11:
            case 13:
            case 18:
                return false;
            default:
                return true;
        }
    }

    /**
     * Fine location is demanded only for OS location services and for Bluetooth on API 23 and
     * later; if missing it is requested with code 101 and false is returned. Code 101 has no case
     * in onRequestPermissionsResult, so a grant does not resume the action and the caller shows a
     * toast and returns.
     */
    private boolean checkLocationPermission() {
        GpsDeviceType deviceType = this.getDeviceType();

        ConnectionType connType = GpsConfig.getInstance().getConnectionType();
        boolean connByService = (connType == ConnectionType.INTERNALGPS);
        boolean connByBT = (connType == ConnectionType.BLUETOOTH) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
        if (connByService || connByBT) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                return false;
            }
        }
        return true;
    }

    /**
     * Starts classic discovery and switches the screen into scanning state: set button reads Stop,
     * search panel visible, quick connect hidden, and model, mode and connect controls disabled
     * until stopBluetoothScan restores them when discovery finishes or is stopped.
     */
    private void startBluetoothDiscovery() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            return;
        }

        // A receiver left from an earlier discovery is unregistered first so only one receiver
        // fills deviceItems.
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }

        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (null != btDevice) {
                        //found some devices
                        FixedDevice newDevice = new FixedDevice(btDevice.getName(), btDevice.getAddress());
                        boolean updated = false;
                        // A device found again (compared by address, case-insensitive) replaces
                        // its entry, so repeated ACTION_FOUND broadcasts do not duplicate rows;
                        // new devices are appended.
                        for (int index = deviceItems.size() - 1; index >= 0; index--) {
                            if (newDevice.getAddress().equalsIgnoreCase(deviceItems.get(index).getAddress())) {
                                deviceItems.set(index, newDevice);
                                updated = true;
                                break;
                            }
                        }
                        if (!updated) {
                            deviceItems.add(newDevice);
                        }
                        deviceAdapter.notifyDataSetChanged();
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.endsWith(action)) {

                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // The end of discovery restores the controls and unregisters this receiver
                    // through stopBluetoothScan.
                    stopBluetoothScan();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, intentFilter);

        bluetoothAdapter.startDiscovery();
        setButtonTextRes(R.id.button_set, R.string.button_stop);
        setViewVisibility(R.id.LinearLayout_search, View.VISIBLE); // of course also search panel must be visible

        setViewVisibility(R.id.button_connect_q, View.GONE);
        setDeviceTypeEnabled(false);
        setModeButtonsEnabled(false);//更改连接方式
        setButtonEnabled(R.id.button_connect, false);//连接按钮
    }

    /**
     * The model comes from the spinner's selected code, so the result follows the UI even before
     * the choice is saved to GpsConfig.
     */
    private GpsDeviceType getDeviceType() {
        GeoDropDownSpinner spinnerName = (GeoDropDownSpinner) findViewById(R.id.activity_device_connect_spinner_type);
        String name = spinnerName.getSelectedCode();
        return GpsDeviceType.fromName(name);
    }

    /**
     * Quick-connect search: needs a version 4 licence and a Bluetooth permission check result of
     * 2, then clears deviceItems and the selection. With quickConnectMode false it only restores
     * the idle controls; with it true it makes sure Wi-Fi, location permission and location
     * service are on and starts a scan.
     */
    private void startDeviceSearch(){
        if(!License.isVersionAtLeast(4)) {
            return;
        }
        if(PermissionUtils.checkBluetoothPermissions(this, true, 3) != 2){
            return;
        }

        // Clean previous list
        deviceItems.clear();
        if (deviceAdapter != null){
            deviceAdapter.setSelectedPosition(-1);
        }
        if (titleText != null) {
            titleText.setText(R.string.textview_bluetooth_device_list_search);
        }
        wifiEnabledByApp = false;

        // Start searching
        if (!quickConnectMode) {
            // Stop scanning
            setButtonTextRes(R.id.button_connect_q, R.string.label_quick_connect);

            setDeviceTypeEnabled(true);
            setModeButtonsEnabled(true);//更改连接方式
            setButtonEnabled(R.id.button_connect, true);//连接按钮
        } else {
            // Start scanning
            setButtonTextRes(R.id.button_connect_q, R.string.button_stop);//开始连接wifi
            boolean scanning = false;

            // if no WIFI is enabled, enable it
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
                wifiEnabledByApp = true;//标记wifi热点已打开
                scanning = false;
            }


            // Check permissions
            boolean requestingLocationPermissions = androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
            if (requestingLocationPermissions) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 101);//需要获取地理位置权限
            }


            if (!requestingLocationPermissions) {
                boolean locationEnabled = true;
                // On API 23 and later scan results need the network location provider, so with it
                // off the user gets a toast and the location settings instead of a scan.
                if (Build.VERSION.SDK_INT >= 23) {
                    locationEnabled = false;
                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (lm != null) {
                        locationEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    }
                }
                if (!locationEnabled) {
                    //需要打开定位服务
                    showToastText(getString(R.string.toast_enable_location), false);
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                } else {
                    if (wifiEnabledByApp) {//wifi是程序内开启的

                    } else {
                        wifiManager.startScan();
                    }
                    scanning = true;
                }
            }

            // Model, mode, connect and set controls are disabled for as long as the scan is
            // running.
            setDeviceTypeEnabled(!scanning);
            setModeButtonsEnabled(!scanning);//更改连接方式
            setButtonEnabled(R.id.button_connect, !scanning);//连接按钮
            setButtonEnabled(R.id.button_set, !scanning);

            // A failed start flips quickConnectMode back; OnBtnQuickConnectClicked set it true
            // just before, so it returns to false and the button label resets, e.g. tapping quick
            // connect with location off leaves quick connect inactive.
            if (!scanning) {
                //start scanning failed!
                setButtonTextRes(R.id.button_connect_q, R.string.label_quick_connect);
                quickConnectMode = !quickConnectMode;
                lastSsid = "";
            }
        }
    }

    /**
     * Enables or disables every child of the connection-mode radio group, so no connection type
     * can be changed while a scan or link is active.
     */
    private void setModeButtonsEnabled(boolean val){
        // Disable the mode radiogroup
        int count = groupMode.getChildCount();
        for (int index = 0; index < count; index++) {
            groupMode.getChildAt(index).setEnabled(val);
        }
    }

    private void setDeviceTypeEnabled(boolean val){
        // Disable the device type names
        GeoDropDownSpinner type = (GeoDropDownSpinner) findViewById(R.id.activity_device_connect_spinner_type);
        type.setEnabled(val);
    }

    /**
     * Central enable/disable rule for a connected or disconnected receiver, called from onCreate,
     * onResume, the periodic task, connectDevice, onCancel2 and the event handlers. While
     * connected it locks model, mode, device lists and port settings, hides button_set and turns
     * the connect button into disconnect.
     */
    private void updateConnectState(final boolean isConnected) {
        try {
            boolean isDisconnected = !isConnected;
            setDeviceTypeEnabled(isDisconnected);
            setModeButtonsEnabled(!isConnected);//更改连接方式
            setViewEnabledIfFound(R.id.btdevicelist, isDisconnected);
            setButtonEnabled(R.id.button_set, !isConnected);
            setButtonVisibility(R.id.button_set, isConnected ? View.GONE : View.VISIBLE);
            String title;
            if(isConnected){
                title = "" + getString(R.string.textview_connect_device_current_bluetooth);
                setButtonTextRes(R.id.button_connect, R.string.button_disconnect);
            }else{
                title = "" + getString(R.string.textview_bluetooth_device_list_search);
                setButtonTextRes(R.id.button_connect, R.string.button_connect);
            }

            //button_connect_q是否隐藏(动态显示)
            if ((GpsConfig.getInstance().getConnectionType() == ConnectionType.BLUETOOTH && this.isBluetoothType()) ||
                    GpsConfig.getInstance().getConnectionType() == ConnectionType.WIFI) {
                if (License.isVersionAtLeast(4)) {
                    if (!isConnected && this.isBluetoothType()) {
                        setButtonVisibility(R.id.button_connect_q, View.VISIBLE);
                    } else {
                        setButtonVisibility(R.id.button_connect_q, View.GONE);
                    }
                }
            } else {
                setButtonVisibility(R.id.button_connect_q, View.GONE);
            }

            if (titleText != null) {
                titleText.setText(title);
            }

            // Which controls exist depends on the inflated panel, so each lookup is null-checked;
            // serial spinners and device lists are locked while connected.
            if (panelLayout != null) {
                GeoDropDownSpinner spinName = (GeoDropDownSpinner) panelLayout.findViewById(R.id.layout_com_info_spinner_name);
                GeoEditDropdownSpinner spinBaud = (GeoEditDropdownSpinner) panelLayout.findViewById(R.id.layout_com_info_spinner_baud);
                if (spinName != null) {
                    spinName.setEnabled(!isConnected);
                }
                if (spinBaud != null) {
                    spinBaud.setEnabled(!isConnected);
                }

                ListView btDevicesList = (ListView) panelLayout.findViewById(R.id.btdevicelist);
                if (btDevicesList != null) {
                    btDevicesList.setClickable(!isConnected);
                }

                ListView wifiDevicesList = (ListView) panelLayout.findViewById(R.id.mdevicelist);
                if (wifiDevicesList != null) {
                    wifiDevicesList.setClickable(!isConnected);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //更新wifi热点信息
    private void refreshWifiInfo() {
        //Clean previous list
        deviceItems.clear();

        // Rebuilds deviceItems for the Wi-Fi panel: it is cleared and, when Wi-Fi is connected,
        // holds the one current network, whose SSID is also saved to GpsConfig. A new adapter is
        // created only in that case; otherwise the field keeps its earlier value, which may be
        // null.
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connManager != null){
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null && wifi.isConnected()){

                WifiInfo wifiInfo = wifiManager.getConnectionInfo();//ssid,bssid
                GpsConfig.getInstance().setWifiName(wifiInfo.getSSID());

                //用于添加WiFi热点
                WifiDevice newDevice = new WifiDevice(wifiInfo);
                deviceItems.add(newDevice);

                deviceAdapter = new DeviceListAdapter(this, deviceItems, R.layout.doublelistitem_centeredvalues, new int[]{R.id.l_text, R.id.r_text});
            }
        }
        wifiDeviceList.setAdapter(deviceAdapter);
    }

    /**
     * Updates the google map or the osmdroid map to reflect the current position+zoom
     */
    private void updateMapCamera() {
        try {
            // Clearing the gesture flag means the camera move made here is not stored back as a
            // user-chosen position by the idle listener.
            userMovingMap = false;

            if (null != googleMap) {
                // Load or initialize the actual position of the base station
                GpsDemoIo.loadPosition();

                GeodeticPoint pos = new GeodeticPoint();
                boolean[] isStatic = new boolean[1];
                GpsDemoIo.getBasePosition(pos, isStatic);
                float zoom = GpsDemoIo.getMapZoom();

                LatLng location = new LatLng(pos.latitude, pos.longitude);
                CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
                cameraPositionBuilder.target(location);//经纬度
                cameraPositionBuilder.zoom(zoom);
                cameraPositionBuilder.bearing(0);
                CameraPosition cameraPosition = cameraPositionBuilder.build();//获得CameraPosition对象
                CameraUpdate myPosition = CameraUpdateFactory.newCameraPosition(cameraPosition);
                googleMap.moveCamera(myPosition);
            }

            if (null != osmMapView) {
                GpsDemoIo.loadPosition();

                GeodeticPoint pos = new GeodeticPoint();
                boolean[] isStatic = new boolean[1];
                GpsDemoIo.getBasePosition(pos, isStatic);
                float zoom = GpsDemoIo.getMapZoom();

                GeoPoint point = new GeoPoint(pos.latitude, pos.longitude);

                osmMapView.getController().setZoom(zoom);
                osmMapView.setMapOrientation(0);
                osmMapView.getController().setCenter(point);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //连接设备
    private void connectDevice() {
        // Toggles the link: when disconnected it sets the port parameters for the resolved
        // connection type, saves the configuration and starts the connection; when connected it
        // disconnects. It needs the Bluetooth permission check to return 2, and it ends
        // quick-connect mode in both cases.
        if(PermissionUtils.checkBluetoothPermissions(this, true, 3) != 2) {
            return;
        }

        DeviceManager dev = DeviceManager.getInstance();
        GpsConfig config = GpsConfig.getInstance();

        quickConnectMode = false;
        wifiEnabledByApp = false;

        //connect or disconnect
        boolean bConnected = dev.isConnected();
        if (!bConnected) {
            ConnectionType deviceType = resolveConnectType(config.getConnectionType());
            switch (deviceType) {
                case WIFI:
                    // Wi-Fi needs no port parameters, so an empty string is passed.
                    dev.setPortParams("");
                    break;
                case COM: {
                    if(panelLayout != null) {
                        //串口名称：
                        GeoDropDownSpinner spinName = (GeoDropDownSpinner) panelLayout.findViewById(R.id.layout_com_info_spinner_name);
                        //波特率：
                        GeoEditDropdownSpinner spinBaud = (GeoEditDropdownSpinner) panelLayout.findViewById(R.id.layout_com_info_spinner_baud);
                        if (spinName != null && spinBaud != null) {
                            String portName = spinName.getSelectedText();
                            int baudRate = NumberParser.parseIntOr(spinBaud.getText(), 115200);
                            // Serial parameters are "port|baud" formatted in English, e.g.
                            // "ttyHSL1|115200"; text that does not parse as a number falls back to
                            // 115200 baud, and both values are saved back to GpsConfig.
                            String portParams = StringFormat.formatWithLocale(Locale.ENGLISH, "%s|%s", portName, baudRate);
                            dev.setPortParams(portParams);

                            config.setComName(portName);
                            config.setComBaud(baudRate);
                        }
                    }
                    break;
                }
                case BLUETOOTH://蓝牙连接
                {
                    //获取选中设备对象
                    if(null != deviceAdapter) {
                        // The selected row decides the device; a selection of -1 or outside
                        // deviceItems ends the method silently after the location check, so
                        // nothing is connected.
                        int pos = deviceAdapter.getSelectedPosition();

                        if(!this.checkLocationPermission()) {
                            showToastText(getString(R.string.toast_location_permission_check), false);
                            return;
                        }

                        if (pos < 0 || pos >= deviceItems.size())
                            return;
                        //Check bluetooth, needed to retrieve NMEA sentences!
                        try {
                            // Bluetooth is switched on if needed and checked again; if it is still
                            // off the user gets an error toast and no connection starts.
                            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                                BluetoothAdapter.getDefaultAdapter().enable();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
                            showToastResource(R.string.err_bluetoothnotenabled, Toast.LENGTH_SHORT, false);
                            return;
                        }

                        // Show a spinner
                        this.showConnecting(true);
                        Device2 item = deviceItems.get(pos);
                        String deviceName = item.getName();
                        String deviceAddress = item.getAddress();
                        // Bluetooth parameters are "name|address" in English format, and name and
                        // address are saved so initBluetoothList can list this device first next
                        // time.
                        dev.setPortParams(
                                StringFormat.formatWithLocale(Locale.ENGLISH, "%s|%s", deviceName, deviceAddress));//deviceAddress为GPS地址

                        config.setBluetoothName(deviceName);
                        config.setBluetoothAddress(deviceAddress);

                        // With an expired licence the selected item's status is kept in
                        // pendingConfig; the StatusEvent handler uses it to ask for a device name
                        // after a successful link.
                        if (License.isExpired()) {
                            pendingConfig = item.getStatus();
                        } else {
                            pendingConfig = null;
                        }
                    }
                    break;
                }
                default:
                    break;
            }

            // This check also covers types that skip the Bluetooth branch, notably OS location
            // services, which need fine location to connect.
            if(!this.checkLocationPermission()) {
                showToastText(getString(R.string.toast_location_permission_check), false);
                return;
            }

            // save the setting
            config.saveConfig(this);

            //连接设备
            dev.startConnection();

            //更新状态
            dev.setEnabledState(true);
            // The controls are locked at once, before the link result is known; a failed link
            // reported through StatusEvent or SettingsEvent unlocks them again.
            this.updateConnectState(true);
        } else {
            // disconnect
            dev.disconnect(DisconnectReason.UserRequest);
            dev.setEnabledState(false);
            this.updateConnectState(false);
        }
    }

    //确认蓝牙设备
    private void startBluetoothScan() {
        // Starts classic discovery after making sure Bluetooth is on; it returns early when no
        // adapter exists, Bluetooth cannot be enabled, discovery already runs or the Bluetooth
        // permission check fails. On API 23 and later fine location is required, and if missing it
        // is requested with code 1 so onRequestPermissionsResult can start discovery.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // Again...
            try {
                bluetoothAdapter.enable();
                // The calling thread, here the UI thread, sleeps 1500 ms to give the adapter time
                // to switch on before it is checked again.
                Thread.sleep(1500);//休眠1500毫秒给蓝牙使能的时间
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!bluetoothAdapter.isEnabled()) {
                showToastResource(R.string.err_bluetoothnotenabled, Toast.LENGTH_SHORT, false);
                return;
            }
        }

        if(bluetoothAdapter.isDiscovering()){
            return;
        }

        // Clean previous list in order to find new devices
        deviceItems.clear();
        // deviceAdapter and titleText must already exist, which initBluetoothList sets up when the
        // Bluetooth panel is built.
        deviceAdapter.setSelectedPosition(-1);
        titleText.setText(R.string.textview_bluetooth_device_list_search);

        //检查蓝牙权限
        if(PermissionUtils.checkBluetoothPermissions(this, true, 3) != 2) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
                startBluetoothDiscovery();
            }else {
                ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},1);
            }
        } else {
            startBluetoothDiscovery();
        }
    }

    //显示/隐藏进度条
    private void showConnecting(final boolean on){
        // Does nothing before onCreate has created the dialog; with on=false it dismisses it.
        if(progressHelper != null){
            if(on){
                progressHelper.showMessageRes(R.string.prompt_bluetooth_connecting);
            }else{
                progressHelper.dismiss();
            }
        }
    }

    //=====================================================================
    // 刷新坐标显示
    //=====================================================================
    final void refreshCoordinateFields() {
        // Fills the demo coordinate fields from the stored base position: latitude and longitude
        // as DMS with 8 decimals, height converted to the display unit with 4 decimals in English
        // format, e.g. 225 m shows as "225.0000" when the display unit is meters. Fields absent
        // from the current panel end the method.
        try {
            // Obtain edittext fields
            EditText_new latEdit = (EditText_new) findViewById(R.id.et_Latitude);
            EditText_new lonEdit = (EditText_new) findViewById(R.id.et_Longitude);
            EditText_new heiEdit = (EditText_new) findViewById(R.id.et_Altitude);

            CheckBox checkBox = (CheckBox) findViewById(R.id.cbStatic);
            if (null == latEdit || null == lonEdit || null == checkBox) {
                return;
            }

            // Load or initialize the actual position of the base station
            GpsDemoIo.loadPosition();

            GeodeticPoint pos = new GeodeticPoint();
            boolean[] isStatic = new boolean[1];
            GpsDemoIo.getBasePosition(pos, isStatic);

            String latStr = AngleConverter.formatAngle(pos.latitude, AngleConverter.AngleFormat.DMS, 8);//纬度
            String lonStr = AngleConverter.formatAngle(pos.longitude, AngleConverter.AngleFormat.DMS, 8);//经度

            String heiStr = StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f", UnitUtils.toDisplayLength(pos.altitude));
            latEdit.setText(latStr);//纬度
            lonEdit.setText(lonStr);//经度
            heiEdit.setText(heiStr);
            checkBox.setChecked(isStatic[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // May stop bluetooth discovery in the background (if enabled)
    private void stopBluetoothScan(){
        // Restores the idle scan state: the set button reads Search, the quick-connect button may
        // return, and the search panel is hidden. Without an adapter it returns before re-enabling
        // the other controls; otherwise discovery is cancelled, controls re-enabled and the
        // receiver unregistered, which also lets the periodic task resume updateConnectState.
        setButtonTextRes(R.id.button_set, R.string.button_search);//搜索
        if (License.isVersionAtLeast(4)) {
            if (this.isBluetoothType()) {
                setButtonVisibility(R.id.button_connect_q, View.VISIBLE);
            }
        }
        setViewVisibility(R.id.LinearLayout_search, View.GONE);

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            return;
        }
        if (bluetoothAdapter.isDiscovering()){
            bluetoothAdapter.cancelDiscovery();
        }

        setModeButtonsEnabled(true);//更改连接方式
        setDeviceTypeEnabled(true);
        setButtonEnabled(R.id.button_connect, true);//连接按钮
        setButtonEnabled(R.id.button_connect_q, true);

        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
    }

    //设置基站坐标
    private void setStaticPosition(double lat, double lon, double orthoelev, boolean isStatic) {
        // Stores the demo base position and static flag and applies them, then copies the current
        // zoom from whichever map is shown; savePosition runs last so the zoom is saved together
        // with the position.
        GpsDemoIo.setPosition(new GeodeticPoint(lat, lon, orthoelev), true);
        GpsDemoIo.setStaticMode(isStatic);

        GpsDemoIo.applyPosition();
        //Update base station position from map
        if (googleMap != null) {
            float mapZoom = googleMap.getCameraPosition().zoom;
            GpsDemoIo.setMapZoom(mapZoom);
        }

        if (osmMapView != null) {
            float zoom = (float) osmMapView.getZoomLevelDouble();
            GpsDemoIo.setMapZoom(zoom);
        }

        GpsDemoIo.savePosition();
    }

    @OnClick
    @Optional
    void OnBtnConnectClicked() {
        // ButterKnife binds these handlers at onCreate; @Optional lets binding succeed on layouts
        // that lack the button.
        connectDevice();
    }

    @OnClick
    @Optional
    void OnBtnDebugClicked() {
        // The debug screen opens only when the manager state is 1, the same state
        // updateConnectionDuration treats as connected; otherwise a toast explains why.
        boolean connected = DeviceManager.getInstance().getState() == 1;
        if(connected){
            Intent intent = new Intent();
            intent.setClass(this, GPSDebugIODataActivity.class);
            startActivity(intent);
        }else{
            showToastResourceAutoLength(R.string.toast_not_allowed_debug, 17, false, false);
        }
    }

    @OnClick
    @Optional
    void OnBtnExitClicked() {
        finish();
    }

    @OnClick
    @Optional
    void OnBtnQuickConnectClicked() {
        if(!License.isVersionAtLeast(4)) {
            return;
        }
        if(PermissionUtils.checkBluetoothPermissions(this, true, 3) != 2) {
            return;
        }

        // Each tap flips quick-connect mode and forgets any pending SSID; startDeviceSearch then
        // starts a scan (mode on) or restores the idle controls (mode off).
        quickConnectMode = !quickConnectMode;
        lastSsid = "";

        startDeviceSearch();
    }

    @OnClick
    @Optional
    void OnBtnSetClicked() {
        // The set button's action depends on the resolved connection type: scan for Bluetooth
        // devices, open Wi-Fi settings, browse for an NMEA file, or open the OS location settings.
        DeviceManager dev = DeviceManager.getInstance();

        ConnectionType deviceType = resolveConnectType(dev.getConnectionType());

        switch(deviceType){
            case BLUETOOTH://蓝牙连接设置
                // A manual Bluetooth search cancels quick-connect mode so its scan handling does
                // not run alongside.
                quickConnectMode = false;
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (null != bluetoothAdapter) {
                    if(!this.checkLocationPermission()) {
                        showToastText(getString(R.string.toast_location_permission_check), false);
                        return;
                    }

                    //检查蓝牙权限
                    if(PermissionUtils.checkBluetoothPermissions(this, true, 3) != 2) {
                        return;
                    }

                    // BLE receivers are searched with a LE scan
                    if (getDeviceType().ordinal() == 18) {
                        // startLeScan requires API 18 (JELLY_BEAN_MR2); older systems only get a
                        // toast.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            if (leScanCallback == null) {
                                // Clean previous list in order to find new devices
                                deviceItems.clear();
                                deviceAdapter.setSelectedPosition(-1);
                                leScanCallback = new BleScanCallback(GPSDeviceConnectActivity.this);
                                BluetoothAdapter.getDefaultAdapter().startLeScan(leScanCallback);
                                setDeviceTypeEnabled(false);
                                setModeButtonsEnabled(false);//更改连接方式
                                setButtonEnabled(R.id.button_connect, false);//连接按钮
                                setButtonEnabled(R.id.button_connect_q, false);
                                setButtonTextRes(R.id.button_set, R.string.button_stop);
                            } else {
                                BluetoothAdapter.getDefaultAdapter().stopLeScan(leScanCallback);
                                leScanCallback = null;
                                setDeviceTypeEnabled(true);
                                setModeButtonsEnabled(true);//更改连接方式
                                setButtonEnabled(R.id.button_connect, true);//连接按钮
                                setButtonEnabled(R.id.button_connect_q, true);
                                setButtonTextRes(R.id.button_set, R.string.button_search);//搜索
                            }
                        } else {
                            showToastText("BLE is not supported by this device", false);
                        }
                    } else {
                        if (bluetoothAdapter.isDiscovering()) {
                            stopBluetoothScan();
                        } else {
                            startBluetoothScan();
                        }
                    }
                }
                break;
            case WIFI:
                //打开系统设置：WIFI设置
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case COM:
                break;
            case DEMO_NMEA_PLAYBACK:
                // Offers .TXT, .LOG and .NMEA files under the project log folder; the choice is
                // handled by GPSDeviceConnectFileListener under request code 2.
                Intent intentBrowseFile = new Intent(this, BrowseForFileActivity.class);
                ArrayList<String> formatList = new ArrayList<String>();
                formatList.add("*.TXT");
                formatList.add("*.LOG");
                formatList.add("*.NMEA");
                intentBrowseFile.putExtra("RootPath", ProjectManager.getInstance().getLogPath());
                intentBrowseFile.putStringArrayListExtra("FileFormatList", formatList);

                startTrackedActivity(intentBrowseFile, 2, new GPSDeviceConnectFileListener(GPSDeviceConnectActivity.this));
                break;
            //定位服务
            case INTERNALGPS: {
                //打开定位设置
                Intent osLoc = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 0 has no case in onActivityResult, so returning from the location
                // settings changes nothing here.
                startActivityForResult(osLoc, 0);
                break;
            }

            default:
                break;
        }
    }

    //设置按钮文字
    @Override
    protected boolean setButtonTextRes(int id, int resid) {
        // Licences below version 6 use the Button in this layout directly and report whether it
        // was found; later versions delegate to the base class page buttons. getViewVisibility,
        // setButtonEnabled and setButtonVisibility follow the same split.
        if (License.isVersionBelow(6)) {
            Button bt = (Button) findViewById(id);
            if (bt != null) {
                bt.setText(resid);
                return true;
            }
            return false;
        } else {
            return this.setPagesButtonTextRes(id, resid);
        }
    }

    /**
     * 选中设备类型
     */
    @Override
    public void onItemSelected2(View sender, String code, String name) {
        // Rebuilds the connection-type radio buttons for the selected model (by its type ordinal),
        // saves the model, tells DeviceManager about the model with the current connection type,
        // and re-checks the previously chosen type or, failing that, an available one.
        try {
            //更新按钮
            GeoDropDownSpinner spinnerName = (GeoDropDownSpinner) findViewById(R.id.activity_device_connect_spinner_type);
            String tn1 = spinnerName.getSelectedCode();

            //Remove (hide) the radiobuttons
            groupMode.hideRadioButtons();

            GpsDeviceType deviceType = GpsDeviceType.fromName(tn1);

            switch (deviceType.ordinal()) {
                case 1:
                    setViewVisibility(R.id.Communication_mode_layout, View.VISIBLE);
                    radioController.addOption(getString(R.string.device_connect_type_bluetooth), ConnectionType.BLUETOOTH.getLabel());//蓝牙
                    radioController.addOption(getString(R.string.radiogroup_connect_type_wifi), ConnectionType.WIFI.getLabel());//wifi
                    if (DeviceFamily.hasComPort()) {
                        radioController.addOption(getString(R.string.device_connect_type_serial_port), ConnectionType.COM.getLabel());//串口
                    }
                    radioController.addOption(getString(R.string.radiobutton_device_connect_type_demo), ConnectionType.DEMO.getLabel());

                    // Trial licences stop before the NMEA playback option, so a trial user sees
                    // only the live and plain demo modes for these models.
                    if (License.isTrial()) {
                        break;
                    }
                    radioController.addOption(getString(R.string.radiobutton_device_connect_type_demoplayback), ConnectionType.DEMO_NMEA_PLAYBACK.getLabel());
                    break;

                case 2:
                case 9:
                case 10:
                case 11:
                case 12:
                    setViewVisibility(R.id.Communication_mode_layout, View.VISIBLE);
                    radioController.addOption(getString(R.string.device_connect_type_bluetooth), ConnectionType.BLUETOOTH.getLabel());//蓝牙
                    radioController.addOption(getString(R.string.radiogroup_connect_type_wifi), ConnectionType.WIFI.getLabel());//wifi
                    radioController.addOption(getString(R.string.radiobutton_device_connect_type_demo), ConnectionType.DEMO.getLabel());

                    if (License.isTrial()) {
                        break;
                    }
                    radioController.addOption(getString(R.string.radiobutton_device_connect_type_demoplayback), ConnectionType.DEMO_NMEA_PLAYBACK.getLabel());
                    break;

                case 3:
                case 6:
                case 7:
                case 13:
                    setViewVisibility(R.id.Communication_mode_layout, View.VISIBLE);
                    radioController.addOption(getString(R.string.device_connect_type_bluetooth), ConnectionType.BLUETOOTH.getLabel());//蓝牙
                    break;

                case 4:
                    setViewVisibility(R.id.Communication_mode_layout, View.GONE);
                    radioController.addOption(getString(R.string.radiogroup_connect_type_oslocservices), ConnectionType.INTERNALGPS.getLabel());//定位服务
                    break;

                case 8:
                    setViewVisibility(R.id.Communication_mode_layout, View.VISIBLE);
                    radioController.addOption(getString(R.string.device_connect_type_bluetooth), ConnectionType.BLUETOOTH.getLabel());//蓝牙
                    if (DeviceFamily.hasComPort()) {
                        radioController.addOption(getString(R.string.device_connect_type_serial_port), ConnectionType.COM.getLabel());//串口
                    }
                    License.isTrial();
                    break;

                case 14:
                    setViewVisibility(R.id.Communication_mode_layout, View.VISIBLE);
                    radioController.addOption(getString(R.string.device_connect_type_internal_gps), ConnectionType.COM.getLabel());
                    radioController.addOption(getString(R.string.radiobutton_device_connect_type_demo), ConnectionType.DEMO.getLabel());//测试模式

                    if (License.isTrial()) {
                        break;
                    }
                    radioController.addOption(getString(R.string.radiobutton_device_connect_type_demoplayback), ConnectionType.DEMO_NMEA_PLAYBACK.getLabel());
                    break;

                case 15:
                case 16:
                case 17:
                    setViewVisibility(R.id.Communication_mode_layout, View.VISIBLE);
                    License.isTrial();
                    // These models offer a single option labelled as internal GPS over UDP, bound
                    // to ConnectionType.LocalHostUDP.
                    radioController.addOption(getString(R.string.device_connect_type_internal_gps) + " (UDP)", ConnectionType.LocalHostUDP.getLabel());
                    License.isTrial();
                    break;

                case 18:
                    setViewVisibility(R.id.Communication_mode_layout, View.GONE);
                    radioController.addOption(getString(R.string.device_connect_type_bluetooth), ConnectionType.BLUETOOTH.getLabel());//蓝牙
                    break;

                default:
                    break;
            }

            //Get current conn type
            ConnectionType currConnType = GpsConfig.getInstance().getConnectionType();

            //Set the device type
            GpsConfig.getInstance().setDeviceModel(deviceType);
            DeviceManager.getInstance().selectDevice(deviceType, currConnType);

            ConnectionType selConnType = resolveConnectType(currConnType);

            // The stored type is resolved first so a saved DEMO with playback on checks the
            // playback button; if no button has that tag, checkAvailableButton picks one.
            if (!radioController.selectByTag(selConnType.getLabel())) {
                //No item has been selected
                radioController.checkAvailableButton();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void finish(){
        // Stops classic discovery and unregisters its receiver before the activity closes.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != bluetoothAdapter) {
            if (bluetoothAdapter.isDiscovering()){
                stopBluetoothScan();
            }
        }
        super.finish();
    }

    //获取View可见性
    protected int getViewVisibility(int id) {
        // Licences below version 6 read the view in this layout; later ones ask the base class
        // page buttons.
        if (License.isVersionBelow(6)) {
            return findViewById(id).getVisibility();
        } else {
            return this.getPagesButtonVisibility(id);
        }
    }

    /**
     * Initialize the Bluetooth device list for the associated panel
     */
    public void initBluetoothList(LinearLayout panel) {
        // Fills the Bluetooth list: the last used device (if any address was saved) goes first and
        // is pre-selected, then for classic receivers all paired devices with a different address
        // follow. For the BLE type (ordinal 18) only the saved device is listed and the rest come
        // from the LE scan.
        titleText = (TextView) panel.findViewById(R.id.text_title);
        titleText.setText(R.string.textview_bluetooth_device_list_search);

        // Load bluetooth device list with the paired devices
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != bluetoothAdapter) {

            String prevDevName = GpsConfig.getInstance().getBluetoothName();//蓝牙名称
            String prevDevAddr = GpsConfig.getInstance().getBluetoothAddress();//蓝牙MAC地址

            GpsDeviceType deviceType = this.getDeviceType();

            boolean isBle = deviceType.ordinal() == 18;
            // Clean previous list
            deviceItems.clear();

            int selection = -1;
            if (!isBle) {
                if (!prevDevAddr.isEmpty()) {
                    FixedDevice dev = new FixedDevice(prevDevName, prevDevAddr);
                    deviceItems.add(dev);
                    selection = 0;
                }

                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                for (BluetoothDevice btDevice:pairedDevices) {
                    FixedDevice newDev = new FixedDevice(btDevice.getName(), btDevice.getAddress());
                    // Do not add the device which has the same address as the one before
                    if (!prevDevAddr.equalsIgnoreCase(newDev.getAddress())) {
                        deviceItems.add(newDev);
                    }
                }
                deviceAdapter = new DeviceListAdapter(this, deviceItems, R.layout.doublelistitem_centeredvalues, new int[]{R.id.l_text, R.id.r_text});
            } else {
                if (!prevDevAddr.isEmpty()) {
                    FixedDevice dev = new FixedDevice(prevDevName, prevDevAddr);
                    deviceItems.add(dev);
                    selection = 0;
                }
                deviceAdapter = new DeviceListAdapter(this, deviceItems, R.layout.doublelistitem_centeredvalues, new int[]{R.id.l_text, R.id.r_text});

            }

            deviceAdapter.setSelectedPosition(selection);

            //进入设备搜索状态
            ListView lv = (ListView) panel.findViewById(R.id.btdevicelist);
            lv.setAdapter(deviceAdapter);
            lv.setOnItemClickListener(this);
        }
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        try {
            // Keeps the map so updateMapCamera and setStaticPosition can use it, turns on zoom
            // controls and satellite imagery, and centres on the stored demo position.
            googleMap = map;
            map.getUiSettings().setZoomControlsEnabled(true);
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

            // Set the position of the map
            updateMapCamera();

            map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int reason) {
                    // userMovingMap becomes true only for REASON_GESTURE, and any other reason clears
                    // it. The idle listener below therefore ignores moves made from code, such as
                    // updateMapCamera.
                    GPSDeviceConnectActivity.this.userMovingMap = reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE;
                }
            });

            // When a user drag ends, the camera target becomes the demo base position (after
            // resetPosition fills the other fields) and the zoom is stored; the coordinate fields
            // are refreshed, but the values are only saved to storage when setStaticPosition runs
            // later.
            map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    try {
                        if (GPSDeviceConnectActivity.this.userMovingMap) {
                            GPSDeviceConnectActivity.this.userMovingMap = false;

                            CameraPosition camera = map.getCameraPosition();
                            GeodeticPoint pos = new GeodeticPoint();
                            GpsDemoIo.resetPosition(pos);//地图坐标
                            LatLng point = camera.target;
                            pos.latitude = point.latitude;
                            pos.longitude = point.longitude;
                            //最近的位置应该始终显示为新的基础基准
                            GpsDemoIo.setPosition(pos, true);

                            float zoomlevel = camera.zoom;
                            GpsDemoIo.setMapZoom(zoomlevel);
                            refreshCoordinateFields();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Licences below version 6 enable the view in this layout; later versions delegate to the base
     * class page buttons.
     */
    protected void setButtonEnabled(int id, boolean enabled) {
        if (License.isVersionBelow(6)) {
            findViewById(id).setEnabled(enabled);
        } else {
            this.setPagesButtonEnabled(id, enabled);
        }
    }

    @Override
    public void onCancel2() {
        DeviceManager dev = DeviceManager.getInstance();
        dev.disconnect(DisconnectReason.UserRequest);
        dev.setEnabledState(false);
        this.updateConnectState(false);
    }

    /**
     * Licences below version 6 set the view in this layout; later versions delegate to the base
     * class page buttons.
     */
    protected void setButtonVisibility(int id, int vis) {
        if (License.isVersionBelow(6)) {
            findViewById(id).setVisibility(vis);
        } else {
            this.setPagesButtonInt(id, vis);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the point picker. Missing lat/lon/height extras default to 45, 9 and
        // 225; if latitude or longitude is NaN or both are 0, the grid east/north are transformed
        // to latitude and longitude and the orthometric elevation is used as the height. The
        // static flag from the checkbox is kept.
        super.onActivityResult(requestCode, resultCode, data);

        // Point picked from the point list
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    double lat = data.getDoubleExtra("dbl_point_lat", 45.0);//纬度
                    double lon = data.getDoubleExtra("dbl_point_lon", 9.0);
                    double hel = data.getDoubleExtra("dbl_point_hell", 225.0);

                    double east = data.getDoubleExtra("dbl_point_east", Double.NaN);
                    double north = data.getDoubleExtra("dbl_point_north", Double.NaN);
                    double elev = data.getDoubleExtra("dbl_point_orthoelev", Double.NaN);

                    if (Double.isNaN(lat) || Double.isNaN(lon) || (lat == 0 && lon == 0)) {
                        PooledBlhCoord blh = new PooledBlhCoord();
                        CoordinateSystemManager.getInstance().transformPoint(new CoordHolder(east, north, 0), 0, blh);
                        lat = blh.getLatitude();
                        lon = blh.getLongitude();

                        // Use the orthometric elevation of the point
                        hel = elev;
                    }

                    CheckBox cbStatic = (CheckBox) findViewById(R.id.cbStatic);
                    boolean isstsaticbool = false;
                    if (cbStatic != null) {
                        isstsaticbool = cbStatic.isChecked();
                    }

                    this.setStaticPosition(lat, lon, hel, isstsaticbool);

                    refreshCoordinateFields();
                    break;
            }
        }
    }

    /**
     * Allows to react to the radio button change - for communication mode (bluetooth,wifi,...)
     */
    @Override
    public void onCheckedChanged(CompoundButton sender, boolean isChecked) {
        // Radio groups report both the unchecked and the checked button, so only the checked one
        // is handled. NMEA playback is stored as DEMO plus a playback flag in GpsDemoIo, which
        // resolveConnectType turns back into playback; the panel is rebuilt for the new choice.
        if (isChecked) {
            GpsDeviceType deviceType = getDeviceType();
            // Conn type
            String connType = (String) (sender.getTag());
            ConnectionType conn = ConnectionType.fromName(connType);

            // NMEA playback is a "special" mode
            ConnectionType confConn = conn;
            if (conn == ConnectionType.DEMO_NMEA_PLAYBACK) {
                confConn = ConnectionType.DEMO;// Use DEMO mode instead...
            }

            // Save the option
            DeviceManager.getInstance().applyDevice(this.getApplicationContext(), deviceType, confConn);

            GpsConfig config = GpsConfig.getInstance();
            config.setDeviceModel(deviceType);
            config.setConnectionType(confConn);

            switch (conn) {
                case DEMO_NMEA_PLAYBACK: {
                    // Enable NMEA playback mode
                    GpsDemoIo.setNmeaPlayback(true, null);
                    // Save the settings for later usage
                    GpsDemoIo.saveNmeaPlaybackSettings();
                    break;
                }

                case DEMO: {
                    // Disable NMEA playback mode
                    GpsDemoIo.setNmeaPlayback(false, null);
                    // Save the settings for later usage
                    GpsDemoIo.saveNmeaPlaybackSettings();
                    break;
                }

                default:
                    break;
            }

            refreshConnectionPanel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActiveDevices.setActive(ActiveDevices.DeviceType.GPSDeviceConnectActivity, true);
        // The Wi-Fi manager comes from the application context and is set before super.onCreate so
        // nothing in the base setup sees it null.
        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_communication_set);//连接设备
        // Binding to the decor view fills groupMode, which RadioButtonController needs on the next
        // lines.
        ButterKnife.bind(this, getWindow().getDecorView());

        layoutInflater = LayoutInflater.from(this);

        setViewVisibility(R.id.llconnectionduration, View.GONE);

        progressHelper = new LongOpDialog(this);
        progressHelper.setCancelListener(this);

        // Radio checks made through this controller arrive in onCheckedChanged.
        radioController = new RadioButtonController(this, groupMode, this);

        if(!License.isVersionAtLeast(4)) {
            setButtonVisibility(R.id.button_connect_q, View.GONE);
        }

        //选择设备型号
        GeoDropDownSpinner spinName = (GeoDropDownSpinner) findViewById(R.id.activity_device_connect_spinner_type);
        // The model spinner reports selections to onItemSelected2; RTK models are listed first,
        // then entries gated by licence and hardware family, and the saved model is selected at
        // the end.
        spinName.setListener(this);

        spinName.clearItems();

        // Put RTK types first
        spinName.addItemWithCode(getString(R.string.device_connect_type_rtk), GpsDeviceType.BrataniaGenericRTKGNSS.getTypeName());
        spinName.addItemWithCode(getString(R.string.device_connect_type_s5), GpsDeviceType.BrataniaS5RTK.getTypeName());
        spinName.addItemWithCode(getString(R.string.device_connect_type_s500), GpsDeviceType.BrataniaS500RTK.getTypeName());
        spinName.addItemWithCode(getString(R.string.device_connect_type_s580), GpsDeviceType.BrataniaS580RTK.getTypeName());

        if (!License.isTrial() && License.isVersionAtLeast(4)) {
            spinName.addItemWithCode(getString(R.string.device_connect_type_south_Hex), GpsDeviceType.BrataniaS9v1.getTypeName());
            spinName.addItemWithCode(getString(R.string.device_connect_type_bratania_sc2000), GpsDeviceType.BrataniaSC2000.getTypeName());
            spinName.addItemWithCode(getString(R.string.device_connect_type_bratania_sc600), GpsDeviceType.BrataniaSC600.getTypeName());
            spinName.addItemWithCode(getString(R.string.device_connect_type_generic_nmea), GpsDeviceType.GenericNMEA.getTypeName());//generic nmea
        }

        //Tablet内置GPS
        if (((!License.isTrial()) && (!DeviceFamily.hasComPort()))) {
            spinName.addItemWithCode(getString(R.string.device_connect_type_internal_gps) + " (TTY)", GpsDeviceType.DeviceInternalGPS.getTypeName());
        }

        if (License.isVersionAtLeast(4) || License.isTrial()) {
            // Then types for S40 family
            if (DeviceFamily.isS40Family()) {
                spinName.addItemWithCode(getString(R.string.device_connect_type_bratania_s40), GpsDeviceType.BrataniaS40_UBloxM8T.getTypeName());
            }

            // Then types for S70 family
            if (DeviceFamily.isS70Family()) {
                spinName.addItemWithCode(getString(R.string.device_connect_type_bratania_s70g), GpsDeviceType.BrataniaS70G_UBloxRTK.getTypeName());
                spinName.addItemWithCode(getString(R.string.device_connect_type_bratania_s70), GpsDeviceType.BrataniaS70_UBloxM8T.getTypeName());
            }

            // Then specific type for UT30 family
            if (DeviceFamily.isUt30Family()) {
                spinName.addItemWithCode(getString(R.string.device_connect_type_bratania_ut30_plugingps), GpsDeviceType.BrataniaUT30_PlugInGPSRTK.getTypeName());
            }

            if (!License.isTrial()) {
                int brandColor = AppHelper.BRAND_COLOR;
            }
        }

        // Select the configured device model
        spinName.selectByCode(GpsConfig.getInstance().getDeviceModel().getTypeName());

        // Mark as connected/disconnected
        updateConnectState(DeviceManager.getInstance().isConnected());

        // Every 500 ms it refreshes the connection time and, unless classic discovery or quick
        // connect is running, the enabled state of the controls; it reposts itself until onPause
        // removes it.
        periodicTask2 = new Runnable() {
            @Override
            public void run() {
                updateConnectionDuration(GPSDeviceConnectActivity.this);
                if (bluetoothReceiver == null && !quickConnectMode) {
                    updateConnectState(DeviceManager.getInstance().isConnected());
                }
                mainHandler.postDelayed(periodicTask2, 500);
            }

        };
    }

    @Override
    protected void onDestroy() {
        // Unregisters both broadcast receivers and stops a running LE scan before the base class
        // tears down the activity.
        ActiveDevices.setActive(ActiveDevices.DeviceType.GPSDeviceConnectActivity, false);
        synchronized (this) {
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
            }

            if (bluetoothReceiver != null) {
                unregisterReceiver(bluetoothReceiver);
            }
        }

        if (leScanCallback != null) {
            BluetoothAdapter.getDefaultAdapter().stopLeScan(leScanCallback);
            leScanCallback = null;
        }

        super.onDestroy();
    }

    @Override
    public void onEventMainThread(SettingsEvent settings) {
        // A settings event ends any connecting dialog and treats the receiver as disconnected.
        super.onEventMainThread(settings);
        this.showConnecting(false);
        this.updateConnectState(false);
    }

    /**
     * Called when the device selection changes
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // Taps are ignored during classic discovery; tapping the selected row clears the selection
        // (-1), any other row becomes selected, e.g. row 2 selected and tapped again gives -1.
        if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            return;
        }

        if (null == deviceAdapter) {
            return;
        }
        //选中设备
        if(deviceAdapter.getSelectedPosition() == position)
        {
            deviceAdapter.setSelectedPosition(-1);
        }
        else
        {
            deviceAdapter.setSelectedPosition(position);
        }
    }

    @Override
    protected void onPause() {
        // Stops the periodic refresh while the activity is not visible; onResume posts it again.
        if (periodicTask2 != null)
            mainHandler.removeCallbacks(periodicTask2);

        super.onPause();
    }

    //回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 comes from startBluetoothScan: a grant starts discovery, a refusal shows a toast
        // and restores the idle controls.
        switch (requestCode) {
            case 1:
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startBluetoothDiscovery();
                } else {
                    showToastResourceAutoLength(R.string.bluetooth_permission_failure, Toast.LENGTH_SHORT, true, false);
                    stopBluetoothScan();
                }
                break;
            default:
        }
    }

    @Override
    protected void onResume() {
        // Restarts the periodic refresh, re-registers a single network receiver (an old one is
        // unregistered first), rebuilds the connection panel and applies the current connection
        // state.
        if (periodicTask2 != null)
            mainHandler.postDelayed(periodicTask2, 500);

        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        //wifi连接状态广播
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//wifi
        if (networkReceiver != null) {
            synchronized (this) {
                try {
                    unregisterReceiver(networkReceiver);//反注册Broadcast Receiver。
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    networkReceiver = null;
                }
            }
        }
        networkReceiver = new NetworkConnectChangedReceiver();
        registerReceiver(networkReceiver, intentFilter);//注册

        refreshConnectionPanel();

        updateConnectState(DeviceManager.getInstance().isConnected());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns DEMO_NMEA_PLAYBACK for DEMO when NMEA playback is enabled, otherwise the given type
     **/
    public ConnectionType resolveConnectType(ConnectionType connType) {
        if (connType == ConnectionType.DEMO && GpsDemoIo.isNmeaPlayback()) {
            connType = ConnectionType.DEMO_NMEA_PLAYBACK;
        }
        return connType;
    }

    //eventbus监听实现泛型方法的订阅者声明方法，第二个参数指定订阅事件的线程模式。
    // ThreadMode.MAIN，当事件投递到订阅者后，订阅者会被通过主线程调用。
    // 如果发布事件的线程就是主线程，发布事件和订阅者在同一个线程中执行
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusEvent statusEvent) {
        // Once the status is OK the dialog is hidden; if pendingConfig exists with an empty name
        // the user is asked for a device name, otherwise the activity closes. If the link itself
        // failed the controls are unlocked and a failure toast shown; with the link up but status
        // not yet OK nothing happens until a later event.
        if (DeviceManager.getInstance().isStatusOk()) {//数据同步的状态判断
            this.showConnecting(false);
            if (null != pendingConfig && pendingConfig.name.isEmpty()) {
                if (null != pendingConfig) {
                    //询问是否更名GPS名称
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View textLayout = layoutInflater.inflate(R.layout.workmode_set_name, null, false);

                    String strDefaultName = pendingConfig.defaultName;

                    //当前模式设置
                    int nCurMode = AntennaCodes.workModeIndex(ReceiverBase.ensureInstance().config.version); // version: 1 static, 2 base, 3 rover

                    switch (nCurMode) {
                        case 0: //静态0
                            pendingConfig.workMode = DeviceInfo.DeviceWorkMode.DEVICE_STATIC;
                            break;
                        case 1: //固定基站1
                            pendingConfig.workMode = DeviceInfo.DeviceWorkMode.DEVICE_BASE;
                            break;
                        case 2: //移动站2
                            pendingConfig.workMode = DeviceInfo.DeviceWorkMode.DEVICE_ROVER;
                            break;

                        default:
                            pendingConfig.workMode = DeviceInfo.DeviceWorkMode.DEVICE_UNDEF;
                            break;
                    }
                    EditText input = (EditText) textLayout.findViewById(R.id.editText1);
                    input.setText(strDefaultName);

                    builder.setIcon(R.drawable.menu_icon_3_pressed);
                    builder.setTitle(R.string.dialog_title_input_setting_name);
                    builder.setView(textLayout);

                    // OK saves the named device through SaveDeviceClickListener with the edited
                    // text; Cancel goes to CancelDialogClickListener.
                    builder.setPositiveButton(R.string.button_ok, new SaveDeviceClickListener(GPSDeviceConnectActivity.this, input));

                    builder.setNegativeButton(R.string.button_cancel, new CancelDialogClickListener(GPSDeviceConnectActivity.this));

                    //显示对话框.
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } else {
                View deviceConfigView = getLayoutInflater().inflate(R.layout.deviceconfig_layout, null);
                ListView configDeviceList = (ListView) deviceConfigView.findViewById(R.id.configdevicelist);

                this.finish();
            }
        } else if (!DeviceManager.getInstance().isLinkOk()) /* failed */ {
            this.showConnecting(false);

            // Go inactive
            this.updateConnectState(false);

            // Internal GPS failures get a toast about the location service; all other connection
            // types get the general connection-failed toast.
            if (DeviceManager.getInstance().getConnectionType() == ConnectionType.INTERNALGPS) {
                showToastResource(R.string.toast_internal_gps_not_enabled, 17, false); //定位服务未开启
            } else {
                showToastResource(R.string.toast_gps_connection_failed, 17, false);//GPS连接失败，请确保已正确连接并打开电源
            }
        }
    }

}
