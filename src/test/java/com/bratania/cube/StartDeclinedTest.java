/*
 * Drives the start screen through its two refusal branches. Each child screen's result is handed
 * back to the splash by hand with receiveResult, so the test decides exactly what the splash
 * receives. The first test builds the agreement screen from the intent the splash recorded,
 * declines it and returns its cancelled result. The second skips the agreement with RESULT_OK,
 * denies the first requested permission and picks the dialog's negative button. Both end by
 * checking that the splash is finishing and has started nothing further.
 */
package com.bratania.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.bratania.cube.v5.R;
import com.bratania.software.PermissionsQueryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start's refusal path: the start screen shows the licence agreement of this build, and a
 * declined agreement closes the start without asking for permissions or opening the main menu.
 * A denied permission offers the app settings or exit; exit closes the start the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDeclinedTest {

    @Test
    public void declinedAgreementEndsTheStart() {
        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = splashController.get();
        // Runs what the splash posted after resuming, so its start of the agreement screen is
        // recorded before it is read below.
        ShadowLooper.idleMainLooper();

        // getNextStartedActivity removes the intent it returns, which is why the check at the end
        // of this test can expect null.
        Intent eulaIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(EULAActivity.class.getName(), eulaIntent.getComponent().getClassName());

        // Building with the recorded intent gives the agreement screen the same getIntent, extras
        // included, that the splash sent.
        Activity eula = Robolectric.buildActivity(EULAActivity.class, eulaIntent).setup().get();
        // This build (neither trial nor SP) shows the Cube-a agreement from the assets.
        WebView view = eula.findViewById(R.id.eulaView);
        assertEquals("file:///android_asset/html/eula_cubea_eng.html", shadowOf(view).getLastLoadedUrl());

        eula.findViewById(R.id.btnDeclineEula).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(eula.isFinishing());
        ShadowActivity eulaShadow = shadowOf(eula);
        assertEquals(Activity.RESULT_CANCELED, eulaShadow.getResultCode());

        // The intent matches the request the splash made, so its onActivityResult gets the
        // cancelled code and whatever data the agreement screen set.
        shadowOf(splash).receiveResult(eulaIntent, eulaShadow.getResultCode(), eulaShadow.getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue("the start goes on after a declined agreement", splash.isFinishing());
        assertNull("a screen was started after a declined agreement", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionAndExitEndsTheStart() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent eulaIntent = shadowOf(splash).getNextStartedActivity();
        shadowOf(splash).receiveResult(eulaIntent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        Intent permIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionsQueryActivity.class.getName(), permIntent.getComponent().getClassName());

        PermissionsQueryActivity perms = Robolectric.buildActivity(PermissionsQueryActivity.class, permIntent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(perms).getLastRequestedPermission();
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so only the first permission
        // is denied; with three permissions the results are {-1, 0, 0}.
        int[] results = new int[request.requestedPermissions.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        perms.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
        // A denial must keep the screen open behind its dialog rather than closing it at once.
        assertFalse(perms.isFinishing());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(perms.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(perms).getResultCode());
        // Clears whatever the splash started before, so the null check below reflects only what it
        // starts after receiving this result.
        shadowOf(splash).clearNextStartedActivities();
        shadowOf(splash).receiveResult(permIntent, shadowOf(perms).getResultCode(), shadowOf(perms).getResultIntent());
        assertTrue(splash.isFinishing());
        assertNull("the main screen opened after a denied permission", shadowOf(splash).getNextStartedActivity());
    }
}
