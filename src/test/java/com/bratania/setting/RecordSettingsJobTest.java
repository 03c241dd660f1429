/*
 * Drives the record-settings screens as a user would. The test creates a project, opens Setting ›
 * Record from the main menu, and follows its second button to the control-point limits. There it
 * types values and presses OK. The stored limits are then read from the RecordConfig singleton and
 * from the Record.cfg file under the config folder. The second test sets ignore flags directly on
 * the stored config and checks that an unchanged save keeps them.
 */
package com.bratania.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.bratania.cube.config.GnssConfig;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;
import com.bratania.setting.coordsystem.CoordSystemJobsTest;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import paths.PathKey;
import paths.PathManager;

/**
 * Record quality per point type: Setting › Record opens SettingRecordConfigActivity, its
 * control-point button opens the control-point limits; OK stores them in RecordConfig and writes
 * Record.cfg.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordSettingsJobTest {

    @Test
    public void controlPointLimitsAreSavedToRecordCfg() throws Exception {
        ProgramStart.createProject("Record"); // the Setting items need an open project
        SettingRecordConfigActivity menu = ProgramStart.start(CoordSystemJobsTest.openItem(ProgramStart.main,
                R.id.config, MenuItemType.MENU_TYPE_SETTING_RECORD));
        // btn_2 is the control-point entry. next() gives the intent the menu started, and the test
        // checks its target class before launching it.
        menu.findViewById(R.id.btn_2).performClick();
        Intent next = ProgramStart.next(menu);
        assertEquals(SettingControlConfigActivity.class.getName(), next.getComponent().getClassName());

        SettingControlConfigActivity screen = ProgramStart.start(next);
        set(screen, R.id.editText1, "0.02");
        set(screen, R.id.editText2, "0.03");
        set(screen, R.id.editText_PDOP, "2.5");
        set(screen, R.id.editText3, "7");
        set(screen, R.id.editText4, "0.04");
        set(screen, R.id.editText5, "0.05");
        set(screen, R.id.editText6, "5");
        set(screen, R.id.editText7, "10");
        set(screen, R.id.editText8, "2");
        set(screen, R.id.editText9, "4");
        screen.findViewById(R.id.button1).performClick();
        // Idling the main looper runs the work the OK click posted, so the screen has finished and
        // saved before the asserts run.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());

        GnssConfig control = RecordConfig.getInstance().getControlPt();
        assertEquals(0.02, control.hrms, 1e-9);
        assertEquals(0.03, control.vrms, 1e-9);
        assertEquals(2.5, control.pdop, 1e-9);
        assertEquals(7f, control.ageOfDiff, 1e-6);
        // editText6 holds the smoothing count and editText9 the repeat count. The values typed
        // into editText5, editText7 and editText8 are not asserted.
        assertEquals(5, control.smoothNumber);
        assertEquals(4, control.repeatCount);

        File cfg = new File(PathManager.getInstance().getFilePath(PathKey.Folder_Config, "Record.cfg"));
        String xml = new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.UTF_8);
        // Record.cfg writes limits with four decimals, so 0.02 appears as 0.0200. The plane limit
        // 0.04, typed into editText4, appears as 0.0400.
        assertTrue(xml, xml.contains("<HRMS>0.0200</HRMS>"));
        assertTrue(xml, xml.contains("<LimitPlane>0.0400</LimitPlane>"));
    }

    @Test
    public void controlPointIgnoreFlagsSurviveAnUnchangedSave() {
        ProgramStart.createProject("RecordIgnore");
        GnssConfig stored = RecordConfig.getInstance().getControlPt();
        // The flags are set on the stored object before the screen opens, so the screen can only
        // learn them from RecordConfig. OK must not clear them.
        stored.ignoreHrms = true;
        stored.ignorePdop = true;
        SettingRecordConfigActivity menu = ProgramStart.start(CoordSystemJobsTest.openItem(ProgramStart.main,
                R.id.config, MenuItemType.MENU_TYPE_SETTING_RECORD));
        menu.findViewById(R.id.btn_2).performClick();
        SettingControlConfigActivity screen = ProgramStart.start(ProgramStart.next(menu));
        // No field is typed, so OK saves whatever the screen loaded.
        screen.findViewById(R.id.button1).performClick();
        ShadowLooper.idleMainLooper();

        GnssConfig control = RecordConfig.getInstance().getControlPt();
        assertTrue(control.ignoreHrms);
        assertTrue(control.ignorePdop);
    }

    private static void set(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
