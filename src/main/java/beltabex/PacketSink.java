/*
 * Single-method receiver that packets are handed to one at a time.
 */
package beltabex;

public interface PacketSink {
    void accept(CanPacket packet);
}
