package device.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.instrument.InstrumentModel;
import connection.DeviceConnection;
import worker.TaskConfig;
import worker.Worker;

/**
 * The R35 link's error path: a single NAK or ACK byte answers the oldest queued
 * request; a request that expects a handshake (flag) hears it as cancelled with the reply text,
 * any other request is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class R35HandshakeRuleTest {

    static final class Owner extends Worker {
        int runs;

        @Override
        public void run() {
            runs++;
        }
    }

    private static TaskConfig request(boolean flag, Owner owner) {
        TaskConfig r = new TaskConfig();
        r.id = 1;
        r.flag = flag;
        r.owner = owner;
        CommandQueue.enqueue(r);
        return r;
    }

    @Test
    public void handshakeBytesAnswerTheOldestRequest() throws Exception {
        CommandQueue.clearQueue();
        Owner expectsHandshake = new Owner();
        Owner plain = new Owner();
        request(true, expectsHandshake);
        request(false, plain);
        DeviceConnection link = new DeviceConnection(64);
        link.getOutputStream().write(new byte[] {21, 6}, 0, 2);
        BrataniaR35Driver driver = new BrataniaR35Driver(InstrumentModel.BrataniaR35);

        driver.readResponse(link);
        assertEquals(1, expectsHandshake.runs);
        assertTrue(expectsHandshake.cancelled);
        assertEquals("NAK", expectsHandshake.config.asString());
        assertEquals(0, plain.runs);

        driver.readResponse(link);
        assertEquals(1, plain.runs);
        assertTrue(plain.stopped);
        assertFalse(plain.cancelled);
    }
}
