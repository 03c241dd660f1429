/*
 * Adds each device found by a Bluetooth LE scan to the activity's device list, skipping addresses
 * already listed. Every scan result is posted to the UI thread, where deviceItems is searched for
 * an entry with the same address, ignoring case. Only when none matches is a FixedDevice appended
 * and the list adapter told to redraw.
 */
package com.bratania.device.activity.gps;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Iterator;

import ble.Device2;
import ble.FixedDevice;

class BleScanCallback implements BluetoothAdapter.LeScanCallback {
    final GPSDeviceConnectActivity activity;

    BleScanCallback(GPSDeviceConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        // The search, the append and notifyDataSetChanged all run on the UI thread, so the
        // activity's list and its adapter are changed together.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean found = false;
                Iterator it = BleScanCallback.this.activity.deviceItems.iterator();
                while (it.hasNext()) {
                    if (((Device2) it.next()).getAddress().equalsIgnoreCase(device.getAddress())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // A repeated address keeps its first entry, so a different name reported later
                    // for the same device is not shown.
                    FixedDevice updatedDevice = new FixedDevice(device.getName(), device.getAddress());
                    BleScanCallback.this.activity.deviceItems.add(updatedDevice);
                    BleScanCallback.this.activity.deviceAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
