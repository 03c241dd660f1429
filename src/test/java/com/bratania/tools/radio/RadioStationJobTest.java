package com.bratania.tools.radio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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

    /** Set writes the eight channels, then current channel, protocol and both bauds, one step per
     *  reply; a step's label turns black only on "OK", yet any reply moves on to the next step. */
    @Test
    public void setWalksEveryStepAndMarksOnlyAcknowledgedOnes() {
        RadioStationSettingActivity screen = Robolectric.buildActivity(RadioStationSettingActivity.class).setup().get();
        int[] channels = {R.id.activity_radio_station_setting_edit_chanel_1, R.id.activity_radio_station_setting_edit_chanel_2,
                R.id.activity_radio_station_setting_edit_chanel_3, R.id.activity_radio_station_setting_edit_chanel_4,
                R.id.activity_radio_station_setting_edit_chanel_5, R.id.activity_radio_station_setting_edit_chanel_6,
                R.id.activity_radio_station_setting_edit_chanel_7, R.id.activity_radio_station_setting_edit_chanel_8};
        for (int i = 0; i < channels.length; i++) {
            ((EditText) screen.findViewById(channels[i])).setText(String.valueOf(440 + i));
        }
        screen.findViewById(R.id.activity_radio_station_setting_btn_set).performClick();
        for (int step = 1; step <= 12; step++) {
            reply(screen, step == 2 ? "ERROR" : "OK");
        }
        assertEquals(screen.getString(R.string.activity_radio_station_setting_toast_set_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.activity_radio_station_setting_label_chanel_2)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) screen.findViewById(R.id.activity_radio_station_setting_label_chanel_8)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) screen.findViewById(R.id.activity_radio_station_setting_label_baud_air)).getCurrentTextColor());
    }
}
