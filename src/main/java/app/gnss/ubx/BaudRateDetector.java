/*
 * Finds the serial rate a GNSS receiver is talking at by trying candidate rates on the port one
 * after another. At each rate it sends a UBX poll, reads the replies into a circular buffer, and
 * accepts the rate when a text marker shows up in the latest read or when a UBX parse ends with
 * status 1. The port stays at the last rate it was set to, so on success the port is already at
 * the returned rate.
 */
package app.gnss.ubx;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.serial.GpsSerialIO;
import app.text.CircularBuffer;
import unnamed.AntennaCodes;

public class BaudRateDetector {

    private Port port;

    /**
     * Empty marker type. detectBaudrate casts the stored port to GpsSerialIO, so any Port passed
     * in must also be a GpsSerialIO or the cast throws.
     */
    public interface Port { }

    public BaudRateDetector(Port port) {
        this.port = port;
    }

    /**
     * Tests each start offset in buffer in turn, comparing the ASCII bytes of sequence and
     * breaking at the first mismatch; it returns true on the first full match. Example: in
     * "..$GNGSA" the marker "$GNGSA" matches at offset 2.
     */
    private static boolean containsSequence(byte[] buffer, String sequence) {
        byte[] sequenceBytes = sequence.getBytes(Charsets.ASCII);
        if (sequenceBytes == null) return false;
        for (int i = 0; i < (buffer.length - sequenceBytes.length); i++) {
            int j = 0;
            for (; j < sequenceBytes.length; j++) {
                if (sequenceBytes[j] != buffer[i + j]) break;
            }
            if (j == sequenceBytes.length) return true;
        }
        return false;
    }

