/*
 * Runs the free-station screen end to end on the demo total station. Station FS2 is set up with
 * the ground-to-grid scale adjustment switched on. Three reference points Q0 to Q2 are each added
 * through the add-point screen, measured with hand-entered values, and their results are passed
 * back. The asserts expect the adjusted station at E 1000 N 2000, a scale of 1/LONG, and that
 * scale shown in the result message.
 */
package com.bratania.survey.tps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bratania.base.UnitUtils;
import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.v5.R;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.files.GeoMath;

/**
 * The free station's least-squares adjustment (survey.network) with the
 * ground-to-grid scale as an unknown. The demo instrument's distances run 200 ppm long; the
 * adjustment finds the station and the scale that brings them to the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeStationAdjustmentJobTest {

    /**
     * Every measured distance is the true grid distance times this factor, 200 ppm long. The
     * adjustment should therefore return 1/1.0002 as its scale.
     */
    private static final double LONG = 1.0002;

    @Test
    public void freeStationAdjustsTheGroundToGridScale() {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        ProgramStart.createProject(main, "Fs");
        ProgramStart.connectDemoTotalStation();
        TPSFreeStationActivity free = ProgramStart.start(new Intent(main, TPSFreeStationActivity.class));
        free.pageOneFragment.edStnPointName.setText("FS2");
        free.pageOneFragment.edInstrHeight.setText("0.000");
        free.pageOneFragment.cbAdjustGroundToGridSF.setChecked(true);
        free.findViewById(R.id.button_2).performClick();
        ProgramStart.idle();
        // Each pair is {easting, northing}. All heights are 50 and the two-argument
        // measureManually sights at zenith π/2, so every sight is level.
        double[][] refs = {{1000, 2100}, {1100, 2000}, {950, 1950}};
        for (int i = 0; i < refs.length; i++) {
            // Offsets from the station. For Q0, de 0 and dn 100 give bearing 0 and a distance of
            // 100 × 1.0002 = 100.02. For Q2, de -50 and dn -50 give about 70.725.
            double de = refs[i][0] - 1000, dn = refs[i][1] - 2000;
            free.pageTwoFragment.getView().findViewById(R.id.button_add).performClick();
            ProgramStart.idle();
            Intent sent = ProgramStart.nextTo(free, TPSFreeStationAddPtActivity.class);
            TPSFreeStationAddPtActivity add = ProgramStart.start(sent);
            add.edRefPointName.setText("Q" + i);
            add.edPtCoord1.setText(UnitUtils.formatLength(refs[i][0]));
            add.edPtCoord2.setText(UnitUtils.formatLength(refs[i][1]));
            add.edPtCoord3.setText(UnitUtils.formatLength(50));
            add.edTgtHeight.setText("0.000");
            add.findViewById(R.id.button_measure).performClick();
            // The horizontal angle is the grid bearing itself, so the instrument's zero lies on
            // north.
            TpsStationJobsTest.measureManually(add, GeoMath.wrapRadians(Math.atan2(de, dn)), Math.hypot(de, dn) * LONG);
            add.findViewById(R.id.button_ok).performClick();
            ProgramStart.idle();
            // Robolectric does not pass results between activities, so the add screen's result is
            // handed to the free-station screen here.
            shadowOf(free).receiveResult(sent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
            ProgramStart.idle();
        }
        assertEquals(1000.0, free.freeStation.getFreeStnCoords().xCoord, 0.001);
        assertEquals(2000.0, free.freeStation.getFreeStnCoords().yCoord, 0.001);
        assertEquals(1 / LONG, free.freeStation.getAdjustedGridScaleFactor(), 1e-6);
        // The result message shows the scale to five decimals: 1/1.0002 = 0.99980.
        assertTrue(free.pageTwoFragment.tvResMsg.getText().toString().contains("0.99980"));
    }
}
