/*
 * Tests walk the distance-meter flow under Robolectric: the setup screen searches for and connects
 * a meter, then a measure request with code 12 opens a measure screen whose result intent carries
 * the reading in "Dist". The first test puts an SDK Device into DistoManager2's available list.
 * The second builds a BLE meter from Robolectric's Bluetooth shadows and plays its GATT answer to
 * the app's written "dt". The third connects a meter that reads nothing. DistoManager2 is a
 * singleton shared by all of them, so noMeter empties it after each test; connectFirstListed and
 * toMainMenuWithBluetooth are shared steps.
 */
package com.bratania.survey.disto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;

import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.v5.R;
import com.bratania.survey.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import ch.leica.sdk.Devices.Device;
import ch.leica.sdk.Types;

/**
 * The laser distance meter: the Device tab's setup screen finds and connects a Leica meter
 * (the SDK stand-in), then the measure screen a COGO screen opens hands its reading back.
 */
@RunWith(RobolectricTestRunner.class)
public class DistoJobTest {

    /**
     * DistoManager2 outlives each test. connectFirstListed always picks row 0, so a device left in
     * the available list would be listed, and picked, in the next test's search.
     */
    @After
    public void noMeter() {
        // Both the connected device and the search list are cleared; clearing only one would still
        // leave a meter reachable through the other.
        DistoManager2.getInstance().setCurrentDevice(null);
        DistoManager2.getInstance().getAvailableDevices().clear();
    }

    /**
     * The device goes into the available list before the setup screen opens, so Search has exactly
     * one entry to show at row 0.
     */
    @Test
    public void connectedLeicaMeterHandsItsReadingToTheCaller() {
        // The permission and feature grants are harmless for the SDK device but keep this test on
        // the same start as the BLE test.
        MainNavigationActivityCube main = toMainMenuWithBluetooth();
        // a meter in range, aimed at a wall 12.345 m away
        Device meter = new Device("D510-1", "DISTO D510", Types.ConnectionType.ble);
        // The reading set here is the exact value the final assertion expects within 1e-9, so the
        // screens must pass 12.345 through unchanged.
        meter.aimAt(12.345);
        DistoManager2.getInstance().getAvailableDevices().add(meter);

        // the Device tab's intent (MainMenuController): search, pick the meter, connect
        DistoSetupActivity setup = ProgramStart.start(new Intent(main, DistoSetupActivity.class)
                .putExtra("IsForResult", false).putExtra("ReqCode", -1).putExtra("StrParam", "").putExtra("IntParam", -1));
        // Idling after Search runs the queued main-looper work that fills the list, which
        // connectFirstListed then reads at position 0.
        setup.findViewById(R.id.button_search).performClick();
        ProgramStart.idle();
        connectFirstListed(setup);

        // a COGO screen's measure request (code 12) with the meter connected: Measure, then OK
        assertTrue(DistoManager.getInstance().getDriver().startSetup(main, 12, "", 1));
        // startSetup must have returned true and left an intent for the measure activity on main;
        // nextTo picks that intent and it is started here.
        LeicaDistoMeasureActivity measure = ProgramStart.start(ProgramStart.nextTo(main, LeicaDistoMeasureActivity.class));
        measure.findViewById(R.id.button_measure).performClick();
        // The reading must reach the screen before OK, so the looper is idled between Measure and
        // OK.
        ProgramStart.idle();
        measure.findViewById(R.id.button_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(measure).getResultCode());
        // getDoubleExtra defaults to 0, so a result without "Dist" fails this check instead of
        // passing silently.
        assertEquals(12.345, shadowOf(measure).getResultIntent().getDoubleExtra("Dist", 0), 1e-9);
    }

    /**
     * Opens the main menu, then grants the Bluetooth, location and network permissions on the
     * application shadow.
     */
    private static MainNavigationActivityCube toMainMenuWithBluetooth() {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        Application app = RuntimeEnvironment.getApplication();
        // Granting on the application shadow applies to every later permission check in the test,
        // including the LE scan started by Search.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE");
        // Declares BLE hardware so that checks for the bluetooth_le feature find it present.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        // Enables the network location provider, which a BLE scan path may check before scanning.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled("network", true);
        return main;
    }

