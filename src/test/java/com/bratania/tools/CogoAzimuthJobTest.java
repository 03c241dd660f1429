/*
 * Drives the azimuth and distance COGO screen. openCogoItem opens Tools › COGO from the main menu,
 * clicks each grid item of the requested type, and starts the activity that the click requested;
 * other job tests reuse this helper. The tests here type the start and end coordinates, press
 * Calculate, and read either the result dialog's message or the latest toast.
 */
package com.bratania.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;
import com.bratania.setting.coordsystem.CoordSystemJobsTest;
import com.bratania.survey.ProgramStart;

import menu.ActionItemAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * COGO job, azimuth and distance: main menu, Tools › COGO, Azimuth/distance, two typed points,
 * Calculate.
 */
@RunWith(RobolectricTestRunner.class)
public class CogoAzimuthJobTest {

    private static void type(ToolsAzimuthAngleActivity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /** Main menu, Tools › COGO, then the given item of the COGO menu: the screen it starts. */
    static <T extends android.app.Activity> T openCogoItem(MainNavigationActivityCube main, MenuItemType item) {
        // The COGO menu is itself an activity, started from the intent that the Tools item
        // produced.
        ToolsSurveyCalculateActivity cogo = ProgramStart.start(CoordSystemJobsTest.openItem(main, R.id.tools, MenuItemType.MENU_TYPE_TOOLS_COGOTOOLS));
        GridView items = cogo.findViewById(R.id.gridview);
        // When no item has the requested type nothing is clicked, and the next-intent read below
        // has no click behind it.
        for (int p = 0; p < items.getAdapter().getCount(); p++)
            if (((ActionItemAdapter) items.getAdapter()).getItemType(p) == item)
                items.performItemClick(items.getAdapter().getView(p, null, items), p, p);
        // The screen started from the click's intent is returned as the caller's type.
        return ProgramStart.start(ProgramStart.next(cogo));
    }

    @Test
    public void twoPointsGiveDistanceHeightDifferenceAndSlope() {
        ProgramStart.createProject("Cogo"); // the Tools items need an open project
        ToolsAzimuthAngleActivity screen = openCogoItem(ProgramStart.main, MenuItemType.MENU_TYPE_TOOLS_AZIMUTH_DIST);
        // Start is N 100, E 200, Z 10 and end is N 103, E 204, Z 12, giving dN 3, dE 4 and dZ 2,
        // the differences behind the expected values.
        type(screen, R.id.editText_N1, "100");
        type(screen, R.id.editText_E1, "200");
        type(screen, R.id.editText_Z1, "10");
        type(screen, R.id.editText_N2, "103");
        type(screen, R.id.editText_E2, "204");
        type(screen, R.id.editText_Z2, "12");

        screen.findViewById(R.id.button_jisuan).performClick();
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // plane distance 5, height difference 2, slope 2/5 = 40 %, 3-D distance sqrt(29)
        assertTrue(message, message.contains("5.000"));
        assertTrue(message, message.contains("2.000"));
        assertTrue(message, message.contains("40.00"));
        // The 3-D distance is sqrt(5² + 2²) = sqrt(25 + 4), which shows at three decimals as
        // 5.385.
        assertTrue(message, message.contains("5.385"));
    }

    @Test
    public void missingStartHeightIsAskedForInsteadOfTakenAsZero() {
        ProgramStart.createProject("CogoZ");
        ToolsAzimuthAngleActivity screen = openCogoItem(ProgramStart.main, MenuItemType.MENU_TYPE_TOOLS_AZIMUTH_DIST);
        // Z1 is never typed, so the start height field stays empty while the end height is set.
        type(screen, R.id.editText_N1, "100");
        type(screen, R.id.editText_E1, "200");
        type(screen, R.id.editText_N2, "103");
        type(screen, R.id.editText_E2, "204");
        type(screen, R.id.editText_Z2, "12");

        screen.findViewById(R.id.button_jisuan).performClick();
        ShadowLooper.idleMainLooper();

        // asked for the start height, not a result with a height difference of 12 from an empty one
        assertEquals(screen.getString(R.string.toast_point_not_setting), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
