package com.geo.parse;
/*
 * Replacement for the vendor receiver-data parser com.geo.parse (a SWIG wrapper of a native
 * library that cannot be had): only the members the app calls, parsing NMEA and "@" replies in Java.
 */
/** One fix: position in degrees and metres, accuracies, DOPs, quality and time. */
public class GnssLocationData {
    private double latitude, longitude, altitude;
    private float hrms, vrms, hdop, vdop, pdop, undulation, velocity, azimuth;
    private GnssSolutionStatus solutionType = GnssSolutionStatus.ST_INVALID_FIX;
    private GnssDataTime datatime = new GnssDataTime();
    private int nBaseId;
    private int ageOfDiff;

    public GnssLocationData() {
    }

    /** A copy of other (the time is shared, as the vendor's copy constructor hands it on). */
    public GnssLocationData(GnssLocationData other) {
        latitude = other.latitude; longitude = other.longitude; altitude = other.altitude;
        hrms = other.hrms; vrms = other.vrms; hdop = other.hdop; vdop = other.vdop; pdop = other.pdop;
        undulation = other.undulation; velocity = other.velocity; azimuth = other.azimuth;
        solutionType = other.solutionType; datatime = other.datatime;
        nBaseId = other.nBaseId; ageOfDiff = other.ageOfDiff;
    }

    public double getLatitude() { return latitude; }
    public void setLatitude(double v) { latitude = v; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double v) { longitude = v; }
    public double getAltitude() { return altitude; }
    public void setAltitude(double v) { altitude = v; }
    public float getHrms() { return hrms; }
    public void setHrms(float v) { hrms = v; }
    public float getVrms() { return vrms; }
    public void setVrms(float v) { vrms = v; }
    public float getHdop() { return hdop; }
    public void setHdop(float v) { hdop = v; }
    public float getVdop() { return vdop; }
    public void setVdop(float v) { vdop = v; }
    public float getPdop() { return pdop; }
    public void setPdop(float v) { pdop = v; }
    public float getUndulation() { return undulation; }
    public void setUndulation(float v) { undulation = v; }
    public float getVelocity() { return velocity; }
    public void setVelocity(float v) { velocity = v; }
    public float getAzimuth() { return azimuth; }
    public void setAzimuth(float v) { azimuth = v; }
    public GnssSolutionStatus getSolutionType() { return solutionType; }
    public void setSolutionType(GnssSolutionStatus v) { solutionType = v; }
    public GnssDataTime getDatatime() { return datatime; }
    public void setDatatime(GnssDataTime v) { datatime = v; }
    public int getNBaseId() { return nBaseId; }
    public void setNBaseId(int v) { nBaseId = v; }
    public int getAgeOfDiff() { return ageOfDiff; }
    public void setAgeOfDiff(int v) { ageOfDiff = v; }

    public void delete() {
    }
}
