package com.bratania.project.cubesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.survey.ProgramStart;
import com.bratania.survey.cubesp.CubeSP_ProjectSetupActivity_StxStd;

import app.survey2.ObservationStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/**
 * Machine-guidance stake-out setup, started with the intent that the CubeSP menu
 * sends (MainMenuController, CubeSP project category ordinal 17: a plain intent) on a project made
 * with the new-project wizard after the program's start. The setup is licence-gated (CubeSP): the
 * screen is started as the gate would start it.
 * The "+" button raises the XY tolerance by one step (0.010 m); OK without reference points A and
 * B must be refused, so the screen stays and nothing is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class CubeSpProjectSetupTest {

    @Test
    public void toleranceStepShowsAndOkWithoutPointsAIsRefused() {
        ProgramStart.createProject("cubesp-setup");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CubeSP_ProjectSetupActivity_StxStd.class);
        CubeSP_ProjectSetupActivity_StxStd screen =
                Robolectric.buildActivity(CubeSP_ProjectSetupActivity_StxStd.class, intent).setup().get();

        TextView tollXY = screen.findViewById(R.id.etTollXY);
        double before = Double.parseDouble(tollXY.getText().toString());
        screen.findViewById(R.id.btnIncTollXY).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before + 0.010, Double.parseDouble(tollXY.getText().toString()), 1e-9);

        screen.findViewById(R.id.button_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
    }

    /** The inclination tolerance's "+" shows the raised value, which OK reads back from the field. */
    @Test
    public void inclinationToleranceStepShowsTheRaisedValue() {
        ProgramStart.createProject("cubesp-incl");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CubeSP_ProjectSetupActivity_StxStd.class);
        CubeSP_ProjectSetupActivity_StxStd screen =
                Robolectric.buildActivity(CubeSP_ProjectSetupActivity_StxStd.class, intent).setup().get();

        TextView tollIncl = screen.findViewById(R.id.etTollInclDeg);
        double before = Double.parseDouble(tollIncl.getText().toString());
        screen.findViewById(R.id.btnIncTollInclDeg).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before + 0.010, Double.parseDouble(tollIncl.getText().toString()), 1e-9);
    }

    /** A and B 0.005" of longitude apart at 50 degrees north stand 0.099 m apart on the ground. */
    @Test
    public void okWithPointsAAndBTooCloseShowsTheirGroundDistance() {
        ProgramStart.createProject("cubesp-close");
        ObservationStyle points = (ObservationStyle) ProjectManager.getInstance().getSurveyConfig(false);
        points.startPoint.latitude = 50.0;
        points.startPoint.longitude = 10.0;
        points.endPoint.latitude = 50.0;
        points.endPoint.longitude = 10.0 + 0.005 / 3600.0;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CubeSP_ProjectSetupActivity_StxStd.class);
        CubeSP_ProjectSetupActivity_StxStd screen =
                Robolectric.buildActivity(CubeSP_ProjectSetupActivity_StxStd.class, intent).setup().get();
        screen.findViewById(R.id.button_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Points A and B are too close (0.099 m)", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
