package gnss.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.command.CommandRequest;
import com.bratania.device.GpsDeviceType;
import com.bratania.setting.NmeaConfig;

/**
 * The NMEA output's command building: the NMEA rates (stored as frequencies, 5000 = 5 Hz) go to most
 * receivers as one DEVICE.LOGLIST of intervals in milliseconds, to the S580 as a PORTS.OUTPUT.NMEA
 * list in seconds after the Wi-Fi link password, and to the S500 not at all.
 */
@RunWith(RobolectricTestRunner.class)
public class NmeaOutputListRuleTest {

    private static List<String> build(GpsDeviceType model) {
        List<String> texts = new ArrayList<>();
        for (Object c : new GnssCommandFactory().buildTimedRequest(model, true, ConnectionType.WIFI, null, false))
            if (c instanceof CommandRequest)
                texts.add(((CommandRequest) c).commandText);
        return texts;
    }

    private static String find(List<String> texts, String prefix) {
        for (String t : texts)
            if (t.startsWith(prefix))
                return t;
        return null;
    }

    @Test
    public void ratesBecomeIntervalsInEachReceiversUnit() {
        NmeaConfig rates = NmeaConfig.getInstance();
        rates.setInt("frq_gga", 5000);
        rates.setInt("frq_gsv", 0);
        rates.setInt("frq_gst", 1000);

        String logList = find(build(GpsDeviceType.BrataniaGenericRTKGNSS), "SET,DEVICE.LOGLIST,");
        assertTrue(logList, logList.startsWith("SET,DEVICE.LOGLIST,GGA:200|") && logList.contains("|GSV:0|")
                && logList.contains("|GST:1000|"));

        List<String> s580 = build(GpsDeviceType.BrataniaS580RTK);
        assertEquals("SET,DEVICE.TCPLINK.VERIFYPASSWD,TCPLINK_PASSWORD", s580.get(0));
        String ports = find(s580, "SET,PORTS.OUTPUT.NMEA,");
        assertTrue(ports, ports.startsWith("SET,PORTS.OUTPUT.NMEA,GGA:0.2|") && ports.contains("|GST:1|")
                && ports.contains("|GSV:0|"));

        List<String> s500 = build(GpsDeviceType.BrataniaS500RTK);
        assertEquals(null, find(s500, "SET,DEVICE.LOGLIST,"));
        assertEquals(null, find(s500, "SET,PORTS.OUTPUT.NMEA,"));
    }
}
