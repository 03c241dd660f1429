/*
 * Builds a value-set configuration command with one item: key 0x209102A4, offset for the given
 * port by PortId.withOffset, set to rate cast to a byte. Values above 255 wrap, so 300 is sent as
 * 44.
 */
package app.gnss.ubx;

import java.util.ArrayList;

public class RawxRateMessage extends ValueSetConfig {
    public RawxRateMessage(int ver, byte layer, PortId portId, int rate) {
        super(ver, layer, "Set RXM/RAWX rate/Z9P");
        ArrayList<KeyValue> items = new ArrayList<KeyValue>();
        int key = portId.withOffset(0x209102A4);
        KeyValue key_val = new KeyValue(key, (byte)rate);
        items.add(key_val);
        addItems(items);
    }
}
