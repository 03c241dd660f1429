package gnss.receiver;

import app.files.CodedEnum;

import text.StringFormat;

/**
 * Describes what connection software uses to communicate with GPS
 */
public enum ConnectionType implements CodedEnum {
    
    /**
     * Fallback returned by fromCode and fromName when nothing matches. Code 8 belongs to no
     * constant.
     */
    UNKNOWN(-1),
    BLUETOOTH(0), // Bluetooth connection
    WIFI(1), // Wifi connection
    INTERNALGPS(2), // Internal GPS
    unused_NETWORK(3), // Internet network
    DEMO(4), // Demo mode
    COM(5), // Serial connection
    unused_LAICA(6),
    LocalHostUDP(7), // Local host UDP
    DEMO_NMEA_PLAYBACK(9000); // playback nmea data
    
    /**
     * Array of all enum values, used by fromCode() and fromName().
     */
    private static final ConnectionType[] VALUES = values();
    
    /**
     * Stable value used by getCode and getLabel, independent of declaration order.
     */
    private final int code;
    
    ConnectionType(int code){
        this.code = code;
    }
    
    /**
     * Returns enum with specified code value
     * @param code Code of returning enum
     * @return Enum with given code
     */
    public static ConnectionType fromCode(int code) {
        for (ConnectionType type : VALUES) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }
    
    /**
     * Returns enum with specified name value
     * @param name Name of returning enum
     * @return Enum with given name
     */
    public static ConnectionType fromName(String name) {
        // Matches against getLabel(), not the constant's name: fromName("GDCT1") gives WIFI, while
        // fromName("WIFI") gives UNKNOWN.
        for (ConnectionType type : VALUES) {
            if (type.getLabel().equals(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
    
    /**
     * @return Internal code of connection type.
     */
    @Override
    public int getCode ( ) {
        return this.code;
    }
    
    /**
     * @return Name of connection type, built from its code.
     */
    public String getLabel() {
        // The label depends only on the code; for example, COM gives "GDCT5".
        return StringFormat.format("GDCT%d", code);
    }
}
