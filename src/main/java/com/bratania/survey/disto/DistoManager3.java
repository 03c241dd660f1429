/*
 * Single shared driver that wraps a BluetoothDistoScanner and turns its callbacks into updates on
 * the search fragment and the measure activity. The listener fields hold those screens through
 * empty marker interfaces and are cast back to the concrete classes when a callback fires.
 * requestDistance sends the text "dt". The reply arrives in handleData, is parsed into a
 * MeasureResult and is posted to the activity's UI thread as a MeasureResultRunnable. Connection
 * state lives in connectedDevice, guarded by the DistoManager3 lock.
 */
package com.bratania.survey.disto;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import app.activity.AppHelper;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;

@TargetApi(18)
public class DistoManager3 implements DistoDriver{

    /**
     * Created lazily by getInstance.
     */
    private static DistoManager3 instance;
    /**
     * Returned as is by getDevices, not as a copy.
     */
    private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    BluetoothDevice connectedDevice = null;
    /**
     * Volatile because handleData writes it and requestDistance clears it from different threads.
     */
    volatile String lastReading = "";


    /**
     * These interfaces have no methods. Callbacks cast a SearchListener or ConnectionListener to
     * MileseeyDistoSearchFragment and a MeasureListener to MileseeyDistoMeasureActivity, so only
     * those classes may be set.
     */
    public interface SearchListener
    {

    }
    public interface MeasureListener
    {

    }
    public interface ConnectionListener
    {
    }
    DistoManager3.SearchListener searchListener;
    DistoManager3.MeasureListener measureListener;
    DistoManager3.ConnectionListener connectionListener;
    /**
     * The synchronized(this) block in handleData locks this callback object, not DistoManager3.
     */
    private BluetoothDistoScanner.ConnectionCallback connectionCallback = new BluetoothDistoScanner.ConnectionCallback()
    {
        @Override
        public void onServiceConnected() {

        }

        @Override
        public void onConnectionResult(BluetoothDevice device, Boolean connected)
        {
            // The fragment is told before connectedDevice changes.
            if (searchListener != null)
                ((MileseeyDistoSearchFragment)searchListener).onConnectionChanged(device, connected);
            // Locks the manager, the same lock isConnected and getConnectedDevice use.
            synchronized (DistoManager3.this)
            {
                if (!connected)
                    connectedDevice = null;
                else
                    connectedDevice = device;
            }
        }

        @Override
        public void onConnectionLost(BluetoothDevice device) {
            synchronized (DistoManager3.this)
            {
                connectedDevice = null;
            }
            if (searchListener != null)
                ((MileseeyDistoSearchFragment)searchListener).onConnectionChanged(device, false);
        }

        @Override
        public void onDiscoveredService(BluetoothDevice device) {
            // Ready from the service is treated as a successful connection.
            onConnectionResult(device, true);
        }

        @Override
        public void onTimeout() {
            // The scan timeout reaches the fragment as the end of the search.
            if (connectionListener != null)
                ((MileseeyDistoSearchFragment)connectionListener).onSearchStopped();
        }

        @Override
        public void onBLEStateOn() {

        }

        @Override
        public void onBLEStateOff() {

        }

        @Override
        public void onBLEStateChanged() {

        }

        @Override
        public void onDeviceFound(BluetoothDevice device) {
            if (connectionListener != null)
            {
                MileseeyDistoSearchFragment fragment = (MileseeyDistoSearchFragment)connectionListener;
                // Add the device unless it is already listed
                synchronized (fragment.devices)
                {
                    // Compares addresses ignoring case and holds the fragment's list lock, so a
                    // device is added to fragment.devices once.
                    for (BluetoothDevice known : fragment.devices)
                    {
                        if (known.getAddress().equalsIgnoreCase(device.getAddress()))
                            return;
                    }
                    fragment.devices.add(device);
                }
                // The refresh runs after the lock is released.
                fragment.refreshDeviceList();
            }
        }

        // Every packet replaces lastReading. If the text holds a CRLF, only the first line is
        // kept, e.g. "1.234m\r\n" -> "1.234m" -> 1.234 (limit -1 keeps the empty part after a
        // closing CRLF, which plain split drops).
        @Override
        public void handleData(byte[] data) {
            synchronized (this)
            {
                lastReading = "";
                try
                {
                    // With US_ASCII, bytes outside the range decode to replacement characters and
                    // do not throw.
                    lastReading += new String(data, StandardCharsets.US_ASCII);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                String[] vRead = lastReading.split("\r\n", -1);
                if (vRead != null && vRead.length > 1)
                {
                    lastReading = vRead[0].trim();
                }
            }
            // The listener is read once, so a clearListeners call in between cannot null it
            // midway.
            final MeasureListener listener = measureListener;
            if (listener != null)
            {
                MeasureResult measure = new MeasureResult();
                double value = Double.NaN;
                try
                {
                    // For example, "1.234 M" ends with "m" when lowercased; dropping the last
                    // character and trimming gives "1.234", which parses to 1.234. Text that does
                    // not parse leaves NaN.
                    if (lastReading.toLowerCase().endsWith("m"))
                        lastReading = lastReading.substring(0, lastReading.length()-1);
                    value = Double.parseDouble(lastReading.trim());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // A NaN value leaves status 2, which MeasureResultRunnable shows as a failed
                // measurement.
                if (!Double.isNaN(value))
                {
                    measure.status = 3;
                    measure.distance = value;
                }
                ((MileseeyDistoMeasureActivity)listener).runOnUiThread(new MeasureResultRunnable((MileseeyDistoMeasureActivity)listener, measure));
            }
        }
    };

    /**
     * The defaults, status 2 and a NaN distance, mean failed until handleData sets status 3 and a
     * distance.
     */
    public class MeasureResult
    {
        public int status;
        public double distance;
        public MeasureResult()
        {
            status = 2;
            distance = Double.NaN;
        }
    }

    private BluetoothDistoScanner scanner ;

    public DistoManager3() {
        // The scanner, and with it StateHandler and the service start, are built on the thread
        // that first calls getInstance, so that thread needs a Looper.
        scanner = new BluetoothDistoScanner(AppHelper.getAppContext(), connectionCallback);
    }


    public static synchronized DistoManager3 getInstance() {

        if (instance == null) {
            instance = new DistoManager3();
        }
        return instance;
    }

    @Override
    public DistoType getType() {
        return DistoType.dbMileseey;
    }

    @Override
    public boolean isConnected()
    {
        synchronized (this)
        {
            return connectedDevice != null ;
        }
    }

    @Override
    public boolean startSetup(Activity parent, int reqCode, String strParam, int intParam)
    {
        // The measure activity opens only while connected; its result returns to parent under
        // reqCode.
        if(!isConnected())
            return false;
        Intent intent = new Intent(parent, MileseeyDistoMeasureActivity.class);
        intent.putExtra("IsForResult", true);
        intent.putExtra("ReqCode", reqCode);
        intent.putExtra("StrParam", strParam);
        intent.putExtra("IntParam", intParam);
        parent.startActivityForResult(intent, reqCode);
        return true;
    }


    public void connect(BluetoothDevice device)
    {
        scanner.connect(device);
    }

    public void disconnect()
    {
        scanner.disconnect();
    }

    public boolean requestDistance()
    {
        synchronized (this)
        {
            boolean resp = false;
            // Clears the old text so only a reply to this request is parsed.
            lastReading = "";
            try
            {
                byte [] bytes = "dt".getBytes();
                if(!scanner.sendData(bytes))
                    AppHelper.showText("Write to device failed", false, false);
                // resp becomes true even when sendData fails and the toast is shown; it stays
                // false only if an exception is thrown.
                resp = true;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return resp;
        }
    }

    public BluetoothDevice getConnectedDevice()
    {
        synchronized (this)
        {
            return connectedDevice;
        }
    }

    public boolean isConnectedTo(BluetoothDevice device)
    {
        // Asks the scanner, whose flag is set on the ready or connected message, not this class's
        // connectedDevice.
        return scanner.isConnected(device);
    }


    public synchronized void setMeasureListener(MeasureListener listener)
    {
        measureListener = listener;
    }
    public synchronized void setSearchListener(SearchListener listener)
    {
        searchListener = listener;
    }
    public synchronized void setConnectionListener(ConnectionListener listener)
    {
        connectionListener = listener;
    }

    public void startScan()
    {
        // Each search scans for 10 seconds before onTimeout reaches the fragment.
        scanner.startScan(10);
    }

    public List<BluetoothDevice> getDevices() {
        return devices;
    }

    /**
     * Clears all three, so later callbacks reach no screen.
     */
    public void clearListeners()
    {
        connectionListener = null;
        searchListener = null;
        measureListener = null;
    }

    public void stopScan() {
        scanner.stopScan();
    }
}
