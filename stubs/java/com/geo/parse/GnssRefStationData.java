package com.geo.parse;
/*
 * Replacement for the vendor receiver-data parser com.geo.parse (a SWIG wrapper of a native
 * library that cannot be had): only the members the app calls, parsing NMEA and "@" replies in Java.
 */
/** Reference (base) station of the corrections: id, correction type and position. */
public class GnssRefStationData {
    private final int id, diffType;
    private final double latitude, longitude, altitude;

    public GnssRefStationData(int id, int diffType, double latitude, double longitude, double altitude) {
        this.id = id;
        this.diffType = diffType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public int getId() { return id; }
    public int getDiffType() { return diffType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public double getAltitude() { return altitude; }
}
