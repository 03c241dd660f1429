/*
 * Runs one connection attempt for a TpsBluetoothIo on its own thread, writing the owner's socket,
 * stream and read-thread fields directly and reporting the outcome through the owner's handler.
 * The whole attempt holds TpsBluetoothIo.lock, the same lock each ReadThread holds for its entire
 * read loop, so an attempt waits until any earlier read loop has ended.
 */
package bluetooth.io;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

import app.io.DisconnectReason;

import java.io.IOException;
import java.util.UUID;

class ConnectTask implements Runnable {
    /**
     * Shared with the owner: its package-private socket, stream and readThread fields are assigned
     * here and later cleared by its send.
     */
    final TpsBluetoothIo owner;
    final BluetoothDevice device;

    /// Konstruktory ///
    ConnectTask(TpsBluetoothIo owner, BluetoothDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void run() {
        synchronized (TpsBluetoothIo.lock) {
            try {
                try {
                    owner.socket = device.createRfcommSocketToServiceRecord(
                            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                } catch (IOException e1) {
                    owner.socket = null;
                }
                if (owner.socket != null) {
                    long t = System.currentTimeMillis();
                    try {
                        if (Build.VERSION.SDK_INT < 19) {
                            owner.socket.connect();
                        } else {
                            // From API 19 an unbonded device is only asked to bond and the socket
                            // is dropped, so this attempt reports false; once the bond state
                            // becomes bonded the owner's PairingReceiver calls start3 again, which
                            // makes a new attempt that connects.
                            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                                device.createBond();
                                owner.socket = null;
                            } else {
                                owner.socket.connect();
                            }
                        }
                    } catch (IOException e1) {
                        try {
                            owner.socket.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        owner.socket = null;
                        // A failed connect is padded to about 7 s. A failure after 2000 ms sleeps
                        // another 5000 ms, and a failure after 6000 ms or more does not sleep at
                        // all. The lock stays held throughout.
                        long delta = System.currentTimeMillis() - t;
                        try {
                            if (delta < 6000) {
                                Thread.sleep(7000 - delta);
                            }
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                    if (owner.socket != null) {
                        try {
                            owner.inputStream = owner.socket.getInputStream();
                            owner.outputStream = owner.socket.getOutputStream();
                            // The read thread is started while this task still holds the lock, so
                            // it blocks until run returns and only then begins reading.
                            owner.readThread = owner.new ReadThread();
                            owner.readThread.start();
                            if (owner.handler != null) {
                                owner.handler.onStatus(true);
                            }
                        } catch (IOException e1) {
                            // If getting a stream fails, everything opened so far is closed and
                            // cleared, and false is reported.
                            try {
                                if (owner.socket != null) {
                                    owner.socket.close();
                                }
                                if (owner.inputStream != null) {
                                    owner.inputStream.close();
                                }
                                if (owner.outputStream != null) {
                                    owner.outputStream.close();
                                }
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                            owner.socket = null;
                            owner.inputStream = null;
                            owner.outputStream = null;
                            e1.printStackTrace();
                            if (owner.handler != null) {
                                owner.handler.onStatus(false);
                            }
                        }
                    } else {
                        if (owner.handler != null) {
                            owner.handler.onStatus(false);
                        }
                    }
                } else {
                    if (owner.handler != null) {
                        owner.handler.onStatus(false);
                    }
                }
            } catch (Exception e1) {
                owner.send(DisconnectReason.ConnectionFailed);
                if (owner.handler != null) {
                    owner.handler.onStatus(false);
                }
            }
        }
    }
}
