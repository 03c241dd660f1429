package com.bratania.cube;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import com.bratania.software.PermissionsQueryActivity;

import app.activity.AppHelper;
import app.activity.License;

/**
 * The start screen that BootstrapActivity enables and starts. It asks for the licence agreement,
 * then for the permissions (which also starts the data initialisation), then, while the licence is not
 * valid, offers the registration (Bratania_CubeA_v5_AuthActivity), and then opens the main screen.
 * Declining the agreement or a permission, or leaving the registration with Back, closes the application.
 */
public class SplashActivity extends GeoBaseActivity {

    static final int REQUEST_EULA = 1;
    static final int REQUEST_PERMISSIONS = 2;
    static final int REQUEST_REGISTRATION = 3;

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
                // With no valid licence (License's own check) the registration comes first (GUESS: where the start shows it).
                if (License.loadInfo(this) == null) {
                    startActivityForResult(new Intent(this, Bratania_CubeA_v5_AuthActivity.class), REQUEST_REGISTRATION);
                    break;
                }
            case REQUEST_REGISTRATION:
                startActivity(AppHelper.getMainIntent(this));
                finish();
                break;
        }
    }
}
