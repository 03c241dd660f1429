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

    /** size: how many of the values the holder uses. */
    public ApnInfo(int size) {
    }

    /** Takes over the other holder's values. */
    public void copyFrom(ApnInfo other) {
        this.first = other.first;
        this.second = other.second;
        this.third = other.third;
        this.fourth = other.fourth;
    }
}
