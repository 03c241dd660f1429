package com.bratania.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bratania.cube.v5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start's refusal path: the start screen shows the licence agreement of this build, and a
 * declined agreement closes the start without asking for permissions or opening the main menu.
 * (Pending with StartProgramTest: it runs once the start path compiles.)
 */
@RunWith(RobolectricTestRunner.class)
public class StartDeclinedTest {

    @Test
    public void declinedAgreementEndsTheStart() {
        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = splashController.get();
        ShadowLooper.idleMainLooper();

        Intent eulaIntent = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(EULAActivity.class.getName(), eulaIntent.getComponent().getClassName());

        Activity eula = Robolectric.buildActivity(EULAActivity.class, eulaIntent).setup().get();
        // This build (neither trial nor SP) shows the Cube-a agreement from the assets.
        WebView view = eula.findViewById(R.id.eulaView);
        assertEquals("file:///android_asset/html/eula_cubea_eng.html", shadowOf(view).getLastLoadedUrl());

        eula.findViewById(R.id.btnDeclineEula).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(eula.isFinishing());
        ShadowActivity eulaShadow = shadowOf(eula);
        assertEquals(Activity.RESULT_CANCELED, eulaShadow.getResultCode());

        shadowOf(splash).receiveResult(eulaIntent, eulaShadow.getResultCode(), eulaShadow.getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue("the start goes on after a declined agreement", splash.isFinishing());
        assertNull("a screen was started after a declined agreement", shadowOf(splash).getNextStartedActivity());
    }
}
