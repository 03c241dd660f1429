package com.geo.parse;
/*
 * Replacement for the vendor receiver-data parser com.geo.parse (a SWIG wrapper of a native
 * library that cannot be had): only the members the app calls, parsing NMEA and "@" replies in Java.
 */
public enum GnssSateSysType {
    SATSYS_NONE(0), SATSYS_GPS(1), SATSYS_GLONASS(2), SATSYS_SBAS(3), SATSYS_GALILEO(4), SATSYS_BDS(5), SATSYS_QZSS(6), SATSYS_NAVIC(15);

    private final int value;

    GnssSateSysType(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }
}
