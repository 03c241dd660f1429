/*
 * Checks that cancelling the screw screen sends the SFS wizard back to its project action step.
 * The test starts the wizard through CubeSpSfsWizardJobTest's helpers, names a free-layout project
 * and waits for the screw intent. It then answers that intent with RESULT_CANCELED instead of
 * running the screen.
 */
package com.bratania.project.cubesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bratania.cube.v5.R;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_MainActivity;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_ScrewActivity;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import com.bratania.base.custom.EditText_new;

/** The SFS wizard's screw request canceled, in its own JVM (a wizard run each). */
@RunWith(RobolectricTestRunner.class)
public class CubeSpSfsScrewCanceledTest {

    /** The screw screen left without finalizing (RESULT_CANCELED): back to New/Open, not on to the report. */
    @Test
    @Config(qualifiers = "w600dp-h960dp")
    public void canceledScrewGoesBackToTheProjectAction() {
        CubeSP_SFS_MainActivity sfs = CubeSpSfsWizardJobTest.openWizard();
        CubeSpSfsWizardJobTest.pickAction(sfs, 2);
        ((EditText_new) sfs.findViewById(R.id.editText_ProjectName)).setText("layout2");
        sfs.findViewById(R.id.button_confirm).performClick();
        // A one-element array, because the lambda below can only write into an effectively final
        // local.
        Intent[] started = new Intent[1];
        assertTrue(ProgramStart.waitFor(() -> (started[0] = ProgramStart.nextTo(sfs, CubeSP_SFS_ScrewActivity.class)) != null, 30_000));

        // The screw activity is never built here, so the heading-filter setup that openScrew needs
        // is skipped.
        Shadows.shadowOf(sfs).receiveResult(started[0], Activity.RESULT_CANCELED, null);
        // Runs the queued messages so the wizard's state change is in place before it is read.
        ProgramStart.idle();
        assertEquals("FR_IMPORT_PRJACTION", CubeSpSfsWizardJobTest.step(sfs));
    }
}
