/*
 * Feeds single reply lines to one DeviceCommandParser and checks the fields they set. Identity
 * values go to deviceInfo, while the work mode, antenna measure and raw recording go to the config
 * holder. Replies come in GET or SET form. The last test listens on the default EventBus for the
 * BooleanEvent posted when recording turns on or off.
 */
package gnss.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bratania.device.GpsDeviceType;
import events.BooleanEvent;

/**
 * The rules by which the receiver's "@GNSS" replies become the app's view of the receiver:
 * only OK replies carrying their value are taken, the work mode and the antenna measure are
 * decoded, and the raw-record state follows GPS.OBSERVE whatever the status.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyParsingRulesTest {

    /**
     * JUnit builds a new test instance for each test, so every test starts with a fresh parser.
     */
    private final DeviceCommandParser parser = new DeviceCommandParser(GpsDeviceType.BrataniaGenericRTKGNSS);

    @Test
    public void onlyOkRepliesWithATailChangeAValue() {
        // Only the first serial reply counts: the ERROR reply and the OK reply without a star tail
        // are both ignored, so SN0001 stays.
        parser.sendCommand("@GNSS,GET,DEVICE.INFO.SERIAL,OK,SN0001*5A");
        parser.sendCommand("@GNSS,GET,DEVICE.INFO.SERIAL,ERROR,SN9999*11");
        parser.sendCommand("@GNSS,GET,DEVICE.INFO.SERIAL,OK,SN8888");
        parser.sendCommand("noise@GNSS,GET,DEVICE.INFO.MODEL,OK,STANDIN*00");

        assertEquals("SN0001", parser.deviceInfo.serial);
        assertEquals("text before '@' is dropped", "STANDIN", parser.deviceInfo.model);
    }

    @Test
    public void workModeAndAntennaMeasureAreDecoded() {
        // BASE, ROVER and STATIC map to 2, 3 and 1 in config.version.
        parser.sendCommand("@GNSS,GET,DEVICE.SYS_MODE,OK,BASE*00");
        assertEquals(2, parser.config.version);
        parser.sendCommand("@GNSS,GET,DEVICE.SYS_MODE,OK,ROVER*00");
        assertEquals(3, parser.config.version);
        parser.sendCommand("@GNSS,GET,DEVICE.SYS_MODE,OK,STATIC*00");
        assertEquals(1, parser.config.version);

        // "code|height in mm"
        parser.sendCommand("@GNSS,GET,DEVICE.ANT_MEASURE,OK,3|1500*00");
        // The code part 3 becomes the error model's mode, and 1500 mm becomes a sigma of 1.5 m.
        assertEquals(3, parser.config.ephemeris.errorModel.getMode());
        assertEquals(1.5, parser.config.ephemeris.errorModel.getSigma(), 1e-9);
    }

    @Test
    public void rawRecordingFollowsObserveEvenOnAFailedReply() {
        // A SET reply carries the value before the status. Here ENABLE turns raw recording on with
        // status 502.
        parser.sendCommand("@GNSS,SET,GPS.OBSERVE,ENABLE,OK*00");
        assertTrue(parser.config.time.useProxy);
        assertEquals(502, parser.config.ephemeris.status);

        // An ERROR GET with value 1 still turns recording off and sets 501.
        parser.sendCommand("@GNSS,GET,GPS.OBSERVE,ERROR,1*00");
        assertFalse(parser.config.time.useProxy);
        assertEquals(501, parser.config.ephemeris.status);
    }

    /**
     * The class and its subscriber method are public so EventBus can find and call onEvent. Each
     * posted value is kept in arrival order.
     */
    public static class RecordingEvents {
        final List<Boolean> values = new ArrayList<>();

        @Subscribe
        public void onEvent(BooleanEvent event) {
            values.add(event.getValue());
        }
    }

    @Test
    public void observeRepliesPostTheRecordingStateOnlyWhenItChanges() {
        RecordingEvents events = new RecordingEvents();
        EventBus.getDefault().register(events);
        try {
            parser.sendCommand("@GNSS,SET,GPS.OBSERVE,ENABLE,OK*00");
            parser.sendCommand("@GNSS,GET,GPS.OBSERVE,OK,ENABLE*00");
            parser.sendCommand("@GNSS,SET,GPS.OBSERVE,DISABLE,OK*00");
        } finally {
            // Unregistering in finally keeps this subscriber off the shared default bus in later
            // tests.
            EventBus.getDefault().unregister(events);
        }
        // Default EventBus delivery runs on the posting thread, so the values are present here.
        // Enable posts true, the GET repeating ENABLE posts nothing, and disable posts false.
        assertEquals("[true, false]", events.values.toString());
    }
}
