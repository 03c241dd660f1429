package com.welrelio.stonexbluetooth.utils;

import android.util.Log;

/**
 * Logs the Bluetooth client's messages under one tag.
 */
public class BrataniaLog {
    private final String tag;

    public BrataniaLog(String tag) {
        this.tag = tag;
    }

    public void logInfo(String message) {
        Log.i(tag, message);
    }

    public void logError(String message) {
        Log.e(tag, message);
    }
}
