package com.bratania.project.cubesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bratania.cube.ProjectSettings;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.custom.wizheader.CustomWizardHeader;
import com.bratania.project.ProjectManager;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_DrawPanelView;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_MainActivity;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.activity.AppHelper;
import app.cytero.GpsDemoIo;
import app.files.GeodeticPoint;
import app.files.Point2D;
import app.project.MainController;
import com.bratania.base.custom.EditText_new;
import gnss.solution.SolutionManager;

/**
 * The CubeSP roof-trolley wizard, in its own class: after another program start in the same JVM its
 * project creation does not come back (the program's singletons). The flavour flags are hard-coded off in
 * this build: the wizard is started from a running program with the intent AppHelper.getMainIntent's
 * STD-ROOFTROLLEY branch builds.
 */
@RunWith(RobolectricTestRunner.class)
public class CubeSpSfsWizardJobTest {

    static final double LAT = 45.0, LON = -15.0;
    /** Two walls whose lines cross at (0,0) outside both: (5,0)-(20,0) and (0,20)-(0,40). */
    static final String DXF = "0\nSECTION\n2\nENTITIES\n"
            + "0\nLINE\n8\nWALLS\n10\n5.0\n20\n0.0\n30\n0.0\n11\n20.0\n21\n0.0\n31\n0.0\n"
            + "0\nLINE\n8\nWALLS\n10\n0.0\n20\n20.0\n30\n0.0\n11\n0.0\n21\n40.0\n31\n0.0\n0\nENDSEC\n0\nEOF\n";

    /**
     * Login, New project, from USB, a name, Continue, Back from the drawing choice and New project again: the
     * wizard's header lists New project's steps once. From USB, a name, Continue: the project is made as "<name>~tmp"; the
     * drawing picked in Input/ is previewed and imported: its entities join the project, the file is
     * copied into the project folder and the preview's picture export_dxf.png (the project browser's
     * thumbnail) is written. Then georeference by 3 points: each drawing point picked on the panel is paired
     * with the receiver's fix (demo receiver moved as far on the ground); the fitted system (a Gauss
     * projection on the first fix plus a plane 4-parameter fit) is stored and the project saved under its
     * final name. The screw step (and the report after it) is not reached: CubeSP_SFS_ScrewActivity needs
     * the flavour's heading filter (TrackFilterManager makes it only when License.isExpired()). A
     * tablet-size screen: on the default one the wizard's top bar leaves the preview no height.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w600dp-h960dp")
    public void sfsWizardImportsTheDrawingAndStoresItsThreePointGeoreference() throws Exception {
        CubeSP_SFS_MainActivity sfs = startWizard();
        // With no name the step stays and no project is made.
        sfs.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        assertEquals("FR_IMPORT_CREATEPRJ", step(sfs));
        assertTrue(!ProjectManager.getInstance().isOpened() || !ProjectManager.getInstance().getName().endsWith("~tmp"));
        // Named, Back from the drawing choice, New project again: the import tab shows its four steps once.
        ((EditText_new) sfs.findViewById(R.id.editText_ProjectName)).setText("roof1");
        sfs.findViewById(R.id.button_confirm).performClick();
        assertTrue(ProgramStart.waitFor(() -> "FR_IMPORT_SELECT".equals(step(sfs)), 30_000));
        ProgramStart.idle();
        sfs.findViewById(R.id.button_back).performClick();
        pickAction(sfs, 0);
        CustomWizardHeader header = sfs.findViewById(R.id.wizardheader_sp_sfs2);
        assertEquals(6, header.getTabs().findTab(0x0100).getItemCount());
        pickAction(sfs, 1);
        File project = importDrawing(sfs, "roof1");
        assertEquals("roof1~tmp", project.getName());
        assertTrue(new File(project, "roof.dxf").isFile());
        assertTrue(new File(project, "export_dxf.png").length() > 0);
        try (Cursor c = MainController.getInstance().getDatabase().rawQuery("select count(*) from CADEntities", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(0));
        }

        // georeference by 3 points: each picked drawing point, then the receiver's fix on it
        chooseMethod(sfs, R.id.radioButton1);
        for (double[] p : new double[][]{{5, 0}, {20, 0}, {0, 20}}) {
            pick(sfs, p[0], p[1]);
            measure(p[0], p[1]);
        }
        ProjectSettings stored = georeference(sfs, "FR_PREPARE_3POINTS_GEOREF", "roof1");
        assertEquals(LON + 5 / (111_320.0 * Math.cos(Math.toRadians(LAT))), stored.getProjectPar2().getDCentralMeridian(), 1e-9);
        assertEquals(LAT, stored.getProjectPar2().getDReferenceLatitude(), 1e-9);
        assertTrue(stored.getFourPar2().getBUse());
        assertEquals(1.0, stored.getFourPar2().getDCk(), 0.002);
    }

    /** The running program with the demo receiver at (LAT, LON), Input/roof.dxf, the wizard past login to "New, USB". */
    static CubeSP_SFS_MainActivity startWizard() throws Exception {
        CubeSP_SFS_MainActivity sfs = openWizard();
        File dxf = new File(ProjectManager.getInstance().getInputPath(), "roof.dxf");
        assertTrue(dxf.getParentFile().isDirectory() || dxf.getParentFile().mkdirs());
        Files.write(dxf.toPath(), DXF.getBytes(StandardCharsets.US_ASCII));
        pickAction(sfs, 1);
        return sfs;
    }

