package com.bratania.cube;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import com.bratania.software.PermissionsQueryActivity;

import app.activity.AppHelper;

/**
 * The start screen that BootstrapActivity enables and starts. It asks for the licence agreement,
 * then for the permissions (which also starts the data initialisation), and then opens the main
 * screen. Declining either one closes the application.
 */
public class SplashActivity extends GeoBaseActivity {

    static final int REQUEST_EULA = 1;
    static final int REQUEST_PERMISSIONS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (savedInstanceState == null)
            startActivityForResult(new Intent(this, EULAActivity.class), REQUEST_EULA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            finish();
            return;
        }

        switch (requestCode) {
            case REQUEST_EULA:
                startActivityForResult(new Intent(this, PermissionsQueryActivity.class), REQUEST_PERMISSIONS);
                break;
            case REQUEST_PERMISSIONS:
                startActivity(AppHelper.getMainIntent(this));
                finish();
                break;
        }
    }
}
