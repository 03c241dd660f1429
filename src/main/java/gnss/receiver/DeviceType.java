package gnss.receiver;

import app.files.CodedEnum;

/**
 * Describes what gps receiver type is software connected to
 */
public enum DeviceType implements CodedEnum {
    
    /**
     * Generic GeoElectron devices
     */
    GenericGeoElectron(0),
    
    /**
     * Limited GeoElectron-like devices (S5)
     */
    LimitedGeoElectron_S5(1),
    
    /**
     * South SIC protocol
     */
    South_SIC(2),
    
    /**
     * South hex-based protocol
     */
    South_HEX(3),
    
    /**
     * Sokkia
     */
    Sokkia(4),
    
    /**
     * FOIF
     */
    FOIF(5),
    
    /**
     * Unknown device type
     */
    Unknown(6),
    
    /**
     * u-blox device
     */
    UBlox(100),
    
    /**
     * Bratania SC600
     */
    BrataniaSC600(200);
    
    /**
     * Codes are fixed values, not ordinals, and jump from 6 to 100 and 200. Reordering or
     * inserting constants must keep each code.
     */
    private final int code;
    
    DeviceType(int code) {
        this.code = code;
    }
    
    @Override
    public int getCode ( ) {
        return code;
    }
}
