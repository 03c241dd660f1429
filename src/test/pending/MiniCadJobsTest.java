package com.bratania.CAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratania.cube.v5.R;
import com.bratania.project.ProjectCreateActivity_v4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Iterator;

import app.files.Point3D;
import cad.model.CadVertex;
import cad.model.Entity;
import cad.model.SnapType;
import cogo.CadTool;
import cogo.MirrorCommand;

/**
 * Mini-CAD job (maps job 23): the screen ActivityNewCAD.launch starts, its COGO panels, and an
 * edit tool run through it (mirror a polyline about a picked line). Runs once the start path
 * compiles.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniCadJobsTest {

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** A new project, made with the new-project form as a user makes it. */
    private static void createProject(String name) {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Projects");
        assertTrue(root.isDirectory() || root.mkdirs());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectCreateActivity_v4.class)
                .putExtra("RootPath", root.getPath());
        ProjectCreateActivity_v4 screen = Robolectric.buildActivity(ProjectCreateActivity_v4.class, intent).setup().get();
        idle();
        ((EditText) screen.findViewById(R.id.ed_PrjName)).setText(name);
        screen.findViewById(R.id.button_ok).performClick();
        idle();
    }

    /** The intent ActivityNewCAD.launch sends from the survey menu. */
    private static ActivityNewCAD openCad() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNewCAD.class)
                .putExtra("blnLaunchedFromSurvey", false)
                .putExtra("blnZoomAllOnOpen", true)
                .putExtra("blnDisableContextualHelp", true);
        ActivityNewCAD cad = Robolectric.buildActivity(ActivityNewCAD.class, intent).setup().get();
        idle();
        return cad;
    }

    private static void press(ActivityNewCAD cad, int id) {
        cad.findViewById(id).performClick();
        idle();
    }

    @Test
    public void mirrorWithoutSelectionAsksForEntities() {
        createProject("CadPanels");
        ActivityNewCAD cad = openCad();

        press(cad, R.id.btn_cogo);
        assertEquals(View.VISIBLE, cad.findViewById(R.id.panel_cogo).getVisibility());
        press(cad, R.id.btn_cogo_edit);
        assertEquals(View.VISIBLE, cad.findViewById(R.id.panel_cogo_edit).getVisibility());
        press(cad, R.id.btn_cogo_edit_mirror);

        DrawPanelViewCAD view = (DrawPanelViewCAD) cad.findViewById(R.id.view3d);
        assertTrue(view.cogoTool instanceof MirrorCommand);
        assertEquals(3, view.cogoState);
        assertEquals(View.VISIBLE, cad.findViewById(R.id.panel_message).getVisibility());
        assertEquals(cad.getString(R.string.msg_cogo_base_must_selection_entities),
                ((TextView) cad.findViewById(R.id.textViewMessage)).getText().toString());
    }

    @Test
    public void mirrorReflectsTheSelectedPolylineAboutThePickedLine() {
        createProject("CadMirror");
        ActivityNewCAD cad = openCad();
        DrawPanelViewCAD view = (DrawPanelViewCAD) cad.findViewById(R.id.view3d);
        assertNotNull(view.snapSource);

        // a polyline from (E 30, N 10) to (E 40, N 10), selected before the tool starts
        Entity line = view.snapSource.findEntity(2, 0, "L1");
        line.appendPoint(new Point3D(30.0, 10.0, 5.0));
        line.appendPoint(new Point3D(40.0, 10.0, 5.0));
        view.selectedEntities.add(line);

        press(cad, R.id.btn_cogo);
        press(cad, R.id.btn_cogo_edit);
        press(cad, R.id.btn_cogo_edit_mirror);

        // the screen opens with point and end-point snaps on: off, so the picks are the cursor
        view.toggleSnap(SnapType.ePoint);
        view.toggleSnap(SnapType.eEndPoint);
        // the mirror line N = E through the origin, picked as the panel hands the picks on
        view.setCursorWorld(0.0, 0.0);
        view.cogoTool.onAction(CadTool.Action.eSelectionOK);
        view.setCursorWorld(50.0, 50.0);
        view.cogoTool.onAction(CadTool.Action.eSelectionOK);
        idle();

        // (E 30, N 10) -> (E 10, N 30), (E 40, N 10) -> (E 10, N 40); the cursor is kept in whole
        // screen pixels, so the picked line is allowed a little slack
        Iterator<CadVertex> vertices = line.iterator();
        Point3D first = vertices.next().positionOrCopy(true);
        Point3D second = vertices.next().positionOrCopy(true);
        double slack = 0.05 * 50.0;
        assertEquals(10.0, first.xCoord, slack);
        assertEquals(30.0, first.yCoord, slack);
        assertEquals(10.0, second.xCoord, slack);
        assertEquals(40.0, second.yCoord, slack);
        assertEquals(5.0, first.zCoord, 1e-9);
        assertEquals(cad.getString(R.string.msg_cogo_mirror_show_result, 1), view.cogoTool.getLabel());
    }
}
