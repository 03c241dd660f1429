package app.gnss.ubx;

/**
 * TIM message configuration
 *
 */
public class TimSetupMessage extends UbxCommand {

    /**
     * Constructor. Initialize object.
     * @param version config version
     */
    public TimSetupMessage(int version, boolean legacy) {
        // set default values
        super(version, 15, "Setup TIM/TM2/Legacy");
        // create command message
        message.msgClass = (byte)0x06;
        message.msgId = (byte)0x01;
        byte[] pkt = { /* empty packet */ };
        message.setPayload(pkt);
    }
}
