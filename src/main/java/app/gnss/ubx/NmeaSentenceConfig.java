package app.gnss.ubx;

/**
 * NMEA sentence output configuration (UBX CFG-MSG for one standard NMEA sentence on the current
 * port): the sentence is output once per navigation solution when enabled, not at all otherwise.
 */
public class NmeaSentenceConfig extends UbxCommand {

    private final String name;
    private final boolean enabled;

    public NmeaSentenceConfig(int version, String name, boolean enabled) {
        super(version, 16, "Setup NMEA " + name);
        this.name = name;
        this.enabled = enabled;
        message.msgClass = (byte) 0x06;
        message.msgId = (byte) 0x01;
        byte[] pkt = { (byte) 0xF0, (byte) sentenceId(name), (byte) (enabled ? 1 : 0) };
        message.setPayload(pkt);
    }

    /** The message id of a standard NMEA sentence in the NMEA class (0xF0). */
    private static int sentenceId(String name) {
        switch (name) {
            case "GGA": return 0x00;
            case "GLL": return 0x01;
            case "GSA": return 0x02;
            case "GSV": return 0x03;
            case "RMC": return 0x04;
            case "VTG": return 0x05;
            case "GST": return 0x07;
            case "ZDA": return 0x08;
            default: throw new IllegalArgumentException(name);
        }
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
