package listeners;

/**
 * Told by a serial link (tools.radio.SerialPortRadio) whether opening the port succeeded and when
 * the link closed or was lost.
 */
public interface ConnectionListener {
    void onConnect(boolean connected);

    void onDisconnect();
}
