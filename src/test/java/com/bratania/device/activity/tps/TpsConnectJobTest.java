package com.bratania.device.activity.tps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.bratania.device.DeviceTestLink.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.RadioGroup;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.bratania.device.DeviceTestLink;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.instrument.InstrumentModel;
import app.io.DisconnectReason;
import app.store.BluetoothController;
import app.store.ConnectionType;
import app.store.StationSettings;
import com.bratania.cube.config.TpsConfig;
import com.bratania.cube.v5.R;

/**
 * Job 23: the total-station connect screen (main menu, device) joins the R80 in demo mode, the
 * code's own simulated instrument: the link comes up, the screen closes, and the instrument's
 * polled angles reach the station settings.
 */
@RunWith(RobolectricTestRunner.class)
public class TpsConnectJobTest {

    @After
    public void tearDown() {
        BluetoothController.getInstance().stopMeasuring(DisconnectReason.Programmatic);
    }


    @Test
    public void demoR80ConnectsAndReportsAngles() throws Exception {
        DeviceTestLink.startProgram();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TpsConfig.getInstance().setInstrumentModel(InstrumentModel.BrataniaR80);
        TpsConfig.getInstance().setConnectionType(ConnectionType.BLUETOOTH);

        TPSDeviceConnectActivity screen = DeviceTestLink.open(TPSDeviceConnectActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RadioGroup modes = screen.findViewById(R.id.activity_device_connect_geo_radiogroup_mode);
        assertEquals("Bluetooth and demo offered for the R80", 2, modes.getChildCount());
        modes.findViewWithTag(ConnectionType.DEMO.getTag()).performClick();
        assertEquals(ConnectionType.DEMO, BluetoothController.getInstance().getCurrentMode());

        screen.findViewById(R.id.button_connect).performClick();
        assertTrue("connected", waitFor(BluetoothController.getInstance()::isConnected));
        assertTrue("screen closes once connected", waitFor(screen::isFinishing));
        assertTrue("angles polled from the instrument",
                waitFor(() -> !StationSettings.getInstance().getString("dbl.ha", "").isEmpty()));
    }
}
