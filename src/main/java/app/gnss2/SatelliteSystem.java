/*
 * Maps satellite navigation system codes, including those of the parser library's GnssSateSysType,
 * to enum constants.
 */
package app.gnss2;

import app.files.CodedEnum;
import com.geo.parse.GnssSateSysType;

public enum SatelliteSystem implements CodedEnum {
    SATSYS_NULL(0),
    SATSYS_GPS(1),
    SATSYS_GLONASS(2),
    SATSYS_SBAS(3),
    SATSYS_GALILEO(4),
    SATSYS_BD(5),
    SATSYS_QZSS(6),
    SATSYS_NAVIC_IRNSS(15);

    private static final SatelliteSystem[] con;
    private final int value;

    private SatelliteSystem(final int value) {
        this.value = value;
    }

    /**
     * Matches on the library type's swigValue; a null type or an unmatched code yields
     * SATSYS_NULL. Example: a code of 15 gives SATSYS_NAVIC_IRNSS, while 7 gives SATSYS_NULL.
     */
    public static SatelliteSystem fromSystem(final GnssSateSysType type) {
        final SatelliteSystem satellite = SatelliteSystem.SATSYS_NULL;
        if (type != null) {
            final int swigValue = type.swigValue();
            for (final SatelliteSystem satellite2 : SatelliteSystem.con) {
                if (satellite2.value == swigValue) {
                    return satellite2;
                }
            }
            return satellite;
        }
        return satellite;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    static {
        con = values();
    }
}
