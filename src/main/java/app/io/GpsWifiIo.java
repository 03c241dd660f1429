package app.io;

import com.bratania.device.GpsDeviceType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import device.protocol2.HexTextDevice;
import gnss.receiver.ConnectionType;

/**
 * Link to a GNSS receiver over Wi-Fi: a TCP connection to the receiver's data port. The port
 * parameters are "host|port"; empty parameters use the receiver's address from the settings
 * ({@link #setDefaultAddress}).
 */
public class GpsWifiIo extends HexTextDevice {
    private static String defaultHost = "127.0.0.1";
    private static int defaultPort = 9902;

    private final GpsDeviceType device;
    private String host = "";
    private int port = 0;
    private Socket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private ReadThread readThread = null;

    public GpsWifiIo(GpsDeviceType type) {
        super("GPSWifiIO");
        device = type;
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
        return port > 0 && port < 65536;
    }

    @Override
    public void start3() {
        Thread connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(host, port), 10000);
                    socket = s;
                    inputStream = s.getInputStream();
                    outputStream = s.getOutputStream();
                    readThread = new ReadThread();
                    readThread.start();
                    if (handler != null) {
                        handler.onStatus(true);
                    }
                } catch (IOException e) {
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
        if (handler != null) {
            handler.onRecord(reason);
        }
        handler = null;
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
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

    @Override
    public GpsDeviceType getDevice() {
        return device;
    }

    @Override
    public boolean sendBytes(int count, byte[] bytes) {
        OutputStream out = outputStream;
        if (out == null) {
            return false;
        }
        try {
            out.write(bytes, 0, count);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private class ReadThread extends Thread {
        ReadThread() {
            super("GPSWifiIO-RT");
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            while (!isInterrupted()) {
                InputStream in = inputStream;
                if (in == null) {
                    return;
                }
                try {
                    int n = in.read(buffer);
                    if (n > 0) {
                        dispatchBytes(n, buffer);
                        continue;
                    }
                } catch (IOException e) {
                    if (isInterrupted()) {
                        return;
                    }
                }
                send(DisconnectReason.DatalinkLost);
                return;
            }
        }
    }
}
