package com.bratania.project.cubesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupMenu;
import android.widget.ListView;
import android.widget.TextView;

import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_DrawPanelView;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_MainActivity;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_ScrewActivity;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.ProgramStart;
import com.bratania.survey.cubesp.CustomizationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.bratania.survey.teltanex.StakeCalculator2;

/**
 * The SFS wizard's drawing-based screw, in its own JVM: the drawing's POINT entities become the
 * project's points, and the georeferenced project opens from the browser on the screw screen with them as
 * its targets. The flavour's heading filter and top bar are made as CubeSpSfsScrewJobTest does.
 */
@RunWith(RobolectricTestRunner.class)
public class CubeSpSfsDrawingScrewJobTest {

    /** CubeSpSfsWizardJobTest's two walls and two screw points. */
    static final String DXF = CubeSpSfsWizardJobTest.DXF.replace("0\nENDSEC\n",
            "0\nPOINT\n8\nSCREWS\n10\n10.0\n20\n10.0\n30\n0.0\n0\nPOINT\n8\nSCREWS\n10\n15.0\n20\n5.0\n30\n0.0\n0\nENDSEC\n");

    /**
     * Import: the drawing's two POINTs become the project's points 1 and 2 at their drawing coordinates.
     * 3-point georeference, Continue: the browser opens the saved project on the screw screen (a project
     * with no points went back to import). The receiver on point 2: the screen's target is point 2. Moving
     * the unscrewed points but point 2 by reference point 1 puts point 1 where the receiver stands. The
     * Confirm that would screw a point is not pressed: StakeCalculator2's offsets stay 999 (undefined) without
     * SolutionManager's head correction, which runs only under the flavour flag License.isExpired(), and
     * MeasureButtonListener.storeTeltanexPoint then re-enters itself without end.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w600dp-h960dp")
    public void drawingPointsAreTheScrewTargetsOfTheGeoreferencedProject() throws Exception {
        // the licence's customization code, which the gate loads before it builds the wizard's intent
        ((CustomizationManager.SettingsState) get(CustomizationManager.getInstance(), "settings")).code = "STD-ROOFTROLLEY";
        CubeSP_SFS_MainActivity sfs = CubeSpSfsWizardJobTest.openWizard();
        CubeSpSfsScrewJobTest.useHeadingFilter();
        File dxf = new File(ProjectManager.getInstance().getInputPath(), "roof.dxf");
        assertTrue(dxf.getParentFile().isDirectory() || dxf.getParentFile().mkdirs());
        Files.write(dxf.toPath(), DXF.getBytes(StandardCharsets.US_ASCII));
        CubeSpSfsWizardJobTest.pickAction(sfs, 1);
        CubeSpSfsWizardJobTest.importDrawing(sfs, "roof2");
        assertEquals(2, PointLayer.getInstance().snapshot().size());
        long first = PointLayer.getInstance().getPointList().getPoint(0).getRowId();
        SurveyPoint second = PointLayer.getInstance().getPointList().getPoint(1);
        assertEquals("2", second.getPointName());
        assertEquals(15.0, second.getCoordEasting(), 1e-9);
        assertEquals(5.0, second.getCoordNorthing(), 1e-9);

        CubeSpSfsWizardJobTest.chooseMethod(sfs, R.id.radioButton1);
        for (double[] p : new double[][]{{5, 0}, {20, 0}, {0, 20}}) {
            CubeSpSfsWizardJobTest.pick(sfs, p[0], p[1]);
            CubeSpSfsWizardJobTest.measure(p[0], p[1]);
        }
        CubeSpSfsWizardJobTest.georeference(sfs, "FR_PREPARE_3POINTS_GEOREF", "roof2");
        sfs.findViewById(R.id.button_confirm).performClick(); // epilogue: Continue -> the project browser
        ProgramStart.idle();
        assertEquals("FR_IMPORT_OPENPRJ", CubeSpSfsWizardJobTest.step(sfs));
        ListView projects = sfs.findViewById(R.id.listViewPrjs);
        assertTrue(ProgramStart.waitFor(() -> projects.getAdapter() != null && projects.getCount() > 0, 30_000));
        for (int i = 0; i < projects.getCount(); i++)
            if ("roof2".equals(((TextView) projects.getAdapter().getView(i, null, projects).findViewById(R.id.tv_prj_name)).getText().toString()))
                projects.performItemClick(projects.getAdapter().getView(i, null, projects), i, i);
        sfs.findViewById(R.id.button_confirm).performClick();
        Intent[] started = new Intent[1];
        assertTrue(ProgramStart.waitFor(() -> (started[0] = ProgramStart.nextTo(sfs, CubeSP_SFS_ScrewActivity.class)) != null, 30_000));
        assertEquals("roof2", ProjectManager.getInstance().getName());

        CubeSP_SFS_ScrewActivity screw = CubeSpSfsScrewJobTest.openScrew(started[0]);
        CubeSpSfsWizardJobTest.measure(15, 5);
        assertTrue(ProgramStart.waitFor(() -> StakeCalculator2.getInstance().getResult() != null
                && "2".equals(StakeCalculator2.getInstance().getResult().targetName), 10_000));
        assertEquals(15.0, StakeCalculator2.getInstance().getResult().targetPoint.xCoord, 1e-9);

        // Move all unscrewed points, point 2 left out; Continue, point 1 as the reference, Continue, Yes: point 1 is moved onto the receiver
        CubeSpSfsWizardJobTest.measure(16, 5);
        screw.findViewById(R.id.btn_cubesp_move).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menuItem_allunscrewedpts));
        ProgramStart.idle();
        CubeSP_SFS_DrawPanelView panel = screw.findViewById(R.id.view3d);
        panel.zoomAll();
        ProgramStart.idle();
        CubeSpSfsWizardJobTest.tap(panel, 15, 5); // point 2 left out of the move
        screw.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        CubeSpSfsWizardJobTest.tap(panel, 10, 10);
        screw.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramStart.idle();
        assertEquals(15.0, PointLayer.getInstance().getPointById2(second.getRowId()).getCoordEasting(), 1e-9);
        SurveyPoint moved = PointLayer.getInstance().getPointById2(first);
        assertEquals(16.0, moved.getCoordEasting(), 0.02);
        assertEquals(5.0, moved.getCoordNorthing(), 0.02);
    }

    private static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
