/*
 * Keeps one GATT connection to a meter at a time and turns the GATT callbacks into handler
 * messages for whoever bound the service. Callers bind, call initialize before connectTo, set the
 * handler, and write only after the ready message arrived. The channel found during service
 * discovery is shared between the callback thread and writers.
 */
package com.bratania.survey.disto;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.UUID;

/**
 * BLE link to a Mileseey meter, bound by BluetoothDistoScanner. It reports to the handler set by the
 * scanner: 10 connected, 4 ready (a writable, notifying characteristic was found), 5 data (bytes in
 * the bundle under "EXTRA_DATA"), 2 disconnected.
 */
@SuppressLint("MissingPermission")
public class MileseeyACSUtilityService extends Service {
    /**
     * The standard Bluetooth client characteristic configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the meter push notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public class ServiceBinder extends Binder {
        public MileseeyACSUtilityService getService() {
            return MileseeyACSUtilityService.this;
        }
    }

    private final IBinder binder = new ServiceBinder();
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic channel;
    /**
     * Read by post from the GATT callback thread and set from the binding side, hence volatile; a
     * null handler drops every message.
     */
    private volatile Handler handler;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                post(10, null);
                // Services are discovered right after connecting; the ready message (4) follows
                // only once discovery finds a usable characteristic.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Dropping the channel makes write return false until a new discovery.
                channel = null;
                post(2, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            for (BluetoothGattService s : g.getServices()) {
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    int p = c.getProperties();
                    boolean writable = (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0;
                    // The first characteristic that is both writable and notifying wins, and the
                    // return stops the search so no later one replaces it. If none matches, no
                    // ready message is sent.
                    if (writable && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        channel = c;
                        g.setCharacteristicNotification(c, true);
                        BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
                        // Without the descriptor, notifications are only enabled locally and ready
                        // is still reported.
                        if (d != null) {
                            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            g.writeDescriptor(d);
                        }
                        post(4, null);
                        return;
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            post(5, c.getValue());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null;
    }

    public void setHandler(Handler h) {
        handler = h;
    }

    public boolean connectTo(String address) {
        if (adapter == null || address == null) {
            return false;
        }
        // Any earlier connection is closed first, so only one GATT object is open at a time.
        // autoConnect false makes a direct connection attempt.
        disconnect();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        gatt = device.connectGatt(this, false, gattCallback);
        return gatt != null;
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        channel = null;
    }

    public boolean write(byte[] data) {
        BluetoothGattCharacteristic c = channel;
        if (gatt == null || c == null) {
            return false;
        }
        c.setValue(data);
        // Returns whether the stack accepted the write, not whether the meter received it.
        return gatt.writeCharacteristic(c);
    }

    private void post(int what, byte[] data) {
        Handler h = handler;
        if (h == null) {
            return;
        }
        Message msg = h.obtainMessage(what);
        // Only data messages carry a bundle; the others are the bare code.
        if (data != null) {
            Bundle b = new Bundle();
            b.putByteArray("EXTRA_DATA", data);
            msg.setData(b);
        }
        h.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }
}
