/*
 * Picks which splash activity the launcher exposes, based on the license state. When the license
 * is both expired and suspended, the CUBE-SP splash component is enabled and the default one is
 * disabled. In that case nothing is started and this activity is not finished. In every other case
 * the default splash is enabled, the CUBE-SP one is disabled, and the default splash is started
 * before this activity finishes.
 */
package com.bratania.cube;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bratania.base.GeoBaseActivity;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_SplashActivity;

import app.activity.License;

public class BootstrapActivity extends GeoBaseActivity {

    private PackageManager packageManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageManager = getPackageManager();
        ComponentName cubePS = new ComponentName(getBaseContext(), SplashActivity.class.getName());
        ComponentName cubeSP = new ComponentName(getBaseContext(), CubeSP_SFS_SplashActivity.class.getName());
        // Both conditions must hold. An expired license that is not suspended, for example, still
        // takes the default splash branch.
        if (License.isExpired() && License.isSuspended()) {
            // Enable the CUBE-SP splash screen and disable the default one
            packageManager.setComponentEnabledSetting(
                cubeSP,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            );
            // DONT_KILL_APP applies the component change without killing the running process, so
            // this activity carries on after the switch.
            packageManager.setComponentEnabledSetting(
                cubePS,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            );
        } else {
            // Enable the default splash screen and disable the CUBE-SP one
            packageManager.setComponentEnabledSetting(
                cubePS,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            );
            // The disable call follows the enable call in both branches, so at no point are both
            // splash components disabled.
            packageManager.setComponentEnabledSetting(
                cubeSP,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            );
            // Start the splash screen
            Intent intent = new Intent();
            intent.setClass(this, SplashActivity.class);
            startActivity(intent);
            // finish() removes this activity from the back stack, so Back from the splash does not
            // return here.
            finish();
        }
    }
}