    /** The program started, the demo receiver at LAT, LON, the wizard logged in and at New. */
    static CubeSP_SFS_MainActivity openWizard() {
        ProgramStart.toMainMenu();
        GpsDemoIo.setPosition(new GeodeticPoint(LAT, LON, 100), true);
        ProgramStart.connectDemoReceiver(GpsDeviceType.BrataniaGenericRTKGNSS);
        CubeSP_SFS_MainActivity sfs = ProgramStart.start(new Intent(AppHelper.getAppContext(), CubeSP_SFS_MainActivity.class));
        sfs.findViewById(R.id.button_confirm).performClick();
        pickAction(sfs, 0);
        return sfs;
    }

    /** A name, Continue: the project "<name>~tmp" is made; the drawing of Input/ is picked, previewed and imported. */
    static File importDrawing(CubeSP_SFS_MainActivity sfs, String name) {
        ((EditText_new) sfs.findViewById(R.id.editText_ProjectName)).setText(name);
        sfs.findViewById(R.id.button_confirm).performClick();
        assertTrue(ProgramStart.waitFor(() -> "FR_IMPORT_SELECT".equals(step(sfs)) && sfs.findViewById(R.id.listview) != null, 30_000));
        ListView files = sfs.findViewById(R.id.listview);
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        sfs.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        sfs.findViewById(R.id.button_confirm).performClick(); // import the previewed drawing, Yes
        ProgramStart.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ProgramStart.waitFor(() -> "FR_PREPARE_INTRO_PROLOGUE".equals(step(sfs)), 30_000));
        return new File(ProjectManager.getInstance().getProjectPath());
    }

    /** From the preparation intro: Continue, the method's button, Continue. */
    static void chooseMethod(CubeSP_SFS_MainActivity sfs, int method) {
        sfs.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        sfs.findViewById(method).performClick();
        sfs.findViewById(R.id.button_confirm).performClick();
        layout(sfs);
        ProgramStart.idle();
    }

    /** Continue on the georeference step, OK on its result: the system fitted is saved in Project/<name>/<name>.SP (read back). */
    static ProjectSettings georeference(CubeSP_SFS_MainActivity sfs, String step, String name) {
        assertEquals(step, step(sfs));
        sfs.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File sp = new File(new File(ProjectManager.getInstance().getProjectPath()).getParentFile(), name + "/" + name + ".SP");
        assertTrue(ProgramStart.waitFor(() -> "FR_PREPARE_EPILOGUE".equals(step(sfs)) && sp.isFile(), 30_000));
        com.bratania.cube.CoordinateSystemManager file = new com.bratania.cube.CoordinateSystemManager();
        file.loadFile(sp.getPath());
        return file.buildCoordinateSystem();
    }

    /** Moves the receiver (x, y) metres east and north of the first fix and presses Measure on the step's dialog. */
    static void measure(double x, double y) {
        double lat = LAT + y / 111_132.0, lon = LON + x / (111_320.0 * Math.cos(Math.toRadians(LAT)));
        GpsDemoIo.setPosition(new GeodeticPoint(lat, lon, 100), false);
        assertTrue(ProgramStart.waitFor(() -> Math.abs(SolutionManager.getInstance().getPositionLocked(null).getLatitude() - lat) < 1e-7
                && Math.abs(SolutionManager.getInstance().getPositionLocked(null).getLongitude() - lon) < 1e-7, 10_000));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        ProgramStart.idle();
    }

    /** Taps the drawing at (x, y) on the panel (after Zoom all) and confirms the pick. */
    static void pick(CubeSP_SFS_MainActivity sfs, double x, double y) throws Exception {
        layout(sfs);
        CubeSP_SFS_DrawPanelView panel = sfs.findViewById(R.id.view3d);
        ((View) panel.getParent()).findViewById(R.id.btnZoomAll).performClick();
        layout(sfs);
        tap(panel, x, y);
        sfs.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
    }

    /** Taps the drawing's point (x, y) on the panel as it is zoomed now. */
    static void tap(CubeSP_SFS_DrawPanelView panel, double x, double y) throws Exception {
        Point2D at = panel.getScene().worldToScreen(x, y, new Point2D());
        Thread.sleep(350); // not a double tap
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) at.xCoord, (float) at.yCoord, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) at.xCoord, (float) at.yCoord, 0));
        ProgramStart.idle();
    }

    /**
     * Lays out and draws the window as the frame a page change asks for: a device runs it before the
     * messages queued behind its sync barrier (the new page's state message), and the panel takes its
     * drawing size from the draw.
     */
    static void layout(CubeSP_SFS_MainActivity sfs) {
        View decor = sfs.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void pickAction(CubeSP_SFS_MainActivity wizard, int position) {
        ProgramStart.idle();
        GridView actions = wizard.findViewById(R.id.sfs_grid_action);
        actions.performItemClick(actions.getAdapter().getView(position, null, actions), position, position);
        ProgramStart.idle();
    }

    static String step(CubeSP_SFS_MainActivity wizard) {
        Object step = wizard.getState();
        return String.valueOf(step);
    }
}
