/*
 * Callback for received CAN packets or for raw byte chunks of a given length.
 */
package beltabex;

public interface DataListener {
    void onPacket(CanPacket packet);
    void onData(int len, byte[] data);
}
