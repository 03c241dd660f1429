// Stand-in for the Leica DISTO SDK (a device SDK that is not served): a DISTO meter as the app sees
// it. connect and disconnect only change the state and tell the listener; there is no radio link:
// the meter reads the distance it is aimed at (aimAt, what the laser would hit), NaN until aimed.
package ch.leica.sdk.Devices;

import ch.leica.sdk.Types;

public class Device {
    public enum ConnectionState {
        disconnected,
        connecting,
        connected
    }

    public interface StateListener {
        void onStateChanged(Device device, ConnectionState state);
    }

    private final String deviceId;
    private final String deviceName;
    private final Types.ConnectionType connectionType;
    private ConnectionState state = ConnectionState.disconnected;
    private StateListener listener;

    public Device(String deviceId, String deviceName, Types.ConnectionType connectionType) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.connectionType = connectionType;
    }

    public String getDeviceID() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Types.ConnectionType getConnectionType() {
        return connectionType;
    }

    public synchronized ConnectionState getConnectionState() {
        return state;
    }

    public void setStateListener(StateListener l) {
        listener = l;
    }

    public void connect() {
        setState(ConnectionState.connected);
    }

    public void disconnect() {
        setState(ConnectionState.disconnected);
    }

    private volatile double aimedDistance = Double.NaN;

    /** Points the meter at a target this far away (metres); stand-in only, there is no laser. */
    public void aimAt(double metres) {
        aimedDistance = metres;
    }

    /** Distance in metres from the meter; NaN while it is aimed at nothing or not connected. */
    public double measureDistance() {
        return getConnectionState() == ConnectionState.connected ? aimedDistance : Double.NaN;
    }

    private void setState(ConnectionState s) {
        synchronized (this) {
            state = s;
        }
        StateListener l = listener;
        if (l != null) {
            l.onStateChanged(this, s);
        }
    }
}
