package bluetooth;

import java.util.UUID;

/** Service UUIDs of the Bluetooth links. */
public final class BluetoothUuids {
    /** Serial port profile (RFCOMM). */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothUuids() {
    }
}
