package app.instrument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import device.SurveyDeviceManager;
import device.protocol.SimulatedInstrument;

/**
 * Measuring on the code's own simulated GeoCOM total station (model GeoMax_GEOCOM, the driver the
 * device manager builds for it): the orientation set on the instrument (TMC_SetOrientation 2113)
 * comes back in the full measurement (BAP_MeasDistanceAngle 17017) with the distance; an
 * angle-only measurement leaves the distance empty.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulatedGeocomMeasureTest {

    private static String ask(TotalStationDriver driver, String request) {
        List<String> out = new ArrayList<>();
        assertTrue(driver.parseResponse(request, out));
        assertEquals("one reply line for " + request, 1, out.size());
        return out.get(0);
    }

    @Test
    public void orientationSetIsMeasuredWithDistance() {
        SurveyDeviceManager.getInstance().setModel(InstrumentModel.GeoMax_GEOCOM);
        TotalStationDriver driver = SurveyDeviceManager.getInstance().getDriver();
        assertTrue(driver instanceof SimulatedInstrument);
        assertTrue(driver.supportsModel(InstrumentModel.GeoMax_GEOCOM));

        // HA set to 1.5 rad (the measure dialog's "Set(Hz)")
        assertEquals("%R1P,0,7:0\r\n", ask(driver, "%R1Q,2113,7:1.5,0"));

        // full measurement: HA, VA (100 gon at start), SD 10 m, mode echoed
        String reply = ask(driver, "%R1Q,17017,8:2");
        assertTrue(reply, reply.startsWith("%R1P,0,8:0,1.500000,"));
        String[] fields = reply.trim().substring(reply.indexOf(':') + 1).split(",");
        assertEquals(Math.PI / 2, Double.parseDouble(fields[2]), 1e-5);
        assertEquals(10.0, Double.parseDouble(fields[3]), 1e-9);
        assertEquals("2", fields[4]);

        // angles only: the distance field stays empty
        String angles = ask(driver, "%R1Q,17017,9:1");
        assertTrue(angles, angles.trim().endsWith(",,1"));
    }
}
