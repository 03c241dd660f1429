package com.bratania.calibration.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.v5.R;
import com.bratania.device.DeviceTestLink;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import com.bratania.device.GpsDeviceType;
import com.bratania.survey.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gnss.data.GeoPose;
import standin.GnssReceiverStandIn;

/**
 * Incline / e-compass calibration, Adjust › Sensor calibration, incline tab: the pole
 * is turned level (magnetometers on an XY circle), then on its side (an XZ circle); Correct fits the
 * magnetic corrections and, confirmed, sends them to the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class InclineCalibrationJobTest {

    private GnssReceiverStandIn receiver;

    @After
    public void tearDown() {
        ProgramStart.idle();
        DeviceTestLink.disconnect(receiver);
    }

    /** One turn of the pole: magnetometer A on a circle of radius a, B of radius 200, about their hard-iron centers. */
    private static void turn(InclineCalibrationFragment2 page, boolean level, double a) {
        turn(page, level, a, level ? 0 : 90);
    }

    /** The same turn with the pole held at the given roll, in degrees. */
    private static void turn(InclineCalibrationFragment2 page, boolean level, double a, double roll) {
        for (int deg = 0; deg < 360; deg += 5) {
            double c = 200 * Math.cos(Math.toRadians(deg)), s = 200 * Math.sin(Math.toRadians(deg));
            GeoPose pose = new GeoPose();
            pose.setRoll(roll);
            pose.setMagX(300 + c * a / 200);
            pose.setMagY(level ? -100 + s * a / 200 : -100);
            pose.setMagZ(level ? 50 : 50 + s * a / 200);
            pose.setMagX2(-200 + c);
            pose.setMagY2(level ? 150 + s : 150);
            pose.setMagZ2(level ? -40 : -40 + s);
            page.onPose(pose);
        }
        ProgramStart.idle();
    }

    /** The incline page of Adjust › Sensor calibration with the receiver stand-in connected. */
    private InclineCalibrationFragment2 openIncline() throws Exception {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        receiver = GnssReceiverStandIn.start();
        DeviceTestLink.connect(GpsDeviceType.BrataniaGenericRTKGNSS, receiver);
        screen = ProgramStart.start(new Intent(main, CalibrationActivity.class));
        screen.findViewById(R.id.tab2).performClick();
        ProgramStart.idle();
        InclineCalibrationFragment2 page = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof InclineCalibrationFragment2)
                page = (InclineCalibrationFragment2) f;
        assertNotNull(page);
        return page;
    }

    /** Level turn with magnetometer A on a circle of radius a, then the side turn, then Correct. */
    private static void calibrate(InclineCalibrationFragment2 page, double a) {
        View root = page.getView();
        root.findViewById(R.id.btn_horizontal).performClick();
        turn(page, true, a);
        root.findViewById(R.id.btn_vertical).performClick();
        turn(page, false, 200);
        assertTrue(root.findViewById(R.id.btn_correct).isEnabled());
        root.findViewById(R.id.btn_correct).performClick();
        ProgramStart.idle();
    }

    private CalibrationActivity screen;

    @Test
    public void correctionsFittedFromBothTurnsAreSentToTheReceiver() throws Exception {
        calibrate(openIncline(), 200);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the command screen sends the label with the corrections
        Intent[] send = new Intent[1];
        assertTrue(ProgramStart.waitFor(() -> (send[0] = ProgramStart.nextTo(screen, GPSCommandSendActivity.class)) != null, 10_000));
        ProgramStart.start(send[0]);
        assertTrue(receiver.receivedCommands().toString(), DeviceTestLink.waitFor(
                () -> receiver.receivedCommands().stream().anyMatch(c -> c.split("@").length >= 21)));
    }

    /** A level turn held 4 degrees off level in roll is refused: its samples must tilt less than 3 degrees. */
    @Test
    public void levelTurnTiltedFourDegreesInRollIsRefused() throws Exception {
        InclineCalibrationFragment2 page = openIncline();
        View root = page.getView();
        root.findViewById(R.id.btn_horizontal).performClick();
        turn(page, true, 200, 4);
        assertEquals(screen.getString(R.string.prompt_incline_angle) + " 4.000" + screen.getString(R.string.prompt_must_less_than) + " 3",
                ((TextView) root.findViewById(R.id.tv2)).getText().toString());
        assertFalse(root.findViewById(R.id.btn_vertical).isEnabled());
    }

    /** A level turn whose magnetometer A spans less than 100 units is refused: no corrections, no confirmation. */
    @Test
    public void tooNarrowLevelTurnOfMagnetometerAIsRefused() throws Exception {
        calibrate(openIncline(), 40);
        assertEquals(screen.getString(R.string.Sensor_H_A_is_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
