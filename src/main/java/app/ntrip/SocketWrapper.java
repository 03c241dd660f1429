/*
 * Adapts a java.net.Socket to ConnectableSocket by forwarding every call to the wrapped socket. It
 * adds connectWithTimeout, which SocketClient uses for its 10 second connect, and getSocket, which
 * exposes the socket so it can be bound to an Android Network.
 */
package app.ntrip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketWrapper implements ConnectableSocket {
    private final Socket socket;

    public SocketWrapper(Socket socket) {
        this.socket = socket;
    }

    @Override
    public void connect(InetSocketAddress inetSocketAddress) throws IOException {
        // With no timeout, Socket.connect blocks until the connection succeeds or fails.
        this.socket.connect(inetSocketAddress);
    }

    public void connectWithTimeout(InetSocketAddress inetSocketAddress, int timeout) throws IOException {
        // timeout is in milliseconds, and 0 means wait indefinitely.
        this.socket.connect(inetSocketAddress, timeout);
    }

    public Socket getSocket() {
        return this.socket;
    }

    @Override
    public void close() throws IOException {
        this.socket.close();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return this.socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return this.socket.getOutputStream();
    }

    @Override
    public boolean isClosed() {
        return this.socket.isClosed();
    }

    @Override
    public boolean isConnected() {
        return this.socket.isConnected();
    }
}
