/*
 * Finds Bluetooth LE distance meters and links the caller's ConnectionCallback to
 * MileseeyACSUtilityService. The constructor starts and binds the service. Once it is bound, the
 * service gets the StateHandler, so its messages (disconnected, ready, data, adapter state,
 * connected) come back here, update the connected flag and go on to the callback. startScan runs
 * an LE scan whose callback filters devices by name and reports each new one once. A sleeping
 * thread then posts to the main-looper timeoutHandler to end the scan after the given seconds.
 * connect, sendData and disconnect act through the service.
 */
package com.bratania.survey.disto;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * The LE scan calls startLeScan and stopLeScan need API level 18.
 */
@TargetApi(18)
public class BluetoothDistoScanner{
    private final Context context;
    /**
     * Devices already reported in the current scan. It is null until the first scan result and is
     * reset to null by startScan, so each new scan reports every matching device again.
     */
    private ArrayList<BluetoothDevice> foundDevices = null;
    /**
     * Set by connect before the link exists; connected becomes true only when the service sends
     * message 4 or 10.
     */
    private BluetoothDevice connectedDevice = null;
    boolean connected = false;

    private BluetoothAdapter adapter;
    private boolean scanning;
    /**
     * Seconds to scan, read by ScanTimeoutTask when its thread starts sleeping.
     */
    private int scanDuration;
    private ConnectionCallback callback;
    /**
     * Latest timeout thread. An older thread that wakes up finds it is no longer this one and
     * sends nothing.
     */
    private Thread scanThread;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; connect and disconnect
     * check it before use.
     */
    private MileseeyACSUtilityService service;

    private StateHandler stateHandler;

