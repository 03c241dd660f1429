/*
 * Opens the CAD screen through the survey menu helper, draws its window once, and selects a COGO
 * measure tool by clicking through its buttons. It turns off snapping to points and end points,
 * then feeds picks by placing the world cursor and sending selection OK to the tool. Results are
 * read from the tool's label text.
 */
package com.bratania.CAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cogo.CadTool;
import cogo.MeasureAngleTool;
import cogo.MeasureDistanceTool;
import com.bratania.cube.v5.R;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.files.Point2D;
import cad.model.SnapType;

/** The COGO tools of the CAD screen (started as the survey menu's "New CAD" starts it). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CadCogoJobsTest {

    @Test
    public void measureDistanceShowsTheDistanceBetweenTwoPicks() {
        ProgramStart.createProject("CadCogo");
        ActivityNewCAD cad = ProgramStart.start(com.bratania.setting.coordsystem.CoordSystemJobsTest.openItem(ProgramStart.main,
                R.id.measure, com.bratania.cube.MenuItemType.MENU_TYPE_SURVEY_NEWCAD));
        View decor = cad.getWindow().getDecorView();
        // Drawing the window once gives the CAD view a first render before any pick is placed in
        // it.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        DrawPanelViewCAD view = cad.findViewById(R.id.view3d);
        // Clicks the COGO toolbar, then its measure group, then the distance tool, idling after
        // each click before the next button is looked up.
        for (int id : new int[]{R.id.btn_cogo, R.id.btn_cogo_measure, R.id.btn_cogo_measure_distance}) {
            cad.findViewById(id).performClick();
            ProgramStart.idle();
        }
        assertTrue(view.cogoTool instanceof MeasureDistanceTool);
        // snaps off, so the picks are the cursor: (E 30, N 10) then (E 33, N 14)
        view.toggleSnap(SnapType.ePoint);
        view.toggleSnap(SnapType.eEndPoint);
        // The scene is centred near both picks, (30, 10) and (33, 14).
        view.getScene().setCenter(new Point2D(32.0, 12.0));
        view.setCursorWorld(30.0, 10.0);
        view.cogoTool.onAction(CadTool.Action.eSelectionOK);
        view.setCursorWorld(33.0, 14.0);
        view.cogoTool.onAction(CadTool.Action.eSelectionOK);
        ProgramStart.idle();
        // the cursor is kept in whole screen pixels: the distance is read back from the label
        String label = view.cogoTool.getLabel();
        assertTrue(label, label.startsWith("Distance \u25CF - \u25CF: "));
        // The distance is √(3² + 4²) = 5; the label's last word is parsed with any decimal comma
        // turned into a point, and 0.5 allows for the cursor's pixel rounding.
        assertEquals(5.0, Double.parseDouble(label.substring(label.lastIndexOf(' ') + 1).replace(',', '.')), 0.5);
    }

    @Test
    public void measureAngleShowsTheAngleAtTheTappedSecondPoint() {
        ProgramStart.createProject("CadAngle");
        ActivityNewCAD cad = ProgramStart.start(com.bratania.setting.coordsystem.CoordSystemJobsTest.openItem(ProgramStart.main,
                R.id.measure, com.bratania.cube.MenuItemType.MENU_TYPE_SURVEY_NEWCAD));
        View decor = cad.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        DrawPanelViewCAD view = cad.findViewById(R.id.view3d);
        for (int id : new int[]{R.id.btn_cogo, R.id.btn_cogo_measure, R.id.btn_cogo_measure_angle}) {
            cad.findViewById(id).performClick();
            ProgramStart.idle();
        }
        assertTrue(view.cogoTool instanceof MeasureAngleTool);
        view.toggleSnap(SnapType.ePoint);
        view.toggleSnap(SnapType.eEndPoint);
        view.getScene().setCenter(new Point2D(35.0, 15.0));
        // centre (N 10, E 30), then east to (N 10, E 40), then north to (N 20, E 30), each tapped
        // before the screen is drawn again
        double[][] picks = {{10.0, 30.0}, {10.0, 40.0}, {20.0, 30.0}};
        for (double[] pick : picks) {
            view.setCursorWorld(pick[0], pick[1]);
            view.cogoTool.onAction(CadTool.Action.eSelectionOK);
        }
        ProgramStart.idle();
        String label = view.cogoTool.getLabel();
        // The first pick is 10 units from each of the other two along perpendicular axes, so the
        // measured angle is 90.0°; the label must also end with the anticlockwise direction text.
        assertTrue(label, label.contains("90.0\u00B0"));
        assertTrue(label, label.endsWith(cad.getString(R.string.msg_cogo_angle_anticlockwise)));
    }
}
