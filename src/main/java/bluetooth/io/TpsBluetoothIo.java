/*
 * Connects to a total station in one of two ways. Normally ConnectTask opens an RFCOMM socket;
 * when the InstrumentModel says isR20, the BluetoothController singleton handles connecting,
 * disconnecting and sending instead. For the socket path from API 19, a PairingReceiver registered
 * on the main activity answers PIN pairing requests for the configured address, first with the
 * driver's name and then with a fixed PIN, and calls start3 again once bonding succeeds.
 * ReadThread forwards received bytes to dispatchBytes, send tears the link down with a reason, and
 * sent bytes also go to TimestampLogger when one exists. ConnectTask and ReadThread share the
 * static lock, so a new connect waits for the previous read loop to end.
 */
package bluetooth.io;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.activity.AppHelper;
import app.instrument.InstrumentModel;
import app.instrument.TotalStationDriver;
import app.io.DisconnectReason;
import app.store.BluetoothController;
import app.store.ConnectionType;
import datalog.TimestampLogger;
import device.protocol2.RecordingDevice;
import device.SurveyDeviceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TpsBluetoothIo extends RecordingDevice {
    /**
     * Package-private so ConnectTask can hold it. The same object guards every instance's connect
     * attempts and read loops.
     */
    static final Object lock = new Object();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final InstrumentModel settings;
    /**
     * Package-private fields written by ConnectTask and cleared by send.
     */
    BluetoothSocket socket = null;
    NamedThread readThread = null;
    InputStream inputStream = null;
    OutputStream outputStream = null;
    /**
     * Null before API 19 or when no main activity was available at construction; isConnected then
     * reports true.
     */
    private PairingReceiver receiver = null;
    private String address = "";

    /// Konstruktory ///
    public TpsBluetoothIo(InstrumentModel model) {
        super("TPSBluetoothIO");
        settings = model;
        if (Build.VERSION.SDK_INT >= 19) {
            unregisterReceiver();
            try {
                Activity activity;
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
                filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                // High priority puts this receiver early in the ordered pairing broadcast, so its
                // abortBroadcast keeps the broadcast from receivers after it.
                filter.setPriority(1000);
                activity = AppHelper.getMainActivity();
                if (activity != null) {
                    activity.registerReceiver(receiver = new PairingReceiver(),
                            filter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /// Metody publiczne ///
    public void unregisterReceiver() {
        // Unregisters from the main activity if one is available and then drops the reference, so
        // a repeated call does nothing. Failures are only printed.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Activity activity;
                if (receiver != null) {
                    activity = AppHelper.getMainActivity();
                    if (activity != null) {
                        activity.unregisterReceiver(receiver);
                    }
                    receiver = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /// Metody chronione ///
    @Override
    protected void finalize() throws Throwable {
        // Runs when the object is collected, releasing a registration left over from the
        // constructor.
        unregisterReceiver();
        super.finalize();
    }

    /// Metody nadpisane ///
    @Override
    public void start3() {
        // A blank address or one without ':' gets a false status, and no thread is started.
        if ((address.length() == 0) || !address.contains(":")) {
            // Bledny parametr
            if (handler != null) {
                handler.onStatus(false);
            }
        } else {
            if (!settings.isR20()) {
                // Normalne TPS
                try {
                    Thread connectThread;
                    BluetoothDevice remoteDevice = adapter.getRemoteDevice(address);
                    // For an unbonded device, the receiver is reset to pairingState 1, so the
                    // first PIN request is answered with the driver's name. ConnectTask then asks
                    // for the bond.
                    if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                        if (receiver != null) {
                            receiver.reset();
                        }
                    }
                    connectThread = new Thread(new ConnectTask(this, remoteDevice));
                    connectThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.onStatus(false);
                    }
                }
            } else {
                // R20
                if (Build.VERSION.SDK_INT >= 18) {
                    try {
                        BluetoothController.getInstance().connect(address);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void send(DisconnectReason reason) {
        if (handler != null) {
            handler.onRecord(reason);
        }
        handler = null;
        if (!settings.isR20()) {
            // Normalne TPS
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
                    inputStream = null;
                    outputStream = null;
                    socket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // R20
            if (Build.VERSION.SDK_INT >= 18) {
                try {
                    BluetoothController.getInstance().disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean sendBytes(int count, byte[] bytes) {
        // R20 sends go through BluetoothController and fail below API 18. Socket sends need an
        // open stream and return false on a write error.
        if (!settings.isR20()) {
            // Normalne TPS
            if (outputStream != null) {
                try {
                    outputStream.write(bytes, 0, count);
                    outputStream.flush();
                    try {
                        // Logging is best effort: a missing logger skips it, and a logging failure
                        // still returns true because the bytes were already written.
                        TimestampLogger instance = TimestampLogger.getInstance();
                        if (instance != null) {
                            instance.log(count, bytes);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        } else {
            // R20
            return (Build.VERSION.SDK_INT >= 18) && BluetoothController.getInstance().sendCommand(count, bytes);
        }
    }

    @Override
    public boolean isConnected() {
        // Before API 19, or when no receiver is registered, this reports true. Otherwise it is
        // true only once a PIN has been sent (pairingState 2 or 3); the initial 0 and the reset
        // value 1 give false.
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        }
        if (receiver == null) {
            return true;
        }
        return !(receiver.getPairingState() <= 1);
    }

    @Override
    public ConnectionType getSettings() {
        return ConnectionType.BLUETOOTH;
    }

    @Override
    public InstrumentModel getModel() {
        return settings;
    }

    @Override
    public boolean validate(String value) {
        String[] values = value.split("\\|");
        if (values.length != 2) {
            return false;
        }
        String name = values[0];
        address = values[1];
        return true;
    }

    /// Klasy wewnetrzne ///
    @TargetApi(19)
    private final class PairingReceiver extends BroadcastReceiver {
        /**
         * Set while one broadcast is being handled and cleared in the finally block, so it is
         * false again whenever onReceive returns.
         */
        private boolean pinSent = false;
        /**
         * 0 before any reset, 1 after reset, 2 after the driver name was sent as the PIN, and 3
         * after the fallback PIN was sent.
         */
        private int pairingState = 0;

        /// Metody publiczne ///
        public void reset() {
            pinSent = false;
            pairingState = 1;
        }

        public int getPairingState() {
            return pairingState;
        }

        /// Metody nadpisane ///
        @Override
        public void onReceive(Context context, Intent intent) {
            String pin = "0000";
            if (!pinSent) {
                // Nothing is done until the survey driver has a non-empty name, because that name
                // is the first PIN offered.
                TotalStationDriver driver = SurveyDeviceManager.getInstance().getDriver();
                if (driver != null) {
                    String name = driver.getName();
                    if ((name != null) && !name.isEmpty()) {
                        pinSent = true;
                        try {
                            String action = intent.getAction();
                            if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                                try {
                                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                    // Only the configured address is handled, compared ignoring
                                    // case. Only PIN-variant requests in states 1 and 2 are
                                    // answered; other variants and states 0 or 3 are not aborted
                                    // and continue to later receivers.
                                    if ((device != null) && address.equalsIgnoreCase(device.getAddress())) {
                                        int type = intent.getIntExtra(
                                                BluetoothDevice.EXTRA_PAIRING_VARIANT, Integer.MIN_VALUE);
                                        if (type == BluetoothDevice.PAIRING_VARIANT_PIN) {
                                            // A driver named "TS1" gives PIN "TS1" on the first
                                            // request and "0000" on the second. A driver named
                                            // "0000" gives "0000" and then "1234", so the two
                                            // tries always differ. Each answer aborts the
                                            // broadcast and then asks for the bond again.
                                            switch (pairingState) {
                                                case 1:
                                                    // Wysylam swoja nazwe jako PIN
                                                    device.setPin(name.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                                                    abortBroadcast();
                                                    device.createBond();
                                                    pairingState = 2;
                                                    break;
                                                case 2:
                                                    // Wysylam 0000, a gdy nazwa to 0000 - 1234
                                                    if (name.equals("0000")) {
                                                        pin = "1234";
                                                    }
                                                    device.setPin(pin.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                                                    abortBroadcast();
                                                    device.createBond();
                                                    pairingState = 3;
                                                    break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                if ((device != null) && address.equalsIgnoreCase(device.getAddress())) {
                                    int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                                    // Once bonded, start3 runs again; because the device is now
                                    // bonded, ConnectTask connects instead of requesting a bond.
                                    if (state == BluetoothDevice.BOND_BONDED) {
                                        // Udalo sie sparowac
                                        start3();
                                    } else {
                                        // Bonding fell back to none. In state 2 (the name PIN was
                                        // rejected), bonding is retried, and a following PIN
                                        // request is answered by case 2 with the fallback PIN. In
                                        // any other state the link is torn down with
                                        // ConnectionFailed.
                                        if ((prevState == BluetoothDevice.BOND_BONDING) &&
                                                (state == BluetoothDevice.BOND_NONE)) {
                                            if (pairingState == 2) {
                                                device.setPin("".getBytes(java.nio.charset.StandardCharsets.UTF_8));
                                                device.createBond();
                                            } else {
                                                send(DisconnectReason.ConnectionFailed);
                                            }
                                        }
                                    }
                                }
                            }
                        } finally {
                            pinSent = false;
                        }
                    }
                }
            }
        }
    }

    protected final class ReadThread extends NamedThread {
        public ReadThread() {
            super("TPSBTIO-ReadThread");
        }

        @Override
        public void run() {
            // Reuses a 1024-byte buffer, dispatches the first n bytes of each read, and sends
            // DatalinkLost on end of stream or any IOException. It runs under the shared lock, so
            // it starts reading only after ConnectTask's run has returned.
            byte[] buffer = new byte[1024];
            synchronized (lock) {
                while (!isInterrupted()) {
                    try {
                        if (inputStream != null) {
                            int n = inputStream.read(buffer);
                            if (n > 0 && n <= buffer.length) {
                                dispatchBytes(n, buffer);
                                continue;
                            }
                            send(DisconnectReason.DatalinkLost);
                        }
                        return;
                    } catch (IOException e) {
                        send(DisconnectReason.DatalinkLost);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Declared type of the readThread field; ConnectTask stores a ReadThread through it.
     */
    protected static class NamedThread extends Thread {
        public NamedThread(String name) {
            super(name);
        }
    }
}
