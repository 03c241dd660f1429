package app.gnss.ubx;

/**
 * Represents UBX packet configuration
 *
 */
public abstract class UbxPacket {
    protected int retries;
    protected int type;
    /** The config group that created this packet */
    protected final int groupId;
    /** What the sender does with this packet besides sending it (a wait duration, reconnect, baud detection ...) */
    protected int cmdCode;

    /**
     * Object constructor. Initialize object
     * and sets retries 5
     * @param ver config version
     * @param typ command type
     * @param msg command description
     */
    protected UbxPacket(int ver, int typ, String msg) {
        groupId = ver;
        type = typ;
        // try to re-send command up to 5 times
        retries = 5;
    }

    /** decrement and get retries */
    public int decrementRetries() {
        return --retries;
    }

    /** get command type */
    public int getType() {
        return type;
    }

    /** get the id of the group that created this packet */
    public int getId() {
        return groupId;
    }

    /** get the command code */
    public int getCmdCode() {
        return cmdCode;
    }

    /** whether the sender waits for a reply to this packet */
    public boolean expectsResponse() {
        return true;
    }

    /** get retry count */
    public int getRetries() {
        return retries;
    }

    public abstract byte[] toBytes();

    public abstract boolean hasChecksum();
}
