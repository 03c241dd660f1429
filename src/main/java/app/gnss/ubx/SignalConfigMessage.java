/*
 * Builds a value-set configuration command that maps six signal flags onto a fixed list of boolean
 * keys and adds them in one call. Several keys share a flag; for example, gpsL1 drives 0x10310001,
 * 0x10310003 and 0x1031001F, so one flag switches a whole group.
 */
package app.gnss.ubx;

import java.util.ArrayList;

public class SignalConfigMessage extends ValueSetConfig {

    public static final class SignalFlags {
        public boolean gpsL1;
        public boolean gpsL2;
        public boolean galileoE1;
        public boolean galileoE5b;
        public boolean beidouB1;
        public boolean glonassL1;
    }

    /**
     * Every key is always sent. A false flag writes false for its keys instead of leaving them
     * out, so the list has the same twenty items on every call.
     */
    public SignalConfigMessage(int cmd_type, byte layer, SignalFlags signals) {
        super(cmd_type, layer, "Cfg GNSS signals/Z9P");
        ArrayList<KeyValue> items = new ArrayList<KeyValue>();
        items.add(new KeyValue(0x10310001, signals.gpsL1));
        items.add(new KeyValue(0x10310003, signals.gpsL1));
        items.add(new KeyValue(0x10310005, signals.beidouB1));
        items.add(new KeyValue(0x10310007, signals.galileoE5b));
        items.add(new KeyValue(0x1031000A, signals.galileoE5b));
        items.add(new KeyValue(0x1031000D, signals.galileoE1));
        items.add(new KeyValue(0x1031000E, signals.galileoE1));
        items.add(new KeyValue(0x10310012, signals.glonassL1));
        items.add(new KeyValue(0x10310014, signals.glonassL1));
        items.add(new KeyValue(0x10310015, signals.glonassL1));
        items.add(new KeyValue(0x10310018, signals.gpsL2));
        items.add(new KeyValue(0x1031001A, signals.gpsL2));
        items.add(new KeyValue(0x1031001F, signals.gpsL1));
        items.add(new KeyValue(0x10310020, signals.beidouB1));
        items.add(new KeyValue(0x10310021, signals.galileoE5b));
        items.add(new KeyValue(0x10310022, signals.galileoE1));
        items.add(new KeyValue(0x10310024, signals.glonassL1));
        items.add(new KeyValue(0x10310025, signals.gpsL2));
        // The last two items do not depend on SignalFlags: 0x10930006 is always true, and
        // 0x20930002 always gets the byte 12.
        items.add(new KeyValue(0x10930006, true));
        items.add(new KeyValue(0x20930002, (byte)12));
        addItems(items);
    }

}
