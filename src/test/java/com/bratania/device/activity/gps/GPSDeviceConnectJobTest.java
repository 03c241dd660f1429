/*
 * Walks the real path from program start to a connected GNSS receiver. A GnssReceiverStandIn runs
 * on a local port, and GpsWifiIo's default address is pointed at it. The main menu's device item
 * then opens the connect screen, where the model and Wi-Fi mode are chosen. The first connect
 * click only triggers the permission request; after the permissions are granted, the second click
 * connects. The test checks the link state, the GETALL settings query seen by the receiver, the
 * button label and the saved connection type.
 */
package com.bratania.device.activity.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.bratania.device.DeviceTestLink.waitFor;
import static org.robolectric.Shadows.shadowOf;

import com.bratania.device.DeviceTestLink;
import android.widget.Button;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.io.GpsWifiIo;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import gnss.receiver.ConnectionType;
import com.bratania.setting.coordsystem.CoordSystemJobsTest;
import com.bratania.survey.ProgramStart;
import gnss.receiver.DeviceManager;
import standin.GnssReceiverStandIn;

/**
 * From the program's start, the main menu's device item "Connect" opens GPSDeviceConnectActivity; the model
 * and the Wi-Fi link picked there join the receiver, whose address setting points at the "@GNSS" stand-in on this
 * machine.
 */
@RunWith(RobolectricTestRunner.class)
public class GPSDeviceConnectJobTest {

    /**
     * Kept as a field so tearDown can close the receiver it started.
     */
    private GnssReceiverStandIn receiver;

    @After
    public void tearDown() {
        // Runs even when the test fails, so the link and the receiver's port do not carry over
        // into later tests.
        DeviceTestLink.disconnect(receiver);
    }


    @Test
    public void connectButtonJoinsTheReceiverAndReadsItsSettings() throws Exception {
        receiver = GnssReceiverStandIn.start();
        // This must be set before connecting, because the Wi-Fi link uses the default address to
        // reach the receiver's loopback port.
        GpsWifiIo.setDefaultAddress("127.0.0.1", receiver.getPort());
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the new user's project screen
        // openItem opens the device item's communication entry, and ProgramStart.start brings up
        // the activity that the menu started.
        GPSDeviceConnectActivity screen = ProgramStart.start(CoordSystemJobsTest.openItem(main, R.id.device, MenuItemType.MENU_TYPE_DEVICE_COMMUNICATION));
        ((GeoDropDownSpinner) screen.findViewById(R.id.activity_device_connect_spinner_type)).selectByCode(GpsDeviceType.BrataniaGenericRTKGNSS.getTypeName());
        ((RadioButton) screen.findViewById(R.id.groupMode).findViewWithTag(ConnectionType.WIFI.getLabel())).performClick();
        screen.findViewById(R.id.button_connect).performClick(); // first asks for the Bluetooth permissions: allowed
        // Grants exactly the permissions the screen last asked for, whatever that set is on the
        // simulated SDK level.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // Lets the main looper handle the permission result before the button is pressed again.
        ProgramStart.idle();
        // With the permissions in place, this second click is the one that actually starts the
        // connection.
        screen.findViewById(R.id.button_connect).performClick();

        assertTrue("link up", waitFor(DeviceManager.getInstance()::isConnected));
        // GETALL reaching the receiver shows that the app read the receiver's settings after
        // connecting, not just that the socket opened.
        assertTrue("settings read back", waitFor(() -> receiver.receivedCommands().contains("GETALL")));
        // The connect button shows the disconnect label once the link is up.
        assertEquals(screen.getString(R.string.button_disconnect),
                ((Button) screen.findViewById(R.id.button_connect)).getText().toString());
        // The chosen link type is stored in GpsConfig, not only shown on the screen.
        assertEquals(ConnectionType.WIFI, GpsConfig.getInstance().getConnectionType());
    }
}
