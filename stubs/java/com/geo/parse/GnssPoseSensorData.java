package com.geo.parse;
/*
 * Replacement for the vendor receiver-data parser com.geo.parse (a SWIG wrapper of a native
 * library that cannot be had): only the members the app calls, parsing NMEA and "@" replies in Java.
 */
/** Raw pose record of the receiver's IMU (heading, pitch, roll in degrees). */
public class GnssPoseSensorData {
    public double heading, pitch, roll;

    public void delete() {
    }
}
