package com.geo.parse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Replacement for the vendor receiver-data parser com.geo.parse (a SWIG wrapper of a native
 * library that cannot be had): only the members the app calls, parsing NMEA and "@" replies in Java.
 */
/**
 * Splits the receiver's bytes into sentences, checks them ('$' XOR checksum, '@' CRC-8/ROHC) and
 * reports: each GGA as a fix (with the last GSA, GST and RMC values), each complete GSV group as
 * the satellite list, and each "@" line as a receiver reply.
 */
public class CDataParseManage {
    private final StringBuilder line = new StringBuilder();
    private GnssOutputListener listener = null;
    private String lastGga = "";
    private int arithmeticType = 0;
    private GnssParseType parseType = GnssParseType.DEFAULT;

    private float pdop, vdop, hrms, vrms, speed, course;
    private int day, month, year;
    private final Set<Integer> usedPrns = new HashSet<>();
    private final Map<String, List<GnssSateInfo>> satsByTalker = new LinkedHashMap<>();
    private final Map<String, List<GnssSateInfo>> pending = new LinkedHashMap<>();

    public CDataParseManage() {
    }

    public void Initialize() {
        line.setLength(0);
        lastGga = "";
        usedPrns.clear();
        satsByTalker.clear();
        pending.clear();
    }

    public void setArithmeticType(int type) {
        arithmeticType = type;
    }

    public void SetParseTpye(GnssParseType type) {
        parseType = type;
    }

    public void RegGnssOutputListener(GnssOutputListener l) {
        listener = l;
    }

    public void UnRegGnssOutputListener() {
        listener = null;
    }

    public void delete() {
        listener = null;
    }

    /** The last fix as its GGA sentence, "" before the first. */
    public String GetGnssDataGGA() {
        return lastGga;
    }

    /** Returns true when the bytes completed at least one valid sentence. */
    public boolean ProcessParse(byte[] data, int length) {
        boolean any = false;
        for (int i = 0; i < length; i++) {
            char c = (char) (data[i] & 0xFF);
            if (c == '\r' || c == '\n') {
                if (line.length() > 0) {
                    any |= sentence(line.toString());
                    line.setLength(0);
                }
            } else if (c == '$' || c == '@' || c == '#') {
                line.setLength(0);
                line.append(c);
            } else if (line.length() > 0 && line.length() < 2048) {
                line.append(c);
            }
        }
        return any;
    }

