/*
 * Checks that the Tools menu's Calculator item launches a calculator activity. The test registers
 * that component with Robolectric's package manager and taps the item through tapCalculator. It
 * then checks that the next started intent names the component, uses ACTION_MAIN and carries the
 * new-task flag.
 */
package com.bratania.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;

import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.v5.R;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import menu.ActionItemAdapter;
import com.bratania.cube.MenuItemType;

/**
 * Calculator job, Tools › Calculator with no project open: with no app in the
 * calculator category, the installed AOSP calculator is started in a new task.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorJobTest {

    /** Taps Tools, then the Calculator item of the main menu. */
    private static void tapCalculator(MainNavigationActivityCube main) {
        // Clearing first makes the intent read after the tap come from this tap, not from an
        // earlier start.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.tools).performClick();
        ProgramStart.idle();
        GridView grid = main.findViewById(R.id.grid);
        ActionItemAdapter items = (ActionItemAdapter) grid.getAdapter();
        boolean found = false;
        // The assignment inside the if both records a match and ends the loop through !found, so
        // only the first Calculator item is clicked.
        for (int i = 0; i < items.getCount() && !found; i++)
            if (found = items.getItemType(i) == MenuItemType.MENU_TYPE_TOOLS_CALCULATOR)
                grid.performItemClick(items.getView(i, null, grid), i, i);
        assertTrue(found);
    }

    @Test
    public void toolsCalculatorStartsTheInstalledCalculator() {
        ComponentName aosp = new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        // This makes the calculator component resolvable through Robolectric's package manager.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(aosp);
        tapCalculator(main);

        Intent started = ProgramStart.next(main);
        assertEquals(aosp, started.getComponent());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        // The flag is tested by mask because other flags may be set on the same intent.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ProgramStart.idle();
    }
}
