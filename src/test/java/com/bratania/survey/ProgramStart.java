package com.bratania.survey;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bratania.cube.Bratania_CubeA_v5_AuthActivity;
import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.config.TpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.instrument.InstrumentModel;
import com.bratania.device.GpsDeviceType;
import gnss.receiver.DeviceManager;
import gnss.solution.SolutionManager;
import app.store.BluetoothController;
import app.store.ConnectionType;

import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts the program as StartProgramTest does (launcher, licence agreement accepted,
 * permissions granted, data initialisation, registration left for later) up to the main menu, so the survey jobs run on the
 * state the program's own start leaves (global stores, configurations, the open project).
 */
public final class ProgramStart {

    private ProgramStart() {
    }

    /** The application toMainMenu last started (Robolectric gives each test a fresh one). */
    public static android.app.Application started;

    /** The splash screen of the last start: it opens the main screen once the registration screen answers. */
    private static Activity splash;

    public static MainNavigationActivityCube toMainMenu() {
        Bratania_CubeA_v5_AuthActivity registration = toRegistration();
        registration.findViewById(R.id.btn_auth_later).performClick(); // a new user registers later
        return afterRegistration(registration);
    }

    /** Starts the program up to the registration screen that a new user (no licence) gets after the permissions. */
    public static Bratania_CubeA_v5_AuthActivity toRegistration() {
        unblockClicks();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        splash = start(next(start(launcher)));
        Activity eula = start(next(splash));
        eula.findViewById(R.id.btnAcceptEula).performClick();
        returnResult(splash, eula);
        Activity permissions = start(next(splash));
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Activity init = start(next(permissions));
        waitFor(init::isFinishing, 120_000);
        returnResult(splash, permissions);
        return start(next(splash));
    }

    /** The main screen that the start opens once the registration screen has closed. */
    public static MainNavigationActivityCube afterRegistration(Activity registration) {
        returnResult(splash, registration);
        Activity main = start(next(splash));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
                || ProjectManager.getInstance().isOpened(), 30_000);
        assertTrue(main instanceof MainNavigationActivityCube);
        started = RuntimeEnvironment.getApplication();
        return (MainNavigationActivityCube) main;
    }

    /**
     * ButterKnife drops clicks while its static 'enabled' flag is false; a click that ended an earlier test of this
     * JVM left it so (the main-looper post that resets it died with that test's looper). Test side only.
     */
    static void unblockClicks() {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the background task pool is idle (a project's open or an import reloads the points there). */
    public static void waitForBackgroundJobs() {
        assertTrue("background job still running", waitFor(ProgramStart::backgroundIdle, 60_000));
        idle();
    }

    /** No task runs or waits in AsyncTask's pool. */
    public static boolean backgroundIdle() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** The main menu that createProject(name) started. */
    public static MainNavigationActivityCube main;

    /** Starts the program as a new user and creates a project as createProject(caller, intent, name). */
    public static File createProject(String name) {
        main = toMainMenu();
        return createProject(main, next(main), name);
    }

    /** Creates and opens a new project from the main menu started by toMainMenu. */
    public static File createProject(Activity main, String name) {
        return createProject(main, next(main), name);
    }

    /**
     * With no project the main screen starts the new-project wizard (ProjectCreator.show): a name
     * on page 1, the standard reference system WGS 84 / UTM 28N picked on page 2, then Create, as a user does.
     */
    public static File createProject(Activity caller, Intent create, String name) {
        Activity wizard = start(create);
        ((EditText) wizard.findViewById(R.id.ed_PrjName)).setText(name);
        wizard.findViewById(R.id.button_2).performClick();
        idle();
        wizard.findViewById(R.id.btn_selstd).performClick();
        Intent pick = next(wizard);
        Activity systems = start(pick);
        ListView list = systems.findViewById(R.id.listViewData);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 30_000);
        int row = 0; // WGS 84 / UTM zone 28N, the row the job tests' positions are chosen for
        while (!texts(list.getAdapter().getView(row, null, list)).contains("|28N|"))
            row++;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        systems.findViewById(R.id.button_select).performClick();
        idle();
        shadowOf(wizard).receiveResult(pick, shadowOf(systems).getResultCode(), shadowOf(systems).getResultIntent());
        idle();
        wizard.findViewById(R.id.button_2).performClick();
        waitFor(wizard::isFinishing, 30_000);
        shadowOf(caller).receiveResult(create, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        idle();
        return new File(ProjectManager.getInstance().getProjectPath());
    }

    private static String texts(android.view.View view) {
        if (view instanceof android.widget.TextView)
            return "|" + ((android.widget.TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++)
            all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /**
     * Connects the built-in demo total station (R80, connection DEMO) with the calls the TPS
     * connect screen (TPSDeviceConnectActivity) makes for model, mode and Connect.
     */
    public static void connectDemoTotalStation() {
        InstrumentModel model = InstrumentModel.BrataniaR80;
        TpsConfig.getInstance().setInstrumentModel(model);
        BluetoothController controller = BluetoothController.getInstance();
        controller.setInstrumentModel(model);
        controller.switchMode(model, ConnectionType.DEMO);
        TpsConfig.getInstance().setConnectionType(ConnectionType.DEMO);
        TpsConfig.getInstance().save();
        controller.startMeasuring();
        controller.setDemoMode(true);
        waitFor(controller::isConnected, 10_000);
    }

    /**
     * Connects the simulated GNSS receiver (GpsDemoIo, connection DEMO) with the calls the GNSS
     * connect screen (GPSDeviceConnectActivity) makes, and waits for its first fixed solution.
     */
    public static void connectDemoReceiver(GpsDeviceType model) {
        DeviceManager manager = DeviceManager.getInstance();
        manager.applyDevice(RuntimeEnvironment.getApplication(), model, gnss.receiver.ConnectionType.DEMO);
        manager.startConnection();
        waitFor(() -> SolutionManager.getInstance().isSolutionValid(), 10_000);
    }

    public static <T extends Activity> T start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static Intent next(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next started intent for the given screen; intents for other screens before it are dropped. */
    public static Intent nextTo(Activity activity, Class<? extends Activity> screen) {
        Intent intent;
        do {
            intent = next(activity);
        } while (intent != null && (intent.getComponent() == null || !screen.getName().equals(intent.getComponent().getClassName())));
        return intent;
    }

    private static void returnResult(Activity caller, Activity finished) {
        idle();
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Runs the main looper (and lets background work go on) until the condition holds. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