    public BluetoothDistoScanner(final Context context, ConnectionCallback callback) {
        this.context = context;
        this.callback = callback;
        scanning = false;
        // Get the Bluetooth adapter
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
        // Create state handler
        stateHandler = new StateHandler();
        // Start service
        if (adapter == null)
        {
            // Device does not support Bluetooth.
            return;
        }
        // With no adapter the service is never started, so service stays null and connect and
        // disconnect skip it. serviceConnection is a field initializer, so it is already set here
        // even though it is declared below.
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, MileseeyACSUtilityService.class);
        context.startService(serviceIntent);
        // Starting and binding keeps the service alive beyond this binding, and BIND_AUTO_CREATE
        // creates it if needed. The binder arrives later through serviceConnection.
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder)
        {
            // The cast works only because the service hands back its in-process ServiceBinder.
            service = ((MileseeyACSUtilityService.ServiceBinder) rawBinder).getService();
            service.initialize();
            // Set the state handler
            service.setHandler(stateHandler);
            // The owner is told only after the handler is installed, so it may call connect at
            // once and still get the result messages.
            callback.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            // The handler is detached before the reference is dropped, so the service stops
            // posting to this scanner.
            service.setHandler(null);
            service = null;
        }
    };

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback scanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    // One device shows up in many scan results; matching by address reports it
                    // once per scan.
                    if (isDeviceKnown(device))
                        return; // Already discovered
                    // Only interested in devices with certain name pattern
                    if (foundDevices == null)
                        foundDevices = new ArrayList<BluetoothDevice>();
                    String name = device.getName();
                    if ( name != null ) {
                        name = name.toLowerCase();
                        // The match is a case-insensitive substring test on any of eleven
                        // fragments. For example, "DISTO D2" lowercases to "disto d2", which
                        // contains "disto". Devices with no name are not stored, so a later result
                        // carrying a name is still checked.
                        if (name.indexOf("mileseey") >= 0 ||
                                name.indexOf("k3") >= 0 ||
                                name.indexOf("s6") >= 0 ||
                                name.indexOf("m6") >= 0 ||
                                name.indexOf("laser") >= 0 ||
                                name.indexOf("disto") >= 0 ||
                                name.indexOf("d5") >= 0 ||
                                name.indexOf("t7") >= 0 ||
                                name.indexOf("p7") >= 0 ||
                                name.indexOf("pf3s") >= 0 ||
                                name.indexOf("bratania m") >= 0)
                        {
                            // The device is stored before the callback check, so repeat results
                            // are ignored even with no callback.
                            foundDevices.add(device);
                            if (callback == null) return;
                            callback.onDeviceFound(device);
                        }
                    }
                }
            };

    Boolean isDeviceKnown(BluetoothDevice device)
    {
        if (foundDevices != null)
        {
            for(BluetoothDevice d : foundDevices)
            {
                // The address comparison is exact and case-sensitive.
                if (d.getAddress().equals(device.getAddress()))
                    return true;
            }
        }
        return false;
    }

    public void startScan(int timeoutSecs)
    {
        // Both assignments run before the scanning check. A call during a scan therefore clears
        // the found list and stores the new duration, but the running timer keeps its old delay.
        foundDevices = null;
        scanDuration = timeoutSecs;
        if (scanning)   // Already scanning... exit
            return;
        // Stopping first ends any earlier scan that used this callback before a new one begins.
        adapter.stopLeScan(scanCallback);
        adapter.startLeScan(scanCallback);
        scanning = true;
        scanThread = new Thread(new ScanTimeoutTask());
        scanThread.start();
    }

    public void stopScan()
    {
        scanning = false;
        adapter.stopLeScan(scanCallback);
        // Drops a timeout already queued. A thread still sleeping sees scanning false and posts
        // nothing, so a stopped scan never reports onTimeout.
        timeoutHandler.removeMessages(1);
    }

    private class ScanTimeoutTask implements Runnable
    {
        @Override
        public void run()
        {
            try {
                // A value of 10 sleeps 10000 ms; the 1000L makes the product a long.
                Thread.sleep(scanDuration * 1000L);
                // Posts only if the scan is still running and no later startScan has replaced this
                // thread.
                if (scanning && scanThread == Thread.currentThread())
                {
                    Message msg = new Message();
                    msg.what = 1;
                    timeoutHandler.sendMessage(msg);
                }
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the task without a timeout message.
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main looper, so stopLeScan and onTimeout always happen on the main thread,
     * whichever thread started the scan.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
            {
                scanning = false;
                adapter.stopLeScan(scanCallback);
                if (callback != null)
                    callback.onTimeout();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Does nothing, with no callback, when the service is unbound or the device is null. Otherwise
     * the result comes later through StateHandler.
     */
    public void connect(BluetoothDevice device)
    {
        if (service != null && device != null)
        {
            connectedDevice = device;
            connected = false;
            service.connectTo(device.getAddress());
        }
    }

    public void disconnect()
    {
        if (service != null)
            service.disconnect();
        // Local state is cleared even when the service is unbound.
        connectedDevice = null;
        connected = false;
    }

    /**
     * True only after a ready or connected message, and only for a device equal to the one passed
     * to connect.
     */
    public boolean isConnected(BluetoothDevice device)
    {
        synchronized (this)
        {
            if (connectedDevice == null || device == null)
                return false;
            if (connected && device.equals(connectedDevice))
                return true;
            return false;
        }
    }

    /**
     * Returns true once the bytes are handed to service.write; the outcome of the write is not
     * reported here.
     */
    public boolean sendData(byte[] data)
    {
        if (data == null || !connected)
            return false;
        service.write(data);
        return true;
    }

    public boolean handleData(final Message msg)
    {
        if (connectedDevice == null)
            return false;
        // The payload is read from the message bundle under key "EXTRA_DATA". It is dropped when
        // no device was chosen through connect.
        byte[] data = msg.getData().getByteArray("EXTRA_DATA");
        callback.handleData(data);
        return true;
    }

    /**
     * Created in the constructor with the no-argument Handler, so it binds to that thread's
     * Looper. The scanner must therefore be built on a thread that has one.
     */
    private class StateHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // With no callback every message is dropped, including state changes, so connected is
            // left as it was.
            if (callback == null) return;
            switch (msg.what)
            {
                case 2: // Disconnected
                    // The callback runs while connected is still true and connectedDevice still
                    // holds the lost device.
                    callback.onConnectionLost(connectedDevice);
                    connected = false;
                    break;
                case 4: // Ready
                    // The flag is set before the callback, so the callback already sees
                    // isConnected true.
                    connected = true;
                    callback.onDiscoveredService(connectedDevice);
                    break;
                case 5:
                    handleData(msg);
                    break;
                case 7: // BLUETOOTH ACTION STATE OFF
                    callback.onBLEStateOff();
                    break;
                case 8: // BLUETOOTH ACTION STATE ON
                    callback.onBLEStateOn();
                    break;
                case 9: // BLE STATE CHANGED
                    callback.onBLEStateChanged();
                    break;
                case 10: // Connected
                    // Here the callback runs before connected is set, unlike the ready case.
                    callback.onConnectionResult(connectedDevice, true);
                    connected = true;
                    break;
            }
        }
    }

    /**
     * onTimeout always arrives on the main thread. Service messages arrive on StateHandler's
     * looper, and onDeviceFound on whatever thread delivers LE scan results.
     */
    public interface ConnectionCallback
    {
        public void onServiceConnected();
        public void onConnectionResult(BluetoothDevice device, Boolean connected);
        public void onConnectionLost(BluetoothDevice device);
        public void onDiscoveredService(BluetoothDevice device);
        public void onTimeout();
        public void onBLEStateOn();
        public void onBLEStateOff();
        public void onBLEStateChanged();
        public void onDeviceFound(BluetoothDevice device);
        public void handleData(byte[] data);
    }


}
