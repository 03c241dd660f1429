package com.bratania.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.ProgramStart;
import com.bratania.survey.record.PointRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * COGO job, two points + two angles (forward intersection): main menu, Tools › COGO,
 * the item, A and B picked from the project's points, the angles at A and B typed, OK, Save.
 */
@RunWith(RobolectricTestRunner.class)
public class CogoTwoPointJobTest {

    /** The library button of the given slot opens the point list; the named point is picked and returned. */
    private static void pickFromLibrary(Activity screen, int button, String name) {
        screen.findViewById(button).performClick();
        Intent pick = ProgramStart.next(screen);
        Activity list = ProgramStart.start(pick);
        ListView rows = list.findViewById(R.id.listViewData);
        ProgramStart.waitFor(() -> rows.getAdapter().getCount() == 2, 30_000);
        for (int i = 0; i < 2; i++)
            if (name.equals(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.point_name_temp)).getText().toString()))
                rows.performItemClick(null, i, i);
        list.findViewById(R.id.btn_select).performClick();
        ProgramStart.idle();
        shadowOf(screen).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        ProgramStart.idle();
    }

    @Test
    public void forwardIntersectionFromTwoLibraryPointsIsStored() {
        ProgramStart.createProject("TwoAngle");
        double[][] points = {{1000, 2000, 10}, {1000, 2100, 20}}; // A and B as N, E, H: B lies 100 m east of A
        for (int i = 0; i < 2; i++) {
            SurveyPoint point = new SurveyPoint();
            point.setPointName(i == 0 ? "A" : "B");
            point.setCoordEastingValue(points[i][0]); // the north value (getCoordNorthing)
            point.setEasting(points[i][1]);
            point.setCoordElevation(points[i][2]);
            point.setPointType(PointType.POINT_TYPE_SURVEY);
            PointLayer.getInstance().addPoint(point, false, true);
        }
        Activity screen = CogoAzimuthJobTest.openCogoItem(ProgramStart.main, MenuItemType.MENU_TYPE_TOOLS_COORD_CALCULATE_2PT_2ANGLE);
        pickFromLibrary(screen, R.id.btn_from_lib1, "A");
        pickFromLibrary(screen, R.id.btn_from_lib2, "B");
        assertEquals("A", ((TextView) screen.findViewById(R.id.editText_Aux1Name)).getText().toString());
        assertEquals("2100.000", ((TextView) screen.findViewById(R.id.editText_East2)).getText().toString());
        ((EditText) screen.findViewById(R.id.editText_NewPtName)).setText("P");
        ((EditText) screen.findViewById(R.id.editText_L1)).setText("50"); // gon: 45° at A
        ((EditText) screen.findViewById(R.id.editText_L2)).setText("100"); // 90° at B
        PointRecord stored = CogoFourPointJobTest.saveCalculatedPoint(screen);
        // A right angle at B, 45° at A: P lies 100 m north of B, left of A->B; its height is the mean of A's and B's
        assertEquals("P", stored.name);
        assertEquals(1100.0, stored.localOffset.getDx(), 1e-6);
        assertEquals(2100.0, stored.localOffset.getDy(), 1e-6);
        assertEquals(15.0, stored.localOffset.getDh(), 1e-6);
    }
}
