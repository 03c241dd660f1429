package com.bratania.project.cubesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.survey.cubesp.CubeSP_ProjectSetupActivity_StxStd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


/**
 * Machine-guidance stake-out setup (survey job 13), started with the intent that the CubeSP menu
 * sends (MainMenuController, project category ordinal 17) on a project made the way the SFS
 * wizard makes one. The setup is licence-gated: the screen is started as the gate would start it.
 * The "+" button raises the XY tolerance by one step (0.010 m); OK without reference points A and
 * B must be refused, so the screen stays and nothing is saved.
 *
 * HELD OUT of src/test until the path compiles (CubeSP_ProjectSetupActivity_StxStd and its
 * CubeSPConfig / jobcalcPrm / GeoBaseActivity dependencies). Then: move to
 * src/test/java/com/bratania/project/cubesp/ and check the imports against the tree.
 */
@RunWith(RobolectricTestRunner.class)
public class CubeSpProjectSetupTest {

    @Test
    public void toleranceStepShowsAndOkWithoutPointsAIsRefused() {
        ProjectManager manager = ProjectManager.getInstance();
        assertTrue(manager.createProject("cubesp-setup", CoordinateConversionType.LocalCoordinateConversion,
                "", "", "", "20210512"));
        manager.initProjectFiles();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CubeSP_ProjectSetupActivity_StxStd.class);
        CubeSP_ProjectSetupActivity_StxStd screen =
                Robolectric.buildActivity(CubeSP_ProjectSetupActivity_StxStd.class, intent).setup().get();

        TextView tollXY = screen.findViewById(R.id.etStkTollXYJava);
        double before = Double.parseDouble(tollXY.getText().toString());
        screen.findViewById(R.id.btnIncStkTollXYJava).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before + 0.010, Double.parseDouble(tollXY.getText().toString()), 1e-9);

        screen.findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
    }
}
