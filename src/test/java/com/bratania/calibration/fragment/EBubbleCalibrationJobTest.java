package com.bratania.calibration.fragment;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.v5.R;
import com.bratania.device.DeviceTestLink;
import com.bratania.device.GpsDeviceType;
import com.bratania.survey.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GnssReceiverStandIn;

/**
 * E-bubble calibration, Adjust › Sensor calibration with the E_Bubble sensor: the
 * screen raises the pose log to 5 Hz, and confirming sends the level calibration to the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class EBubbleCalibrationJobTest {

    private GnssReceiverStandIn receiver;

    @After
    public void tearDown() {
        DeviceTestLink.disconnect(receiver);
    }

    @Test
    public void confirmSendsTheLevelCalibration() throws Exception {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        receiver = GnssReceiverStandIn.start();
        DeviceTestLink.connect(GpsDeviceType.BrataniaGenericRTKGNSS, receiver);
        EBubbleCalibrationActivity screen = ProgramStart.start(new Intent(main, EBubbleCalibrationActivity.class));
        assertTrue(DeviceTestLink.waitFor(() -> receiver.receivedCommands().contains("LOG,GEPOSE,ONTIME,5Hz")));
        screen.findViewById(R.id.button_cancel).performClick();
        assertTrue(receiver.receivedCommands().toString(),
                DeviceTestLink.waitFor(() -> receiver.receivedCommands().contains("SET,SENSOR.CALIBRATE.LEVEL")));
        assertTrue(screen.isFinishing());
        // the levelling screen a point record opens while the pole is off level (LandformRecord's intent)
        ProgramStart.start(new Intent(main, ElectronBubbleActivity.class).putExtra("CollectionAlreadyStarted", true));
        assertTrue(ElectronBubbleActivity.isRunning());
    }
}
