package com.bratania.project.cubesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_MainActivity;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_ScrewActivity;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.cytero.GpsDemoIo;
import app.files.GeodeticPoint;
import gnss.solution.SolutionManager;
import paths.PathKey;
import paths.PathManager;

/**
 * The SFS wizard's report step, in its own JVM: the screw screen's RESULT_OK, handed back to the
 * wizard through its tracked request, opens the report (the project's counts and status picture); "Open
 * report" lists the PDFs of Export/. The screw screen is made as CubeSpSfsScrewJobTest does (the flavour's
 * heading filter and top bar).
 */
@RunWith(RobolectricTestRunner.class)
public class CubeSpSfsReportJobTest {

    /**
     * Free layout, two points added where the receiver stands, finalize: the wizard shows the report (2
     * points, 2 to finish, the status picture); Continue, Close project (closed), Open report: the browser
     * lists the two PDFs of Export/ (not a text file), and the preview of the row tapped opens it in a PDF
     * viewer.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w600dp-h960dp")
    public void screwResultOkShowsTheReportAndTheBrowserListsTheExportedPdfs() throws Exception {
        CubeSP_SFS_MainActivity sfs = CubeSpSfsWizardJobTest.openWizard();
        File export = new File(PathManager.getInstance().getFolderPath(PathKey.Folder_Export));
        assertTrue(export.isDirectory() || export.mkdirs());
        Files.write(new File(export, "roof1.pdf").toPath(), "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(export, "roof2.PDF").toPath(), "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(export, "notes.txt").toPath(), "-".getBytes(StandardCharsets.US_ASCII));
        Intent[] started = new Intent[1];
        CubeSP_SFS_ScrewActivity screw = CubeSpSfsScrewJobTest.openFreeLayoutScrew(sfs, "report1", started);
        screw.findViewById(R.id.btn_cubesp_addpt).performClick();
        ProgramStart.idle();
        for (double north : new double[]{0, 3}) {
            double lat = CubeSpSfsWizardJobTest.LAT + north / 111_132.0;
            GpsDemoIo.setPosition(new GeodeticPoint(lat, CubeSpSfsWizardJobTest.LON, 100), false);
            assertTrue(ProgramStart.waitFor(() -> Math.abs(SolutionManager.getInstance().getPositionLocked(null).getLatitude() - lat) < 1e-7, 10_000));
            screw.findViewById(R.id.button_confirm).performClick();
            ProgramStart.idle();
        }
        CubeSpSfsScrewJobTest.finalizeScrew(screw);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screw).getResultCode());

        Shadows.shadowOf(sfs).receiveResult(started[0], Activity.RESULT_OK, null);
        ProgramStart.idle();
        assertEquals("FR_REPORT", CubeSpSfsWizardJobTest.step(sfs));
        assertEquals("00002", ((TextView) sfs.findViewById(R.id.sfs_tv_report_allpoints)).getText().toString());
        assertEquals("00002", ((TextView) sfs.findViewById(R.id.sfs_tv_report_pointstofinish)).getText().toString());
        assertTrue(((ImageView) sfs.findViewById(R.id.img_report_status_prj)).getDrawable().getIntrinsicWidth() > 0);

        sfs.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        assertEquals("FR_FINALIZE", CubeSpSfsWizardJobTest.step(sfs));
        sfs.findViewById(R.id.button_confirm).performClick();
        CubeSpSfsWizardJobTest.pickAction(sfs, 2);
        ProgramStart.waitForBackgroundJobs(); // the list is loaded under a wait dialog
        assertEquals("FR_IMPORT_OPENREPORT", CubeSpSfsWizardJobTest.step(sfs));
        assertFalse(ProjectManager.getInstance().isOpened()); // finalize closed the project
        ListView reports = sfs.findViewById(R.id.listViewReports);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < reports.getCount(); i++)
            rows.append(((TextView) reports.getAdapter().getView(i, null, reports).findViewById(R.id.tv_prj_name)).getText()).append(' ');
        assertEquals(2, reports.getCount());
        assertTrue(rows.toString(), rows.indexOf("roof1.pdf ") >= 0 && rows.indexOf("roof2.PDF ") >= 0);
        reports.performItemClick(reports.getAdapter().getView(1, null, reports), 1, 1); // the first row is selected on opening
        reports.getAdapter().getView(1, null, reports).findViewById(R.id.tv_prj_thumb).performClick();
        Intent viewer; // the viewer, among the screens started before it (the screw screen's compass calibration)
        do viewer = Shadows.shadowOf(sfs).getNextStartedActivity(); while (!Intent.ACTION_VIEW.equals(viewer.getAction()));
        assertEquals("application/pdf", viewer.getType());
        assertTrue(viewer.getData().getPath().endsWith("/Export/" + rows.toString().split(" ")[1]));
    }
}
