/*
 * Lets the user pick a Bluetooth device and a PIN, then saves the device address and PIN through
 * GpsConfigManager. onCreate fills the shared deviceList: the saved address comes first and is
 * preselected, followed by the bonded devices, with the saved one skipped. The search button
 * toggles discovery, and the receiver merges each found device into that same list by address.
 * stopDiscovery reverses what startDiscovery set up. OK stores the selected entry's address with
 * the PIN and closes the activity.
 */
package com.bratania.device.rtk_setting;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import app.devices.DeviceListAdapter;
import ble.Device2;
import ble.FixedDevice;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;

import java.util.ArrayList;

public class Datalink_LongLink_Activity extends GeoBaseActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Backs the adapter, so an index here is a list row and the adapter's selected position. It is
     * changed both by onCreate and by the discovery receiver.
     */
    private final ArrayList<Device2> deviceList = new ArrayList<Device2>();
    private DeviceListAdapter deviceAdapter = null;
    /**
     * Non-null only while a discovery session's receiver is registered. stopDiscovery unregisters
     * it and sets it back to null.
     */
    private BroadcastReceiver discoveryReceiver = null;
    /**
     * Replaced with a new Dialog on every showProgress(true) call.
     */
    private Dialog progressDialog;

    /**
     * If Bluetooth is off, it is switched on and this method waits 1500 ms, because discovery
     * cannot start on a disabled adapter. If it is still off after the wait, nothing is started.
     */
    private void startDiscovery() {
        BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bAdapter == null)
            return;
        if (!bAdapter.isEnabled()) {
            bAdapter.enable();
            // 延时
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!bAdapter.isEnabled())
                return;
        }
        if (bAdapter.isDiscovering()) {// 如果正在扫描就返回
            return;
        }
        // Clearing the list also drops the saved and bonded entries from onCreate, so the
        // selection is reset to -1 (none) to keep it from pointing at a row that no longer exists.
        deviceList.clear();
        deviceAdapter.setSelectedPosition(-1);
        // Removes the receiver of an earlier session first, so two receivers never both add
        // devices to the list.
        if (discoveryReceiver != null)
            this.unregisterReceiver(discoveryReceiver);
        discoveryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice d = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    FixedDevice tempNode = new FixedDevice(d.getName(),
                            d.getAddress());
                    boolean replaced = false;

                    // Matches by address, ignoring case, and replaces the entry in place. For
                    // example, finding "AA:BB:…" when "aa:bb:…" sits at index 2 sets index 2, so
                    // the list does not grow.
                    for (int i = deviceList.size() - 1; i >= 0; --i) {
                        if (tempNode.getAddress().equalsIgnoreCase(
                                deviceList.get(i).getAddress())) {
                            deviceList.set(i, tempNode);
                            replaced = true;
                            break;
                        }
                    }
                    // 不在列表
                    if (!replaced)
                        deviceList.add(tempNode);

                    deviceAdapter.notifyDataSetChanged();

                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                        .equals(action)) {// 扫描状态 完成
                    // Discovery ending on its own runs the same teardown as pressing stop, and
                    // that unregisters this receiver from inside its own callback.
                    stopDiscovery();
                }
            }
        };
        // 注册消息广播 Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // These three actions are delivered, but onReceive handles only ACTION_FOUND and
        // ACTION_DISCOVERY_FINISHED, so they are ignored.
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // 注册（Activity自带方法）

        this.registerReceiver(discoveryReceiver, filter);
        // 开始扫描
        bAdapter.startDiscovery();

        setTextOrButtonText(R.id.button_search,
                getString(R.string.button_stop));

        showProgress(true);

        // OK stays disabled until stopDiscovery, and onItemClick ignores taps while scanning, so
        // no selection can be saved mid-scan.
        setViewEnabledIfFound(R.id.button_ok, false);

    }

    /**
     * true creates and shows a fresh dialog; false dismisses only the dialog currently held, if it
     * is showing.
     */
    private void showProgress(boolean bShow) {
        if (bShow) {
            progressDialog = new Dialog(this, R.style.new_circle_progress);
            // Touching outside hides only the spinner; discovery keeps running until it finishes
            // or stop is pressed.
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setContentView(R.layout.layout_progresspar);
            progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void stopDiscovery() {
        BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bAdapter == null)
            return;

        if (bAdapter.isDiscovering()) {// if is discovering clear it.
            bAdapter.cancelDiscovery();
        }
        showProgress(false);

        setTextOrButtonText(R.id.button_search,
                getString(R.string.button_search));
        setViewEnabledIfFound(R.id.button_search, true);

        setViewEnabledIfFound(R.id.button_ok, true);
        // Nulling the field means onDestroy and the next startDiscovery will not unregister the
        // same receiver a second time.
        if (discoveryReceiver != null) {
            this.unregisterReceiver(discoveryReceiver);
            discoveryReceiver = null;
        }
    }

    @Override
    public void finish() {
        // Tears down discovery only when a scan is active; otherwise it just finishes.
        BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bAdapter != null && bAdapter.isDiscovering()) {
            stopDiscovery();
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        BluetoothAdapter btAdapter = null;
        switch (v.getId()) {
            case R.id.button_search:
                btAdapter = BluetoothAdapter.getDefaultAdapter();
                if (btAdapter == null)
                    return;
                if (btAdapter.isDiscovering()) {
                    stopDiscovery();
                } else {
                    startDiscovery();
                }
                break;
            case R.id.button_ok: {

                if (deviceAdapter != null) {
                    int position = deviceAdapter.getSelectedPosition();

                    // Covers -1 (nothing selected) and any index past the end of the list; both
                    // show a toast instead of saving.
                    if (position >= 0 && position < deviceList.size()) {
                        Device2 rDevice = deviceList.get(position);

                        String pwd = readText(R.id.editText_pin);
                        // An empty field falls back to the same default PIN that onCreate puts in
                        // the field.
                        if (pwd.isEmpty())
                            pwd = "0000";

                        // Only the address and the PIN are passed on; the device name stays in the
                        // list entry.
                        GpsConfigManager.getInstance().setBluetoothCredentials(
                                rDevice.getAddress(), pwd);

                        finish();
                    } else {
                        showToastResource(R.string.toast_no_data_select, Toast.LENGTH_SHORT, false);
                    }
                }
            }
            break;
            case R.id.button_Cannel:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sokkia_longlink_settings);

        Button button = (Button) findViewById(R.id.button_search);
        if (button != null)
            button.setOnClickListener(this);

        button = (Button) findViewById(R.id.button_ok);
        if (button != null)
            button.setOnClickListener(this);
        button = (Button) findViewById(R.id.button_Cannel);
        if (button != null)
            button.setOnClickListener(this);

        BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != bAdapter) {
            GpsConfigManager config = GpsConfigManager.getInstance();
            String defaultHost = config.getBluetoothAddress();
            deviceList.clear();

            int defaultSelectedPos = -1;

            // Add the previously configured device first
            if (!defaultHost.isEmpty() && defaultHost.contains(":")) {
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(defaultHost);
                FixedDevice nodeTemp = new FixedDevice(device.getName(), defaultHost);
                deviceList.add(nodeTemp);

                defaultSelectedPos = 0;
            }

            for (BluetoothDevice d : bAdapter.getBondedDevices()) {
                FixedDevice histNode = new FixedDevice(d.getName(), d.getAddress());

                //忽略与默认蓝牙设备地址相同的配对设备
                if (defaultHost.compareToIgnoreCase(histNode.getAddress()) == 0)
                    continue;

                deviceList.add(histNode);
            }

            deviceAdapter = new DeviceListAdapter(this, deviceList,
                    R.layout.doublelistitem_centeredvalues, new int[]{
                    R.id.l_text, R.id.r_text});
            ListView list = (ListView) findViewById(R.id.btdevicelist);
            list.setAdapter(deviceAdapter);
            list.setOnItemClickListener(this);

            // Preselects the saved device at index 0, or -1 when there was none.
            deviceAdapter.setSelectedPosition(defaultSelectedPos);
        }

        setTextOrButtonText(R.id.editText_pin, "0000");

    }

    @Override
    protected void onDestroy() {
        if (discoveryReceiver != null)
            unregisterReceiver(discoveryReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i,
                            long l) {
        BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bAdapter.isDiscovering())
            return;

        if (deviceAdapter == null)
            return;

        // Tapping the row that is already selected clears the selection; tapping any other row
        // selects it.
        if (deviceAdapter.getSelectedPosition() == i) {
            deviceAdapter.setSelectedPosition(-1);
        } else {
            deviceAdapter.setSelectedPosition(i);
        }
    }
}
