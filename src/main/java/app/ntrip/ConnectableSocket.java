package app.ntrip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * The stream socket SocketClient talks through: a real TCP socket (SocketWrapper) or the
 * in-process SimulatedSocket.
 */
public interface ConnectableSocket {
    void connect(InetSocketAddress address) throws IOException;

    void close() throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    boolean isClosed();

    boolean isConnected();
}