    /**
     * Returns the first rate that yields a recognised reply. It returns -1 if the port refuses a
     * rate change or if every candidate runs out of attempts.
     */
    public int detectBaudrate() {
        List<Integer> baudRateList = new ArrayList<>();
        int activeBaudRate = ((GpsSerialIO)port).getBaudRate();
        // The current rate is tried first, then the remaining standard rates in ascending order.
        // Example: with the port at 38400, the order is 38400, 9600, 19200, 57600, 115200.
        baudRateList.add(activeBaudRate);
        if (activeBaudRate != 9600) baudRateList.add(9600);
        if (activeBaudRate != 19200) baudRateList.add(19200);
        if (activeBaudRate != 38400) baudRateList.add(38400);
        if (activeBaudRate != 57600) baudRateList.add(57600);
        if (activeBaudRate != 115200) baudRateList.add(115200);

        int baudRate;
        // Holds reads across the attempts at one rate, so that a UBX frame split over several
        // reads can still be parsed. It is reset whenever the rate changes.
        CircularBuffer buffer = new CircularBuffer(1024);
        while (!baudRateList.isEmpty()) {
            baudRate = baudRateList.get(0);
            baudRateList.remove(0);
            // Only the first candidate can equal the current rate, so only that one is tried
            // without reconfiguring the port.
            if (activeBaudRate != baudRate) {
                // set serial port baudrate
                if(!((GpsSerialIO)port).setBaudRate(baudRate)) return -1/*failed*/;
                // clear buffer
                buffer.reset();
            } else {
                baudRate = activeBaudRate;
            }
            byte[] readBuffer = new byte[128];
            // Up to 20 attempts per rate. A poll goes out on attempts 0, 5, 10 and 15, which makes
            // four polls per rate.
            for (int z = 0; z < 20; z++) {
                try {
                    if ((z % 5) == 0) {
                        // send POLL message
                        UbxMessage msg = new UbxMessage();
                        // Class 6, id 0 with an empty payload is what gets sent as the poll.
                        msg.msgClass = 6;
                        msg.msgId = 0;
                        byte[] pkt = { /* empty packet */ };
                        msg.setPayload(pkt);
                        byte[] msgOut = msg.toBytes();
                        ((GpsSerialIO)port).writeBytes(msgOut.length, msgOut);
                    }
                    // read incoming data
                    int received = ((GpsSerialIO)port).readBytes(readBuffer.length, readBuffer);
                    // An empty read falls through to the delay below; a non-empty one is checked
                    // and then retried at once.
                    if (received > 0) {
                        // check incoming data
                        if (!buffer.write(readBuffer, received)) {
                            // When the new bytes do not fit, about half of the stored bytes are
                            // dropped before writing again. Example: with 1000 bytes stored, 501
                            // are skipped.
                            int bytesToRemove = (buffer.available() / 2) + 1;
                            buffer.skip(bytesToRemove);
                            buffer.write(readBuffer, received);
                        }

                        // Seeing an NMEA marker such as $GNGGA or $GNGSA is enough to accept the
                        // rate, even without a UBX reply.
                        if (containsSequence(readBuffer, "")
                                || containsSequence(readBuffer, "$GNGGA")) {
                            Log.d("", "Detected baudrate : " + baudRate);
                            return baudRate;
                        } else if (containsSequence(readBuffer, "")
                                || containsSequence(readBuffer, "")
                                || containsSequence(readBuffer, "")
                                || containsSequence(readBuffer, "")
                                || containsSequence(readBuffer, "")) {
                            Log.d("", "Detected baudrate : " + baudRate);
                            return baudRate;
                        } else if (containsSequence(readBuffer, "")
                                || containsSequence(readBuffer, "$GNGSA")) {
                            Log.d("", "Detected baudrate : " + baudRate);
                            return baudRate;
                        }

                        // get number of received bytes
                        received = buffer.available();
                        byte[] mBuf = buffer.toByteArray();
                        int offset = 0;
                        int len = received;
                        UbxMessage.ParseResult r = new UbxMessage.ParseResult();
                        boolean exitLoop = false;
                        // Eight bytes is the smallest UBX frame: two sync bytes, class, id, two
                        // length bytes and two checksum bytes.
                        while ((len >= 8) && !exitLoop) {
                            r = UbxMessage.parse(offset, len, mBuf, r);
                            // Parse statuses classified as 0, 1 or 3 stop the scan. Cases 2 and 4
                            // step past a parsed frame of r.length bytes. Any other value advances
                            // one byte to resynchronise.
                            switch (AntennaCodes.classify(r.status)) {
                                case 0:
                                    exitLoop = true;
                                    break;
                                case 1:
                                    exitLoop = true;
                                    break;
                                case 2:
                                    // A zero length would not move offset, so the scan stops here
                                    // instead of looping forever.
                                    if (r.length > 0) {
                                        offset += r.length;
                                        len -= r.length;
                                    } else {
                                        exitLoop = true;
                                    }
                                    break;
                                case 3:
                                    exitLoop = true;
                                    break;
                                case 4:
                                    if (r.length > 0) {
                                        offset += r.length;
                                        len -= r.length;
                                    } else {
                                        exitLoop = true;
                                    }
                                    break;
                                default:
                                    // Increment buffer offset
                                    offset++;
                                    len--;
                                    break;
                            }
                        }

                        // The status from the last parse decides the result; status 1 counts as a
                        // reply at this rate.
                        if(r.status == 1) {
                            Log.d("", "Detected baudrate : " + baudRate);
                            return baudRate;
                        }

                        // Consume the buffer
                        if (r.length > 0) buffer.skip(r.length);
                        else buffer.reset();
                        // data was received: poll again without waiting
                        continue;
                    }
                } catch (Exception ex) {
                    // A failed read or write skips the delay and goes straight to the next
                    // attempt.
                    ex.printStackTrace();
                    continue;
                }
                // nothing received yet: wait before the next attempt
                try {
                    // The wait grows with the attempt number: 50 ms at z=0, up to 88 ms at z=19.
                    int delay = 50 + (z * 2);
                    Thread.sleep(delay);
                } catch (Exception ignored) {
                }
            }
            // Records the rate now set on the port, so the next candidate, which always differs,
            // triggers a rate change.
            activeBaudRate = baudRate;
        }
        Log.d("", "Failed to detect the baudrate");
        return -1;
    }

}
