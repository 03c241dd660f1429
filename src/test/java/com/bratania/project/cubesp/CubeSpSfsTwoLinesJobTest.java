package com.bratania.project.cubesp;

import static com.bratania.project.cubesp.CubeSpSfsWizardJobTest.measure;
import static com.bratania.project.cubesp.CubeSpSfsWizardJobTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratania.cube.v5.R;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The SFS georeference by 2 lines (its own class: a second wizard run in one JVM does not come back):
 * each wall of the drawing is picked and the receiver measures two points along it on the ground; the
 * walls' crossing ties the drawing to the fixes, and the fitted system is saved with the project.
 */
@RunWith(RobolectricTestRunner.class)
public class CubeSpSfsTwoLinesJobTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w600dp-h960dp")
    public void twoLinesGeoreferenceIsStoredWithTheProject() throws Exception {
        CubeSP_SFS_MainActivity sfs = CubeSpSfsWizardJobTest.startWizard();
        CubeSpSfsWizardJobTest.importDrawing(sfs, "roof2");
        CubeSpSfsWizardJobTest.chooseMethod(sfs, R.id.radioButton3);
        // wall (5,0)-(20,0): fixes 8 m and 15 m along its line; wall (0,20)-(0,40): fixes at 25 m and 35 m
        pick(sfs, 10, 0);
        measure(8, 0);
        measure(15, 0);
        pick(sfs, 0, 30);
        measure(0, 25);
        measure(0, 35);
        com.bratania.cube.ProjectSettings stored = CubeSpSfsWizardJobTest.georeference(sfs, "FR_PREPARE_2LINE_GEOREF", "roof2");
        // projected on the first fix, the plane fit in use
        assertEquals(CubeSpSfsWizardJobTest.LON + 8 / (111_320.0 * Math.cos(Math.toRadians(CubeSpSfsWizardJobTest.LAT))),
                stored.getProjectPar2().getDCentralMeridian(), 1e-9);
        assertTrue(stored.getFourPar2().getBUse());
        assertEquals(1.0, stored.getFourPar2().getDCk(), 0.002);
    }
}
