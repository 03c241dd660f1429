package com.bratania.survey.record;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.store.StationSettings;

/**
 * The TPS point record takes the station's last reading as is, without measuring, when a new
 * measurement is flagged (SurveyRecorder.launchMeasureActivity): only a slope distance written by
 * the instrument flags one, not the reset of the station settings (a connection, a project).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TpsNewMeasurementRuleTest {

    @Test
    public void onlyAWrittenSlopeDistanceFlagsANewMeasurement() {
        StationSettings st = new StationSettings(true);
        st.reset(true, false, false);
        assertFalse(st.getBoolean("bln.isnewms", true));
        st.putDouble("dbl.sd.org", 12.3);
        assertTrue(st.getBoolean("bln.isnewms", false));
    }
}
