/*
 * Turns CAN packets into text lines. decodeMessage picks one word from known packets by the
 * packet's timestamp value, and decodePayload writes that timestamp followed by index-value pairs.
 * decodeAll builds one line per listed timestamp and hands each line to the inherited send.
 */
package app.gnss.cube;

import android.util.Log;

import beltabex.CanPacket;
import beltabex.CommConnection;
import app.files.StringFormat;

public class CanPayloadDecoder extends CommConnection {

    public CanPayloadDecoder() {
    }

    @Override
    public String decodePayload(long timestamp, short[] indexes, short[] data) {
        String payloadString = String.valueOf(timestamp);
        if ((indexes != null) && (data != null)) {
            int dataLen = indexes.length;
            // Empty or unequal arrays take the else branch, so the result is the bare timestamp
            // and a debug line is logged.
            if (dataLen == data.length && dataLen > 0) {
                for (int i = 0; i < dataLen; i++) {
                    // Each pair is formatted with ":%02d-%02d" onto the text so far, so index 6
                    // with value 3 adds ":06-03".
                    payloadString = StringFormat.format(":%02d-%02d", new Object[] { indexes[i], data[i] },
                            new StringBuilder(payloadString));
                }
            } else {
                Log.d("CAN2BTDM", "Payload indices and payload values lengths do not match!");
            }
        }
        return payloadString;
    }

    @Override
    public String decodeMessage(CanPacket packet) {
        short data[] = null;
        short indexes[] = null;
        long timestamp = packet.getTimestamp();
        // The timestamp is cast to int and compared with fixed selectors; an unmatched value or a
        // length other than 8 leaves both arrays null, so only the timestamp text is returned.
        switch ((int)timestamp) {
            case 0x074:
                if (packet.getLength() == 8) {
                    indexes = new short[] { 0 };
                    data = new short[] { packet.getWordAt(0) };
                }
                break;
            case 0x085:
            case 0x087:
            case 0x08a:
            case 0x08e:
            case 0x094:
                if (packet.getLength() == 8) {
                    indexes = new short[] { 6 };
                    data = new short[] { packet.getWordAt(6) };
                }
                break;
        }
        return decodePayload(timestamp, indexes, data);
    }

    @Override
    public void decodeAll(long [] list, short[] indexes, short[] data) {
        // Every timestamp in the list shares the same indexes and data arrays.
        for (long i : list) {
            send(decodePayload(i, indexes, data));
        }
    }
}