    /**
     * Brand 2: a Mileseey meter played with Robolectric's Bluetooth shadows. It advertises to the
     * app's LE scan, accepts the GATT link with one write/notify characteristic, and answers the
     * app's "dt" with "12.345m\r\n"; the measure screen hands that reading back.
     */
    @Test
    public void connectedMileseeyMeterAnswersDtWithItsReading() {
        // This test connects through the real Bluetooth APIs, so it needs the same grants as the
        // first test plus the adapter and service set up below.
        MainNavigationActivityCube main = toMainMenuWithBluetooth();
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The shadow adapter starts out disabled; Search would have no enabled radio to scan with.
        shadowOf(adapter).setEnabled(true);
        // the service the scanner binds, created as Android creates it
        MileseeyACSUtilityService service = Robolectric.setupService(MileseeyACSUtilityService.class);
        // Any bindService to this component receives this instance's binder, so the scanner talks
        // to the service that was created a line above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MileseeyACSUtilityService.class), service.onBind(null));
        // the meter
        BluetoothDevice meter = adapter.getRemoteDevice("C4:7F:51:00:12:34");
        shadowOf(meter).setName("Mileseey P7");
        // One characteristic with both write and notify properties carries the "dt" command out
        // and the reading back. Its random UUID means the app must find it by its properties, not
        // by a fixed id.
        BluetoothGattCharacteristic channel = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattService gattService = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gattService.addCharacteristic(channel);
        // The interceptor runs when the app opens a GATT link to the meter. It publishes the
        // service, allows notifications on the channel and reports the link as connected. Without
        // it the connection would never complete and the setup screen would stay open.
        shadowOf(meter).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(gattService);
            shadowOf(gatt).allowCharacteristicNotification(channel);
            shadowOf(gatt).notifyConnection(meter.getAddress());
        });

        // the Device tab's intent: brand Mileseey, Search (the meter advertises), pick it, Connect
        ActivityController<DistoSetupActivity> screen = Robolectric.buildActivity(DistoSetupActivity.class, new Intent(main, DistoSetupActivity.class)
                .putExtra("IsForResult", false).putExtra("ReqCode", -1).putExtra("StrParam", "").putExtra("IntParam", -1)).setup();
        DistoSetupActivity setup = screen.get();
        // The brand radio button is clicked before Search, and the looper is idled, so Search
        // takes this brand's BLE scan path.
        setup.findViewById(R.id.RadioButton_Bratania).performClick();
        ProgramStart.idle();
        setup.findViewById(R.id.button_search).performClick();
        ProgramStart.idle();
        // Search must have registered an LE scan callback. Calling it with RSSI -60 and an empty
        // scan record plays the meter advertising once, which puts it in the list.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(meter, -60, new byte[0]);
        ProgramStart.idle();
        connectFirstListed(setup);
        // The setup screen has already finished on connect; running pause, stop and destroy takes
        // it through the rest of its lifecycle as Android would.
        screen.pause().stop().destroy();

        // a COGO screen's measure request (code 12): Measure sends "dt", the meter answers, OK
        assertTrue(DistoManager.getInstance().getDriver().startSetup(main, 12, "", 1));
        // The driver chosen during setup decides which measure activity startSetup launches;
        // nextTo picks the one for this brand.
        MileseeyDistoMeasureActivity measure = ProgramStart.start(ProgramStart.nextTo(main, MileseeyDistoMeasureActivity.class));
        measure.findViewById(R.id.button_measure).performClick();
        // Index 0 is the GATT link opened while connecting in the setup screen; the measure screen
        // writes on that same link.
        BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
        // The last bytes written must be exactly the two ASCII characters "dt", with no
        // terminator.
        assertEquals("dt", new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.US_ASCII));
        // The answer carries a unit letter and CRLF, so the app must strip both before parsing
        // 12.345.
        channel.setValue("12.345m\r\n".getBytes(StandardCharsets.US_ASCII));
        // The app's own GATT callback is called directly, as if the meter had sent a notification
        // on the channel.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, channel);
        ProgramStart.idle();
        measure.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(measure).getResultCode());
        assertEquals(12.345, shadowOf(measure).getResultIntent().getDoubleExtra("Dist", 0), 1e-9);
        // The default of 2 makes a missing "MsType" extra fail just like an explicit 2.
        assertTrue("the COGO callers drop MsType 2", shadowOf(measure).getResultIntent().getIntExtra("MsType", 2) != 2);
        // DistoManager3 still holds the BLE link, and noMeter only clears DistoManager2, so the
        // link is closed here.
        DistoManager3.getInstance().disconnect();
    }

    /** A meter that reads nothing (aimed at nothing): the failure is told, nothing is listed, OK stays off. */
    @Test
    public void noReadingIsToldAndCannotBeReturned() {
        // The setup screen is skipped: the driver is selected and the device set and connected
        // directly on the managers.
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        // This meter is never given a distance with aimAt, so a measure returns no reading.
        Device meter = new Device("D510-2", "DISTO D510", Types.ConnectionType.ble);
        DistoManager.getInstance().selectDriver(DistoType.dbLeica);
        DistoManager2.getInstance().setCurrentDevice(meter);
        meter.connect();
        assertTrue(DistoManager.getInstance().getDriver().startSetup(main, 12, "", 1));
        LeicaDistoMeasureActivity measure = ProgramStart.start(ProgramStart.nextTo(main, LeicaDistoMeasureActivity.class));
        measure.findViewById(R.id.button_measure).performClick();
        ProgramStart.idle();
        // The failure must be told through the most recent alert dialog, with the screen's
        // measure-failed string as its message.
        assertEquals(measure.getString(R.string.distomeasure_measurefailed),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed measure adds no row to the list of readings.
        assertEquals(0, ((ListView) measure.findViewById(R.id.lvDistoMeasures)).getAdapter().getCount());
        measure.findViewById(R.id.button_ok).performClick();
        // With nothing to return, OK must not finish the screen, so the caller receives no result.
        assertFalse(measure.isFinishing());
    }

    /** Picks the first meter of the search list and connects: the setup screen closes with OK. */
    private static void connectFirstListed(DistoSetupActivity setup) {
        // The caller must have run Search and idled first; with an empty adapter, getView(0) has
        // no row to return.
        ListView list = setup.findViewById(R.id.disto_list);
        // The item click uses the adapter's own view for row 0, position 0 and id 0, as a tap on
        // the first row would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Connect acts on the row selected just before, so the item click has to come first.
        setup.findViewById(R.id.button_connect).performClick();
        ProgramStart.idle();
        // The setup screen must finish with RESULT_OK by itself once connected; the two checks
        // fail if the connection never completes.
        assertTrue("setup not closed on connection", setup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
    }
}
