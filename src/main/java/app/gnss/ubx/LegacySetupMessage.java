package app.gnss.ubx;

/**
 * Legacy message configuration
 *
 */
public class LegacySetupMessage extends UbxCommand {

    /**
     * Constructor. Initialize object.
     * @param version config version
     */
    public LegacySetupMessage(int version, boolean legacy) {
        // set default values
        super(version, 14, "");
        // create command message
        message.msgClass = (byte)0x06;
        message.msgId = (byte)0x01;
        byte[] pkt = { /* empty packet */ };
        message.setPayload(pkt);
    }
}
