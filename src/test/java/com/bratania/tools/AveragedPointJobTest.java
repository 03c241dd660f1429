/*
 * Checks the point averaging screen against the simulated RTK receiver. Each test opens a project,
 * connects the demo receiver, and reaches the screen through the COGO menu helper of
 * CogoAzimuthJobTest. recordFix is the shared step: Add starts the GPS record screen, the test
 * waits for the current record strategy's status to read 1, and presses OK if the screen is still
 * open. It then waits for the shown count to equal the fix number. The save test then goes through
 * the point-name query and reads the stored sample count back from the project database.
 */
package com.bratania.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.project.MainController;

import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.survey.ProgramStart;
import com.bratania.survey.QueryPointNameActivity;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointActivityGPS;
import com.bratania.survey.record.RecordStrategyRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Point averaging / RMS study, from Tools › COGO › Point averaging (item 128) with the simulated
 * receiver connected: each Add records a fix; the count, mean and spread are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AveragedPointJobTest {

    @Test
    public void twoRecordedFixesAreCountedAndAveraged() {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        ProgramStart.createProject(main, "Rms");
        ProgramStart.connectDemoReceiver(GpsDeviceType.BrataniaGenericRTKGNSS);
        ToolsAveragedPoint screen = CogoAzimuthJobTest.openCogoItem(main, com.bratania.cube.MenuItemType.MENU_TYPE_TOOLS_POINTAVERAGING);
        TextView count = screen.findViewById(R.id.info_ptcount);
        // The fixes are recorded in order 1 then 2, because each recordFix call expects the count
        // to show its own number.
        for (int i = 1; i <= 2; i++)
            recordFix(screen, i);
        // the demo receiver's fixes average to a position, shown as a number
        assertEquals(2, Integer.parseInt(count.getText().toString()));
        // This only requires the mean to parse as a number after a decimal comma is turned into a
        // point; a NumberFormatException fails the test. The value itself depends on the demo
        // receiver's fixes.
        Double.parseDouble(((TextView) screen.findViewById(R.id.info_xavg)).getText().toString().replace(",", "."));
    }

    /** Add records a fix: the record screen collects the receiver's epochs; OK hands the fix back. */
    private static void recordFix(ToolsAveragedPoint screen, int i) {
        TextView count = screen.findViewById(R.id.info_ptcount);
        screen.findViewById(R.id.btn_add).performClick();
        final String n = String.valueOf(i);
        // The record screen is started from the intent that the Add click produced.
        RecordPointActivityGPS record = ProgramStart.start(ProgramStart.nextTo(screen, RecordPointActivityGPS.class));
        PointRecordBase strategy = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        // This waits up to 20 000 ms for the status to read 1 and ignores the result; a fix that
        // never arrives is caught by the count wait below.
        ProgramStart.waitFor(() -> strategy.getStatus() == 1, 20_000);
        // The record screen may already have closed by itself, so OK is pressed only while it is
        // still open.
        if (!record.isFinishing())
            record.findViewById(R.id.button_ok).performClick();
        // The count text is compared as a string with the fix number, so after fix i the screen
        // must show exactly i.
        assertTrue("fix " + i + " not recorded", ProgramStart.waitFor(() -> n.equals(count.getText().toString()), 20_000));
    }

    @Test
    public void savedAveragedPointKeepsItsSampleCount() {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        ProgramStart.createProject(main, "RmsSave");
        ProgramStart.connectDemoReceiver(GpsDeviceType.BrataniaGenericRTKGNSS);
        ToolsAveragedPoint screen = CogoAzimuthJobTest.openCogoItem(main, com.bratania.cube.MenuItemType.MENU_TYPE_TOOLS_POINTAVERAGING);
        // A single fix is recorded, so the stored sample count checked at the end must be 1.
        recordFix(screen, 1);
        // Save asks for the name, then stores the point and its adjustment info row
        screen.findViewById(R.id.btn_save).performClick();
        Intent query = ProgramStart.nextTo(screen, QueryPointNameActivity.class);
        QueryPointNameActivity name = ProgramStart.start(query);
        ((EditText) name.findViewById(R.id.editText_name)).setText("AVG1");
        name.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        // The name screen's result is delivered against the query intent, the request the
        // averaging screen made.
        shadowOf(screen).receiveResult(query, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        ProgramStart.idle();
        // A successful save closes the averaging screen.
        assertTrue(screen.isFinishing());
        // The sample count is read from ParamI1 of the CalcPtInfo row joined to the point named
        // AVG1, and one fix gives 1.
        assertEquals(1, MainController.getInstance().getDatabase().queryInt(
                "select c.ParamI1 from CalcPtInfo c join Point p on p.ID = c.PointID where p.NAME = 'AVG1'", "ParamI1"));
    }
}
