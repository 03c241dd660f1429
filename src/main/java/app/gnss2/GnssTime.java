/*
 * Stores a date and time as seven integer fields, from year down to millisecond. The fields are
 * filled from GnssDataTime or GpsTime readings, from another GnssTime, or by setters. compareTo
 * orders instances field by field, and toTimestamp turns the fields into seconds through a
 * formatted string. copyFrom, setFromGnssTime and toTimestamp lock the instance; the single-field
 * getters and setters do not.
 */
package app.gnss2;

import com.geo.parse.GnssDataTime;

import java.util.Locale;

import text.StringFormat;

import xg.DateTimeParser;

public class GnssTime
{
    /**
     * Three-way integer comparison that returns −1, 0 or 1.
     */
    private static int compareField(final int n, final int i) {
        int n2;
        if (n == i) {
            n2 = 0;
        }
        else if (n > i) {
            n2 = 1;
        }
        else {
            n2 = -1;
        }
        return n2;
    }

    private int day;
    private int hour;
    private int millisecond;
    private int minute;
    private int month;
    private int second;
    private int year;

    public GnssTime() {
        super();
        this.reset();
    }

    public GnssTime(final GnssTime gnssTime) {
        // this() zeroes every field before copyFrom overwrites them.
        this();
        this.copyFrom(gnssTime);
    }

    public GnssTime(final GnssDataTime gnssDataTime) {
        super();
        setFromGnssTime(gnssDataTime);
    }

    public GnssTime(final GpsTime gpsTime) {
        super();
        setFromGnssTime(gpsTime);
    }

    public GnssTime copy() {
        // Builds a zeroed instance and copies every field into it, giving an independent value.
        final GnssTime gnssTime = new GnssTime();
        gnssTime.copyFrom(this);
        return gnssTime;
    }

    /**
     * Compares lexicographically from year down to millisecond, and the first field that differs
     * decides. So 2021-01-31 sorts before 2021-02-01 whatever the time of day, and 0 is returned
     * only when all seven fields match.
     */
    public int compareTo(final GnssTime other) {
        int result = compareField(this.year, other.year);
        if (result == 0) {
            result = compareField(this.month, other.month);
            if (result == 0) {
                result = compareField(this.day, other.day);
                if (result == 0) {
                    result = compareField(this.hour, other.hour);
                    if (result == 0) {
                        result = compareField(this.minute, other.minute);
                        if (result == 0) {
                            result = compareField(this.second, other.second);
                            if (result == 0) {
                                result = compareField(this.millisecond, other.millisecond);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public int getDay() {
        return this.day;
    }

    public int getHour() {
        return this.hour;
    }

    public int getMillisecond() {
        return this.millisecond;
    }

    public int getMinute() {
        return this.minute;
    }

    public int getMonth() {
        return this.month;
    }

    public int getSecond() {
        return this.second;
    }

    public int getYear() {
        return this.year;
    }

    /**
     * Sets every field to zero, so month and day are 0, outside calendar ranges.
     */
    public void reset() {
        this.year = 0;
        this.month = 0;
        this.day = 0;
        this.hour = 0;
        this.minute = 0;
        this.second = 0;
        this.millisecond = 0;
    }

    public synchronized void copyFrom(final GnssTime gnssTime) {
        this.year = gnssTime.year;
        this.month = gnssTime.month;
        this.day = gnssTime.day;
        this.hour = gnssTime.hour;
        this.minute = gnssTime.minute;
        this.second = gnssTime.second;
        this.millisecond = gnssTime.millisecond;
    }

    public void setDay(final int day) {
        this.day = day;
    }

    public void setHour(final int hour) {
        this.hour = hour;
    }

    public void setMillisecond(final int millisecond) {
        this.millisecond = millisecond;
    }

    public void setMinute(final int minute) {
        this.minute = minute;
    }

    public void setMonth(final int month) {
        this.month = month;
    }

    public void setSecond(final int second) {
        this.second = second;
    }

    public synchronized void setFromGnssTime(final GnssDataTime gnssDataTime) {
        this.year = gnssDataTime.getYear();
        this.month = gnssDataTime.getMonth();
        this.day = gnssDataTime.getDay();
        this.hour = gnssDataTime.getHour();
        this.minute = gnssDataTime.getMinute();
        this.second = gnssDataTime.getSecond();
        this.millisecond = gnssDataTime.getMillisecond();
    }

    public void setYear(final int year) {
        this.year = year;
    }

    /**
     * Returns the parsed millisecond value divided by 1000, so the fraction carries the
     * milliseconds; any exception yields NaN.
     */
    public synchronized double toTimestamp() {
        double timestamp;
        try {
            // Each field is zero-padded into a fixed pattern: 2021, 3, 5, 14:07:09.045 becomes
            // "2021 03 05 14 07 09.045".
            final long a = DateTimeParser.parseMillis(StringFormat.formatWithLocale(Locale.ENGLISH, "%04d %02d %02d %02d %02d %02d.%03d", this.year, this.month, this.day, this.hour, this.minute, this.second, this.millisecond), false);
            final double n = a;
            Double.isNaN(n);
            timestamp = n / 1000.0;
        }
        catch (Exception ex) {
            timestamp = Double.NaN;
        }
        return timestamp;
    }
}
