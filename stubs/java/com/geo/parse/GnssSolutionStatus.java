package com.geo.parse;
/*
 * Replacement for the vendor receiver-data parser com.geo.parse (a SWIG wrapper of a native
 * library that cannot be had): only the members the app calls, parsing NMEA and "@" replies in Java.
 */
/** Fix quality, with the GGA quality number as its value. */
public enum GnssSolutionStatus {
    ST_INVALID_FIX(0), ST_GPS_FIX(1), ST_DGPS_FIX(2), ST_RTK_FIX(4), ST_FRTK_FIX(5), ST_FIXEDPOS_FIX(7);

    private final int value;

    GnssSolutionStatus(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }

    public static GnssSolutionStatus swigToEnum(int value) {
        for (GnssSolutionStatus s : values()) {
            if (s.value == value) return s;
        }
        throw new IllegalArgumentException("No enum " + GnssSolutionStatus.class + " with value " + value);
    }
}
