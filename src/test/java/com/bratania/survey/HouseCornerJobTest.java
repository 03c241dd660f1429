/*
 * Checks that house-corner mode recovers a point the pole tip never leaves. A background thread
 * moves the demo GPS antenna over a sphere around the corner while the test presses Measure. The
 * test then waits up to 60 s for the record strategy's status to reach 1, confirms the record and
 * reads the last survey point back. The finally block stops the thread and puts the demo position
 * on the corner itself.
 */
package com.bratania.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratania.cube.v5.R;
import com.bratania.project.data.PointType;
import com.bratania.survey.record.HouseCornerPointMeasureActivity;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointActivityGPS;
import com.bratania.survey.record.RecordStrategyRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cytero.GpsDemoIo;
import app.files.GeodeticPoint;
import app.project.MainController;
import app.survey.db.PointQueries;

/** House-corner point. The pole tip rests on the corner while the antenna is tilted around it. */
@RunWith(RobolectricTestRunner.class)
public class HouseCornerJobTest {

    @Test
    public void houseCornerModeSolvesTheCornerFromTiltedAntennaPositions() {
        MainSurveyActivity survey = GnssPointRecordJobTest.openPointSurvey("H1");
        GnssPointRecordJobTest.chooseRecordMode(survey, PointRecordMode.POINT_RECORD_MODE_HOUSE_CORNER);
        // The sphere's radius is the configured antenna height, so every position lies that far
        // from the corner.
        double pole = com.bratania.cube.config.AntennaConfig.getInstance().getAntennaHeight();
        // the receiver moves around the corner (45 N, 9 E, 100 m) on a sphere of the pole's length, a new tilt each second
        Thread tilt = new Thread(() -> {
            double mPerDegLat = 111131.777, mPerDegLon = 78846.8351; // WGS84 at 45 degrees: pi/180 * M, pi/180 * N cos(45)
            for (int k = 0; !Thread.interrupted(); k++) {
                // Tilt cycles through 10, 15, 20 and 25 degrees with k % 4. Azimuth steps by 47
                // degrees, which shares no factor with 360, so no direction repeats within 360
                // steps.
                double t = Math.toRadians(10 + 5 * (k % 4)), a = Math.toRadians(47 * k);
                // Metre offsets become degrees by dividing by metres per degree. For example, a 2
                // m pole at 10 degrees and azimuth 0 moves north 0.347 m (about 3.1e-6 degrees)
                // and sits 1.970 m up.
                GpsDemoIo.setPosition(new GeodeticPoint(45 + pole * Math.sin(t) * Math.cos(a) / mPerDegLat,
                        9 + pole * Math.sin(t) * Math.sin(a) / mPerDegLon, 100 + pole * Math.cos(t)), false);
                // An interrupt during the sleep ends the thread; one arriving elsewhere is caught
                // by the loop's Thread.interrupted() test.
                try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
            }
        });
        tilt.start();
        try {
            survey.findViewById(R.id.btn_StartMeasure).performClick();
            HouseCornerPointMeasureActivity measure = ProgramStart.start(ProgramStart.nextTo(survey, HouseCornerPointMeasureActivity.class));
            PointRecordBase strategy = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
            assertTrue("corner not solved", ProgramStart.waitFor(() -> strategy.getStatus() == 1, 60_000));
            RecordPointActivityGPS record = ProgramStart.start(ProgramStart.nextTo(measure, RecordPointActivityGPS.class));
            // The record screen may finish on its own; OK is pressed only if it is still open.
            if (!record.isFinishing())
                record.findViewById(R.id.button_ok).performClick();
        } finally {
            tilt.interrupt();
            GpsDemoIo.setPosition(new GeodeticPoint(45, 9, 100), false);
        }
        PointRecord point = PointQueries.loadLastPoint(MainController.getInstance().getDatabase(), PointType.POINT_TYPE_SURVEY);
        assertEquals("H1", point.name);
        // The tolerance is 5 mm turned into degrees: 0.005 / 111131.777 is about 4.5e-8 degrees.
        assertEquals(45.0, point.latitude, 0.005 / 111131.777);
        assertEquals(9.0, point.longitude, 0.005 / 78846.8351);
        assertEquals(100.0, point.altitude, 0.005);
    }
}
