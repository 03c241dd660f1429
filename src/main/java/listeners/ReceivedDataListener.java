package listeners;

/**
 * Gets the bytes that a serial link (tools.radio.SerialPortRadio) read. buffer is reused by the
 * next read: only its first size bytes are valid, and they must be copied to be kept.
 */
public interface ReceivedDataListener {
    void onDataReceived(byte[] buffer, int size);
}
