package com.bratania.tools.radio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.bratania.cube.v5.R;

/**
 * Job 27: reading a radio base-station module walks its channels, one "cfg_ch_N" query per reply
 * ("N frequency"), and shows each frequency. The module sits on a device tty that this machine
 * has not, so its replies are handed to the screen's link callback as the read thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioStationJobTest {

    private static void reply(RadioStationSettingActivity screen, String text) {
        byte[] b = text.getBytes();
        screen.radioLink.dataListener.onDataReceived(b, b.length);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readShowsEachChannelFrequency() {
        RadioStationSettingActivity screen = Robolectric.buildActivity(RadioStationSettingActivity.class).setup().get();
        screen.findViewById(R.id.activity_radio_station_setting_btn_read).performClick();
        reply(screen, "1 438.125");
        reply(screen, "2 441");
        assertEquals("438.125", ((EditText) screen.findViewById(R.id.activity_radio_station_setting_edit_chanel_1)).getText().toString());
        assertEquals("441.000", ((EditText) screen.findViewById(R.id.activity_radio_station_setting_edit_chanel_2)).getText().toString());
    }
}
