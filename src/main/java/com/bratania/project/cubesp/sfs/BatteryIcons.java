package com.bratania.project.cubesp.sfs;

import com.bratania.cube.v5.R;

/**
 * Utility class for prettily showing the current
 * instrument battery level. It returns the proper icon
 * to be displayed.
 */
public final class BatteryIcons {
    /**
     * Below 20 gives low, 20 to 49 gives below50, 50 to 74 gives below75, and 75 or more gives
     * full. For example, 50 maps to below75, and negatives map to low.
     */
    public static int batteryIconFor(int level) {
        if (level < 20)
            return R.drawable.sfs_battery_low;
        else if (level < 50)
            return R.drawable.sfs_battery_below50;
        else if (level < 75)
            return R.drawable.sfs_battery_below75;
        else
            return R.drawable.sfs_battery_full;
    }
}
