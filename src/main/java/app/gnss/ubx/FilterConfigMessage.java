/*
 * Builds a value-set configuration command with one item: key 0x20910178, adjusted for the port by
 * PortId.withOffset, set to val cast to a byte. Values above 255 wrap, so 256 is sent as 0.
 */
package app.gnss.ubx;

import java.util.ArrayList;

public class FilterConfigMessage extends ValueSetConfig {
    public FilterConfigMessage(int ver, byte layer, PortId portId, int val) {
        super(ver, layer, "");
        ArrayList<KeyValue> items = new ArrayList<KeyValue>();
        int key = portId.withOffset(0x20910178);
        KeyValue key_val = new KeyValue(key, (byte)val);
        items.add(key_val);
        addItems(items);
    }
}
