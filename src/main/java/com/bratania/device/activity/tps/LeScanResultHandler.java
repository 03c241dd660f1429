/*
 * Adds each Bluetooth LE device found by a scan to the owning activity's device list, once per
 * address. Each callback is posted to the UI thread, so the duplicate check, the list insertion
 * and the adapter refresh all run there, one result after another.
 */
package com.bratania.device.activity.tps;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import ble.Device2;
import ble.FixedDevice;

class LeScanResultHandler implements BluetoothAdapter.LeScanCallback {

    final TPSDeviceConnectActivity activity;

    LeScanResultHandler(TPSDeviceConnectActivity activity) {
        this.activity = activity;
    }

    /**
     * 扫描到设备时调用这个方法
     *
     * @see BluetoothAdapter.LeScanCallback#onLeScan(BluetoothDevice, int, byte[])
     */
    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

        // Posting to the UI thread keeps every read and write of deviceList, and the adapter
        // refresh, on a single thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean deviceFound = false;
                for (Device2 device2 : activity.deviceList) {
                    // Addresses are compared without regard to case, so lower- and upper-case
                    // forms of one address count as the same device, and a repeated scan result
                    // changes nothing.
                    if (device2.getAddress().equalsIgnoreCase(device.getAddress())) {
                        deviceFound = true;
                        break;
                    }
                }
                if (!deviceFound) {
                    // A new device has been found
                    FixedDevice fd = new FixedDevice(device.getName(), device.getAddress());
                    activity.deviceList.add(fd);
                    // The adapter is told about the change only after the insertion, so the list
                    // view redraws with the new entry.
                    activity.deviceAdapter.notifyDataSetChanged();
                }
            }
        });

    }
}
