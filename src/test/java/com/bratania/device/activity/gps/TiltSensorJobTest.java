/*
 * Checks the tilt-sensor screen against a GnssReceiverStandIn set up to report a tilt sensor model
 * and a GPS board. The test connects, waits until the app has read the receiver status, and opens
 * SensorConfigActivity. Choosing tilt and pressing OK should send the sensor frequency command to
 * the receiver.
 */
package com.bratania.device.activity.gps;

import static com.bratania.device.DeviceTestLink.waitFor;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bratania.cube.v5.R;
import com.bratania.device.DeviceTestLink;
import com.bratania.device.GpsDeviceType;
import com.bratania.setting.SensorConfigActivity;
import gnss.receiver.DeviceManager;
import standin.GnssReceiverStandIn;

/**
 * Tilt sensor: on a receiver that reports a tilt sensor and a binary board, the sensor
 * screen (SensorConfigActivity) offers Off / E-bubble / Tilt, and OK with Tilt switches the sensor
 * on (SET,SENSOR.FREQUENCY,5).
 */
@RunWith(RobolectricTestRunner.class)
public class TiltSensorJobTest {

    /**
     * Kept as a field so tearDown can close it.
     */
    private GnssReceiverStandIn receiver;

    @After
    public void tearDown() {
        DeviceTestLink.disconnect(receiver);
    }

    @Test
    public void tiltOnIsSentToTheReceiversSensor() throws Exception {
        receiver = GnssReceiverStandIn.start();
        // These values are set before connecting, so the settings the app reads on connect already
        // report a tilt sensor and the board.
        receiver.setValue("SENSOR.INFO.MODEL", "TILT-SURVEY");
        receiver.setValue("DEVICE.INFO.GPSBOARD", "UB4B0");
        DeviceManager manager = DeviceTestLink.connect(GpsDeviceType.BrataniaGenericRTKGNSS, receiver);
        // Waits until the status has been read, so the sensor screen opens knowing which options
        // the receiver supports.
        assertTrue("settings read", waitFor(manager::isStatusOk));

        SensorConfigActivity screen = DeviceTestLink.open(SensorConfigActivity.class);
        // The tilt option is enabled only because of the sensor and board values set above.
        assertTrue("tilt offered", screen.findViewById(R.id.rb_tilton).isEnabled());
        screen.findViewById(R.id.rb_tilton).performClick();
        screen.findViewById(R.id.button_ok).performClick();

        // On failure, the message lists every command the receiver got.
        assertTrue(receiver.receivedCommands().toString(),
                waitFor(() -> receiver.receivedCommands().contains("SET,SENSOR.FREQUENCY,5")));
    }
}
