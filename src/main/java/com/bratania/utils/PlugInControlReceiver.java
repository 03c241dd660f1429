package com.bratania.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the charger: registered by the application for power connected and disconnected, it
 * keeps whether the handheld is charging, which the plug-in receiver reports as its power
 * source.
 */
public class PlugInControlReceiver extends BroadcastReceiver {
    private static volatile boolean charging = false;

    public static boolean isCharging() {
        return charging;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            charging = true;
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            charging = false;
        }
    }
}
