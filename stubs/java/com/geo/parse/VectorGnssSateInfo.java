package com.geo.parse;
/*
 * Replacement for the vendor receiver-data parser com.geo.parse (a SWIG wrapper of a native
 * library that cannot be had): only the members the app calls, parsing NMEA and "@" replies in Java.
 */
public class VectorGnssSateInfo {
    private final java.util.ArrayList<GnssSateInfo> items = new java.util.ArrayList<>();

    public long size() {
        return items.size();
    }

    public GnssSateInfo get(int i) {
        return items.get(i);
    }

    public void add(GnssSateInfo info) {
        items.add(info);
    }
}
