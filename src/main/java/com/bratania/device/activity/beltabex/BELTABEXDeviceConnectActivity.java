/*
 * Lets the user pick a paired or newly discovered Bluetooth device and open or close the shared
 * CommConnection, using the device type and mode stored in BeltabexConfig. Discovery runs through
 * a BroadcastReceiver that fills deviceList in place. deviceAdapter shows that same list, so each
 * list change is followed by notifyDataSetChanged. Type and mode changes go into the config first
 * through startCommunication, and OnBtnConnectClicked reads them back from there to set up the
 * link. onResume rebuilds the device panel and starts a 500 ms connection-time timer, which
 * onPause stops; a ConnectionEvent then either closes the screen or shows a failure toast.
 */
package com.bratania.device.activity.beltabex;

import beltabex.BeltabexConfig;
import beltabex.CommConnection;
import beltabex.ConnectionEvent;
import beltabex.DeviceType;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.devices.DeviceListAdapter;
import app.survey2.ServiceSettings;
import app.util2.PermissionUtils;
import ble.Device2;
import ble.FixedDevice;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.bratania.base.GeoEventBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import text.StringFormat;

/**
 * Screen for choosing a Bluetooth device, the BELTABEX device type and client or server mode, and
 * for opening or closing the shared CommConnection. While the connection is up, most controls are
 * locked by setConnectedState.
 */
public class BELTABEXDeviceConnectActivity extends GeoEventBaseActivity implements AdapterView.OnItemClickListener, GeoDropDownSpinner.SimpleSelectionListener {
    /**
     * Set in onCreate and used by refreshDeviceListPanel, so the search panel can only be built
     * after onCreate has run.
     */
    private LayoutInflater inflater;

    @BindView(R.id.button_search)
    Button btnSearch;
    @BindView(R.id.button_connect)
    Button btnConnect;
    @BindView(R.id.button_exit)
    Button btnExit;
    @BindView(R.id.btn_debug)
    Button btnDebug;

    @BindView(R.id.beltabex_devtype_spinner)
    GeoDropDownSpinner spnBELTABEXDevType;
    @BindView(R.id.llconnectionduration)
    LinearLayout llConnectionDuration;
    @BindView(R.id.tvconnectionduration)
    TextView tvConnectionDuration;
    /**
     * Replaced by each refreshDeviceListPanel call, so views found in an earlier panel are no
     * longer the ones on screen.
     */
    private LinearLayout searchPanel = null;

    /**
     * Built by setupDeviceList over deviceList; it is null until the first panel refresh, which
     * OnBtnConnectClicked and onItemClick check for.
     */
    private DeviceListAdapter deviceAdapter = null;
    /**
     * Non-null while a discovery receiver is registered; startDiscovery unregisters any earlier
     * one before it registers a new one.
     */
    private BroadcastReceiver discoveryReceiver = null;
    /**
     * Shared with deviceAdapter and the discovery receiver; entries are matched by address
     * ignoring case, so each address is listed once.
     */
    private final ArrayList<Device2> deviceList = new ArrayList<>();
    private TextView titleView = null;
    private LongOpDialog progressPrompt = null;
    /**
     * Bound to the main looper, so the duration updater touches views on the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so onPause can remove the callback that onResume posted.
     */
    private Runnable durationUpdater = null;

    /**
     * Set true in onCreate and false in onPause; being public and static, it is one value shared
     * by all instances and visible to other classes.
     */
    public static volatile boolean resumed = false;

    /**
     * Registers the receiver, starts adapter discovery and puts the UI in search state: Search
     * reads Stop, the search layout shows, and the type spinner and Connect stay disabled until
     * stopSearch enables them again.
     */
    private void startDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return;

