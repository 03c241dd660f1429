package com.bratania.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.instrument.MeasureMode;
import app.store.BluetoothController;
import app.store.StationSettings;
import menu.ActionItemAdapter;

/**
 * Total station control panel: the screen the TPS top bar opens shows the instrument
 * settings read back from the station settings, refreshed by the grid menu's page poller.
 */
@RunWith(RobolectricTestRunner.class)
public class TSControlPanelActivityTest {

    @Test
    public void measureModeItemShowsTheStoredAveragingCount() {
        // the program started and the demo total station connected: the panel gets its driver
        ProgramStart.toMainMenu();
        ProgramStart.connectDemoTotalStation();
        StationSettings settings = StationSettings.getInstance();
        // the R80 driver's idle poll reads the station's measure mode and count back into the settings over and over:
        // they are set on the station, as the panel does, and the test waits for its replies before storing them
        BluetoothController station = BluetoothController.getInstance();
        station.setAverageCounts(5);
        station.setMeasureMode(MeasureMode.AverageFine);
        assertTrue("the station reports averaging 5", ProgramStart.waitFor(() -> settings.getInt("int.avgmscount", 0) == 5
                && settings.getInt("int.measmode", 0) == MeasureMode.AverageFine.getCode(), 10_000));
        settings.putInt("int.measmode", MeasureMode.AverageFine.getCode());
        settings.putInt("int.avgmscount", 5);

        TSControlPanelActivity activity = Robolectric.buildActivity(TSControlPanelActivity.class).setup().get();
        // the page poller runs every 200 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        GridView grid = activity.findViewById(R.id.grid);
        ActionItemAdapter adapter = (ActionItemAdapter) grid.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemType(i) == MenuItemType.sp_MeasureMode) {
                position = i;
            }
        }
        assertTrue("measure mode item on the settings page", position >= 0);
        assertEquals(activity.getString(R.string.ts_measmode_averagefine) + "\n( 5 )",
                adapter.getItemName(MenuItemType.sp_MeasureMode, position));

        // a single measurement shows its own label, without a count
        station.setMeasureMode(MeasureMode.SingleFine);
        settings.putInt("int.measmode", MeasureMode.Unknown.getCode()); // stored again by the station's reply, not an earlier one
        assertTrue("the station reports single fine", ProgramStart.waitFor(
                () -> settings.getInt("int.measmode", 0) == MeasureMode.SingleFine.getCode(), 10_000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(activity.getString(R.string.ts_measmode_singlefine),
                adapter.getItemName(MenuItemType.sp_MeasureMode, position));
    }

    /** Tapping the laser pointer, then ATR, turns on each its own state, as the demo instrument reports it back. */
    @Test
    public void laserAndAtrTapsSwitchTheirOwnStates() {
        ProgramStart.toMainMenu();
        ProgramStart.connectDemoTotalStation();
        StationSettings settings = StationSettings.getInstance();
        TSControlPanelActivity activity = Robolectric.buildActivity(TSControlPanelActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        tap(activity, TSControlPanelActivity.laserPointerItem);
        assertTrue("laser pointer reported on", ProgramStart.waitFor(() -> settings.getBoolean("bln.lsrptron", false), 10_000));
        assertEquals(false, settings.getBoolean("bln.atron", false));
        tap(activity, TSControlPanelActivity.autoTargetItem);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the instrument's ATR state polled back
        assertTrue(settings.getBoolean("bln.atron", false));
        assertTrue(settings.getBoolean("bln.lsrptron", false));
    }

    private static void tap(TSControlPanelActivity activity, MenuItemType type) {
        GridView grid = activity.findViewById(R.id.grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ActionItemAdapter) grid.getAdapter()).getItemType(i) == type) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(type + " on the panel's page");
    }
}
