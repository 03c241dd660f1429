/*
 * Drives the device set-up screens and the device menu under Robolectric. The receiver is created
 * with each test instance, so tearDown always has one to disconnect, even for tests that never
 * call connect. Values a test puts on the receiver before connect (board type, recording, GSM
 * band, current data link) are there for the initial settings read to pick up. Screens that queue
 * commands send them through sendQueue, which must follow the OK click. The radio, G99 dual-link
 * and long-link tests run without a receiver connection and check only what GpsConfigManager
 * stored.
 */
package com.bratania.device.rtk_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.bratania.device.DeviceTestLink.open;
import static com.bratania.device.DeviceTestLink.waitFor;
import static org.robolectric.Shadows.shadowOf;

import com.bratania.device.DeviceTestLink;
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bluetooth2.RadioController;
import app.io.DisconnectReason;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import com.bratania.device.activity.radio.BTRadioDeviceConnectActivity;
import app.gnss2.DataSourceType;
import menu.ActionItemAdapter;
import standin.GnssReceiverStandIn;

/**
 * The receiver set-up screens of the device menu, each opened with the intent its menu item
 * sends, against the "@GNSS" receiver stand-in on the app's own Wi-Fi link: base, static logging,
 * data link, UHF radio, BT radio modem, long-range BT link, data-link status and receiver Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverSetupJobsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh receiver.
     */
    private final GnssReceiverStandIn receiver = GnssReceiverStandIn.start();

    /**
     * Declares Exception so the field initializer's call to start() may throw checked exceptions;
     * Java allows that only when every constructor declares them.
     */
    public ReceiverSetupJobsTest() throws Exception {
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included; it does not close the Bluetooth radio link,
        // which btRadioCorrectionsReachTheReceiver closes itself.
        DeviceTestLink.disconnect(receiver);
    }


    /** Joins the stand-in and waits until its settings are read back (the GETALL queue ran). */
    private void connect() throws Exception {
        DeviceTestLink.connect(GpsDeviceType.BrataniaGenericRTKGNSS, receiver);
        // The serial SN0001 reported by the receiver only shows up in ReceiverBase once the
        // settings read has been processed, so it marks the read done.
        assertTrue("settings read", waitFor(() -> gnss.receiver.ReceiverBase.ensureInstance().deviceInfo.serial.equals("SN0001")));
    }


    /** The screen's OK hands its queue to the command-send screen, which sends it. */
    private void sendQueue() throws Exception {
        Intent[] next = new Intent[1];
        // The intent is kept in an array because getNextStartedActivity removes what it returns,
        // and the lambda must hold on to the first non-null one.
        assertTrue("send screen started",
                waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(GPSCommandSendActivity.class.getName(), next[0].getComponent().getClassName());
        // Setting up the send screen with the captured intent is what actually sends the queued
        // commands to the receiver.
        Robolectric.buildActivity(GPSCommandSendActivity.class, next[0]).setup();
    }

    @Test
    public void deviceMenuOpensTheWorkModeScreens() throws Exception {
        // Builds the main screen with a project before connecting, so the device menu item is
        // reachable.
        com.bratania.cube.MainNavigationActivityCube main = com.bratania.setting.coordsystem.CoordSystemJobsTest.mainWithProject();
        connect();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the new user's project screen
        // Opens the working-mode entry from the device tab of the main menu, which must start
        // WorkPatternSetActivity.
        WorkPatternSetActivity menu = com.bratania.survey.ProgramStart.start(com.bratania.setting.coordsystem.CoordSystemJobsTest
                .openItem(main, R.id.device, MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE));
        GridView grid = menu.findViewById(R.id.gridView);
        ActionItemAdapter items = (ActionItemAdapter) grid.getAdapter();
        // Maps each menu item type that should open a screen to that screen's class; item types
        // missing from the map are skipped by the loop.
        Map<MenuItemType, Class<?>> screens = new java.util.HashMap<>();
        screens.put(MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_STATIC_GEO, StaticSetActivity.class);
        screens.put(MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_BASE_GEO, BaseSetActivity.class);
        screens.put(MenuItemType.MENU_TYPE_DEVICE_WORKING_MODE_ROVER_GEO, RoverSetActivity.class);
        // Cleared again so each getNextStartedActivity below returns the intent of the click just
        // made.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        int opened = 0;
        for (int p = 0; p < items.getCount(); p++) {
            Class<?> screen = screens.get(items.getItemType(p));
            if (screen != null) {
                Thread.sleep(1250); // past the menu's double-click guard (real time)
                grid.performItemClick(items.getView(p, null, grid), p, p);
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(screen.getName(), started.getComponent().getClassName());
                opened++;
            }
        }
        // One opening per map entry is expected, so a missing or duplicated menu item breaks the
        // count of three.
        assertEquals(3, opened);
    }

    @Test
    public void baseSetupStartsTheBaseWithItsSiteIdOnTheUhfRadio() throws Exception {
        connect();
        BaseSetActivity screen = open(BaseSetActivity.class);
        ((EditText) screen.findViewById(R.id.edittext1)).setText("12");
        // The UHF radio picked by its label opens the internal radio screen, for a base.
        Spinner links = screen.findViewById(R.id.spinner1);
        // Picks the link by its visible label; if several rows matched, the last would win.
        for (int i = 0; i < links.getCount(); i++)
            if ("UHF radio".equals(links.getItemAtPosition(i).toString()))
                links.setSelection(i);
        // Runs the spinner's selection callback, which changes what the Set button opens.
        shadowOf(Looper.getMainLooper()).idle();
        // For UHF, Set must open RadioSetActivity with the WorkModeBase extra true; the radio
        // screen is only set up, and OK is pressed on the base screen.
        screen.findViewById(R.id.btn_set).performClick();
        Intent radio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RadioSetActivity.class.getName(), radio.getComponent().getClassName());
        assertTrue(radio.getBooleanExtra("WorkModeBase", false));
        Robolectric.buildActivity(RadioSetActivity.class, radio).setup();
        screen.findViewById(R.id.button_ok).performClick();
        sendQueue();

        // The received commands are the failure message. Sys mode and data link are asserted after
        // the site id arrived, since they travel in the same queue.
        assertTrue(receiver.receivedCommands().toString(), waitFor(() -> "12".equals(receiver.getValue("GPS.BASE.SITE_ID"))));
        assertEquals("BASE", receiver.getValue("DEVICE.SYS_MODE"));
        assertEquals("UHF", receiver.getValue("DEVICE.CUR_DATALINK"));
    }

    /** The base on an L1 receiver (its board reports L1): each picked base data link is the one sent. */
    @Test
    public void l1BaseSendsThePickedDataLink() throws Exception {
        // Set before connect so that the settings read sees an L1 board.
        receiver.setValue("DEVICE.INFO.GPSBOARD", "UB-L1");
        connect();
        // Each link's Set button text and the screen that Set opens.
        for (String[] link : new String[][] {{"External radio", "EXT", "External radio", ExternalRadioSetActivity.class.getName()},
                {"Dual link", "DUAL", "Network and external radio", DualSetActivity.class.getName()}}) {
            // Each pass opens a new base screen against the same receiver, so the second pass
            // waits for the link value to change from EXT to DUAL.
            BaseSetActivity screen = open(BaseSetActivity.class);
            Spinner links = screen.findViewById(R.id.spinner1);
            for (int i = 0; i < links.getCount(); i++)
                if (link[0].equals(links.getItemAtPosition(i).toString()))
                    links.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(link[0], links.getSelectedItem().toString());
            assertEquals(link[2], ((Button) screen.findViewById(R.id.btn_set)).getText().toString());
            screen.findViewById(R.id.btn_set).performClick();
            // The screen Set opens is only checked by class, not built; OK on the base screen
            // sends the link on its own.
            assertEquals(link[3], shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            screen.findViewById(R.id.button_ok).performClick();
            sendQueue();
            assertTrue(receiver.receivedCommands().toString(), waitFor(() -> link[1].equals(receiver.getValue("DEVICE.CUR_DATALINK"))));
        }
    }

    @Test
    public void baseAntennaPickedOnTheSpinnerIsSavedAsThatMeasureType() throws Exception {
        connect();
        BaseSetActivity base = open(BaseSetActivity.class);
        // This button opens the base antenna screen, which is built from the base screen's started
        // intent.
        base.findViewById(R.id.button2).performClick();
        SetBaseAntennaActivity screen = Robolectric.buildActivity(SetBaseAntennaActivity.class,
                shadowOf(base).getNextStartedActivity()).setup().get();
        ((Spinner) screen.findViewById(R.id.spinner1)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // OK stores the picked antenna type in GpsConfigManager, the only place the test checks.
        screen.findViewById(R.id.buttonOK).performClick();

        // Spinner position 1 is the second allowed type, measure type 2 (codes start at 1).
        assertEquals(2, GpsConfigManager.getInstance().getAntennaBase().getMeasureType());
    }

    @Test
    public void staticSetupLogsUnderThePointName() throws Exception {
        connect();
        StaticSetActivity screen = open(StaticSetActivity.class);
        ((EditText) screen.findViewById(R.id.editText_PointName)).setText("PT01");
        // OK must queue static mode together with the point name for the receiver's recording.
        screen.findViewById(R.id.button_ok).performClick();
        sendQueue();

        assertTrue(receiver.receivedCommands().toString(), waitFor(() -> "PT01".equals(receiver.getValue("DEVICE.RECORD.POINTNAME"))));
        assertEquals("STATIC", receiver.getValue("DEVICE.SYS_MODE"));
    }

    @Test
    public void recordingReceiverIsStoppedFromTheDeviceMenu() throws Exception {
        // Set before connect so the settings read reports recording and the menu offers the stop
        // item.
        receiver.setValue("GPS.OBSERVE", "ENABLE");
        connect();
        WorkPatternSetActivity menu = open(WorkPatternSetActivity.class);
        GridView grid = menu.findViewById(R.id.gridView);
        ActionItemAdapter items = (ActionItemAdapter) grid.getAdapter();
        int stop = -1;
        // The stop item is searched by its type; -1 means the menu did not offer it.
        for (int p = 0; p < items.getCount(); p++) {
            if (items.getItemType(p) == MenuItemType.MENU_TYPE_DEVICE_STOPRECORD) {
                stop = p;
            }
        }
        assertTrue("stop record offered while recording", stop >= 0);
        grid.performItemClick(items.getView(stop, null, grid), stop, stop);

        // Clicking the stop item sends its command straight away, with no send screen.
        assertTrue(receiver.receivedCommands().toString(),
                waitFor(() -> receiver.receivedCommands().contains("SET,DEVICE.RECORD.STOPRECORD")));
    }

    /** The base's network link with a receiver that reports its GSM band: OK keeps the stored 2G setting. */
    @Test
    public void baseNetworkOkKeepsTheStored2gSetting() throws Exception {
        // Set before connect, and the wait confirms ReceiverBase took the reported GSM band before
        // the screen opens.
        receiver.setValue("NETWORK.GSMBAND", "YES");
        connect();
        assertTrue("GSM band reported", waitFor(() -> gnss.receiver.ReceiverBase.ensureInstance().isGsmBandEnabled()));
        // The stored value is set to true before the screen opens, so a screen that overwrote it
        // on OK would leave it false.
        GpsConfigManager.getInstance().getConfig().config.ntrip.sendNmea = true;
        BaseNetworkSetActivity screen = open(BaseNetworkSetActivity.class);
        screen.findViewById(R.id.button_ok).performClick();

        assertTrue(GpsConfigManager.getInstance().getConfig().config.ntrip.sendNmea);
    }

    @Test
    public void chosenDataLinkIsSetOnTheReceiver() throws Exception {
        connect();
        DataLink_Set_Activity screen = open(DataLink_Set_Activity.class);
        Spinner links = screen.findViewById(R.id.spinner1);
        for (int i = 0; i < links.getCount(); i++) {
            // Spinner items are ConfigEntry objects, matched by mode rather than label;
            // DeviceInternalNetwork_1 is expected to arrive as NETWORK.
            if (((ConfigEntry) links.getItemAtPosition(i)).mode == DataSourceType.DeviceInternalNetwork_1) {
                links.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.button_ok).performClick();
        sendQueue();

        assertTrue(receiver.receivedCommands().toString(), waitFor(() -> "NETWORK".equals(receiver.getValue("DEVICE.CUR_DATALINK"))));
    }

    @Test
    public void radioChannelAndFrequencyAreStored() throws Exception {
        RadioSetActivity screen = open(RadioSetActivity.class);
        int protocol = GpsConfigManager.getInstance().getConfig().config.rtcm.channel; // no receiver: a protocol this screen can't change
        ((Spinner) screen.findViewById(R.id.spinner1)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.edittext_Channel)).setText("450.125");
        screen.findViewById(R.id.button_ok).performClick();

        assertEquals(3, GpsConfigManager.getInstance().getConfig().config.rtcm.retryCount);
        // Doubles are compared with a small tolerance rather than exactly.
        assertEquals(450.125, GpsConfigManager.getInstance().getConfig().config.rtcm.frequencies[2], 1e-9);
        assertEquals(protocol, GpsConfigManager.getInstance().getConfig().config.rtcm.channel);
    }

    /** The dual-link screen of a G99 base: OK with the retry count cleared saves the screen, keeping the stored count. */
    @Test
    public void g99DualLinkOkWithTheRetryCountClearedKeepsTheStoredCount() throws Exception {
        // Read before the screen opens so the cleared field can be compared with what was stored
        // before.
        int stored = GpsConfigManager.getInstance().getConfig().config.ntrip.retryCount;
        DualSetActivity_G99 screen = open(DualSetActivity_G99.class);
        ((EditText) screen.findViewById(R.id.edittext3)).setText("");
        screen.findViewById(R.id.button_ok).performClick();

        // An empty retry count must not block OK: the screen closes and the stored count is
        // unchanged.
        assertTrue("screen closed by OK", screen.isFinishing());
        assertEquals(stored, GpsConfigManager.getInstance().getConfig().config.ntrip.retryCount);
    }

    @Test
    public void btRadioCorrectionsReachTheReceiver() throws Exception {
        connect();
        // Grants the Bluetooth and location permissions the connect screen checks before it lists
        // devices or connects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice radio = adapter.getRemoteDevice("00:11:22:33:44:66");
        // The single bonded device is what the screen lists at row 0.
        shadowOf(adapter).setBondedDevices(Collections.singleton(radio));

        BTRadioDeviceConnectActivity screen = open(BTRadioDeviceConnectActivity.class);
        ListView list = screen.findViewById(R.id.btdevicelist);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        screen.findViewById(R.id.button_connect).performClick();
        // Waits until RadioController reports the radio link is up before any data is fed.
        assertTrue("radio link up", waitFor(() -> RadioController.getInstance().isConnected()));

        // The radio modem streams RTCM over its serial-port profile socket.
        BluetoothSocket socket = radio.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Counter taken before the write, so only the growth caused by this data is measured.
        long before = receiver.ignoredBytes();
        byte[] rtcm = new byte[64];
        java.util.Arrays.fill(rtcm, (byte) 0xD3);
        // The feeder writes into the socket's input stream, the data the app reads from the radio.
        shadowOf(socket).getInputStreamFeeder().write(rtcm);
        // All 64 fed bytes must have been forwarded to the receiver.
        assertTrue("corrections written to the receiver", waitFor(() -> receiver.ignoredBytes() - before >= rtcm.length));
        // Closes the radio link here because tearDown only disconnects the receiver.
        RadioController.getInstance().disconnect(DisconnectReason.UserRequest);
    }

    @Test
    public void longLinkStoresTheChosenBondedDeviceAndPin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice radio = adapter.getRemoteDevice("00:11:22:33:44:55");
        // Makes the one device bonded so the long-link screen lists it at row 0.
        shadowOf(adapter).setBondedDevices(Collections.singleton(radio));

        Datalink_LongLink_Activity screen = open(Datalink_LongLink_Activity.class);
        ListView list = screen.findViewById(R.id.btdevicelist);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((EditText) screen.findViewById(R.id.editText_pin)).setText("4321");
        // OK stores the picked device's address and the typed PIN in GpsConfigManager without any
        // receiver connection.
        screen.findViewById(R.id.button_ok).performClick();

        assertEquals("00:11:22:33:44:55", GpsConfigManager.getInstance().getBluetoothAddress());
        assertEquals("4321", GpsConfigManager.getInstance().getBluetoothPin());
    }

    @Test
    public void radioLinkStatusScreenShowsTheLinkAndResetsTheRadio() throws Exception {
        // Set before connect so the status screen reads UHF as the current link.
        receiver.setValue("DEVICE.CUR_DATALINK", "UHF");
        connect();
        DataLinkStateSetActivity screen = open(DataLinkStateSetActivity.class);
        ListView info = screen.findViewById(R.id.listview_Info);
        // List rows are maps; the first row's Content entry shows the current link.
        assertEquals("UHF", ((Map<?, ?>) info.getAdapter().getItem(0)).get("Content"));

        // This button must send the radio reset command directly, with no send screen.
        screen.findViewById(R.id.button3).performClick();
        assertTrue(receiver.receivedCommands().toString(), waitFor(() -> receiver.receivedCommands().contains("SET,RADIO.RESET")));
    }

    @Test
    public void wifiClientModeJoinsTheChosenNetwork() throws Exception {
        connect();
        WiFiModeSettingActivity screen = open(WiFiModeSettingActivity.class);
        ((GeoDropDownSpinner) screen.findViewById(R.id.geo_spinner_wifi_mode)).selectPosition(1); // client
        ((GeoEditDropdownSpinner) screen.findViewById(R.id.geo_spinner_wifi_ssid)).setInputText("FIELD");
        ((EditText) screen.findViewById(R.id.editText_WIFI_Password)).setText("pw12345");
        // OK queues client mode, the SSID and the password, which sendQueue then sends.
        screen.findViewById(R.id.button_ok).performClick();
        sendQueue();

        assertTrue(receiver.receivedCommands().toString(), waitFor(() -> "FIELD".equals(receiver.getValue("DEVICE.WIFI.SSID"))));
        assertEquals("pw12345", receiver.getValue("DEVICE.WIFI.PASS"));
        // The client position chosen on the mode spinner must arrive as CLIENT.
        assertEquals("CLIENT", receiver.getValue("DEVICE.WIFI.MODE"));
    }
}
