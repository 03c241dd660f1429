/*
 * Opens a TCP link to a GNSS receiver and hands the socket's streams to the inherited read thread.
 * validate has to run before start3, because it sets the host and port that the connect thread
 * uses. The connection is made on its own thread, and the handler hears onStatus true or false.
 * send(reason) ends the link and then closes the socket.
 */
package app.io;

import com.bratania.device.GpsDeviceType;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import bluetooth.io.GpsBluetoothIo;
import gnss.receiver.ConnectionType;

/**
 * Link to a GNSS receiver over Wi-Fi: a TCP connection to the receiver's data port. The port
 * parameters are "host|port"; empty parameters use the receiver's address from the settings
 * ({@link #setDefaultAddress}). Streams, reader, sending and closing are the Bluetooth link's.
 */
public class GpsWifiIo extends GpsBluetoothIo {
    /**
     * These are static, so every instance shares them. setDefaultAddress affects only later
     * validate calls with empty parameters.
     */
    private static String defaultHost = "127.0.0.1";
    private static int defaultPort = 9902;

    private String host = "";
    private int port = 0;
    private Socket socket = null;

    public GpsWifiIo(GpsDeviceType type) {
        super(type);
    }

    /** The receiver's address used when no port parameters are given. */
    public static void setDefaultAddress(String host, int port) {
        defaultHost = host;
        defaultPort = port;
    }

    @Override
    public boolean validate(String params) {
        if (params == null || params.isEmpty()) {
            host = defaultHost;
            port = defaultPort;
            return true;
        }
        String[] values = params.split("\\|");
        if (values.length != 2) {
            return false;
        }
        try {
            host = values[0];
            port = Integer.parseInt(values[1].trim());
        } catch (NumberFormatException e) {
            return false;
        }
        // Accepts ports 1 to 65535, so "host|0" fails.
        return port > 0 && port < 65536;
    }

    @Override
    public void start3() {
        Thread connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = new Socket();
                    // Blocks for up to 10000 ms, which is why it runs on the connect thread and
                    // not the caller's.
                    s.connect(new InetSocketAddress(host, port), 10000);
                    // The socket is stored before the streams so that closeStreams can close it
                    // later.
                    socket = s;
                    inputStream = s.getInputStream();
                    outputStream = s.getOutputStream();
                    readThread = new ReadThread();
                    readThread.start();
                    if (handler != null) {
                        handler.onStatus(true);
                    }
                } catch (IOException e) {
                    // A failed connect clears any partial state before reporting false.
                    closeStreams();
                    if (handler != null) {
                        handler.onStatus(false);
                    }
                }
            }
        }, "GPSWifiIO-connect");
        connectThread.start();
    }

    @Override
    public void send(DisconnectReason reason) {
        super.send(reason);
        // After the inherited send, the socket is closed and the stream fields are set to null.
        closeStreams();
    }

    private void closeStreams() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
        inputStream = null;
        outputStream = null;
    }

    @Override
    public ConnectionType getDecoder() {
        return ConnectionType.WIFI;
    }
}
