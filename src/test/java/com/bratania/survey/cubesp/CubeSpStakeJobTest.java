package com.bratania.survey.cubesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.v5.R;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.ProgramStart;
import com.bratania.survey.WorkMode;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointActivityGPS;
import com.bratania.survey.record.RecordStrategyRegistry;
import com.bratania.survey.teltanex.StakeCalculator2;
import com.bratania.survey.teltanex.StakeoutJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cytero.GpsDemoIo;
import app.files.GeodeticPoint;
import gnss.solution.SolutionManager;

/**
 * Machine-guidance stake-out: reference points A and B collected with the receiver in the
 * CubeSP setup screen, then the stake-out screen (the intent the CubeSP menu sends) gives the
 * rover's distance across the A-B line.
 */
@RunWith(RobolectricTestRunner.class)
public class CubeSpStakeJobTest {

    /** Moves the simulated receiver north/east by the given metres and waits for its fix there. */
    private static void moveReceiver(double north, double east) {
        GeodeticPoint p = new GeodeticPoint();
        GpsDemoIo.fillCurrentPosition(p);
        double x = SolutionManager.getInstance().getXyzCoordinate().getX() + SolutionManager.getInstance().getXyzCoordinate().getY();
        GpsDemoIo.setPosition(new GeodeticPoint(p.latitude + north / 111_132.0,
                p.longitude + east / (111_320.0 * Math.cos(Math.toRadians(p.latitude))), p.altitude), false);
        assertTrue(ProgramStart.waitFor(() -> Math.abs(SolutionManager.getInstance().getXyzCoordinate().getX() + SolutionManager.getInstance().getXyzCoordinate().getY() - x) > 0.1, 10_000));
    }

    /** The setup's Collect: the record screen collects the fix; named, OK stores it as the point. */
    private static void collect(CubeSP_ProjectSetupActivity_StxStd setup, int button, String name) {
        setup.findViewById(button).performClick();
        Intent sent = ProgramStart.nextTo(setup, RecordPointActivityGPS.class);
        assertNotNull("no record screen", sent);
        Activity record = ProgramStart.start(sent);
        PointRecordBase strategy = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        assertTrue(ProgramStart.waitFor(() -> strategy.getStatus() == 1, 20_000));
        ((TextView) record.findViewById(R.id.editText_name)).setText(name);
        record.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
    }

    @Test
    public void roverBesideTheLineABIsStakedAcrossIt() {
        // inside the new project's system (UTM 28N, central meridian 15 W)
        GpsDemoIo.setPosition(new GeodeticPoint(45.0, -15.0, 100.0), true);
        MainNavigationActivityCube main = StakeoutJobsTest.startWithProjectAndFix();
        CubeSP_ProjectSetupActivity_StxStd setup = ProgramStart.start(new Intent(main, CubeSP_ProjectSetupActivity_StxStd.class));
        collect(setup, R.id.btnStartingPtCollect, "A");
        moveReceiver(20, 0);
        collect(setup, R.id.btnEndingPtCollect, "B");
        setup.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        assertTrue("setup refused", setup.isFinishing());

        // 3 m east of B; the stake-out screen as the CubeSP menu starts it
        moveReceiver(0, 3);
        StakeCalculator2.getInstance().reset();
        ProgramStart.start(new Intent(main, MainSurveyActivity.class)
                .putExtra("SurveyWorkModeId", WorkMode.WORK_MODE_CUBESP_TELTANEX.getCode()));
        ProgramStart.waitFor(() -> StakeCalculator2.getInstance().getResult() != null
                && Math.abs(Math.abs(StakeCalculator2.getInstance().getResult().crossDistance) - 3) < 0.1, 15_000);
        assertNotNull("no stake result", StakeCalculator2.getInstance().getResult());
        assertEquals(3.0, Math.abs(StakeCalculator2.getInstance().getResult().crossDistance), 0.1);
    }
}
