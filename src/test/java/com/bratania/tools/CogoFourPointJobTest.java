package com.bratania.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.bratania.survey.ProgramStart;
import com.bratania.cube.v5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.project.MainController;
import app.survey.db.PointQueries;
import com.bratania.survey.record.PointRecord;
import com.bratania.project.data.PointType;

/**
 * COGO job, four-point intersection (Tools › COGO, item 121): lines A-B and C-D typed,
 * Calculate, OK: the intersection is stored in the project as a calculated point.
 */
@RunWith(RobolectricTestRunner.class)
public class CogoFourPointJobTest {

    @Test
    public void intersectionOfTwoLinesIsStoredAsCalculatedPoint() throws Exception {
        ProgramStart.createProject("FourPoint");

        ToolsFourKnownPointCalculateActivity screen = CogoAzimuthJobTest.openCogoItem(ProgramStart.main, com.bratania.cube.MenuItemType.MENU_TYPE_TOOLS_COORD_CALCULATE_4PT);
        // A (N 0, E 0) - B (N 10, E 10) and C (N 10, E 0) - D (N 0, E 10) cross at N 5, E 5;
        // the height is the mean of B's and D's
        String[][] values = {{"P1", "0", "0", "1"}, {null, "10", "10", "2"}, {null, "10", "0", "3"}, {null, "0", "10", "4"}};
        int[][] ids = {{R.id.editText_NewPtName, R.id.editText_North1, R.id.editText_East1, R.id.editText_Height1},
                {0, R.id.editText_North2, R.id.editText_East2, R.id.editText_Height2},
                {0, R.id.editText_North3, R.id.editText_East3, R.id.editText_Height3},
                {0, R.id.editText_North4, R.id.editText_East4, R.id.editText_Height4}};
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++)
                if (ids[i][j] != 0) ((EditText) screen.findViewById(ids[i][j])).setText(values[i][j]);
        PointRecord stored = saveCalculatedPoint(screen);
        assertEquals("P1", stored.name);
        assertEquals(5.0, stored.localOffset.getDx(), 1e-9);
        assertEquals(5.0, stored.localOffset.getDy(), 1e-9);
        assertEquals(3.0, stored.localOffset.getDh(), 1e-9);
    }

    /** OK on a COGO tool, Yes to its save prompt: the calculated point it stored. */
    static PointRecord saveCalculatedPoint(android.app.Activity screen) {
        screen.findViewById(R.id.button_ok).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(prompt);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        PointRecord stored = PointQueries.loadLastPoint(MainController.getInstance().getDatabase(), PointType.POINT_TYPE_CALCULATE);
        assertNotNull(stored);
        return stored;
    }
}
