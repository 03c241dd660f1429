/*
 * Drives the area and perimeter screen end to end under Robolectric. Each test creates a project,
 * writes a CRLF point file into the project folder and opens the screen from the Tools menu. It
 * then returns the file's path as the import browser's result. The screen next starts the point
 * picker, which the test starts itself, clicks through, and whose result code and intent it passes
 * back to the area screen with receiveResult. The area screen sees that as the picker's answer.
 * idle() runs after each click so that posted work, started activities and dialogs exist before
 * the next check.
 */
package com.bratania.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.bratania.survey.ProgramStart;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Area and perimeter job, from the Tools menu's screen: import a point file, pick
 * its points, calculate.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaJobTest {

    /**
     * Runs the tasks queued on the main looper, so work posted by a click has happened before the
     * test reads views, started intents or dialogs.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void importedRectangleGivesItsAreaAndPerimeter() throws Exception {
        ProgramStart.createProject("AreaJob");

        // name,north,east,height lines (CRLF, as the reader splits them): a 10 x 20 rectangle
        File csv = new File(ProjectManager.getInstance().getProjectPath(), "parcel.csv");
        try (FileOutputStream out = new FileOutputStream(csv)) {
            // The corners are in ring order A-B-C-D, with north 0..10 and east 0..20. That gives
            // an area of 10 x 20 = 200 and a perimeter of 2 x (10 + 20) = 60, the two values
            // looked for in the result dialog.
            out.write("A,0,0,0\r\nB,0,20,0\r\nC,10,20,0\r\nD,10,0,0\r\n".getBytes(StandardCharsets.US_ASCII));
        }

        ToolsAreaCalculateActivity area = ProgramStart.start(com.bratania.setting.coordsystem.CoordSystemJobsTest.openItem(ProgramStart.main,
                R.id.tools, com.bratania.cube.MenuItemType.MENU_TYPE_TOOLS_AREA));
        idle();

        // Import: the file browser answers with the file's path
        area.findViewById(R.id.btn_Import).performClick();
        idle();
        // The import click must have started an activity, and its intent is reused as the request
        // that receiveResult answers.
        Intent browse = shadowOf(area).getNextStartedActivity();
        assertNotNull(browse);
        // RESULT_OK with the path under the RootPath extra is the answer the screen reads, and it
        // leads the screen to start the picker checked next.
        shadowOf(area).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("RootPath", csv.getPath()));
        idle();

        // the point picker opens on the file's points: check all, OK
        Intent pick = shadowOf(area).getNextStartedActivity();
        assertNotNull(pick);
        assertEquals(ToolsAreaCalculateAddPointActivity.class.getName(), pick.getComponent().getClassName());
        ToolsAreaCalculateAddPointActivity picker = ProgramStart.start(pick);
        idle();
        picker.findViewById(R.id.btn_CheckAll).performClick();
        picker.findViewById(R.id.button_ok).performClick();
        idle();
        // The picker's own result code and intent, set when OK finished it, are delivered against
        // the same pick intent that the area screen started it with.
        shadowOf(area).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // All four file points must arrive, or the calculation below would not see the full
        // rectangle.
        assertEquals(4, area.points.size());

        area.findViewById(R.id.btn_Calculate).performClick();
        idle();
        // The results appear as an AlertDialog, and its message text is searched for the area and
        // perimeter at three decimals.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("200.000"));
        assertTrue(message, message.contains("60.000"));
    }

    @Test
    public void clearInThePickerLeavesNoPointToConfirm() throws Exception {
        ProgramStart.createProject("AreaClear");
        File csv = new File(ProjectManager.getInstance().getProjectPath(), "parcel.csv");
        try (FileOutputStream out = new FileOutputStream(csv)) {
            out.write("A,0,0,0\r\nB,0,20,0\r\nC,10,20,0\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        ToolsAreaCalculateActivity area = ProgramStart.start(com.bratania.setting.coordsystem.CoordSystemJobsTest.openItem(ProgramStart.main,
                R.id.tools, com.bratania.cube.MenuItemType.MENU_TYPE_TOOLS_AREA));
        idle();
        area.findViewById(R.id.btn_Import).performClick();
        idle();
        shadowOf(area).receiveResult(shadowOf(area).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("RootPath", csv.getPath()));
        idle();
        ToolsAreaCalculateAddPointActivity picker = ProgramStart.start(shadowOf(area).getNextStartedActivity());
        idle();

        // Clear empties the store and the list with it: check all, OK finds nothing to confirm
        picker.findViewById(R.id.btn_Close).performClick();
        // Clear has already emptied the list, so check-all selects nothing.
        picker.findViewById(R.id.btn_CheckAll).performClick();
        picker.findViewById(R.id.button_ok).performClick();
        idle();
        // The picker stays open when OK finds no selected point; finishing would mean it returned
        // points that Clear removed.
        assertFalse("removed points were confirmed", picker.isFinishing());
    }
}
