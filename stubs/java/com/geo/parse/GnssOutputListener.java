package com.geo.parse;
/*
 * Replacement for the vendor receiver-data parser com.geo.parse (a SWIG wrapper of a native
 * library that cannot be had): only the members the app calls, parsing NMEA and "@" replies in Java.
 */
/** Per-epoch callbacks of CDataParseManage; subclasses override what they need. */
public class GnssOutputListener {
    public void OnGnssLocationCallBack(GnssLocationData data) {
    }

    public void OnGnssPoseSensorCallBack(GnssPoseSensorData data) {
    }

    public void OnGnssRefStationCallBack(GnssRefStationData data) {
    }

    public void OnGnssSateInfoBack(GnssSateInfoList info) {
    }

    public void OnRtkRespondBack(boolean ok, RtkCommandType type, RtkCommandNode node, String message) {
    }

    public void OnRtkRespondBack(String message) {
    }

    public synchronized void delete() {
    }

    @SuppressWarnings("deprecation")
    protected void finalize() {
    }

    protected void swigDirectorDisconnect() {
    }

    public void swigReleaseOwnership() {
    }

    public void swigTakeOwnership() {
    }
}
