package com.bratania.project.cubesp;

import static com.bratania.project.cubesp.CubeSpSfsWizardJobTest.measure;
import static com.bratania.project.cubesp.CubeSpSfsWizardJobTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratania.cube.ProjectSettings;
import com.bratania.cube.v5.R;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_MainActivity;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The SFS georeference by 1 line and 1 point (its own class: a second wizard run in one JVM does not
 * come back): the wall (0,20)-(0,40) is picked, its end (0,20) tapped as A and measured, a point 15 m
 * along the wall measured, then the other wall's end (20,0) picked and measured; the fitted system is
 * saved with the project.
 */
@RunWith(RobolectricTestRunner.class)
public class CubeSpSfsOneLineJobTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w600dp-h960dp")
    public void lineAndPointGeoreferenceIsStoredWithTheProject() throws Exception {
        CubeSP_SFS_MainActivity sfs = CubeSpSfsWizardJobTest.startWizard();
        CubeSpSfsWizardJobTest.importDrawing(sfs, "roof3");
        CubeSpSfsWizardJobTest.chooseMethod(sfs, R.id.radioButton2);
        pick(sfs, 0, 30); // the wall
        sfs.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        pick(sfs, 0, 20); // its end A, then its fix
        measure(0, 20);
        sfs.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        measure(0, 35); // a fix along the wall
        pick(sfs, 20, 0); // the point
        measure(20, 0);
        ProjectSettings stored = CubeSpSfsWizardJobTest.georeference(sfs, "FR_PREPARE_1LINE_GEOREF", "roof3");
        assertEquals(CubeSpSfsWizardJobTest.LON, stored.getProjectPar2().getDCentralMeridian(), 1e-9);
        assertTrue(stored.getFourPar2().getBUse());
        assertEquals(1.0, stored.getFourPar2().getDCk(), 0.002);
    }
}
