/*
 * Tests the total-station connect screen with Robolectric in two ways. One uses the R80 in demo
 * mode, which needs no Bluetooth device: it connects, the screen closes, and polled horizontal
 * angles appear in StationSettings. The other uses the default new-user model, the R15. Its demo
 * is refused with a toast, and over Bluetooth it connects to a shadow bonded device, whose socket
 * output is read to catch the driver's first poll. Both tests share the BluetoothController
 * singleton, which tearDown stops.
 */
package com.bratania.device.activity.tps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.bratania.device.DeviceTestLink.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.bratania.device.DeviceTestLink;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.instrument.InstrumentModel;
import app.io.DisconnectReason;
import app.store.BluetoothController;
import app.store.ConnectionType;
import app.store.StationSettings;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.TpsConfig;
import com.bratania.cube.v5.R;

/**
 * The total-station connect screen (main menu, device) joins the R80 in demo mode, the
 * code's own simulated instrument: the link comes up, the screen closes, and the instrument's
 * polled angles reach the station settings.
 */
@RunWith(RobolectricTestRunner.class)
public class TpsConnectJobTest {

    @After
    public void tearDown() {
        // BluetoothController is a singleton, so measuring is stopped after each test to drop the
        // link before the next one.
        BluetoothController.getInstance().stopMeasuring(DisconnectReason.Programmatic);
    }


    @Test
    public void demoR80ConnectsAndReportsAngles() throws Exception {
        DeviceTestLink.startProgram();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The model and link type go into TpsConfig before the screen opens, because the screen
        // reads them to build its choices.
        TpsConfig.getInstance().setInstrumentModel(InstrumentModel.BrataniaR80);
        TpsConfig.getInstance().setConnectionType(ConnectionType.BLUETOOTH);

        TPSDeviceConnectActivity screen = DeviceTestLink.open(TPSDeviceConnectActivity.class);
        // Runs the main looper for 200 ms so that delayed setup work posted by the screen is done
        // before its views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RadioGroup modes = screen.findViewById(R.id.activity_device_connect_geo_radiogroup_mode);
        // For the R80 the mode group has two buttons: Bluetooth and demo.
        assertEquals("Bluetooth and demo offered for the R80", 2, modes.getChildCount());
        modes.findViewWithTag(ConnectionType.DEMO.getTag()).performClick();
        // Clicking the demo button switches the controller's mode right away, before connect is
        // pressed.
        assertEquals(ConnectionType.DEMO, BluetoothController.getInstance().getCurrentMode());

        screen.findViewById(R.id.button_connect).performClick();
        assertTrue("connected", waitFor(BluetoothController.getInstance()::isConnected));
        assertTrue("screen closes once connected", waitFor(screen::isFinishing));
        // An empty "dbl.ha" means no horizontal angle has been stored yet; a value shows the demo
        // instrument is being polled.
        assertTrue("angles polled from the instrument",
                waitFor(() -> !StationSettings.getInstance().getString("dbl.ha", "").isEmpty()));
    }

    /**
     * A new user is offered the R15. Its demo is refused with the reason (the first commit simulates only the
     * R80); over Bluetooth the R15 is joined and polled by its driver (the R25 line protocol: "B" asks for the
     * instrument's parameter settings).
     */
    @Test
    public void newUsersR15ConnectsOverBluetoothAndIsPolled() throws Exception {
        DeviceTestLink.startProgram();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // A bonded shadow device is registered so it appears in the screen's Bluetooth device
        // list.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice r15 = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(r15).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(r15));

        TPSDeviceConnectActivity screen = DeviceTestLink.open(TPSDeviceConnectActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        GeoDropDownSpinner models = screen.findViewById(R.id.activity_device_connect_spinner_type);
        // Without a saved model, the screen's selection is the R15.
        assertEquals(InstrumentModel.BrataniaR15.getTdtName(), models.getSelectedCode());
        RadioGroup modes = screen.findViewById(R.id.activity_device_connect_geo_radiogroup_mode);
        modes.findViewWithTag(ConnectionType.DEMO.getTag()).performClick();
        screen.findViewById(R.id.button_connect).performClick();
        // Demo is refused for the R15, and the reason is shown as a toast.
        assertEquals("Demo mode is available only for the R80.", ShadowToast.getTextOfLatestToast());

        modes.findViewWithTag(ConnectionType.BLUETOOTH.getTag()).performClick();
        ListView devices = screen.findViewById(R.id.btdevicelist);
        // Clicks row 0, the only bonded device, to choose it as the connection target.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        screen.findViewById(R.id.button_connect).performClick();
        assertTrue("connected", waitFor(BluetoothController.getInstance()::isConnected));
        // Gets the shadow socket for this device and service UUID; its output sink gives back, as
        // an InputStream, the bytes the app wrote to the instrument.
        InputStream sent = shadowOf(r15.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                .getOutputStreamSink();
        byte[] query = new byte[3];
        // Waits until at least the three bytes of the first query have been written.
        assertTrue("the driver polls the instrument", waitFor(() -> available(sent) >= 3));
        sent.read(query);
        // The first poll is "B" followed by CR LF.
        assertEquals("B\r\n", new String(query, StandardCharsets.US_ASCII));
    }

    /**
     * Wraps available() so it can be used inside a waitFor lambda; an IOException counts as
     * nothing available, so the wait keeps polling.
     */
    private static int available(InputStream in) {
        try {
            return in.available();
        } catch (IOException e) {
            return 0;
        }
    }
}
