package app.gnss.ubx;

/**
 * Represents UBX packet configuration
 *
 */
public abstract class UbxPacket {
    protected int retries;
    protected int type;

    /**
     * Object constructor. Initialize object
     * and sets retries 5
     * @param ver config version
     * @param typ command type
     * @param msg command description
     */
    protected UbxPacket(int ver, int typ, String msg) {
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

    /** get retry count */
    public int getRetries() {
        return retries;
    }

    public abstract byte[] toBytes();

    public abstract boolean hasChecksum();
}
