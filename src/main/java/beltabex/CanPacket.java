/*
 * Timestamped CAN packet that can be copied, compared, described and read as 16-bit words.
 */
package beltabex;

public interface  CanPacket extends TimedPayload {
    CanPacket copy();

    boolean isAfter(long timestamp);

    boolean matches(CanPacket packet);

    String describe();

    int getLength();

    short getWordAt(int i);
}
