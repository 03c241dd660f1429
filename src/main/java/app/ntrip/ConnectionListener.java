package app.ntrip;

/**
 * Told by SocketClient of each change of its state and of the bytes it received.
 */
public interface ConnectionListener {
    void onStatus(int status);

    void onData(int length, byte[] data);
}
