package network;

/**
 * A small group of values handed on together (up to four, by position), such as an APN with
 * its server address and credentials.
 */
public class ApnInfo {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;

    /**
     * size: how many of the values the holder uses. Two is a caster request (the network screens'
     * mount-point fetch): mount point, address (CentroidAccumulator: sum = host, count = port)
     * and account (DualSlot: user, password), as ConnectionSettings.clientInfo lays them out.
     */
    public ApnInfo(int size) {
        if (size == 2) {
            this.first = "";
            this.second = new app.gnss2.CentroidAccumulator(2);
            this.third = new app.gnss2.DualSlot(0);
        }
    }

    /** Takes over the other holder's values. */
    public void copyFrom(ApnInfo other) {
        this.first = other.first;
        this.second = other.second;
        this.third = other.third;
        this.fourth = other.fourth;
    }
}
