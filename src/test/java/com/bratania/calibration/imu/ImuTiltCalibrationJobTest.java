package com.bratania.calibration.imu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.v5.R;
import com.bratania.device.DeviceTestLink;
import com.bratania.device.GpsDeviceType;
import com.bratania.survey.ProgramStart;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import events.StringPair;
import standin.GnssReceiverStandIn;

/**
 * IMU tilt calibration, Adjust › Sensor calibration with an IMU receiver: the screen
 * waits for an RTK fix; once the receiver reports one it is ready, and Start sends the pole
 * calibration to the receiver, whose OK starts the first step.
 */
@RunWith(RobolectricTestRunner.class)
public class ImuTiltCalibrationJobTest {

    private GnssReceiverStandIn receiver;

    @After
    public void tearDown() {
        ProgramStart.idle();
        DeviceTestLink.disconnect(receiver);
    }

    /** The screen of the menu with the receiver stand-in connected, once the RTK fix made it ready. */
    private IMUTiltCalibrationActivity openReady() throws Exception {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        receiver = GnssReceiverStandIn.start();
        DeviceTestLink.connect(GpsDeviceType.BrataniaGenericRTKGNSS, receiver);
        IMUTiltCalibrationActivity screen = ProgramStart.start(new Intent(main, IMUTiltCalibrationActivity.class));
        assertTrue(DeviceTestLink.waitFor(() -> {
            ProgramStart.idle();
            return status(screen).equals(screen.getString(R.string.string_tilt_survey_calibration_readytogo));
        }));
        return screen;
    }

    private static String status(IMUTiltCalibrationActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_status)).getText().toString();
    }

    @Test
    public void startSendsThePoleCalibrationOnceFixed() throws Exception {
        IMUTiltCalibrationActivity screen = openReady();
        screen.findViewById(R.id.button_startstop).performClick();
        // the receiver's OK to the pole command starts the first step
        assertTrue(DeviceTestLink.waitFor(() -> status(screen).equals(screen.getString(R.string.string_tilt_survey_calibration_shakeondira))));
        // heading alignment and magnetic initialisation open from their launchers (the survey screen's IMU check), Cancel closes each
        for (int step = 0; step < 2; step++) {
            if (step == 0) IMUTiltInitializationActivity.launchIfNeeded(screen, true);
            else IMUMagneticInitializationActivity.launchIfNeeded(screen, true);
            android.app.Activity init = ProgramStart.start(ProgramStart.next(screen));
            assertEquals(step == 0 ? IMUTiltInitializationActivity.class : IMUMagneticInitializationActivity.class, init.getClass());
            init.findViewById(R.id.button_cancel).performClick();
            ProgramStart.idle();
            assertTrue(init.isFinishing());
        }
    }

    /** An error code in the receiver's answer to the pole command stops the start (posted before the stand-in's own OK). */
    @Test
    public void poleErrorReplyStopsTheStartWithTheReceiversError() throws Exception {
        IMUTiltCalibrationActivity screen = openReady();
        screen.findViewById(R.id.button_startstop).performClick();
        EventBus.getDefault().post(new StringPair("SET,SENSOR.CALIBRATE.POLE,ERROR,3", "SENSOR.CALIBRATE.POLE"));
        ProgramStart.idle();
        assertTrue(status(screen), status(screen).startsWith(screen.getString(R.string.string_tilt_survey_calibration_notstarted)));
        assertTrue(status(screen), status(screen).endsWith("(" + ImuCalibrationMessages.getErrorText(3) + ")"));
    }
}
