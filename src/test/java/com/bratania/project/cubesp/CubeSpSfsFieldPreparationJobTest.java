/*
 * Checks that the SFS wizard's field preparation opens checklist PDFs from Manuals/en under the
 * project's input path. The first page's checklist is opened right after a drawing import, and the
 * end page's checklist after a 3-point georeference. Stub PDFs are written before either page is
 * used. The helper open finds the page fragment being shown, taps its to-do button and returns the
 * path of the next view intent the wizard sent.
 */
package com.bratania.project.cubesp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_EndOfPreparationFragment;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_FieldPreparationFragment;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_MainActivity;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * The SFS wizard's field preparation, in its own JVM: the checklists of Input/Manuals/<language>/
 * opened from the preparation's first page and from its last (after a 3-point georeference).
 */
@RunWith(RobolectricTestRunner.class)
public class CubeSpSfsFieldPreparationJobTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w600dp-h960dp")
    public void fieldPreparationOpensTheChecklistsOfTheDeviceLanguage() throws Exception {
        CubeSP_SFS_MainActivity sfs = CubeSpSfsWizardJobTest.startWizard();
        CubeSpSfsWizardJobTest.importDrawing(sfs, "roof2");
        File manuals = new File(ProjectManager.getInstance().getInputPath(), "Manuals/en");
        // mkdirs returns false if the folder already exists, so this assertion also requires a
        // fresh Manuals/en folder.
        assertTrue(manuals.mkdirs());
        // Each file holds only a PDF header line, since the assertions look at nothing but the
        // path the viewer intent carries.
        for (String pdf : new String[]{"InitFieldPreparation.pdf", "EndofFieldPreparation.pdf"})
            Files.write(new File(manuals, pdf).toPath(), "%PDF-1.4\n".getBytes());
        assertTrue(open(sfs, CubeSP_SFS_FieldPreparationFragment.class).endsWith("/Manuals/en/InitFieldPreparation.pdf"));

        CubeSpSfsWizardJobTest.chooseMethod(sfs, R.id.radioButton1);
        // Each drawing point is picked and then measured at the same coordinates, so the fix lands
        // exactly on its point.
        for (double[] p : new double[][]{{5, 0}, {20, 0}, {0, 20}}) {
            CubeSpSfsWizardJobTest.pick(sfs, p[0], p[1]);
            CubeSpSfsWizardJobTest.measure(p[0], p[1]);
        }
        CubeSpSfsWizardJobTest.georeference(sfs, "FR_PREPARE_3POINTS_GEOREF", "roof2");
        assertTrue(open(sfs, CubeSP_SFS_EndOfPreparationFragment.class).endsWith("/Manuals/en/EndofFieldPreparation.pdf"));
    }

    /** Taps the page's "to-do list" button: the path of the PDF the viewer intent sent shows. */
    static String open(Activity sfs, Class<? extends Fragment> page) {
        Fragment shown = null;
        // The last fragment of the requested class wins; if none is held, shown stays null and
        // requireView below throws.
        for (Fragment f : ((CubeSP_SFS_MainActivity) sfs).getSupportFragmentManager().getFragments())
            shown = page.isInstance(f) ? f : shown;
        shown.requireView().findViewById(R.id.btn_opentodolist).performClick();
        Intent sent;
        // Intents for other started screens are skipped until a view intent turns up; if the queue
        // runs out, sent is null and getData throws.
        do {
            sent = ProgramStart.next(sfs);
        } while (sent != null && !Intent.ACTION_VIEW.equals(sent.getAction()));
        return sent.getData().getPath();
    }
}
