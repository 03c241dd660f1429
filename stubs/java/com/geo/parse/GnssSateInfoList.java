package com.geo.parse;
/*
 * Replacement for the vendor receiver-data parser com.geo.parse (a SWIG wrapper of a native
 * library that cannot be had): only the members the app calls, parsing NMEA and "@" replies in Java.
 */
/** The satellites of one epoch with the counts per system (in lock = used in the fix). */
public class GnssSateInfoList {
    private final VectorGnssSateInfo list = new VectorGnssSateInfo();

    public VectorGnssSateInfo getSateInfoList() {
        return list;
    }

    public int getSatInView() {
        return (int) list.size();
    }

    private int count(GnssSateSysType type) {
        int n = 0;
        for (int i = 0; i < list.size(); i++) {
            GnssSateInfo s = list.get(i);
            if (s.getStatus() != GnssSateStatus.SATSTA_VISIBLE && (type == null || s.getType() == type)) n++;
        }
        return n;
    }

    public int getSatInLock() { return count(null); }
    public int getGpsInLock() { return count(GnssSateSysType.SATSYS_GPS); }
    public int getGlonassInLock() { return count(GnssSateSysType.SATSYS_GLONASS); }
    public int getBdInLock() { return count(GnssSateSysType.SATSYS_BDS); }
    public int getGaileoInLock() { return count(GnssSateSysType.SATSYS_GALILEO); }
    public int getSbasInLock() { return count(GnssSateSysType.SATSYS_SBAS); }
}
