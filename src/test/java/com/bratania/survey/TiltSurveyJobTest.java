package com.bratania.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.DeviceTestLink;
import com.bratania.device.GpsDeviceType;
import com.bratania.project.data.PointType;
import com.bratania.setting.SensorConfigActivity;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointActivityGPS;
import com.bratania.survey.record.RecordStrategyRegistry;
import com.bratania.survey.record.RecordTiltPointActivityGPS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.project.MainController;
import app.survey.db.PointQueries;
import gnss.solution.SolutionManager;
import standin.GnssReceiverStandIn;

/** Points surveyed with a tilted pole, on a receiver whose tilt sensor or IMU reports its attitude. */
@RunWith(RobolectricTestRunner.class)
public class TiltSurveyJobTest {

    /**
     * These convert metre offsets to degrees near 45 N; the same numbers turn the 5 mm tolerances
     * into degrees.
     */
    private static final double M_PER_DEG_LAT = 111131.777, M_PER_DEG_LON = 78846.8351; // WGS84 at 45 degrees
    /**
     * Set by openPointSurvey; tearDown disconnects it, and TiltMeasureCheckTest drives it
     * directly.
     */
    GnssReceiverStandIn receiver;

    @After
    public void tearDown() {
        // Pending main-looper work runs before the receiver is disconnected.
        ProgramStart.idle();
        DeviceTestLink.disconnect(receiver);
        // the record mode and sensor mode live in singletons that outlast the test's program
        RecordStrategyRegistry.getInstance2().createStrategy(WorkMode.WORK_MODE_SURVEY, PointRecordMode.POINT_RECORD_MODE_LANDFORM);
        // Sensor mode goes back to 1 so the next test starts with tilt off.
        SystemConfig.getInstance().setSensorMode(1);
    }

