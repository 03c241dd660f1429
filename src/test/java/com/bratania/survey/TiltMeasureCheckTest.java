package com.bratania.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratania.calibration.imu.IMUTiltInitializationActivity;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.record.RecordPointActivityGPS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gnss.solution.SolutionManager;

/** The sensor checks before a GNSS measure (MainSurveyActivity.getMeasureState, startRecordingPoint) that tilt survey rests on. */
@RunWith(RobolectricTestRunner.class)
public class TiltMeasureCheckTest {

    private final TiltSurveyJobTest job = new TiltSurveyJobTest();

    @After
    public void tearDown() {
        job.tearDown();
    }

    /** 1g's check before a measure (getMeasureState, IMU kind): an IMU whose tilt is not initialised (flag 0x01) gets no record, but its initialisation screen. */
    @Test
    public void uninitialisedImuRefusesTheMeasureAndAsksForItsInitialisation() throws Exception {
        MainSurveyActivity survey = job.openPointSurvey("TILT-SURVEY3", "I2");
        job.receiver.setInsSolution(45, -15, 100, 3);
        SystemConfig.getInstance().setSensorMode(3); // tilt on, as the sensor screen sets it
        assertTrue("no INS solution", ProgramStart.waitFor(() -> SolutionManager.getInstance().copyPositionSolution() != null
                && SolutionManager.getInstance().copyPositionSolution().qualityFlags == 3, 10_000));
        survey.findViewById(R.id.btn_StartMeasure).performClick();
        java.util.List<String> started = new java.util.ArrayList<>();
        for (android.content.Intent i; (i = ProgramStart.next(survey)) != null; )
            started.add(String.valueOf(i.getComponent()));
        assertTrue(started.toString(), !started.toString().contains(RecordPointActivityGPS.class.getName())
                && started.toString().contains(IMUTiltInitializationActivity.class.getName()));
    }

    /** The same check, tilt-sensor kind: with tilt on, a pole whose compass is not calibrated gets no record. */
    @Test
    public void uncalibratedTiltSensorRefusesTheMeasure() throws Exception {
        MainSurveyActivity survey = job.openPointSurvey("TILT-SURVEY", "M1");
        job.receiver.setAttitude(5, 0, 0);
        SystemConfig.getInstance().setSensorMode(3);
        assertTrue("no pose", ProgramStart.waitFor(() -> gnss.solution.HeadMode.getInstance().getMode() == 3
                && SolutionManager.getInstance().getGpsSolution() != null, 10_000));
        survey.findViewById(R.id.btn_StartMeasure).performClick();
        assertNull(ProgramStart.nextTo(survey, RecordPointActivityGPS.class));
        assertEquals(survey.getString(R.string.toast_magnetic_not_calibrated), String.valueOf(ShadowToast.getTextOfLatestToast()));
    }
}
