/*
 * Activity screen for picking a Bluetooth radio, choosing its device type, and connecting to or
 * disconnecting from it through the shared RadioController. On each resume it builds the device
 * list from the last saved device, which is placed first and preselected, followed by the
 * adapter's bonded devices. It also starts a half-second poll that shows how long the radio has
 * been connected. The search button runs classic discovery, whose receiver merges found devices
 * into the same list by address. Connection results arrive as Toggle events, which close the
 * progress dialog and reset the buttons.
 */
package com.bratania.device.activity.radio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoEventBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.RadioBtConfig;
import com.bratania.cube.v5.R;

import app.bluetooth2.RadioController;
import app.devices.DeviceListAdapter;
import app.devices3.ActiveDevices;
import app.io.DisconnectReason;
import app.util2.PermissionUtils;
import ble.Device2;
import ble.FixedDevice;
import events2.Toggle;
import text.StringFormat;
import unnamed.AntennaCodes;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BTRadioDeviceConnectActivity extends GeoEventBaseActivity implements AdapterView.OnItemClickListener, GeoDropDownSpinner.SimpleSelectionListener {
    /**
     * Set to 0 in the static block; nothing in this class reads it.
     */
    public static final int DEFAULT_FLAG;
    @BindView(R.id.button_connect)
    Button btnConnect;
    @BindView(R.id.btn_debug)
    Button btnDebug;
    @BindView(R.id.button_exit)
    Button btnExit;
    @BindView(R.id.button_set)
    Button btnSet;
    /**
     * Backing list for deviceAdapter: setupDeviceList rebuilds it, startSearch clears it and
     * DiscoveryReceiver adds to it. The adapter's selected position is used as an index into it by
     * connectOrDisconnect.
     */
    private final ArrayList<Device2> deviceList = new ArrayList();
    private DeviceListAdapter deviceAdapter = null;
    /**
     * Set by startDiscovery; stopSearch resets it to null after unregistering it, so null means no
     * receiver is registered.
     */
    private BroadcastReceiver discoveryReceiver = null;
    /**
     * Created in onCreate, shown while connecting and dismissed by the Toggle event handler.
     */
    private LongOpDialog progressHelper = null;
    @BindView(R.id.llconnectionduration)
    LinearLayout llConnectionDuration;
    private LinearLayout searchPanel = null;
    /**
     * Kept so onPause removes exactly the callback that onResume posted.
     */
    private Runnable pollRunnable = null;
    @BindView(R.id.radiobt_devtype_spinner)
    GeoDropDownSpinner spnDevType;
    @BindView(R.id.tvconnectionduration)
    TextView tvConnectionDuration;
    /**
     * Found inside the panel inflated on resume, so it is null during onCreate, which is why
     * updateButtons checks it.
     */
    private TextView titleView = null;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Calls connectOrDisconnect for message code 887; any other code gets only the base handling.
     */
    class ConnectHandler extends Handler {
        ConnectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 887) {
                BTRadioDeviceConnectActivity.this.connectOrDisconnect();
            }
        }
    }

    /**
     * A found device replaces the list entry with the same address (compared ignoring case,
     * searching from the end), or is appended when none matches; then the adapter redraws. When
     * discovery finishes, stopSearch ends the search. The bond, scan-mode and adapter-state
     * actions that startDiscovery also registers match neither branch and are ignored.
     */
    class DiscoveryReceiver extends BroadcastReceiver {
        DiscoveryReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    FixedDevice newItem = new FixedDevice(device.getName(), device.getAddress());
                    boolean replaced = false;
                    for (int i = BTRadioDeviceConnectActivity.this.deviceList.size() - 1; i >= 0; i--) {
                        if (newItem.getAddress().equalsIgnoreCase(BTRadioDeviceConnectActivity.this.deviceList.get(i).getAddress())) {
                            BTRadioDeviceConnectActivity.this.deviceList.set(i, newItem);
                            replaced = true;
                            break;
                        }
                    }
                    if (!replaced) {
                        BTRadioDeviceConnectActivity.this.deviceList.add(newItem);
                    }
                    BTRadioDeviceConnectActivity.this.deviceAdapter.notifyDataSetChanged();
                }
            } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
                BTRadioDeviceConnectActivity.this.stopSearch();
            }
        }
    }

    /**
     * When the radio is connected, shows its connected time in minutes with one decimal (90
     * seconds gives 90 / 60.0 = 1.5, shown as "1.5") and shows the duration row. Otherwise it
     * hides the row.
     */
    class ConnectionTimeUpdater implements Runnable {
        ConnectionTimeUpdater() {
        }

        @Override
        public void run() {
            try {
                RadioController radio = RadioController.getInstance();
                if (radio.isConnected()) {
                    String connectedTime = StringFormat.format("%.1f", Double.valueOf(radio.getConnectedSeconds() / 60.0d));
                    BTRadioDeviceConnectActivity.this.llConnectionDuration.setVisibility(View.VISIBLE);
                    connectedTime = StringFormat.format(BTRadioDeviceConnectActivity.this.getString(R.string.connectiontime), connectedTime);
                    BTRadioDeviceConnectActivity.this.tvConnectionDuration.setText(connectedTime);
                } else {
                    BTRadioDeviceConnectActivity.this.llConnectionDuration.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rescheduled even after an exception, so the poll runs every 500 ms until onPause
            // removes it.
            BTRadioDeviceConnectActivity.this.uiHandler.postDelayed(BTRadioDeviceConnectActivity.this.pollRunnable, 500);
        }
    }

    /**
     * Registers a fresh receiver, starts discovery and switches the UI to search mode: the search
     * button reads stop, the search row shows, and type selection and connect stay disabled until
     * stopSearch turns them back on. Without an adapter nothing changes.
     */
    private void startDiscovery() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            return;
        }
        // A new receiver is created on each start. Any receiver still registered is unregistered
        // first, and otherwise only stopSearch and onDestroy unregister it.
        if (this.discoveryReceiver != null) {
            unregisterReceiver(this.discoveryReceiver);
        }
        this.discoveryReceiver = new DiscoveryReceiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_FOUND);
        intent.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
        intent.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        registerReceiver(this.discoveryReceiver, intent);
        btAdapter.startDiscovery();
        this.btnSet.setText(getString(R.string.button_stop));
        setViewVisibility(R.id.LinearLayout_search, View.VISIBLE);
        this.spnDevType.setEnabled(false);
        this.btnConnect.setEnabled(false);
    }

    /**
     * When connected, search, the type spinner and the device list are disabled, debug is enabled
     * and the connect button reads disconnect; the reverse holds when not connected.
     */
    private void updateButtons(boolean connected) {
        boolean enabled = true;
        this.btnSet.setEnabled(!connected);
        this.btnDebug.setEnabled(connected);
        if (connected) {
            this.btnConnect.setText(getString(R.string.button_disconnect));
        } else {
            this.btnConnect.setText(getString(R.string.button_connect));
        }
        GeoDropDownSpinner spinner = this.spnDevType;
        if (connected) {
            enabled = false;
        }
        spinner.setEnabled(enabled);
        setViewEnabledIfFound(R.id.btdevicelist, !connected);
        if (this.titleView != null) {
            if (connected) {
                this.titleView.setText(R.string.textview_connect_device_current_bluetooth);
            } else {
                this.titleView.setText(R.string.textview_bluetooth_device_list_search);
            }
        }
    }

    /**
     * Does nothing unless the list adapter exists and the permission check returns 2. A connected
     * radio is disconnected as a user request, with auto reconnect turned off. Otherwise a
     * selected position inside deviceList is required: Bluetooth is enabled if off, the connecting
     * dialog shows, the chosen type, name and address are saved in RadioBtConfig, and the radio
     * connects with auto reconnect on. With no valid selection it returns before updating the
     * buttons.
     */
    private void connectOrDisconnect() {
        if (this.deviceAdapter != null && PermissionUtils.checkBluetoothPermissions(this, true, 3) == 2) {
            RadioController radio = RadioController.getInstance();
            RadioBtConfig config = RadioBtConfig.getInstance();
            if (radio.isConnected()) {
                radio.disconnect(DisconnectReason.UserRequest);
                radio.setAutoReconnect(false);
            } else {
                int selPos = this.deviceAdapter.getSelectedPosition();
                if (selPos >= 0 && selPos < this.deviceList.size()) {
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        BluetoothAdapter.getDefaultAdapter().enable();
                    }
                    this.progressHelper.showMessageRes(R.string.prompt_bluetooth_connecting);
                    Device2 deviceInfo = this.deviceList.get(selPos);
                    config.setActiveDeviceType(AntennaCodes.parseCode(this.spnDevType.getSelectedCodeInt()));
                    // The target is also sent as one string formatted with the English locale, so
                    // a device named R1 gives "R1|" followed by its address.
                    radio.sendCommand(StringFormat.formatWithLocale(Locale.ENGLISH, "%s|%s", new Object[]{deviceInfo.getName(), deviceInfo.getAddress()}));
                    config.setActiveBluetoothName(deviceInfo.getName());
                    config.setActiveBluetoothAddress(deviceInfo.getAddress());
                    config.save();
                    radio.connect();
                    radio.setAutoReconnect(true);
                } else {
                    return;
                }
            }
            // The Toggle event handler sets the buttons again once the connection result arrives.
            updateButtons(radio.isConnected());
        }
    }

    /**
     * Starts a fresh search only when an adapter exists, the permission check returns 2 and
     * discovery is not already running. It clears the list and the selection and resets the title.
     * On API 23 and later, when fine location is not yet granted, it requests it with code 1 and
     * leaves startDiscovery to onRequestPermissionsResult.
     */
    private void startSearch() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && PermissionUtils.checkBluetoothPermissions(this, true, 3) == 2) {
            // The adapter is enabled and the calling thread blocks for 1500 ms. If it is still
            // off, the search is not started; otherwise this call carries on with the checks below.
            if (!bluetoothAdapter.isEnabled()) {
                try {
                    bluetoothAdapter.enable();
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!bluetoothAdapter.isEnabled()) {
                    return;
                }
            }
            if (bluetoothAdapter.isDiscovering()) {
                return;
            }
            this.deviceList.clear();
            this.deviceAdapter.setSelectedPosition(-1);
            this.titleView.setText(R.string.textview_bluetooth_device_list_search);
            if (Build.VERSION.SDK_INT >= 23) {
                int codeAccessFineLocation = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION");
                if (codeAccessFineLocation != 0) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
                    return;
                } else {
                    startDiscovery();
                    return;
                }
            }
            startDiscovery();
        }
    }

    /**
     * Cancels any running discovery and restores the search button and row; does nothing without
     * an adapter. Type selection and connect are re-enabled, and the receiver is unregistered,
     * only while the radio is not connected, so a connected screen keeps the state updateButtons
     * gave it.
     */
    private void stopSearch() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            this.btnSet.setText(getString(R.string.button_search));
            setViewVisibility(R.id.LinearLayout_search, View.GONE);
            if (!RadioController.getInstance().isConnected()) {
                this.spnDevType.setEnabled(true);
                this.btnConnect.setEnabled(true);
                if (this.discoveryReceiver != null) {
                    unregisterReceiver(this.discoveryReceiver);
                    this.discoveryReceiver = null;
                }
            }
        }
    }

    /**
     * Binds deviceList to the panel's ListView. A non-empty saved address is added first under its
     * saved name and selected at position 0; bonded devices follow, skipping the one whose address
     * matches it ignoring case. With no saved address the selection is -1. Without an adapter only
     * the title is set and no list adapter is created.
     */
    public void setupDeviceList(LinearLayout rootLinearLayout) {
        String activeBluetoothName;
        RadioController.getInstance();
        RadioBtConfig config = RadioBtConfig.getInstance();
        this.titleView = (TextView) rootLinearLayout.findViewById(R.id.text_title);
        this.titleView.setText(R.string.textview_bluetooth_device_list_search);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            activeBluetoothName = config.getActiveBluetoothName();
            String activeBluetoothAddress = config.getActiveBluetoothAddress();
            this.spnDevType.getSelectedCodeInt();
            this.deviceList.clear();
            int index = -1;
            if (!activeBluetoothAddress.isEmpty()) {
                Device2 deviceInfo = new FixedDevice(activeBluetoothName, activeBluetoothAddress);
                this.deviceList.add(deviceInfo);
                index = 0;
            }
            for (BluetoothDevice iter : bluetoothAdapter.getBondedDevices()) {
                Device2 rec = new FixedDevice(iter.getName(), iter.getAddress());
                if (!activeBluetoothAddress.equalsIgnoreCase(rec.getAddress())) {
                    this.deviceList.add(rec);
                }
            }
            this.deviceAdapter = new DeviceListAdapter(this, this.deviceList, R.layout.doublelistitem_centeredvalues, new int[]{R.id.l_text, R.id.r_text});
            this.deviceAdapter.setSelectedPosition(index);
            ListView lvDeviceList = (ListView) rootLinearLayout.findViewById(R.id.btdevicelist);
            lvDeviceList.setAdapter(this.deviceAdapter);
            lvDeviceList.setOnItemClickListener(this);
        }
    }

    static {
        DEFAULT_FLAG = 0;
    }

    public BTRadioDeviceConnectActivity() {
        new ConnectHandler(Looper.getMainLooper());
    }

    @OnClick
    void OnBtnConnectClicked() {
        connectOrDisconnect();
    }

    @OnClick
    void OnBtnDebugClicked() {
    }

    @OnClick
    void OnBtnExitClicked() {
        finish();
    }

    /**
     * Toggles between stopping a running discovery and starting a new search; with no adapter it
     * does nothing.
     */
    @OnClick
    void OnButtonSearch() {
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            this.spnDevType.getSelectedCodeInt();
            if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                stopSearch();
            } else {
                startSearch();
            }
        }
    }

    /**
     * Reads the type from the spinner, not from the code argument, then stores it and passes it to
     * the radio; failures are only printed.
     */
    @Override
    public void onItemSelected2(View spinner, String code, String text) {
        try {
            int deviceType = AntennaCodes.parseCode(this.spnDevType.getSelectedCodeInt());
            AntennaCodes.storeCode(deviceType);
            RadioController.getInstance().setDeviceType(deviceType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A running discovery is cancelled through stopSearch before the activity closes.
     */
    @Override
    public void finish() {
        if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            stopSearch();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back behaves the same as the exit button.
     */
    @Override
    public void onBackPressed() {
        OnBtnExitClicked();
    }

    /**
     * Marks this screen active, binds the views, hides the duration row and offers one device
     * type. The spinner is preselected from the radio's getState value, and the buttons start in
     * the radio's current connection state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActiveDevices.setActive(ActiveDevices.DeviceType.BTRadioDeviceConnectActivity, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btradio_communication_set);
        ButterKnife.bind(this, getWindow().getDecorView());
        this.llConnectionDuration.setVisibility(View.GONE);
        this.progressHelper = new LongOpDialog(this);
        this.spnDevType.setListener(this);
        this.spnDevType.clearItems();
        this.spnDevType.addIntItem(getString(R.string.btradio_type_bratania_sr02), AntennaCodes.formatCode(2));
        int activeDeviceType = RadioController.getInstance().getState();
        this.spnDevType.selectByIntCode(AntennaCodes.formatCode(activeDeviceType));
        updateButtons(RadioController.getInstance().isConnected());
    }

    @Override
    protected void onDestroy() {
        // Clears the active mark, then unregisters any receiver still held.
        ActiveDevices.setActive(ActiveDevices.DeviceType.BTRadioDeviceConnectActivity, false);
        synchronized (this) {
            if (this.discoveryReceiver != null) {
                unregisterReceiver(this.discoveryReceiver);
            }
        }
        super.onDestroy();
    }

    /**
     * The progress dialog closes in either case. An enabled event puts the screen in connected
     * mode; otherwise it returns to the disconnected layout and shows a failure toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Toggle event) {
        this.progressHelper.dismiss();
        if (event.isEnabled()) {
            updateButtons(true);
            return;
        }
        updateButtons(false);
        showToastResource(R.string.toast_radiobt_connection_failed, 17, false);
    }

    /**
     * Taps are ignored while discovering. Tapping the selected row clears the selection to -1, and
     * tapping another row selects it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (!BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            if (this.deviceAdapter == null) {
                return;
            }
            if (this.deviceAdapter.getSelectedPosition() == position) {
                this.deviceAdapter.setSelectedPosition(-1);
            } else {
                this.deviceAdapter.setSelectedPosition(position);
            }
        }
    }

    @Override
    protected void onPause() {
        // Stops the connection-time poll; onResume posts a new one.
        this.uiHandler.removeCallbacks(this.pollRunnable);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the fine-location request from startSearch. A single result equal to 0,
        // meaning granted, starts discovery; any other result shows a failure toast and stops the
        // search.
        switch (requestCode) {
            case 1:
                if (grantResults.length == 1 && grantResults[0] == 0) {
                    startDiscovery();
                    return;
                } else {
                    showToastResourceAutoLength(R.string.bluetooth_permission_failure, 0, true, false);
                    stopSearch();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Each resume restarts the poll and rebuilds the device panel: the search is stopped, the list
     * is reloaded from the saved config and the bonded devices, and the new panel replaces what
     * Cors_Layout held.
     */
    @Override
    protected void onResume() {
        this.uiHandler.postDelayed(this.pollRunnable = new ConnectionTimeUpdater(), 500);
        super.onResume();
        try {
            setViewVisibility(R.id.LinearLayout_search, View.GONE);
            LinearLayout mLayout = (LinearLayout) findViewById(R.id.Cors_Layout);
            this.searchPanel = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bluetooth_layout, null).findViewById(R.id.bt_dev_search_panel);
            // Discovery is cancelled before the list is rebuilt, so no found device is merged into
            // the list while it is reloaded.
            stopSearch();
            setupDeviceList(this.searchPanel);
            mLayout.removeAllViews();
            mLayout.addView(this.searchPanel);
            this.btnSet.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