    public static int crc8(String text) {
        int crc = 0xFF;
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            crc ^= b & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xE0 : crc >>> 1;
            }
        }
        return crc;
    }

    private boolean sentence(String s) {
        int star = s.lastIndexOf('*');
        if (star < 0 || star + 3 > s.length()) {
            return false;
        }
        int cs;
        try {
            cs = Integer.parseInt(s.substring(star + 1, star + 3), 16);
        } catch (NumberFormatException e) {
            return false;
        }
        String body = s.substring(0, star);
        if (s.charAt(0) == '@') {
            if (crc8(body) != cs) return false;
            GnssOutputListener l = listener;
            if (l != null) l.OnRtkRespondBack(s);
            return true;
        }
        if (s.charAt(0) != '$') {
            return false;
        }
        int x = 0;
        for (int i = 1; i < body.length(); i++) x ^= body.charAt(i);
        if (x != cs) return false;
        String[] f = body.substring(1).split(",", -1);
        if (f[0].length() < 5) return false;
        String talker = f[0].substring(0, 2);
        switch (f[0].substring(2)) {
            case "GGA": gga(body + s.substring(star), f); break;
            case "GSA": gsa(f); break;
            case "GSV": gsv(talker, f); break;
            case "GST": hrms = (float) Math.hypot(num(f, 6), num(f, 7)); vrms = (float) num(f, 8); break;
            case "RMC": rmc(f); break;
            default: break;
        }
        return true;
    }

    private static double num(String[] f, int i) {
        try {
            return i < f.length && !f[i].isEmpty() ? Double.parseDouble(f[i]) : 0.0;
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    private static double angle(String v, String hemi, int degDigits) {
        if (v.length() < degDigits) return 0.0;
        double deg = Double.parseDouble(v.substring(0, degDigits)) + Double.parseDouble(v.substring(degDigits)) / 60.0;
        return hemi.equals("S") || hemi.equals("W") ? -deg : deg;
    }

    private void gga(String text, String[] f) {
        if (f.length < 12) return;
        lastGga = text;
        GnssLocationData d = new GnssLocationData();
        try {
            d.setLatitude(angle(f[2], f[3], 2));
            d.setLongitude(angle(f[4], f[5], 3));
        } catch (NumberFormatException e) {
            return;
        }
        int q = (int) num(f, 6);
        GnssSolutionStatus st = GnssSolutionStatus.ST_INVALID_FIX;
        for (GnssSolutionStatus s : GnssSolutionStatus.values()) {
            if (s.swigValue() == q) st = s;
        }
        d.setSolutionType(st);
        d.setHdop((float) num(f, 8));
        d.setAltitude(num(f, 9));
        d.setUndulation((float) num(f, 11));
        d.setAgeOfDiff((int) num(f, 13));
        d.setNBaseId((int) num(f, 14));
        d.setPdop(pdop);
        d.setVdop(vdop);
        d.setHrms(hrms);
        d.setVrms(vrms);
        d.setVelocity(speed);
        d.setAzimuth(course);
        GnssDataTime t = new GnssDataTime();
        String tm = f[1];
        if (tm.length() >= 6) {
            t.setHour(Integer.parseInt(tm.substring(0, 2)));
            t.setMinute(Integer.parseInt(tm.substring(2, 4)));
            t.setSecond(Integer.parseInt(tm.substring(4, 6)));
            t.setMillisecond((int) Math.round((num(f, 1) % 1.0) * 1000));
        }
        t.setDay(day);
        t.setMonth(month);
        t.setYear(year);
        d.setDatatime(t);
        GnssOutputListener l = listener;
        if (l != null) l.OnGnssLocationCallBack(d);
    }

    private void gsa(String[] f) {
        if (f.length < 18) return;
        usedPrns.clear();
        for (int i = 3; i < 15; i++) {
            if (!f[i].isEmpty()) usedPrns.add((int) num(f, i));
        }
        pdop = (float) num(f, 15);
        vdop = (float) num(f, 17);
    }

    private void rmc(String[] f) {
        if (f.length < 10) return;
        speed = (float) (num(f, 7) * 1852.0 / 3600.0);
        course = (float) num(f, 8);
        if (f[9].length() == 6) {
            day = Integer.parseInt(f[9].substring(0, 2));
            month = Integer.parseInt(f[9].substring(2, 4));
            year = 2000 + Integer.parseInt(f[9].substring(4, 6));
        }
    }

    private static GnssSateSysType system(String talker) {
        switch (talker) {
            case "GP": return GnssSateSysType.SATSYS_GPS;
            case "GL": return GnssSateSysType.SATSYS_GLONASS;
            case "GB":
            case "BD": return GnssSateSysType.SATSYS_BDS;
            case "GA": return GnssSateSysType.SATSYS_GALILEO;
            case "GQ": return GnssSateSysType.SATSYS_QZSS;
            case "GI": return GnssSateSysType.SATSYS_NAVIC;
            default: return GnssSateSysType.SATSYS_NONE;
        }
    }

    private void gsv(String talker, String[] f) {
        if (f.length < 4) return;
        int total = (int) num(f, 1), num = (int) num(f, 2);
        List<GnssSateInfo> group = pending.get(talker);
        if (num == 1 || group == null) {
            group = new ArrayList<>();
            pending.put(talker, group);
        }
        for (int i = 4; i < f.length; i += 4) {
            if (f[i].isEmpty()) continue;
            int prn = (int) num(f, i);
            GnssSateStatus st = usedPrns.contains(prn) ? GnssSateStatus.SATSTA_LOCK : GnssSateStatus.SATSTA_VISIBLE;
            group.add(new GnssSateInfo(prn, system(talker), st, (float) num(f, i + 1), (float) num(f, i + 2), (float) num(f, i + 3)));
        }
        if (num == total) {
            satsByTalker.put(talker, group);
            pending.remove(talker);
            GnssSateInfoList list = new GnssSateInfoList();
            for (List<GnssSateInfo> g : satsByTalker.values()) {
                for (GnssSateInfo s : g) list.getSateInfoList().add(s);
            }
            GnssOutputListener l = listener;
            if (l != null) l.OnGnssSateInfoBack(list);
        }
    }
}
