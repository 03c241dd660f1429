package com.bratania.CAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.bratania.cube.v5.R;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Iterator;

import app.files.Point2D;
import app.files.Point3D;
import cad.model.CadVertex;
import cad.model.Entity;
import cad.model.SnapType;
import cogo.CadTool;
import cogo.MirrorCommand;

/**
 * Mini-CAD job: the screen ActivityNewCAD.launch starts, its COGO panels, and an
 * edit tool run through it (mirror a polyline about a picked line).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiniCadJobsTest {

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Main menu, Survey › CAD (ActivityNewCAD.launch), with the project open. */
    private static ActivityNewCAD openCad() {
        ActivityNewCAD cad = ProgramStart.start(com.bratania.setting.coordsystem.CoordSystemJobsTest.openItem(
                ProgramStart.main, R.id.measure, com.bratania.cube.MenuItemType.MENU_TYPE_SURVEY_NEWCAD));
        idle();
        // drawn once, as the screen shows it: the drawing sizes the map to the view
        View decor = cad.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return cad;
    }

    private static void press(ActivityNewCAD cad, int id) {
        cad.findViewById(id).performClick();
        idle();
    }

    @Test
    public void pointsPlacedWithTheActionButtonAreStoredWithTheTypedHeights() {
        ProgramStart.createProject("CadPoints");
        ActivityNewCAD cad = openCad();
        DrawPanelViewCAD view = (DrawPanelViewCAD) cad.findViewById(R.id.view3d);
        press(cad, R.id.btn_draw);
        press(cad, R.id.btn_acq_point);
        view.toggleSnap(SnapType.ePoint);
        view.toggleSnap(SnapType.eEndPoint);
        view.getScene().setCenter(new Point2D(35.0, 10.0));
        double[][] placed = {{10.0, 30.0}, {12.0, 45.0}}; // N, E
        int[][] digits = {{R.id.number1, R.id.number2}, {R.id.number7}};
        for (int i = 0; i < placed.length; i++) {
            view.setCursorWorld(placed[i][0], placed[i][1]);
            idle();
            // a tap on the action button beside the cursor opens the coordinate keypad on the height
            float x = view.cursorPoint.x, y = view.cursorPoint.y + view.buttonOffset;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
            idle();
            for (int d : digits[i])
                press(cad, d);
            press(cad, R.id.buttonOK);
            ProgramStart.waitFor(() -> cad.findViewById(R.id.buttonOK) == null, 5_000);
        }
        android.database.Cursor c = app.project.MainController.getInstance().getDatabase()
                .rawQuery("select North, East, Height from Point order by ID", null);
        double[] heights = {12.0, 7.0};
        assertEquals(2, c.getCount());
        for (int i = 0; c.moveToNext(); i++) {
            assertEquals(placed[i][0], c.getDouble(0), 0.5);
            assertEquals(placed[i][1], c.getDouble(1), 0.5);
            assertEquals(heights[i], c.getDouble(2), 1e-9);
        }
        c.close();
    }

    @Test
    public void heightTypedFromItsDecimalPointKeepsTheDecimal() {
        ProgramStart.createProject("CadDecimal");
        ActivityNewCAD cad = openCad();
        DrawPanelViewCAD view = (DrawPanelViewCAD) cad.findViewById(R.id.view3d);
        press(cad, R.id.btn_draw);
        press(cad, R.id.btn_acq_point);
        view.toggleSnap(SnapType.ePoint);
        view.toggleSnap(SnapType.eEndPoint);
        view.getScene().setCenter(new Point2D(35.0, 10.0));
        view.setCursorWorld(10.0, 30.0);
        idle();
        float x = view.cursorPoint.x, y = view.cursorPoint.y + view.buttonOffset;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // ".5" on the keys: the point first, then the digit
        press(cad, R.id.buttonDot);
        press(cad, R.id.number5);
        press(cad, R.id.buttonOK);
        ProgramStart.waitFor(() -> cad.findViewById(R.id.buttonOK) == null, 5_000);
        android.database.Cursor c = app.project.MainController.getInstance().getDatabase()
                .rawQuery("select Height from Point", null);
        assertTrue(c.moveToNext());
        assertEquals(0.5, c.getDouble(0), 1e-9);
        c.close();
    }

    @Test
    public void mirrorReflectsTheSelectedPolylineAboutThePickedLine() throws Exception {
        ProgramStart.createProject("CadMirror");
        ActivityNewCAD cad = openCad();
        DrawPanelViewCAD view = (DrawPanelViewCAD) cad.findViewById(R.id.view3d);
        assertNotNull(view.snapSource);

        // mirror with nothing selected asks for entities first
        press(cad, R.id.btn_cogo);
        press(cad, R.id.btn_cogo_edit);
        press(cad, R.id.btn_cogo_edit_mirror);
        assertTrue(view.cogoTool instanceof MirrorCommand);
        assertEquals(cad.getString(R.string.msg_cogo_base_must_selection_entities),
                ((TextView) cad.findViewById(R.id.textViewMessage)).getText().toString());

        // a polyline from (E 30, N 10) to (E 40, N 10) is selected and the selection confirmed
        Entity line = view.snapSource.findEntity(2, 0, "L1");
        line.appendPoint(new Point3D(30.0, 10.0, 5.0));
        line.appendPoint(new Point3D(40.0, 10.0, 5.0));
        view.selectedEntities.add(line);
        view.cogoTool.onAction(CadTool.Action.eSelectionOK);

        // the screen opens with point and end-point snaps on: off, so the picks are the cursor
        view.toggleSnap(SnapType.ePoint);
        view.toggleSnap(SnapType.eEndPoint);
        // the map panned to the work, then the mirror line N = E - 30 picked as the panel hands the picks on
        view.getScene().setCenter(new Point2D(35.0, 5.0));
        view.setCursorWorld(-5.0, 25.0);
        view.cogoTool.onAction(CadTool.Action.eSelectionOK);
        view.setCursorWorld(35.0, 65.0);
        view.cogoTool.onAction(CadTool.Action.eSelectionOK);
        idle();

        // (E 30, N 10) -> (E 40, N 0); (E 40, N 10) lies on the line. The cursor is kept in whole
        // screen pixels (1 m here), so the result is allowed a little slack
        Iterator<CadVertex> vertices = line.iterator();
        Point3D first = vertices.next().positionOrCopy(true);
        Point3D second = vertices.next().positionOrCopy(true);
        assertEquals(40.0, first.xCoord, 0.5);
        assertEquals(0.0, first.yCoord, 0.5);
        assertEquals(40.0, second.xCoord, 0.5);
        assertEquals(10.0, second.yCoord, 0.5);
        assertEquals(5.0, first.zCoord, 1e-9);
        assertEquals(cad.getString(R.string.msg_cogo_mirror_show_result, 1), view.cogoTool.getLabel());
    }

    @Test
    public void offsetKeepsTheCornerAfterTwoNearlyCoincidentVertices() {
        ProgramStart.createProject("CadOffset");
        ActivityNewCAD cad = openCad();
        DrawPanelViewCAD view = (DrawPanelViewCAD) cad.findViewById(R.id.view3d);
        // (E 0, N 0) east to (E 10, N 0), a second vertex 1 cm north of it, then north to (E 10, N 10)
        Entity line = view.snapSource.findEntity(2, 0, "L1");
        for (double[] en : new double[][]{{0.0, 0.0}, {10.0, 0.0}, {10.0, 0.01}, {10.0, 10.0}})
            line.appendPoint(new Point3D(en[0], en[1], 5.0));
        view.selectedEntities.add(line);
        press(cad, R.id.btn_cogo);
        press(cad, R.id.btn_cogo_offset);
        // the side picked south of the first edge on the drawn preview, then 2 m typed on the keypad
        view.getScene().setCenter(new Point2D(5.0, 5.0));
        view.setCursorWorld(-2.0, 5.0);
        View decor = cad.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        view.cogoTool.onAction(CadTool.Action.eSelectionOK);
        idle();
        press(cad, R.id.number2);
        press(cad, R.id.buttonOK);
        // the offset keeps the corner: (E 0, N -2), (E 12, N -2), (E 12, N 10)
        StringBuilder offset = new StringBuilder();
        for (Entity e : view.snapSource.getEntityList())
            if (e != line)
                for (CadVertex v : e) {
                    Point3D p = v.positionOrCopy(true);
                    offset.append(Math.round(p.xCoord)).append(',').append(Math.round(p.yCoord)).append(' ');
                }
        assertEquals("0,-2 12,-2 12,10 ", offset.toString());
    }
}
