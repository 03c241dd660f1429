package com.bratania.project.cubesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.ListView;

import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_MainActivity;
import com.bratania.survey.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.activity.AppHelper;
import app.project.MainController;
import com.bratania.base.custom.EditText_new;

/**
 * The CubeSP roof-trolley wizard (job 31), in its own class: after another program start in the same JVM its
 * project creation does not come back (the program's singletons). The flavour flags are hard-coded off in
 * this build: the wizard is started from a running program with the intent AppHelper.getMainIntent's
 * STD-ROOFTROLLEY branch builds.
 */
@RunWith(RobolectricTestRunner.class)
public class CubeSpSfsWizardJobTest {

    @After
    public void waitForBackgroundJobs() {
        ProgramStart.waitForBackgroundJobs();
    }

    /**
     * Job 31: login, New project, from USB, a name, Continue: the project is made as "<name>~tmp"; the
     * drawing picked in Input/ is previewed and imported: its entities join the project, the file is
     * copied into the project folder and the preview's picture export_dxf.png (the project browser's
     * thumbnail) is written. Georeferencing and the screw steps need the CAN trolley. A tablet-size screen:
     * on the default one the wizard's top bar leaves the preview no height, and its picture stays empty.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w600dp-h960dp")
    public void sfsWizardCreatesAProjectAndImportsItsDrawing() throws Exception {
        ProgramStart.toMainMenu();
        File dxf = new File(ProjectManager.getInstance().getInputPath(), "roof.dxf");
        assertTrue(dxf.getParentFile().isDirectory() || dxf.getParentFile().mkdirs());
        Files.write(dxf.toPath(), CubeSpJobsTest.DXF_LINE.getBytes(StandardCharsets.US_ASCII));
        CubeSP_SFS_MainActivity sfs = ProgramStart.start(new Intent(AppHelper.getAppContext(), CubeSP_SFS_MainActivity.class));
        sfs.findViewById(R.id.button_confirm).performClick();
        pickAction(sfs, 0);
        pickAction(sfs, 1);
        // With no name the step stays and no project is made.
        sfs.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        assertEquals("FR_IMPORT_CREATEPRJ", step(sfs));
        assertTrue(!ProjectManager.getInstance().isOpened() || !ProjectManager.getInstance().getName().endsWith("~tmp"));
        ((EditText_new) sfs.findViewById(R.id.editText_ProjectName)).setText("roof1");
        sfs.findViewById(R.id.button_confirm).performClick();
        assertTrue(ProgramStart.waitFor(() -> "FR_IMPORT_SELECT".equals(step(sfs)) && sfs.findViewById(R.id.listview) != null, 30_000));
        File project = new File(ProjectManager.getInstance().getProjectPath());
        assertEquals("roof1~tmp", project.getName());

        ListView files = sfs.findViewById(R.id.listview);
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        sfs.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        assertEquals("FR_IMPORT_PREVIEW", step(sfs));
        sfs.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ProgramStart.waitFor(() -> "FR_PREPARE_INTRO_PROLOGUE".equals(step(sfs)), 30_000));
        assertTrue(new File(project, "roof.dxf").isFile());
        assertTrue(new File(project, "export_dxf.png").length() > 0);
        try (Cursor c = MainController.getInstance().getDatabase().rawQuery("select count(*) from CADEntities", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
    }

    private static void pickAction(CubeSP_SFS_MainActivity wizard, int position) {
        ProgramStart.idle();
        GridView actions = wizard.findViewById(R.id.sfs_grid_action);
        actions.performItemClick(actions.getAdapter().getView(position, null, actions), position, position);
        ProgramStart.idle();
    }

    private static String step(CubeSP_SFS_MainActivity wizard) {
        Object step = wizard.getState();
        return String.valueOf(step);
    }
}
