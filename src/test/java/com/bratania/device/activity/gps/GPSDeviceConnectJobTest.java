package com.bratania.device.activity.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.bratania.device.DeviceTestLink.waitFor;
import static org.robolectric.Shadows.shadowOf;

import com.bratania.device.DeviceTestLink;
import android.Manifest;
import android.content.Intent;
import android.widget.Button;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.io.GpsWifiIo;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceManager;
import standin.GnssReceiverStandIn;

/**
 * Job 1: the connect screen the main menu opens (GPSDeviceConnectActivity) joins the receiver
 * chosen in the settings over Wi-Fi; the receiver's address setting points at the "@GNSS"
 * stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class GPSDeviceConnectJobTest {

    private GnssReceiverStandIn receiver;

    @After
    public void tearDown() {
        DeviceTestLink.disconnect(receiver);
    }


    @Test
    public void connectButtonJoinsTheReceiverAndReadsItsSettings() throws Exception {
        receiver = GnssReceiverStandIn.start();
        GpsWifiIo.setDefaultAddress("127.0.0.1", receiver.getPort());
        GpsConfig.getInstance().setDeviceModel(GpsDeviceType.BrataniaGenericRTKGNSS);
        GpsConfig.getInstance().setConnectionType(ConnectionType.WIFI);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GPSDeviceConnectActivity.class);
        GPSDeviceConnectActivity screen = Robolectric.buildActivity(GPSDeviceConnectActivity.class, intent).setup().get();
        screen.findViewById(R.id.button_connect).performClick();

        assertTrue("link up", waitFor(DeviceManager.getInstance()::isConnected));
        assertTrue("settings read back", waitFor(() -> receiver.receivedCommands().contains("GETALL")));
        assertEquals(screen.getString(R.string.button_disconnect),
                ((Button) screen.findViewById(R.id.button_connect)).getText().toString());
    }
}
