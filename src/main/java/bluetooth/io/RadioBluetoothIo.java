/*
 * Connects to a Bluetooth device over an RFCOMM socket, feeding the bytes it reads to the
 * inherited dispatchBytes and writing outgoing bytes through sendBytes. parseConfig stores the
 * address, start3 opens the socket on a new thread and starts ReadThread, and send closes the link
 * and reports why. One static lock is held by each connect thread for its whole attempt and by
 * each ReadThread for its whole loop, so across all instances these blocks never overlap. The
 * channel number is only stored and returned here.
 */
package bluetooth.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.io.DisconnectReason;
import device.protocol2.RelayDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class RadioBluetoothIo extends RelayDevice {
    private static final Object lock = new Object();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothSocket socket = null;
    private String address = "";
    private ReadThread readThread = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * Set by the constructor or by setChannel and only returned by getChannel in this class.
     */
    private int channel;

    /// Konstruktory ///
    public RadioBluetoothIo(int base) {
        super("RadioBluetoothIO");
        channel = base;
    }

    /// Metody publiczne ///
    public int getChannel() {
        return channel;
    }

    public boolean parseConfig(String value) {
        // Needs exactly two '|'-separated parts and keeps the second as the address. "x|A:B" is
        // accepted. "x|" splits to one part and "x|y|z" to three; both return false and leave the
        // address unchanged.
        String[] values = value.split("\\|");
        if (values.length != 2) {
            return false;
        }
        String name = values[0];
        address = values[1];
        return true;
    }

    public void setChannel(int base) {
        channel = base;
    }

    @Override
    public void start3() {
        // An empty address or one without ':' is refused with a false status before any thread
        // starts.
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
                                long t = System.currentTimeMillis();
                                try {
                                    socket.connect();
                                } catch (IOException e1) {
                                    try {
                                        socket.close();
                                    } catch (IOException e2) {
                                        e2.printStackTrace();
                                    }
                                    socket = null;
                                    // A failed connect is stretched to about 7 s under the lock.
                                    // Failing after 2500 ms sleeps another 4500 ms, and failing
                                    // after 6000 ms or more sleeps not at all. The null socket
                                    // then yields a false status below.
                                    long delta = System.currentTimeMillis() - t;
                                    try {
                                        if (delta < 6000) {
                                            Thread.sleep(7000 - delta);
                                        }
                                    } catch (InterruptedException e2) {
                                        e2.printStackTrace();
                                    }
                                }
                                if (socket != null) {
                                    try {
                                        inputStream = socket.getInputStream();
                                        outputStream = socket.getOutputStream();
                                        // The read thread starts while this thread holds the lock,
                                        // so its loop begins only after this run method returns.
                                        readThread = new ReadThread();
                                        readThread.start();
                                        if (handler != null) {
                                            handler.onStatus(true);
                                        }
                                    } catch (IOException e1) {
                                        // Closes what was opened before the failure and clears the
                                        // fields so that sendBytes returns false.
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
                        } catch (Exception e1) {
                            send(DisconnectReason.ConnectionFailed);
                            if (handler != null) {
                                handler.onStatus(false);
                            }
                        }
                    }
                }
            });
            connectThread.start();
        } catch (Exception e) {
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
            readThread.setError(reason);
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
        // These fields are cleared even if closing failed, leaving no stream for sendBytes.
        inputStream = null;
        outputStream = null;
        socket = null;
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

    /// Klasa wewnetrzna ///
    protected class ReadThread extends Thread {
        /**
         * The reason the thread passes to send when its read ends. It starts as DatalinkLost and
         * may be changed from another thread through setError, which is why it is held in an
         * atomic reference.
         */
        private final AtomicReference<DisconnectReason> lastError;

        public ReadThread() {
            super("RdBTIO-RT");
            lastError = new AtomicReference<>(DisconnectReason.DatalinkLost);
        }

        public void setError(DisconnectReason reason) {
            lastError.set(reason);
        }

        @Override
        public void run() {
            // The 1024-byte buffer is reused, so only the first n bytes handed to dispatchBytes
            // come from the current read.
            byte[] buffer = new byte[1024];
            synchronized (lock) {
                while (!isInterrupted()) {
                    try {
                        if (inputStream != null) {
                            // End of stream (-1) or a zero count leads to send with the stored
                            // reason. Unlike GpsBluetoothIo, every IOException, interrupted reads
                            // included, is reported the same way.
                            int n = inputStream.read(buffer);
                            if (n > 0 && n <= buffer.length) {
                                dispatchBytes(n, buffer);
                                continue;
                            }
                            send(lastError.get());
                        }
                        return;
                    } catch (IOException e) {
                        send(lastError.get());
                        return;
                    }
                }
            }
        }
    }
}
