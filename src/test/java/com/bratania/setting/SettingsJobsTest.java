package com.bratania.setting;

import static org.junit.Assert.assertEquals;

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

/** Maps jobs 13 and 14 (units, time zone: Setting › System) and 15 (display, Setting › Display). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Opens an item of the Setting › System grid; returns the screen it starts. */
    static <T extends android.app.Activity> T openSystemItem(MenuItemType item) {
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        SettingsSubmenuActivity system = ProgramStart.start(
                CoordSystemJobsTest.openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_SYSTEM));
        GridView grid = system.findViewById(R.id.gridview);
        menu.ActionItemAdapter items = (menu.ActionItemAdapter) grid.getAdapter();
        for (int p = 0; p < items.getCount(); p++)
            if (items.getItemType(p) == item)
                grid.performItemClick(items.getView(p, null, grid), p, p);
        return ProgramStart.start(ProgramStart.next(system));
    }

    @Test
    public void chosenLengthUnitIsStoredAndShown() {
        UnitsConfigActivity units = openSystemItem(MenuItemType.MENU_TYPE_SETTING_UNITS);
        ((GeoDropDownSpinner) units.findViewById(R.id.spinner_Unit)).selectPosition(2);
        units.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();

        assertEquals(LengthUnit.IntFoot, UnitsConfig.getInstance().getLength());
        String shown = UnitUtils.formatLength(1.0); // 1 m in international feet: 3.2808
        assertEquals(shown, "3.28", shown.trim().substring(0, 4));
    }

    @Test
    public void displayChoicesAreStored() {
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        SettingShowConfigActivity display = ProgramStart.start(
                CoordSystemJobsTest.openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_DISPLAY));
        ((android.widget.RadioButton) display.findViewById(R.id.radio1)).setChecked(true);
        ((android.widget.RadioButton) display.findViewById(R.id.radio4)).setChecked(true);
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
        assertEquals("5.5", com.bratania.cube.config.SystemConfig.getInstance().getZone());
    }
}
