/*
 * Runs a 3-point georeference whose third fix is measured at (5,20), 5 m east of its drawing point
 * (0,20). The test then reads the result dialog's message, declines it with No, and checks that
 * the wizard stays on the georeference step. It also checks that no "roof4" entry appears beside
 * the file importDrawing returned.
 */
package com.bratania.project.cubesp;

import static com.bratania.project.cubesp.CubeSpSfsWizardJobTest.measure;
import static com.bratania.project.cubesp.CubeSpSfsWizardJobTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bratania.cube.v5.R;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_MainActivity;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The SFS wizard's residual check: a fix 5 m off its drawing point leaves residuals over the horizontal limit;
 * the result dialog lists each point's residual and the error, and No keeps the step, nothing saved.
 */
@RunWith(RobolectricTestRunner.class)
public class CubeSpSfsGeorefRefusedTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w600dp-h960dp")
    public void fixOffItsPointFailsTheResidualCheck() throws Exception {
        CubeSP_SFS_MainActivity sfs = CubeSpSfsWizardJobTest.startWizard();
        File project = CubeSpSfsWizardJobTest.importDrawing(sfs, "roof4");
        CubeSpSfsWizardJobTest.chooseMethod(sfs, R.id.radioButton1);
        // Each row is drawing x, y to pick, then fix x, y to measure; only the third row differs,
        // by 5 m in x.
        for (double[] p : new double[][]{{5, 0, 5, 0}, {20, 0, 20, 0}, {0, 20, 5, 20}}) {
            pick(sfs, p[0], p[1]);
            measure(p[2], p[3]);
        }
        sfs.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        String log = String.valueOf(shadowOf(result).getMessage());
        // The message must list the residuals numbered 1 and 3 and the horizontal-accuracy error
        // text; the log is the assertion message, so a failure prints it.
        assertTrue(log, log.contains("1) ") && log.contains("3) ") && log.contains(sfs.getString(R.string.cubesp_sfs_main_error_haccuracy)));
        result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ProgramStart.idle();
        assertEquals("FR_PREPARE_3POINTS_GEOREF", CubeSpSfsWizardJobTest.step(sfs));
        // Nothing named roof4 may exist beside the imported file, which shows that declining saved
        // no project.
        assertFalse(new File(project.getParentFile(), "roof4").exists());
    }
}
