/*
 * Wraps a UbxPacket so it can be passed around as a Command, and exposes its id, bytes, length,
 * type and a readable label. Each accessor handles a null packet by returning a fixed fallback: -1
 * for id and type, a null payload, zero length and an empty description. Length and description
 * are derived from the packet type through AntennaCodes.
 */
package gnss.receiver;

import app.gnss.ubx.NmeaSentenceConfig;
import app.gnss.ubx.UbxPacket;
import app.command.Command;
import text.StringFormat;
import unnamed.AntennaCodes;

public class DeviceMessage extends Command {
    /**
     * May be null. A constructor sets it once, and nothing here changes it afterwards.
     */
    private final UbxPacket message;

    public int getId() {
        UbxPacket msg = this.message;
        if (msg == null) {
            return -1;
        }
        return msg.getId();
    }

    public byte[] getPayload() {
        UbxPacket msg = this.message;
        if (msg == null) {
            return null;
        }
        return msg.toBytes();
    }

    public int getLength() {
        UbxPacket msg = this.message;
        if (msg == null) {
            return 0;
        }
        return AntennaCodes.toLength(msg.getType());
    }

    /**
     * Maps the packet type to a type code and returns a fixed label for each code that has a case.
     * Codes without a case, such as 3 or 15, fall through to AntennaCodes.describeType.
     */
    public String getDescription() {
        UbxPacket msg = this.message;
        if (msg == null) {
            return "";
        }
        switch (AntennaCodes.getTypeCode(msg.getType())) {
            case 0:
                return "Invalid";
            case 1:
                return "Sync";
            case 2:
                return "Detect baudrate";
            case 4:
                return "Query device info";
            case 5:
                return "PUBX";
            case 6:
                return "Query port config.";
            case 7:
                return "Configure ports";
            case 8:
                return "Configure GNSS";
            case 9:
                return "Configure NMEA";
            case 10:
                return "Navigation Mode";
            case 11:
                return "Measurement Rate";
            case 12:
                return "Setup RAW Data #1";
            case 13:
                return "Setup RAW Data #2";
            case 14:
                return "Setup RAW Data #3";
            // Code 16 requires the packet to be an NmeaSentenceConfig, because any other UbxPacket
            // with this code throws ClassCastException at the cast. The label combines the
            // sentence name with On or Off, for example NMEA (name/On).
            case 16:
                NmeaSentenceConfig nmeaMsg = (NmeaSentenceConfig) msg;
                return StringFormat.format("NMEA (%s/%s)", nmeaMsg.getName(), nmeaMsg.isEnabled() ? "On" : "Off");
            case 17:
                return "Tracking setup";
            default:
                return AntennaCodes.describeType(this.message.getType());
        }
    }

    public int getType() {
        UbxPacket msg = this.message;
        if (msg == null) {
            return -1;
        }
        return msg.getType();
    }

    public UbxPacket getMessage() {
        return this.message;
    }

    /**
     * Uses the no-argument Command constructor, so the command id is whatever that constructor
     * sets.
     */
    public DeviceMessage(UbxPacket message2) {
        this.message = message2;
    }

    public DeviceMessage(int id, UbxPacket message2) {
        super(id);
        this.message = message2;
    }
}