    /** Point survey on the stand-in, its sensor the given model, the first point named. */
    MainSurveyActivity openPointSurvey(String sensor, String pointName) throws Exception {
        receiver = GnssReceiverStandIn.start();
        // The sensor model string is what the connection reads to decide the receiver's tilt kind.
        receiver.setValue("SENSOR.INFO.MODEL", sensor);
        receiver.setValue("DEVICE.INFO.GPSBOARD", "UB4B0");
        return GnssPointRecordJobTest.openPointSurvey(pointName, () -> {
            try {
                // The connection must first report its settings read (status OK) and then a valid
                // fix; an interrupt while waiting fails the test.
                assertTrue("settings read", DeviceTestLink.waitFor(DeviceTestLink.connect(GpsDeviceType.BrataniaGenericRTKGNSS, receiver)::isStatusOk));
                assertTrue("no fix", DeviceTestLink.waitFor(SolutionManager.getInstance()::isSolutionValid));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * This is the newest survey-type point in the open project's database, which is how each test
     * sees what was saved.
     */
    private static PointRecord lastPoint() {
        return PointQueries.loadLastPoint(MainController.getInstance().getDatabase(), PointType.POINT_TYPE_SURVEY);
    }

    /** Three readings with the pole tip on the point, tilted by 10, 15, 20 degrees: the point is where their circles meet. */
    @Test
    public void threeTiltedReadingsGiveThePointTheirCirclesMeetAt() throws Exception {
        MainSurveyActivity survey = openPointSurvey("TILT-SURVEY", "T1");
        GnssPointRecordJobTest.chooseRecordMode(survey, PointRecordMode.POINT_RECORD_MODE_PTFROM3TILTEDREADINGS);
        survey.findViewById(R.id.btn_StartMeasure).performClick();
        RecordTiltPointActivityGPS tilt = ProgramStart.start(ProgramStart.nextTo(survey, RecordTiltPointActivityGPS.class));
        // The pole length here is the phase-center value, the radius of each reading's circle
        // about the tip.
        double pole = AntennaConfig.getInstance().getPhaseCenter();
        int[] buttons = {R.id.btn_record_tilt1, R.id.btn_record_tilt2, R.id.btn_record_tilt3};
        for (int i = 0; i < 3; i++) {
            // the tip stays on 45 N 15 W, 100 m; the antenna leans 10 + 5i degrees towards 120i degrees
            double t = Math.toRadians(10 + 5 * i), a = Math.toRadians(120 * i);
            double lat = 45 + pole * Math.sin(t) * Math.cos(a) / M_PER_DEG_LAT, lon = -15 + pole * Math.sin(t) * Math.sin(a) / M_PER_DEG_LON;
            receiver.setPosition(lat, lon, 100 + pole * Math.cos(t), 4);
            // The pitch reported equals the tilt, so the screen sees a pose that matches the
            // position.
            receiver.setAttitude(Math.toDegrees(t), 0, 0);
            SolutionManager fix = SolutionManager.getInstance();
            // The loop waits until both this reading's latitude (within 1e-8 degrees) and its
            // pitch have arrived, so the button records this reading and not the previous one.
            assertTrue("reading " + i + " not received", ProgramStart.waitFor(() -> Math.abs(fix.getLatitudeValue() - lat) < 1e-8
                    && fix.getGpsSolution() != null && Math.abs(fix.getGpsSolution().getPitch() - Math.toDegrees(t)) < 1e-3, 10_000));
            tilt.findViewById(buttons[i]).performClick();
            int n = i + 1;
            // The private tiltPoints list is read by reflection; its size reaching i + 1 shows the
            // click was kept.
            assertTrue("reading " + i + " not kept", ProgramStart.waitFor(() -> ReflectionHelpers.<java.util.List<?>>getField(tilt, "tiltPoints").size() == n, 10_000));
        }
        tilt.findViewById(R.id.btn_save).performClick();
        RecordPointActivityGPS record = ProgramStart.start(ProgramStart.nextTo(tilt, RecordPointActivityGPS.class));
        // OK is pressed only if the record screen has not already finished by itself.
        if (!record.isFinishing())
            record.findViewById(R.id.button_ok).performClick();
        PointRecord point = lastPoint();
        assertEquals("T1", point.name);
        // A 5 mm tolerance in degrees: 0.005 / 78846.8351 is about 6.3e-8 degrees of longitude.
        assertEquals(45.0, point.latitude, 0.005 / M_PER_DEG_LAT);
        assertEquals(-15.0, point.longitude, 0.005 / M_PER_DEG_LON);
        assertEquals(100.0, point.altitude, 0.005);
    }

    /** Three tilted readings on a receiver without a tilt sensor: Save after one reading asks for more readings. */
    @Test
    public void saveAfterOneReadingWithoutTiltSensorAsksForMore() throws Exception {
        // The sensor model "NONE" gives a receiver without a tilt sensor.
        MainSurveyActivity survey = openPointSurvey("NONE", "T2");
        GnssPointRecordJobTest.chooseRecordMode(survey, PointRecordMode.POINT_RECORD_MODE_PTFROM3TILTEDREADINGS);
        survey.findViewById(R.id.btn_StartMeasure).performClick();
        RecordTiltPointActivityGPS tilt = ProgramStart.start(ProgramStart.nextTo(survey, RecordTiltPointActivityGPS.class));
        tilt.findViewById(R.id.btn_record_tilt1).performClick();
        assertTrue("reading not kept", ProgramStart.waitFor(() -> ReflectionHelpers.<java.util.List<?>>getField(tilt, "tiltPoints").size() == 1, 10_000));
        tilt.findViewById(R.id.btn_save).performClick();
        // One reading is too few, so Save shows this toast and keeps the screen open.
        assertEquals(tilt.getString(R.string.toast_tilt_point_is_not_enough), ShadowToast.getTextOfLatestToast());
        assertFalse(tilt.isFinishing());
    }

    /** Tilt mode set on the sensor screen (Measure's long press); the IMU's compensated pole tip is the point stored. */
    @Test
    public void imuTiltSurveyStoresThePoleTipTheReceiverReports() throws Exception {
        MainSurveyActivity survey = openPointSurvey("TILT-SURVEY3", "I1");
        // The antenna is about 1.1 m north and 0.8 m west of the tip, and 1.9 m above it.
        receiver.setPosition(45.00001, -15.00001, 101.9, 4); // the antenna, its pole leaning
        receiver.setInsSolution(45, -15, 100, 2); // the tip, a fixed INS solution
        SolutionManager fix = SolutionManager.getInstance();
        // Before tilt is on, the fix still carries the antenna's longitude, while the position
        // solution already reports quality 3.
        assertTrue("no INS solution", ProgramStart.waitFor(() -> Math.abs(fix.getLongitudeValue() + 15.00001) < 1e-8
                && fix.copyPositionSolution() != null && fix.copyPositionSolution().getFixQuality() == 3, 10_000));
        // The long press works only while the sensor is off, which is why no sensor mode was set
        // before it.
        survey.findViewById(R.id.btn_StartMeasure).performLongClick(); // with the sensor off, Measure's long press opens its screen
        SensorConfigActivity sensor = ProgramStart.start(ProgramStart.nextTo(survey, SensorConfigActivity.class));
        sensor.findViewById(R.id.rb_tilton).performClick();
        sensor.findViewById(R.id.button_ok).performClick();
        // Once tilt is on, the fix's longitude moves from the antenna's -15.00001 to the tip's
        // -15, which shows compensation is applied.
        assertTrue("fix not compensated", ProgramStart.waitFor(() -> Math.abs(fix.copyPosition(null).getLongitude() + 15) < 1e-8, 10_000));

        survey.findViewById(R.id.btn_StartMeasure).performClick();
        RecordPointActivityGPS record = ProgramStart.start(ProgramStart.nextTo(survey, RecordPointActivityGPS.class));
        PointRecordBase strategy = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        // Recording continues until the strategy's status reaches 1, allowing up to 20 s.
        assertTrue("epochs not collected", ProgramStart.waitFor(() -> strategy.getStatus() == 1, 20_000));
        if (!record.isFinishing())
            record.findViewById(R.id.button_ok).performClick();
        PointRecord point = lastPoint();
        assertEquals("I1", point.name);
        // The tip is stored as reported rather than solved, so the tolerances are far tighter than
        // in the three-reading test.
        assertEquals(45.0, point.latitude, 1e-8);
        assertEquals(-15.0, point.longitude, 1e-8);
        assertEquals(100.0, point.altitude, 0.001);
    }
}
