/*
 * Tests the GNSS status screens against a GnssReceiverStandIn that is connected before each test
 * and closed after it. One test reads the satellite table fragment filled from the receiver's GSV
 * stream. Another sends a typed command from the raw I/O screen and looks for the reply in its
 * list. The last turns on data logging and checks the day's NMEA log file. All three wait with
 * waitFor, because the receiver's data arrives on background threads.
 */
package com.bratania.device.activity.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.bratania.device.DeviceTestLink.waitFor;

import com.bratania.device.DeviceTestLink;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.gps.fragment.SateTableFragment;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.project.ProjectManager;
import standin.GnssReceiverStandIn;

/**
 * The receiver status screens, against the "@GNSS" receiver stand-in reached through the app's
 * own Wi-Fi link: satellites (from the stand-in's GSV stream), the raw I/O screen and the NMEA log.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverStatusJobsTest {

    private GnssReceiverStandIn receiver;

    @Before
    public void connect() throws Exception {
        receiver = GnssReceiverStandIn.start();
        // Connects the generic RTK model over the app's Wi-Fi link before every test, so each
        // screen opens with a live data stream.
        DeviceTestLink.connect(GpsDeviceType.BrataniaGenericRTKGNSS, receiver);
    }

    @After
    public void tearDown() {
        // Closes the link and the receiver after every test, even a failing one.
        DeviceTestLink.disconnect(receiver);
    }


    @Test
    public void satelliteTableListsTheTrackedSatellites() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GPSStateActivity.class);
        // setup() runs the activity through create, start and resume, so its views and fragments
        // exist.
        GPSStateActivity screen = Robolectric.buildActivity(GPSStateActivity.class, intent).setup().get();
        ((RadioGroup) screen.findViewById(R.id.gps_state_tabs)).check(R.id.gps_state_tab_table);
        // The fragment is looked up after the table tab is checked, because that tab puts the
        // SateTableFragment into the content area.
        SateTableFragment table = (SateTableFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.gps_state_content);

        // The stand-in tracks six satellites; GP 5 is at elevation 62, azimuth 45, SNR 47.
        assertTrue("six satellites listed",
                waitFor(() -> table.stateRows != null && table.stateRows.size() == 6));
        // Rows are maps of column name to text; the row for GPS 5 is found by its L1 SNR value of
        // "47.0", and if several rows matched, the last one would win.
        Map<String, String> gps5 = null;
        for (Map<String, String> row : table.stateRows) {
            if ("47.0".equals(row.get("Sate_L1"))) {
                gps5 = row;
            }
        }
        assertTrue("GPS 5 listed with its SNR", gps5 != null);
        // The elevation and azimuth columns are keyed by localized string resources, so the keys
        // are read from the screen rather than written as literals.
        assertEquals("62.0", gps5.get(screen.getString(R.string.string_elevation)));
        assertEquals("45.0", gps5.get(screen.getString(R.string.title_azimuth)));
        // The list view's adapter count must match the six rows, which shows the rows are
        // displayed and not only held in the fragment.
        assertEquals(6, ((ListView) table.getView().findViewById(R.id.lv_1)).getAdapter().getCount());
    }

    @Test
    public void typedCommandIsSentAndTheReplyShown() throws Exception {
        GPSDebugIODataActivity screen = Robolectric.buildActivity(GPSDebugIODataActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editText_command)).setText("GET,DEVICE.INFO.SERIAL");
        // The command is sent as typed; the receiver records every command it gets, which the next
        // check relies on.
        screen.findViewById(R.id.button_send).performClick();

        assertTrue("command reached the receiver",
                waitFor(() -> receiver.receivedCommands().contains("GET,DEVICE.INFO.SERIAL")));
        // The data list holds the received text as it arrives, in one or more entries.
        ListView log = (ListView) screen.findViewById(R.id.listView_data);
        assertTrue("reply shown", waitFor(() -> {
            // The screen shows the bytes as they arrive, so a reply may span two entries.
            StringBuilder shown = new StringBuilder();
            // All entries are joined so that a reply split across entries is still found as one
            // string.
            for (int i = 0; i < log.getAdapter().getCount(); i++) {
                shown.append(log.getAdapter().getItem(i));
            }
            return shown.indexOf("@GNSS,GET,DEVICE.INFO.SERIAL,OK,SN0001") >= 0;
        }));
    }

    /** The raw I/O screen's log box sends the receiver's stream to the day's NMEA log. */
    @Test
    public void loggedReceiverDataReachesTheDayLog() throws Exception {
        GPSDebugIODataActivity screen = Robolectric.buildActivity(GPSDebugIODataActivity.class).setup().get();
        // Ticking the log box starts writing the receiver stream to the log file.
        screen.findViewById(R.id.checkBox_LogData).performClick();
        // The file name is the log path, then the current date as year-month-day (%tF), then
        // "-NMEA.txt"; Locale.ENGLISH keeps the digits in ASCII.
        File file = new File(String.format(Locale.ENGLISH, "%s%tF-NMEA.txt", ProjectManager.getInstance().getLogPath(), new Date()));
        // A file that does not exist yet has length 0, so this also waits for the file to be
        // created.
        assertTrue("stream logged", waitFor(() -> file.length() > 0));
        // A GGA sentence in the file shows that the NMEA stream itself is logged and not just some
        // other output.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).contains("GGA,"));
    }
}
