package com.bratania.project.cubesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.bratania.project.cubesp.sfs.CubeSP_SFS_CompassCalibActivity;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_MainActivity;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_ScrewActivity;
import com.bratania.survey.ProgramStart;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.cytero.GpsDemoIo;
import beltabex.DoubleHolder;
import gnss.solution.SolutionManager;
import app.files.GeodeticPoint;
import app.survey2.ServiceSettings;

/**
 * The SFS compass calibration, in its own JVM: the screw screen (its gated heading filter and top bar
 * made as CubeSpSfsScrewJobTest does) opens it; the trolley is driven straight east on the demo receiver, then
 * stopped; the compass headings of the CAN trolley, which only its gated branch posts (MainSurveyActivity.accept,
 * packet 404, under License.isExpired()), are posted as that branch does. The offset is stored by Yes's phase.
 */
@RunWith(RobolectricTestRunner.class)
public class CubeSpSfsCompassCalibJobTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w600dp-h960dp")
    public void compassCalibrationStoresTheCompassOffset() throws Exception {
        CubeSP_SFS_MainActivity sfs = CubeSpSfsWizardJobTest.openWizard();
        // short sample windows; the roof-trolley customization's defaults (ServiceSettings defType 6), which
        // the licence's customization code selects: course from the track, compass from the trolley's IMU
        ServiceSettings.getInstance().putInt("autoabbywalknumepochs", 2);
        ServiceSettings.getInstance().putString("alwaysusetbtcmps", "yes");
        ServiceSettings.getInstance().putString("compasssrcdev", "csd_imu");
        CubeSP_SFS_ScrewActivity screw = CubeSpSfsScrewJobTest.openFreeLayoutScrew(sfs, "calib1", new Intent[1]);
        CubeSP_SFS_CompassCalibActivity calib = ProgramStart.start(ProgramStart.nextTo(screw, CubeSP_SFS_CompassCalibActivity.class));
        for (int i = 1; i <= 20 && ShadowAlertDialog.getLatestAlertDialog() == null; i++)
            drive(2.0 * i); // the trolley driven straight east until the first phase finds its angle
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EventBus.getDefault().post(new DoubleHolder(30.0)); // the trolley's compass: 30 degrees
        assertTrue(ProgramStart.waitFor(calib::isFinishing, 10_000));
        // the course the first phase found for a drive east (270, its angle) less the compass heading
        assertEquals(240.0, ServiceSettings.getInstance().getDouble("autoabbywalkaccelthresh", Double.NaN), 1e-3);
    }

    /** Moves the receiver x metres east of the start and waits for its fix there. */
    static void drive(double x) {
        double lon = CubeSpSfsWizardJobTest.LON + x / (111_320.0 * Math.cos(Math.toRadians(CubeSpSfsWizardJobTest.LAT)));
        GpsDemoIo.setPosition(new GeodeticPoint(CubeSpSfsWizardJobTest.LAT, lon, 100), false);
        assertTrue(ProgramStart.waitFor(() -> Math.abs(SolutionManager.getInstance().getPositionLocked(null).getLongitude() - lon) < 1e-7, 10_000));
    }
}
