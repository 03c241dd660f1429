package com.bratania.tools.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.bratania.cube.v5.R;
import com.bratania.device.DeviceTestLink;
import com.bratania.survey.ProgramStart;

/**
 * A radio base-station module on the serial port ttyHSL0. The module's stand-in is a Unix-domain socket
 * served as ttyHSL0 in the folder the setting cube.dev.dir points the device folder /dev at; the screen reaches it
 * through SerialPortRadio and the native serial port. It answers a channel query "cfg_ch_N" with "N 43N.125" and a
 * setting with "OK" (channel 2's with "ERROR").
 */
@RunWith(RobolectricTestRunner.class)
public class RadioStationJobTest {

    @Rule
    public TemporaryFolder dev = new TemporaryFolder();

    private final List<String> received = new CopyOnWriteArrayList<>();

    /** Serves the module's stand-in and opens the screen's link to it with Open (port ttyHSL0, 38400 baud). */
    private RadioStationSettingActivity open(RadioStationSettingActivity screen) throws IOException {
        System.setProperty("cube.dev.dir", dev.getRoot().getPath());
        ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(dev.getRoot().toPath().resolve("ttyHSL0")));
        Thread module = new Thread(() -> {
            try (SocketChannel link = server.accept(); BufferedReader in = new BufferedReader(Channels.newReader(link, "US-ASCII"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    received.add(line);
                    String reply = line.matches("cfg_ch_\\d") ? line.charAt(7) + " 43" + line.charAt(7) + ".125"
                            : line.startsWith("cfg_ch_2 ") ? "ERROR" : "OK";
                    link.write(ByteBuffer.wrap(reply.getBytes()));
                }
            } catch (IOException e) {
                // the screen closed the link
            }
        });
        module.setDaemon(true);
        module.start();
        screen.findViewById(R.id.activity_radio_station_setting_btn_open).performClick();
        assertTrue("link open", screen.radioLink.isOpen());
        return screen;
    }

    /** Set writes the eight channels, then current channel, protocol and both bauds, one step per reply; a step's
     *  label turns black only on "OK", yet any reply moves on to the next step. */
    @Test
    public void setWritesEveryStepToTheModuleAndMarksOnlyAcknowledgedOnes() throws Exception {
        ProgramStart.createProject("Radio");
        // The intent of the Tools item "Radio station setting" (MainMenuController, ordinal 30).
        RadioStationSettingActivity screen = open(ProgramStart.start(new Intent(ProgramStart.main, RadioStationSettingActivity.class)));
        int[] channels = {R.id.activity_radio_station_setting_edit_chanel_1, R.id.activity_radio_station_setting_edit_chanel_2,
                R.id.activity_radio_station_setting_edit_chanel_3, R.id.activity_radio_station_setting_edit_chanel_4,
                R.id.activity_radio_station_setting_edit_chanel_5, R.id.activity_radio_station_setting_edit_chanel_6,
                R.id.activity_radio_station_setting_edit_chanel_7, R.id.activity_radio_station_setting_edit_chanel_8};
        for (int i = 0; i < channels.length; i++) {
            ((EditText) screen.findViewById(channels[i])).setText(String.valueOf(440 + i));
        }
        screen.findViewById(R.id.activity_radio_station_setting_btn_set).performClick();
        String done = screen.getString(R.string.activity_radio_station_setting_toast_set_succeed);
        assertTrue("set done", DeviceTestLink.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(12, received.size());
        assertEquals("cfg_ch_1 440.0", received.get(0));
        assertEquals("cfg_ch_2 441.000", received.get(1));
        assertTrue(received.get(11), received.get(11).startsWith("cfg_baud "));
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.activity_radio_station_setting_label_chanel_2)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) screen.findViewById(R.id.activity_radio_station_setting_label_chanel_8)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) screen.findViewById(R.id.activity_radio_station_setting_label_baud_air)).getCurrentTextColor());
    }

    /** Read walks the channels, one "cfg_ch_N" query per reply ("N frequency"), and shows each frequency. */
    @Test
    public void readShowsEachChannelFrequency() throws Exception {
        RadioStationSettingActivity screen = open(DeviceTestLink.open(RadioStationSettingActivity.class));
        screen.findViewById(R.id.activity_radio_station_setting_btn_read).performClick();
        EditText eighth = screen.findViewById(R.id.activity_radio_station_setting_edit_chanel_8);
        assertTrue("channels read", DeviceTestLink.waitFor(() -> eighth.getText().length() > 0));
        assertEquals("431.125", ((EditText) screen.findViewById(R.id.activity_radio_station_setting_edit_chanel_1)).getText().toString());
        assertEquals("438.125", eighth.getText().toString());
    }
}
