package gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.activity.License;
import app.cytero.GpsDemoIo;
import com.bratania.device.GpsDeviceType;
import com.bratania.survey.ProgramStart;
import gnss.solution.SolutionManager;

/**
 * Mock location: with the system options' "mock locations" on (and mock locations allowed
 * for the app), the program's start starts MockGps and each fix of the receiver goes to the
 * platform's GPS test provider (the location service's calls are recorded: Robolectric's
 * LocationManager shadow does not keep test-provider locations).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MockGpsJobTest {

    @Test
    public void receiverFixIsPublishedAsTheMockGpsLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(License.formatKey("scubesp%d.dat"), Context.MODE_PRIVATE).edit()
                .putBoolean("setMockLocations", true).commit();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MOCK_LOCATION,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        List<String> calls = new CopyOnWriteArrayList<>();
        List<Location> pushed = new CopyOnWriteArrayList<>();
        LocationManager locations = app.getSystemService(LocationManager.class);
        Class<?> service = Class.forName("android.location.ILocationManager");
        ReflectionHelpers.setField(locations, "mService", Proxy.newProxyInstance(service.getClassLoader(),
                new Class<?>[] {service}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    if (method.getName().equals("setTestProviderLocation"))
                        pushed.add((Location) args[1]);
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));

        ProgramStart.toMainMenu();
        GpsDemoIo.setHeading(45f); // the demo's course over ground (its RMC)
        ProgramStart.connectDemoReceiver(GpsDeviceType.BrataniaGenericRTKGNSS);

        assertTrue("fix pushed " + calls, ProgramStart.waitFor(() -> !pushed.isEmpty(), 10_000));
        assertTrue(calls.toString(), calls.indexOf("addTestProvider") >= 0
                && calls.indexOf("addTestProvider") < calls.indexOf("setTestProviderLocation"));
        Location fix = pushed.get(pushed.size() - 1);
        assertEquals(LocationManager.GPS_PROVIDER, fix.getProvider());
        assertEquals(SolutionManager.getInstance().getLatitudeValue(), fix.getLatitude(), 1e-4);
        assertEquals(SolutionManager.getInstance().getLongitudeValue(), fix.getLongitude(), 1e-4);
        // An epoch's RMC course reaches the solution with the next epoch's GGA.
        ProgramStart.waitFor(() -> pushed.get(pushed.size() - 1).getBearing() != 0f, 5_000);
        assertEquals("the course is the bearing", 45f, pushed.get(pushed.size() - 1).getBearing(), 0.01f);
    }
}
