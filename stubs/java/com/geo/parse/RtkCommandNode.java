package com.geo.parse;
/*
 * Replacement for the vendor receiver-data parser com.geo.parse (a SWIG wrapper of a native
 * library that cannot be had): only the members the app calls, parsing NMEA and "@" replies in Java.
 */
public enum RtkCommandNode {
    DEFAULT;

    public int swigValue() {
        return ordinal();
    }
}
