package com.bratania.setting.coordsystem;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the camera QR capture screen (a camera is a device that is not here): it reads
 * nothing and returns "cancelled" to the screen that started it.
 */
public class ScanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
