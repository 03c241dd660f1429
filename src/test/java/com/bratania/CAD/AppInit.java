package com.bratania.CAD;

import android.app.Activity;

import com.bratania.cube.InitializingAppWaitActivity;
import com.bratania.cube.MainNavigationActivityCube;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The start's data initialisation, then the main menu, as the program passes them (StartProgramTest). */
public final class AppInit {
    public static MainNavigationActivityCube run() throws InterruptedException {
        Activity init = Robolectric.buildActivity(InitializingAppWaitActivity.class).setup().get();
        for (int i = 0; i < 2400 && !init.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        MainNavigationActivityCube main = Robolectric.buildActivity(MainNavigationActivityCube.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }
}
