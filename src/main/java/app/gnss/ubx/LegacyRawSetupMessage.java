package app.gnss.ubx;

/**
 * Legacy raw message configuration
 *
 */
public class LegacyRawSetupMessage extends UbxCommand {

    private boolean legacy;

    /**
     * Constructor. Initialize object.
     * @param version config version
     * @param legacy legacy flag
     */
    public LegacyRawSetupMessage(int version, boolean legacy) {
        // set default values
        super(version, 13, "Setup RXM/RAW/Legacy");
        // setup object parameters
        this.legacy = legacy;
        // create command message
        message.msgClass = (byte)0x06;
        message.msgId = (byte)0x01;
        byte[] pkt = { /* empty packet */ };
        message.setPayload(pkt);
    }

    public boolean getLegacy () {
        return legacy;
    }
}
