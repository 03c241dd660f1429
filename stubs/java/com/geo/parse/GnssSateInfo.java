package com.geo.parse;
/*
 * Replacement for the vendor receiver-data parser com.geo.parse (a SWIG wrapper of a native
 * library that cannot be had): only the members the app calls, parsing NMEA and "@" replies in Java.
 */
/** One satellite of a GSV sentence. */
public class GnssSateInfo {
    private final int prn;
    private final GnssSateSysType type;
    private final GnssSateStatus status;
    private final float elevation, azimuth, snr1, snr2, snr3;

    public GnssSateInfo(int prn, GnssSateSysType type, GnssSateStatus status, float elevation, float azimuth, float snr1) {
        this.prn = prn;
        this.type = type;
        this.status = status;
        this.elevation = elevation;
        this.azimuth = azimuth;
        this.snr1 = snr1;
        this.snr2 = 0;
        this.snr3 = 0;
    }

    public int getPrn() { return prn; }
    public GnssSateSysType getType() { return type; }
    public GnssSateStatus getStatus() { return status; }
    public float getElevation() { return elevation; }
    public float getAzimuth() { return azimuth; }
    public float getSnr1() { return snr1; }
    public float getSnr2() { return snr2; }
    public float getSnr3() { return snr3; }
}