        //registerReceiver
        if (discoveryReceiver != null) {
            unregisterReceiver(discoveryReceiver);
        }
        discoveryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    //discovery device
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        Device2 item = new FixedDevice(device.getName(), device.getAddress());
                        boolean found = false;
                        // Scans from the end; an address already listed is replaced at the same
                        // index, so a second ACTION_FOUND for the device at index 2 overwrites
                        // index 2 and does not append.
                        for (int i = deviceList.size() - 1; i >= 0; i--) {
                            Device2 dev = deviceList.get(i);
                            if (item.getAddress().equalsIgnoreCase(dev.getAddress())) {
                                found = true;
                                deviceList.set(i, item);
                                break;
                            }
                        }
                        if (!found) {
                            deviceList.add(item);
                        }
                        deviceAdapter.notifyDataSetChanged();
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // Discovery that ends on its own runs the same cleanup as pressing Stop.
                    stopSearch();
                }
            }
        };
        // Register the BroadcastReceiver for ACTION_FOUND
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED); //改变配对状态时发送广播
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED); //搜索模式变化
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);  //蓝牙状态变化
        registerReceiver(discoveryReceiver, intentFilter);

        adapter.startDiscovery();
        btnSearch.setText(getString(R.string.button_stop));
        setViewVisibility(R.id.LinearLayout_search, View.VISIBLE);
        spnBELTABEXDevType.setEnabled(false);
        btnConnect.setEnabled(false);
    }

    /**
     * Connected locks Search, the type spinner and the device list and enables Debug; not
     * connected does the reverse. Connect stays enabled and only switches its label, and the title
     * switches between current-device and search text.
     */
    private void setConnectedState(boolean state) {
        btnSearch.setEnabled(!state);
        btnDebug.setEnabled(state);

        if (state)
            btnConnect.setText(getString(R.string.button_disconnect));
        else
            btnConnect.setText(getString(R.string.button_connect));

        spnBELTABEXDevType.setEnabled(!state);
        setViewEnabledIfFound(R.id.btdevicelist, !state);

        if (titleView != null) {
            if (state) {
                titleView.setText(R.string.textview_connect_device_current_bluetooth);
            } else {
                titleView.setText(R.string.textview_bluetooth_device_list_search);
            }
        }
    }

    /**
     * seach device
     */
    private void requestSearch() {
        // Checks run in order: an adapter exists, Bluetooth permissions pass, the adapter is on,
        // and no discovery is running. Only then are the list and selection cleared and discovery
        // started, after fine location is granted on Android 6.0 and above.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return;

        // Only a result of 2 lets the search go on; any other value ends the request here.
        int ret = PermissionUtils.checkBluetoothPermissions(this, true, 3);
        if (ret != 2)
            return;

        // A disabled adapter is switched on, given 1500 ms to come up, and then, if it is on, the
        // whole request is run again.
        if (!adapter.isEnabled()) {
            try {
                adapter.enable();
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (adapter.isEnabled()) {
                requestSearch();
            }
            return;
        }
        // A running discovery is left alone, so a second request neither restarts it nor clears
        // the list.
        if (adapter.isDiscovering()) {
            return;
        }
        // Cleared in place because deviceAdapter holds this same ArrayList.
        deviceList.clear();
        // -1 means nothing selected; the Connect handler ignores any position outside the list.
        deviceAdapter.setSelectedPosition(-1);
        titleView.setText(R.string.textview_bluetooth_device_list_search);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startDiscovery();
                return;
            }
            // Request code 1 is answered in onRequestPermissionsResult, which starts discovery if
            // the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            startDiscovery();
        }
    }

    /**
     * Stores a device type and mode in BeltabexConfig. A null type is read from the spinner's
     * selected code and a mode of 0 from the radio buttons; for example, (null, 0) with server
     * checked stores the spinner's type with mode 3. Exceptions are printed and not passed on.
     */
    private void startCommunication(DeviceType devType, int mode) {
        try {
            if (devType == null) {
                devType = DeviceType.fromName(spnBELTABEXDevType.getSelectedCode());
            }

            if (mode == 0) {
                // 2 = client, 3 = server
                mode = 2;
                if (isRadioButtonChecked(R.id.rbcsmode_server)) {
                    mode = 3;
                }
            }

            // a missing device type aborts here, before the config is changed
            devType.ordinal();
            BeltabexConfig.getConfig().setDeviceAndMode(devType, mode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels discovery and hides the search layout. While connected it returns before enabling
     * the spinner and Connect and before unregistering, so the receiver stays registered until the
     * next startDiscovery or onDestroy.
     */
    private void stopSearch() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return;

        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        btnSearch.setText(getString(R.string.button_search));
        setViewVisibility(R.id.LinearLayout_search, View.GONE);
        if (CommConnection.getInstance().isConnected())
            return;

        spnBELTABEXDevType.setEnabled(true);
        btnConnect.setEnabled(true);
        // release resource of receiver
        if (discoveryReceiver != null) {
            unregisterReceiver(discoveryReceiver);
            discoveryReceiver = null;
        }
    }

    /**
     * Inflates a new search panel, stops any search and fills the list from the config and paired
     * devices. The panel and the Search button are shown only when the mode is not 3; in mode 3
     * the panel area is left empty.
     */
    private void refreshDeviceListPanel() {
        try {
            BeltabexConfig config = BeltabexConfig.getConfig();

            setViewVisibility(R.id.LinearLayout_search, View.GONE);

            LinearLayout corsPanel = (LinearLayout) findViewById(R.id.Cors_Layout);
            searchPanel = (LinearLayout) inflater.inflate(R.layout.bluetooth_layout, null, false).findViewById(R.id.bt_dev_search_panel);
            // Discovery is cancelled before setupDeviceList clears and refills deviceList.
            stopSearch();
            setupDeviceList(searchPanel);

            corsPanel.removeAllViews();

            // Mode 3 is the server mode chosen in startCommunication; it needs no device list or
            // search.
            if (config.getConnectionMode() != 3) {
                corsPanel.addView(searchPanel);
                btnSearch.setVisibility(View.VISIBLE);
            } else {
                btnSearch.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Puts the saved device first when a saved address exists and selects it at index 0, then adds
     * paired devices with other addresses. For example, saved AA with paired AA and BB gives [AA,
     * BB] with 0 selected; with no saved address nothing is selected.
     */
    public void setupDeviceList(LinearLayout view) {
        BeltabexConfig config = BeltabexConfig.getConfig();

        titleView = (TextView) view.findViewById(R.id.text_title);
        titleView.setText(R.string.textview_bluetooth_device_list_search);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The title is already set at this point, but without an adapter the list and
        // deviceAdapter are left as they were.
        if (adapter == null) return;

        String bname = config.getBluetoothName();
        String bmac = config.getBluetoothAddress();
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        deviceList.clear();
        int index = -1;
        if (!bmac.isEmpty()) {
            Device2 selectedDevice = new FixedDevice(bname, bmac);
            deviceList.add(selectedDevice);
            index = 0;
        }
        for (BluetoothDevice m : devices) {
            FixedDevice d = new FixedDevice(m.getName(), m.getAddress());
            // Addresses are compared ignoring case, so a paired entry for the saved device is not
            // added twice.
            if (!bmac.equalsIgnoreCase(d.getAddress())) {
                deviceList.add(d);
            }
        }
        // A new adapter is made on each refresh over the same deviceList, given the row layout and
        // two text view ids.
        deviceAdapter = new DeviceListAdapter(this, deviceList, R.layout.doublelistitem_centeredvalues, new int[]{R.id.l_text, R.id.r_text});
        deviceAdapter.setSelectedPosition(index);

        ListView list = (ListView) view.findViewById(R.id.btdevicelist);
        list.setAdapter(deviceAdapter);
        list.setOnItemClickListener(this);
    }

    /**
     * Toggles the link. When not connected, it needs a selected row: it saves that device's name
     * and address, passes type and mode from the config to CommConnection, connects with a
     * "name|address" label and turns auto-connect on. In mode 3 the screen closes at once with a
     * waiting toast. When connected, it disconnects and turns auto-connect off. The controls then
     * follow the connection state.
     */
    @OnClick(R.id.button_connect)
    void OnBtnConnectClicked() {
        if (deviceAdapter == null)
            return;
        int ret = PermissionUtils.checkBluetoothPermissions(this, true, 3);
        if (ret != 2)
            return;

        CommConnection cc = CommConnection.getInstance();
        BeltabexConfig config = BeltabexConfig.getConfig();
        DeviceType devType = config.getDeviceType();
        int mode = config.getConnectionMode();

        if (!cc.isConnected()) {
            int pos = deviceAdapter.getSelectedPosition();
            // Position -1 (no selection), or an index past a list that has shrunk, ends here
            // before any state changes.
            if (pos < 0 || pos >= deviceList.size()) {
                return;
            }
            BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
            if (!bta.isEnabled()) {
                bta.enable();
            }
            progressPrompt.showMessageRes(R.string.prompt_bluetooth_connecting);

            Device2 selectedDevice = deviceList.get(pos);
            // Locale.ENGLISH fixes the format; name N and address A give "N|A".
            String connectionLabel = StringFormat.formatWithLocale(Locale.ENGLISH, "%s|%s", selectedDevice.getName(), selectedDevice.getAddress());

            config.setBluetoothName(selectedDevice.getName());
            config.setBluetoothAddress(selectedDevice.getAddress());
            // Saved before connecting, so the next setupDeviceList lists this device first and
            // selected.
            config.save();

            // setDevice takes type and mode, then connect opens the link to the label's address.
            cc.setDevice(devType, mode);
            cc.connect(connectionLabel);

            cc.setAutoConnect(true);
            if (mode == 3) {
                showToastResource(R.string.toast_beltabex_serverwaiting, 0, false);
                progressPrompt.dismiss();
                finish();
            }
        } else {
            cc.disconnect();
            cc.setAutoConnect(false);
        }
        // The prompt shown above is dismissed later by onEventMainThread when a ConnectionEvent
        // arrives.
        setConnectedState(cc.isConnected());
    }

    /**
     * The debug I/O screen opens only while connected; otherwise a centered toast explains why.
     */
    @OnClick(R.id.btn_debug)
    void OnBtnDebugClicked() {
        if (CommConnection.getInstance().isConnected()) {
            Intent saveIntent = new Intent();
            saveIntent.setClass(this, BELTABEXDebugIODataActivity.class);
            this.startActivity(saveIntent);
        } else {
            showToastResourceAutoLength(R.string.toast_not_allowed_debug, Gravity.CENTER, false, false);
        }
    }


    @OnClick(R.id.button_exit)
    void OnBtnExitClicked() {
        finish();
    }

    @OnClick(R.id.button_search)
    void OnButtonSearch() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return;

        if (adapter.isDiscovering()) {
            stopSearch();
        } else {
            requestSearch();
        }
    }

    /**
     * Both radio buttons trigger this on every check change, so switching modes calls it twice,
     * once for the uncheck and once for the check. Each call stores the mode and rebuilds the
     * panel.
     */
    @OnCheckedChanged({R.id.rbcsmode_client, R.id.rbcsmode_server})
    void OnCSModeChange() {
        startCommunication(null, 0);
        refreshDeviceListPanel();
    }

    /**
     * A spinner choice stores the new type, with the mode taken from the radio buttons.
     */
    @Override
    public void onItemSelected2(View view, String key, String text) {
        startCommunication(null, 0);
    }

    /**
     * Stops a running discovery, so the search UI and receiver are reset before closing; also
     * reached from server-mode connect and from a successful ConnectionEvent.
     */
    @Override
    public void finish() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isDiscovering()) {
            stopSearch();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the Exit button.
        OnBtnExitClicked();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        resumed = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beltabex_communication_set);

        // Binding happens before the radio buttons are set below, so those calls already reach
        // OnCSModeChange.
        ButterKnife.bind(this, getWindow().getDecorView());
        inflater = LayoutInflater.from(this);

        // Server mode is offered only when the setting is exactly "yes"; otherwise the config is
        // forced to client mode 2 and the mode group is hidden.
        String s = ServiceSettings.getInstance().getString("can2btallowservermode", "");
        if (!s.equals("yes")) {
            // disable server mode
            BeltabexConfig config = BeltabexConfig.getConfig();
            DeviceType devtype = config.getDeviceType();
            config.setDeviceAndMode(devtype, 2);
            setViewVisibility(R.id.rgroup_csmode, View.GONE);
            setRadioButtonChecked(R.id.rbcsmode_server, false);
            setRadioButtonChecked(R.id.rbcsmode_client, true);
        } else {
            setViewVisibility(R.id.rgroup_csmode, View.VISIBLE);
        }

        llConnectionDuration.setVisibility(View.GONE);

        //progress dialog
        progressPrompt = new LongOpDialog(this);

        spnBELTABEXDevType.setListener(this);
        spnBELTABEXDevType.clearItems();
        // Only one type is offered; its lookup key is the spinner code that startCommunication
        // turns back into a DeviceType.
        spnBELTABEXDevType.addItemWithCode(getString(R.string.beltabex_type_axiomatic_ax141150), DeviceType.AxiomaticAX141150.toLookupKey());

        BeltabexConfig config = BeltabexConfig.getConfig();
        int mode = config.getConnectionMode();
        setRadioButtonChecked(R.id.rbcsmode_client, mode == 2);
        setRadioButtonChecked(R.id.rbcsmode_server, mode == 3);

        String devType = config.getDeviceType().toLookupKey();
        spnBELTABEXDevType.selectByCode(devType);

        // The connection can outlive this screen, so the controls start from its current state.
        setConnectedState(CommConnection.getInstance().isConnected());
    }

    @Override
    protected void onDestroy() {

        // Removes a receiver that is still registered, either from a running search or one that
        // stopSearch kept while connected.
        synchronized (this) {
            if (discoveryReceiver != null) {
                unregisterReceiver(discoveryReceiver);
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread for each ConnectionEvent: it hides the connecting prompt, then
     * closes the screen on success or shows a centered failure toast.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectionEvent event) {
        progressPrompt.dismiss();
        if (event.getConnected()) {
            finish();
        } else {
            showToastResource(R.string.toast_beltabex_connection_failed, Gravity.CENTER, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection cannot change during discovery. Tapping the selected row clears it to -1,
        // and tapping any other row selects that row.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.isDiscovering()) {
            return;
        }
        if (deviceAdapter == null) {
            return;
        }
        if (deviceAdapter.getSelectedPosition() == position) {
            deviceAdapter.setSelectedPosition(-1);
            return;
        }
        deviceAdapter.setSelectedPosition(position);
    }

    @Override
    protected void onPause() {
        // Ends the duration loop, which onResume posts again.
        uiHandler.removeCallbacks(durationUpdater);

        super.onPause();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            //bluetooth
            case 1:
                // Answers the fine location request from requestSearch; a denial shows a toast and
                // resets the search UI.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startDiscovery();
                else {
                    showToastResourceAutoLength(R.string.bluetooth_permission_failure, 0, true, false);
                    stopSearch();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Shows the connection time in minutes with one decimal, so 90 seconds gives 1.5 and
        // "1.5". The runnable posts itself again after each run, even after an exception, until
        // onPause removes it.
        uiHandler.postDelayed(durationUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    CommConnection cc = CommConnection.getInstance();
                    if (cc.isConnected()) {
                        double dt = cc.getDurationSeconds() / 60.0;
                        String sdt = StringFormat.format("%.1f", dt);
                        llConnectionDuration.setVisibility(View.VISIBLE);

                        sdt = StringFormat.format(getString(R.string.connectiontime), sdt);
                        tvConnectionDuration.setText(sdt);

                    } else {
                        llConnectionDuration.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiHandler.postDelayed(this, 500);
            }
        }, 500);

        super.onResume();
        // Rebuilt on every resume, so the list and mode match the config when the user returns
        // from another screen.
        refreshDeviceListPanel();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
