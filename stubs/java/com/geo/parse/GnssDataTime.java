package com.geo.parse;
/*
 * Replacement for the vendor receiver-data parser com.geo.parse (a SWIG wrapper of a native
 * library that cannot be had): only the members the app calls, parsing NMEA and "@" replies in Java.
 */
/** UTC epoch of a fix. */
public class GnssDataTime {
    private int year, month, day, hour, minute, second, millisecond;

    public GnssDataTime() {
    }

    public int getYear() { return year; }
    public void setYear(int v) { year = v; }
    public int getMonth() { return month; }
    public void setMonth(int v) { month = v; }
    public int getDay() { return day; }
    public void setDay(int v) { day = v; }
    public int getHour() { return hour; }
    public void setHour(int v) { hour = v; }
    public int getMinute() { return minute; }
    public void setMinute(int v) { minute = v; }
    public int getSecond() { return second; }
    public void setSecond(int v) { second = v; }
    public int getMillisecond() { return millisecond; }
    public void setMillisecond(int v) { millisecond = v; }

    public void delete() {
    }

    @SuppressWarnings("deprecation")
    protected void finalize() {
    }
}
