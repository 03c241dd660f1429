package device;

import android.widget.Toast;

import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.v5.R;

import app.activity.AppHelper;
import app.store.BluetoothController;

/**
 * Whether the active survey device is connected: the total station through the Bluetooth
 * controller, the GNSS receiver through the receiver's device manager.
 */
public final class GpsConnectionState {
    private GpsConnectionState() {
    }

    public static boolean isConnected() {
        return isConnected(false);
    }

    /**
     * @param showMessage tells the user with a toast when the device is not connected
     */
    public static boolean isConnected(boolean showMessage) {
        boolean connected = SurveyDeviceManager.getInstance().getDeviceType() == SurveyDeviceType.TPS
                ? BluetoothController.getInstance().isConnected()
                : gnss.receiver.DeviceManager.getInstance().isConnected();
        if (!connected && showMessage) {
            Toast.makeText(AppHelper.getAppContext(), R.string.toast_communication_not_connected,
                    Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    /** The total station's link, whatever device is active (the survey screen's switch to TPS). */
    public static boolean isTpsConnected(boolean showMessage) {
        return report(BluetoothController.getInstance().isConnected(), showMessage);
    }

    /** The GNSS receiver's link, whatever device is active (the survey screen's switch to GNSS). */
    public static boolean isGpsConnected(boolean showMessage) {
        return report(gnss.receiver.DeviceManager.getInstance().isConnected(), showMessage);
    }

    private static boolean report(boolean connected, boolean showMessage) {
        if (!connected && showMessage) {
            Toast.makeText(AppHelper.getAppContext(), R.string.toast_communication_not_connected,
                    Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
}
