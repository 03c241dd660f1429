/*
 * Connects to a GPS receiver over a Bluetooth RFCOMM socket and passes the bytes it reads to the
 * inherited dispatchBytes, while sendBytes writes outgoing bytes to the same socket. validate
 * stores the target address, start3 starts a thread that opens the socket and starts ReadThread,
 * and send tears the link down and reports a DisconnectReason. The static lock is held by the
 * connect thread for its whole attempt and by ReadThread for its whole loop, so across all
 * instances only one of these blocks runs at a time.
 */
package bluetooth.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.io.DisconnectReason;
import com.bratania.device.GpsDeviceType;
import device.protocol2.HexTextDevice;
import gnss.receiver.ConnectionType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.UUID;

public class GpsBluetoothIo extends HexTextDevice {
    private static final Object lock = new Object();
    private final GpsDeviceType device;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothSocket socket = null;
    /**
     * Set by validate and read by start3. While it is empty, start3 reports a false status and
     * starts no thread.
     */
    private String address = "";
    protected ReadThread readThread = null;
    protected InputStream inputStream = null;
    protected OutputStream outputStream = null;

    /// Konstruktory ///
    public GpsBluetoothIo(GpsDeviceType type) {
        super("GPSBluetoothIO");
        device = type;
    }

    /// Metody nadpisane ///
    @Override
    public boolean validate(String value) {
        // Expects exactly two parts separated by '|', the second being the address. "x|A:B" sets
        // the address to "A:B". "x|y|z" gives three parts, and "x|" gives one because split drops
        // trailing empty strings; both return false and leave the previous address in place.
        String[] values = value.split("\\|");
        if (values.length != 2) {
            return false;
        }
        String name = values[0];
        address = values[1];
        return true;
    }

    /**
     * Needs an address containing ':'. An address that getRemoteDevice rejects throws into the
     * outer catch, which reports a failed status.
     */
    @Override
    public void start3() {
        if ((address.length() == 0) || !address.contains(":")) {
            if (handler != null) {
                handler.onStatus(false);
            }
            return;
        }
        try {
            final BluetoothDevice remoteDevice = adapter.getRemoteDevice(address);
            Thread connectThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        try {
                            try {
                                socket = remoteDevice.createRfcommSocketToServiceRecord(
                                        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                            } catch (IOException e1) {
                                socket = null;
                            }
                            if (socket != null) {
                                // t marks the start of connect so the failure branch can measure
                                // how long the attempt took.
                                long t = System.currentTimeMillis();
                                try {
                                    socket.connect();
                                } catch (IOException e2) {
                                    try {
                                        socket.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    socket = null;
                                    // Pads a failed attempt to about 7 s while holding the lock.
                                    // Failing after 1500 ms sleeps another 5500 ms, and failing at
                                    // 6000 ms or later adds no delay. The socket is already null,
                                    // so the status below reports false.
                                    long delta = System.currentTimeMillis() - t;
                                    try {
                                        if (delta < 6000) {
                                            Thread.sleep(7000 - delta);
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (socket != null) {
                                    try {
                                        inputStream = socket.getInputStream();
                                        outputStream = socket.getOutputStream();
                                        // Started while this thread holds the lock, so the new
                                        // ReadThread waits until this run method returns before it
                                        // reads.
                                        readThread = new ReadThread();
                                        readThread.start();
                                        if (handler != null) {
                                            handler.onStatus(true);
                                        }
                                    } catch (IOException e1) {
                                        // Closes whatever was opened before the stream failure,
                                        // then clears all three fields so that sendBytes and send
                                        // see a closed link.
                                        try {
                                            if (socket != null) {
                                                socket.close();
                                            }
                                            if (inputStream != null) {
                                                inputStream.close();
                                            }
                                            if (outputStream != null) {
                                                outputStream.close();
                                            }
                                        } catch (IOException e2) {
                                            e2.printStackTrace();
                                        }
                                        socket = null;
                                        inputStream = null;
                                        outputStream = null;
                                        e1.printStackTrace();
                                        if (handler != null) {
                                            handler.onStatus(false);
                                        }
                                    }
                                } else {
                                    if (handler != null) {
                                        handler.onStatus(false);
                                    }
                                }
                            } else {
                                if (handler != null) {
                                    handler.onStatus(false);
                                }
                            }
                        } catch (Exception e2) {
                            send(DisconnectReason.ConnectionFailed);
                            if (handler != null) {
                                handler.onStatus(false);
                            }
                        }
                    }
                }
            });
            connectThread.start();
        } catch (Exception e1) {
            if (handler != null) {
                handler.onStatus(false);
            }
        }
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
        if (socket != null) {
            try {
                socket.close();
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        // These fields are cleared even when a close fails, so a later start3 begins from an empty
        // state.
        inputStream = null;
        outputStream = null;
        socket = null;
    }

    @Override
    public ConnectionType getDecoder() {
        return ConnectionType.BLUETOOTH;
    }

    @Override
    public GpsDeviceType getDevice() {
        return device;
    }

    @Override
    public boolean sendBytes(int count, byte[] bytes) {
        if (outputStream == null) {
            return false;
        }
        try {
            outputStream.write(bytes, 0, count);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /// Klasa prywatna ///
    protected class ReadThread extends Thread {
        public ReadThread() {
            super("GPSBTIO-RT");
        }

        @Override
        public void run() {
            // One 1024-byte buffer is reused for every read, so for each call only the first n
            // bytes passed to dispatchBytes come from that read.
            byte[] buffer = new byte[1024];
            synchronized (lock) {
                while (!isInterrupted()) {
                    try {
                        if (inputStream != null) {
                            // read returns -1 at end of stream; that and any other non-positive
                            // count fall through to a DatalinkLost teardown.
                            int n = inputStream.read(buffer);
                            if (n > 0 && n <= buffer.length) {
                                dispatchBytes(n, buffer);
                                continue;
                            }
                            send(DisconnectReason.DatalinkLost);
                        }
                        return;
                    } catch (InterruptedIOException e) {
                        return;
                    } catch (IOException e1) {
                        send(DisconnectReason.DatalinkLost);
                        return;
                    }
                }
            }
        }
    }
}
