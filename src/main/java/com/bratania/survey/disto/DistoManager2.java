// Stand-in (plain): the Leica DISTO driver over the stand-in Leica SDK in stubs/java/ch/leica/sdk. Devices
// in range are those in getAvailableDevices(); the stand-in meter reads the distance it is aimed at.
package com.bratania.survey.disto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ch.leica.sdk.Devices.Device;
import ch.leica.sdk.ErrorHandling.PermissionException;
import ch.leica.sdk.LeicaSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared driver for Leica DISTO meters (through the Leica SDK). Passes device events on to the
 * search fragment and readings to the measure activity.
 */
public class DistoManager2 implements DistoDriver {

    public interface DeviceScanListener {
        void onDeviceFound(Device device);
    }

    public interface ConnectionListener {
    }

    public interface DeviceStateListener {
        void onDeviceStateChanged(Device device, Device.ConnectionState state);
    }

    public interface MeasureListener {
        void postMeasure(DistoMeasure m);
    }

    /** One reading: type 2 when the meter gave none, 3 for a distance (metres). */
    public static class DistoMeasure {
        public int type = 2;
        public double distance = Double.NaN;
    }

    private static DistoManager2 instance;
    private final List<Device> availableDevices = new ArrayList<Device>();
    private Device currentDevice = null;
    private boolean searching = false;
    private DeviceScanListener scanListener;
    private ConnectionListener connectionListener;
    private DeviceStateListener stateListener;
    private MeasureListener measureListener;

    private final Device.StateListener deviceStateListener = new Device.StateListener() {
        @Override
        public void onStateChanged(Device device, Device.ConnectionState state) {
            if (state == Device.ConnectionState.connected) {
                setCurrentDevice(device);
            } else if (state == Device.ConnectionState.disconnected && device == currentDevice) {
                currentDevice = null;
            }
            DeviceStateListener l = stateListener;
            if (l != null) {
                l.onDeviceStateChanged(device, state);
            }
        }
    };

    public static synchronized DistoManager2 getInstance() {
        if (instance == null) {
            instance = new DistoManager2();
        }
        return instance;
    }

    @Override
    public DistoType getType() {
        return DistoType.dbLeica;
    }

    @Override
    public synchronized boolean isConnected() {
        return currentDevice != null && currentDevice.getConnectionState() == Device.ConnectionState.connected;
    }

    /** Launches nothing and returns false while no meter is connected. */
    @Override
    public boolean startSetup(Activity parent, int reqCode, String strParam, int intParam) {
        if (!isConnected()) {
            return false;
        }
        Intent intent = new Intent(parent, LeicaDistoMeasureActivity.class);
        intent.putExtra("IsForResult", true);
        intent.putExtra("ReqCode", reqCode);
        intent.putExtra("StrParam", strParam);
        intent.putExtra("IntParam", intParam);
        parent.startActivityForResult(intent, reqCode);
        return true;
    }

    /** The devices found so far; the list itself, which the search fragment extends. */
    public List<Device> getAvailableDevices() {
        return availableDevices;
    }

    /** Starts a search over the adapters switched on in LeicaSdk.scanConfig. */
    public synchronized void findAvailableDevices(Context context) throws PermissionException {
        if (!LeicaSdk.scanConfig.isBleAdapterOn() && !LeicaSdk.scanConfig.isWifiAdapterOn()) {
            throw new PermissionException("no adapter enabled for the scan");
        }
        searching = true;
        for (Device d : availableDevices) {
            DeviceScanListener l = scanListener;
            if (l != null) {
                l.onDeviceFound(d);
            }
        }
    }

    public synchronized void stopFindingDevices() {
        searching = false;
    }

    public synchronized void setCurrentDevice(Device device) {
        currentDevice = device;
        if (device != null) {
            device.setStateListener(deviceStateListener);
            if (!availableDevices.contains(device)) {
                availableDevices.add(device);
            }
        }
    }

    public synchronized Device getCurrentDevice() {
        return currentDevice;
    }

    public void setDeviceScanListener(DeviceScanListener l) {
        scanListener = l;
    }

    public void setConnectionListener(ConnectionListener l) {
        connectionListener = l;
    }

    public void setDeviceStateListener(DeviceStateListener l) {
        stateListener = l;
    }

    public void setListener(MeasureListener l) {
        measureListener = l;
    }

    /**
     * Asks the current meter for a distance. The caller shows the returned reading itself; the
     * measure listener only hears readings that the meter sends on its own.
     */
    public DistoMeasure measure() {
        DistoMeasure m = new DistoMeasure();
        Device d = getCurrentDevice();
        if (d != null && d.getConnectionState() == Device.ConnectionState.connected) {
            double dist = d.measureDistance();
            if (!Double.isNaN(dist)) {
                m.type = 3;
                m.distance = dist;
            }
        }
        return m;
    }

    /** Screen resumed: a search that was running goes on. */
    public void resume(Activity activity) {
        if (searching) {
            try {
                findAvailableDevices(activity.getApplicationContext());
            } catch (PermissionException e) {
                searching = false;
            }
        }
    }

    /** Screen stopped: the search ends, the connection stays. */
    public void stop() {
        stopFindingDevices();
    }

    /** The search screen is gone: its listeners are dropped. */
    public void release() {
        stopFindingDevices();
        scanListener = null;
        connectionListener = null;
        stateListener = null;
    }
}
