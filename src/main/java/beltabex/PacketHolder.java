/*
 * Mutable holder that pairs a CAN packet with an index and a count.
 */
package beltabex;

public class PacketHolder {
    public CanPacket packet;
    public int index;
    public int count;
}
