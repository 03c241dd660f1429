package com.bratania.device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.io.DisconnectReason;
import com.bratania.survey.ProgramStart;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceManager;
import standin.GnssReceiverStandIn;

/**
 * Test helper of the devices job tests: the real-time main-looper wait, the receiver link to the
 * "@GNSS" stand-in (the calls the connect screen makes, over Wi-Fi) and a screen started by its intent.
 */
public final class DeviceTestLink {

    private DeviceTestLink() {
    }

    /** Runs the main looper in step with the real clock (so the screens' timed polls run) until the condition holds, 15 s at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Joins the receiver model to the stand-in over Wi-Fi and waits for the link. */
    public static DeviceManager connect(GpsDeviceType model, GnssReceiverStandIn receiver) throws InterruptedException {
        resetMainEventPoster();
        startProgram();
        DeviceManager manager = DeviceManager.getInstance();
        manager.applyDevice(RuntimeEnvironment.getApplication(), model, ConnectionType.WIFI);
        manager.setPortParams("127.0.0.1|" + receiver.getPort());
        manager.startConnection();
        assertTrue("link up", waitFor(manager::isConnected));
        return manager;
    }

    /**
     * EventBus's static main-thread poster outlives a test, but Robolectric clears the main looper between tests: an
     * event a link thread posted after the last idle leaves the poster "active" with its message gone, and no MAIN
     * event (the screens' command-queue reports) is delivered again in that JVM. Drops those stale events, unsticks it.
     */
    public static void resetMainEventPoster() {
        try {
            Object poster = field(EventBus.getDefault(), "mainThreadPoster");
            synchronized (poster) {
                Object queue = field(poster, "queue");
                Method poll = queue.getClass().getDeclaredMethod("poll");
                poll.setAccessible(true);
                while (poll.invoke(queue) != null) {
                }
                Field active = poster.getClass().getDeclaredField("handlerActive");
                active.setAccessible(true);
                active.setBoolean(poster, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Drops the receiver link and closes the stand-in (if one was started). */
    public static void disconnect(GnssReceiverStandIn receiver) {
        DeviceManager.getInstance().disconnect(DisconnectReason.Programmatic);
        if (receiver != null)
            receiver.close();
    }

    /** Brings the program up to the main menu as ProgramStart does, once per test (each test has a fresh application), its project wizard left aside. */
    public static void startProgram() {
        if (ProgramStart.started == RuntimeEnvironment.getApplication())
            return;
        ProgramStart.toMainMenu();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the new user's project wizard, left aside
    }

    /** Starts the screen from the running program with the intent its menu item sends. */
    public static <T extends Activity> T open(Class<T> screen) {
        startProgram();
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }
}
