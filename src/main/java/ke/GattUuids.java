package ke;

/** GATT UUIDs of the R20 total station's BLE serial link. */
public final class GattUuids {

    private GattUuids() {
    }

    /** The serial data characteristic (FFE1) of the FFE0 service. */
    public static final String DEFAULT_CHARACTERISTIC = "0000ffe1-0000-1000-8000-00805f9b34fb";
    /** The standard Client Characteristic Configuration descriptor (0x2902). */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /** The name shown for a known service or characteristic UUID, else defaultName. */
    public static String nameOf(String uuid, String defaultName) {
        if (DEFAULT_CHARACTERISTIC.equalsIgnoreCase(uuid)) return "Serial data";
        if (CLIENT_CHARACTERISTIC_CONFIG.equalsIgnoreCase(uuid)) return "Client Characteristic Configuration";
        return defaultName;
    }
}
