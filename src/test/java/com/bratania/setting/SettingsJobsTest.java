/*
 * Each test reaches a settings screen through the main menu of a newly created project. It changes
 * controls as a user would, presses OK and idles the main looper, then reads the result from the
 * config singleton. Several tests first overwrite the value in memory and then call load, so a
 * pass shows the value reached the file. openSystemItem is the shared way into the Setting ›
 * System grid. The project, menu and typing helpers come from CoordSystemJobsTest.
 */
package com.bratania.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.bratania.base.UnitUtils;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.config.DisplayConfig;
import com.bratania.cube.config.FilterType;
import com.bratania.cube.config.PtLabelMode;
import app.settings.UnitsConfig;
import com.bratania.cube.v5.R;
import com.bratania.setting.coordsystem.CoordSystemJobsTest;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import angle.LengthUnit;

/** Units, time zone and defaults for new projects (Setting › System), and the display settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Opens an item of the Setting › System grid; returns the screen it starts. */
    static <T extends android.app.Activity> T openSystemItem(MenuItemType item) {
        // Every call creates a new project and main menu. The config singletons still carry over
        // from earlier tests in the same JVM.
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        SettingsSubmenuActivity system = ProgramStart.start(
                CoordSystemJobsTest.openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_SYSTEM));
        GridView grid = system.findViewById(R.id.gridview);
        menu.ActionItemAdapter items = (menu.ActionItemAdapter) grid.getAdapter();
        // Items are matched by type rather than position, so a change in the grid's order does not
        // break the helper. next() then returns the intent the submenu started.
        for (int p = 0; p < items.getCount(); p++)
            if (items.getItemType(p) == item)
                grid.performItemClick(items.getView(p, null, grid), p, p);
        return ProgramStart.start(ProgramStart.next(system));
    }

    @Test
    public void chosenLengthUnitIsStoredAndShown() {
        UnitsConfigActivity units = openSystemItem(MenuItemType.MENU_TYPE_SETTING_UNITS);
        ((GeoDropDownSpinner) units.findViewById(R.id.spinner_Unit)).selectPosition(2);
        // Position 2 of the unit spinner is international feet, as the first assertion requires.
        units.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();

        assertEquals(LengthUnit.IntFoot, UnitsConfig.getInstance().getLength());
        // 1 m is 1 / 0.3048 = 3.28084 international feet. The test compares only the first four
        // characters after trimming, 3.28.
        String shown = UnitUtils.formatLength(1.0); // 1 m in international feet: 3.2808
        assertEquals(shown, "3.28", shown.trim().substring(0, 4));
    }

    @Test
    public void chosenMileageFormatIsStoredAndShown() {
        UnitsConfigActivity units = openSystemItem(MenuItemType.MENU_TYPE_SETTING_UNITS);
        ((GeoDropDownSpinner) units.findViewById(R.id.spinner_mileage_format)).selectByName("K0+000.000");
        units.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();

        com.bratania.base.MileageType chosen = com.bratania.cube.config.SystemConfig.getInstance().getMileageType();
        assertEquals(com.bratania.base.MileageType.Mileage_TYPE_K, chosen);
        // 47047.288 m: 47 km and 47.288 m, the metres in three digits as the label shows
        assertEquals("K47+047.288", chosen.format(47047.288));
    }

    @Test
    public void displayChoicesAreStored() {
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        SettingShowConfigActivity display = ProgramStart.start(
                CoordSystemJobsTest.openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_DISPLAY));
        ((android.widget.RadioButton) display.findViewById(R.id.radio1)).setChecked(true);
        ((android.widget.RadioButton) display.findViewById(R.id.radio4)).setChecked(true);
        // radio1 selects code labels and radio4 limits the display to the last N points.
        // editText_showset2 gives N as 25.
        CoordSystemJobsTest.type(display, R.id.editText_showset2, "25");
        display.findViewById(R.id.button1).performClick();

        DisplayConfig config = DisplayConfig.getInstance();
        assertEquals(PtLabelMode.PTLABEL_SHOWCODE, config.getPtLabelMode());
        assertEquals(FilterType.LimitToLastNPoints, config.getFilterType());
        assertEquals(25, config.getLastPtCount());
    }

    @Test
    public void chosenTimeZoneIsStored() {
        TimezoneConfigActivity zone = openSystemItem(MenuItemType.MENU_TYPE_SETTING_TIMEZONE);
        ((com.bratania.base.widget.GeoEditDropdownSpinner) zone.findViewById(R.id.spinner_ZoneTime)).selectItem("+5.5");
        zone.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        // The item was chosen as "+5.5", but the zone is stored without the plus sign.
        assertEquals("5.5", com.bratania.cube.config.SystemConfig.getInstance().getZone());
    }

    @Test
    public void storedZeroTimeZoneIsShownOnReopening() {
        TimezoneConfigActivity zone = openSystemItem(MenuItemType.MENU_TYPE_SETTING_TIMEZONE);
        ((com.bratania.base.widget.GeoEditDropdownSpinner) zone.findViewById(R.id.spinner_ZoneTime)).selectItem("0");
        zone.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        TimezoneConfigActivity again = openSystemItem(MenuItemType.MENU_TYPE_SETTING_TIMEZONE);
        // A zero offset saved on the first visit must be what the reopened screen shows in its
        // spinner.
        assertEquals("0", ((com.bratania.base.widget.GeoEditDropdownSpinner) again.findViewById(R.id.spinner_ZoneTime)).getSelectedText());
    }

    @Test
    public void shortcutKeysOkKeepsTheTiltKey() {
        ShortcutKeysConfigActivity keys = openSystemItem(MenuItemType.MENU_TYPE_SETTING_SHORTCUTKEYS);
        com.bratania.cube.config.SystemConfig config = com.bratania.cube.config.SystemConfig.getInstance();
        int tilt = config.getKeyCodeTiltPoint(); // 13 by default, the house-corner key 12
        // Pressing OK without touching any key must leave the tilt key unchanged.
        keys.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        assertEquals(tilt, config.getKeyCodeTiltPoint());
    }

    @Test
    public void clonedConfigSetIsSavedForNewProjects() {
        DefsForNewProjectsActivity defs = openSystemItem(MenuItemType.MENU_TYPE_SETTING_DEFSFORNEWPRJS);
        // The sets are counted before cloning so the test can require exactly one more afterwards.
        int sets = com.bratania.cube.config.ConfigSetManager.getInstance().getConfigSets().size();
        defs.findViewById(R.id.btn_Clone).performClick();
        DefsForNewProjectsSetEditActivity edit = ProgramStart.start(ProgramStart.next(defs)); // the clone opens in its editor
        // The typed name has a space on each side. The lookup by "Site B" below succeeds only if
        // the stored name is trimmed.
        CoordSystemJobsTest.type(edit, R.id.editText_name, " Site B ");
        CoordSystemJobsTest.type(edit, R.id.ed_Notes, "two layers");
        edit.findViewById(R.id.button_ok).performClick();
        // Hands the editor's result code and intent to defs, which then holds the new set until
        // its own OK saves it.
        CoordSystemJobsTest.returnResult(defs, edit);
        defs.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle(); // lets ButterKnife take clicks again (its debounce flag is static)

        // read back from DefConfigSets.cfg
        com.bratania.cube.config.ConfigSetManager.getInstance().reload();
        // The count and the note are read after the reload, so both must have reached the file.
        assertEquals(sets + 1, com.bratania.cube.config.ConfigSetManager.getInstance().getConfigSets().size());
        assertEquals("two layers", com.bratania.cube.config.ConfigSetManager.getInstance().findConfigSetByName("Site B").note);
    }

    @Test
    public void scanAndGoSettingsAreStoredWithTheDefaultsForWhatIsLeftOut() {
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        // the intent Survey tools sends in the scan work mode
        ScanAndGoSurveyConfigActivity scan = ProgramStart.start(new android.content.Intent(main, ScanAndGoSurveyConfigActivity.class));
        CoordSystemJobsTest.type(scan, R.id.ed_scanandgo_radius, "0.05"); // too small: the default radius
        CoordSystemJobsTest.type(scan, R.id.ed_scanandgo_scanptpfx, "PT");
        CoordSystemJobsTest.type(scan, R.id.ed_scanandgo_tgtptpfx, " ");
        scan.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();

        com.bratania.cube.config.SystemConfig config = com.bratania.cube.config.SystemConfig.getInstance();
        // Setting 1.0 first means only a successful read of the file can bring the radius back to
        // 50.
        config.setLastScanRadius(1.0);
        assertTrue(config.load(true)); // read back from the system config file
        // The typed 0.05 was refused and 50 stored in its place. The blank target prefix gave way
        // to TG, while PT was kept.
        assertEquals(50.0, config.getLastScanRadius(), 1e-9);
        assertEquals("PT", config.getPtPrefixScan());
        assertEquals("TG", config.getPtPrefixTarget());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void addedSurveyAreaCornerIsSavedWithTheProject() {
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        SurveyAreaSettingActivity areas = ProgramStart.start(
                CoordSystemJobsTest.openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_SURVEY_RCET));
        // Add opens the point editor. Its result is supplied here with the line name and the
        // north, east and elevation extras.
        areas.findViewById(R.id.btn_Add).performClick();
        android.content.Intent add = ProgramStart.next(areas); // the point editor returns what was typed
        shadowOf(areas).receiveResult(add, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putExtra("str_line_name", "A1").putExtra("dbl_point_north", 5000.0)
                .putExtra("dbl_point_east", 300.0).putExtra("dbl_point_orthoelev", 12.0));
        ProgramStart.idle();
        // Close comes before the read-back. The list is cleared before loading, so the one range
        // found must come from SurveyRange.dat in the project's config folder.
        areas.findViewById(R.id.btn_Close).performClick();

        // read back as the project's opening reads it
        com.bratania.cube.config.TeltanexRangeList list = com.bratania.cube.config.TeltanexRangeList.getInstance();
        list.clear();
        assertTrue(list.loadFromFile(com.bratania.project.ProjectManager.getInstance().getConfigPath() + "SurveyRange.dat"));
        assertEquals(1, list.size());
        assertEquals(5000.0, list.getRange(0).northing, 1e-3);
        assertEquals(300.0, list.getRange(0).easting, 1e-3);
    }

    @Test
    public void advancedGnssChoicesAreStored() {
        AdvGPSConfigActivity adv = openSystemItem(MenuItemType.MENU_TYPE_SETTING_GPSADVANCED);
        ((GeoDropDownSpinner) adv.findViewById(R.id.spinner_SoluType)).selectByCode(String.valueOf(app.gnss2.PrecisionMode.Precise.getCode()));
        ((GeoDropDownSpinner) adv.findViewById(R.id.spinner_AtlasLbandZone)).selectByCode("2");
        // The solution type was picked by the code of PrecisionMode.Precise, and the L-band zone
        // by code "2".
        adv.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();

        com.bratania.cube.config.SystemConfig config = com.bratania.cube.config.SystemConfig.getInstance();
        // Both values are moved away from the expected ones before load(true). The asserts then
        // pass only if the file holds zone 2 and Precise.
        config.setAtlasLbandZone(-1);
        config.setArithmeticType(app.gnss2.PrecisionMode.Normal);
        assertTrue(config.load(true)); // read back from the system config file
        assertEquals(2, config.getAtlasLbandZone());
        assertEquals(app.gnss2.PrecisionMode.Precise, config.getArithmeticType());
    }

    @Test
    public void tiltSensorOptionsAreStored() {
        SensorConfigActivity sensor = openSystemItem(MenuItemType.MENU_TYPE_SETTING_SENSOR);
        ((android.widget.CheckBox) sensor.findViewById(R.id.cb_showtiltangleonscreen)).setChecked(false);
        // The on-screen tilt angle was unticked above, and the maximum vertical tilt is set to
        // 1.5.
        CoordSystemJobsTest.type(sensor, R.id.tps_edit_maxverttiltangle, "1.5");
        sensor.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();

        com.bratania.cube.config.SystemConfig config = com.bratania.cube.config.SystemConfig.getInstance();
        // The opposite values go into memory first, so false and 1.5 can only come from the file.
        config.setShowTiltAngleOnScreen(true);
        config.setEBubbleMaxVerticalityAngle(0.3);
        assertTrue(config.load(true)); // read back from the system config file
        assertEquals(false, config.isShowTiltAngleOnScreen());
        assertEquals(1.5, config.getEBubbleMaxVerticalityAngle(), 1e-9);
        assertEquals(1, config.getSensorMode()); // no sensor reported: off
    }

    @Test
    public void stakeoutToleranceIsStoredAndReadAtProjectOpening() {
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        // The stakeout tolerance screen is started directly by intent, with no menu in between.
        SettingTeltanexPointActivity stake = ProgramStart.start(new android.content.Intent(main, SettingTeltanexPointActivity.class));
        CoordSystemJobsTest.type(stake, R.id.EditText_Record_Range2D, "0.05");
        CoordSystemJobsTest.type(stake, R.id.EditText_Record_RangeZ, "0.08");
        stake.findViewById(R.id.button1).performClick();
        ProgramStart.idle();

        com.bratania.cube.config.TeltanexPointConfig config = com.bratania.cube.config.TeltanexPointConfig.getInstance();
        // 9 is written to both ranges, so only load() can bring back 0.05 and 0.08.
        config.setTeltanexRecordRange2D(9);
        config.setTeltanexRecordRangeZ(9);
        assertTrue(config.load()); // as ProjectManager reads it when a project opens
        assertEquals(0.05, config.getTeltanexRecordRange2D(), 1e-9);
        assertEquals(0.08, config.getTeltanexRecordRangeZ(), 1e-9);
    }
}
