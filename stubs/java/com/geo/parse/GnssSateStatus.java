package com.geo.parse;
/*
 * Replacement for the vendor receiver-data parser com.geo.parse (a SWIG wrapper of a native
 * library that cannot be had): only the members the app calls, parsing NMEA and "@" replies in Java.
 */
public enum GnssSateStatus {
    SATSTA_VISIBLE, SATSTA_LOCK, SATSTA_RESOLVE;

    public int swigValue() {
        return ordinal();
    }
}
