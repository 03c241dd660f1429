/*
 * Starts the app from its launcher intent and follows each screen the code starts, building every
 * one with Robolectric from the intent that was recorded. The chain is therefore the one the
 * program produces, not a fixed list. The test answers as a new user would: it clicks accept and
 * later, reports every permission granted and passes each finished screen's result back to the
 * splash. Screens that finish on background work are awaited by polling the main looper against
 * the real clock. Once the main menu is up, the test taps each category button and checks that the
 * grid shows a non-empty adapter it has not seen before.
 */
package com.bratania.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.bratania.cube.v5.R;
import com.bratania.software.PermissionsQueryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program as Android does, from the launcher intent, and follows every screen that the
 * code starts until the main menu shows: the licence agreement is accepted, the permissions are
 * granted and the registration is left for later, as a new user with no licence would. Prints the screens it passed and leaves
 * target/main-menu.png. Then a tap on each category must show that category's items.
 *
 * Start command: mvn -B test -Dtest=StartProgramTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgramTest {

    /**
     * Simple class names of the built screens in build order, filled by start() and printed once
     * the main menu is reached.
     */
    private final List<String> screens = new ArrayList<>();

    @Test
    public void startShowsMainMenuAndEachCategoryShowsItsItems() throws Exception {
        MainNavigationActivityCube main = startProgram();

        System.out.println("Screens passed: " + String.join(" -> ", screens));
        savePng(main, new File("target/main-menu.png"));

        // The project category shows first.
        assertEquals(MenuItemType.MENU_TYPE_PROJECT, main.getCurrentMenuType());

        // Parallel arrays: index i pairs a button with the menu type it must select, e.g.
        // R.id.measure with MENU_TYPE_SURVEY and R.id.config with MENU_TYPE_SETTING.
        int[] buttons = {R.id.project, R.id.device, R.id.measure, R.id.config, R.id.correct, R.id.tools};
        MenuItemType[] types = {MenuItemType.MENU_TYPE_PROJECT, MenuItemType.MENU_TYPE_DEVICE,
                MenuItemType.MENU_TYPE_SURVEY, MenuItemType.MENU_TYPE_SETTING, MenuItemType.MENU_TYPE_ADJUST,
                MenuItemType.MENU_TYPE_TOOLS};
        GridView grid = main.findViewById(R.id.grid);
        List<ListAdapter> seen = new ArrayList<>();
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Lets work posted by the click run before the menu type and the adapter are read.
            idle();
            assertEquals(types[i], main.getCurrentMenuType());
            ListAdapter adapter = grid.getAdapter();
            assertNotNull(adapter);
            assertTrue(types[i] + " shows no items", adapter.getCount() > 0);
            // Each category shows its own grid, not the previous one.
            assertTrue(types[i] + " shows the items of another category", !seen.contains(adapter));
            // contains compares with equals, so the check against earlier adapters depends on how
            // the adapter class defines equality.
            seen.add(adapter);
            StringBuilder items = new StringBuilder();
            // The cast assumes that every category's grid uses menu.ActionItemAdapter; any other
            // adapter fails here with ClassCastException.
            for (int p = 0; p < adapter.getCount(); p++)
                items.append(p == 0 ? "" : ", ").append(((menu.ActionItemAdapter) adapter).getItemName(null, p));
            System.out.println(types[i] + ": " + items);
        }
    }

    /**
     * Follows the started activities from the launcher to the main menu.
     */
    private MainNavigationActivityCube startProgram() {
        // Resolved from the manifest's launcher entry; it is null when no activity is declared for
        // the launcher, hence the assertion.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", launcher);

        Activity boot = start(launcher);
        Activity splash = start(next(boot));

        // The licence agreement, accepted.
        Activity eula = start(next(splash));
        eula.findViewById(R.id.btnAcceptEula).performClick();
        idle();
        // Asserts that the agreement screen is finishing, then gives the splash its result, which
        // makes it start the permission screen.
        returnResult(splash, eula);

        // The permissions, granted.
        Activity permissions = start(next(splash));
        assertTrue(permissions instanceof PermissionsQueryActivity);
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertNotNull(request);
        // grantPermissions makes later permission checks report granted; the callback below only
        // tells the screen what the request dialog returned, so both are needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();

        // The data initialisation, which finishes itself.
        Activity init = start(next(permissions));
        // The initialisation screen is started by the permission screen, not the splash, and may
        // finish only after background work, so this polls for up to 120 s.
        waitUntilFinished(init);
        // Returned only now, after initialisation has ended, because the splash moves on to
        // registration as soon as it receives this result.
        returnResult(splash, permissions);

        // The registration (no licence yet), left for later.
        Activity registration = start(next(splash));
        registration.findViewById(R.id.btn_auth_later).performClick();
        idle();
        returnResult(splash, registration);

        Activity main = start(next(splash));
        // Returns either when a screen has been started or when the project is open. After 30 s it
        // simply returns, and the type check below decides the test.
        waitForProjectOpen(main);
        assertTrue("the main screen is " + main.getClass().getName(), main instanceof MainNavigationActivityCube);
        return (MainNavigationActivityCube) main;
    }

    /**
     * The intent must carry an explicit component; a class name that cannot be loaded becomes a
     * test failure instead of an exception.
     */
    private Activity start(Intent intent) {
        assertNotNull(intent);
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        // Runs what the screen posted during setup, including any start that next() reads.
        idle();
        screens.add(cls.getSimpleName());
        return controller.get();
    }

    /**
     * Idles first so that starts posted after the previous step are recorded. Returns null if
     * there are none, which start() then rejects.
     */
    private static Intent next(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.getClass().getSimpleName() + " did not finish", finished.isFinishing());
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /**
     * Each pass idles the looper, then sleeps 50 ms, so the bound is wall time (120 s), not a
     * count of passes.
     */
    private static void waitUntilFinished(Activity activity) {
        long end = System.currentTimeMillis() + 120_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            idle();
            sleep();
        }
        assertTrue(activity.getClass().getSimpleName() + " did not finish", activity.isFinishing());
    }

    /** The project opens behind a progress dialog; a new user gets the new-project screen instead. */
    private static void waitForProjectOpen(Activity main) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent started = shadowOf(main).peekNextStartedActivity();
            if (started != null || com.bratania.project.ProjectManager.getInstance().isOpened())
                return;
            sleep();
        }
    }

    /**
     * The first call runs everything due now; the second advances the looper clock by 100 ms and
     * runs the delayed posts that fall due in that span.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Restores the interrupt flag instead of throwing; the polling loops keep going until their
     * own deadlines.
     */
    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Lays out the window at an exact 720 by 1280 size, whatever the screen configuration is, and
     * draws it into an ARGB_8888 bitmap. PNG is lossless, so the quality argument 100 has no
     * effect.
     */
    private static void savePng(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = 720, h = 1280;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main menu picture: " + file.getAbsolutePath());
    }
}
