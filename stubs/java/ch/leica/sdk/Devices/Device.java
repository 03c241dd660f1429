// Stand-in for the Leica DISTO SDK (a device SDK that is not served): a DISTO meter as the app sees
// it. connect and disconnect only change the state and tell the listener; there is no radio link,
// so measureDistance has no reading to give (NaN).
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

    /** Distance in metres from the meter; NaN while it gives none. */
    public double measureDistance() {
        return Double.NaN;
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
