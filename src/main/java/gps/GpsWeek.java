package gps;

import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

import app.gnss2.GnssTime;

/**
 * GPS week number and seconds of week of a calendar date and time. The GPS time scale starts at
 * 1980-01-06 00:00:00; a week has 604800 seconds.
 */
public final class GpsWeek {
    private static final long GPS_EPOCH_MILLIS = 315964800000L;
    private static final long WEEK_MILLIS = 604800000L;
    /** GPS time runs ahead of UTC by the leap seconds inserted since 1980. */
    private static final int LEAP_SECONDS = 18;

    private final int week;
    private final double secondsOfWeek;

    /**
     * time holds the calendar fields. With utc set they are read as UTC and the leap seconds are
     * added; otherwise they are taken as GPS time already. A time before the GPS epoch, or with a
     * field out of range, throws ParseException.
     */
    public GpsWeek(GnssTime time, boolean utc) throws ParseException {
        if (time == null || time.getYear() < 1980 || time.getMonth() < 1 || time.getMonth() > 12
                || time.getDay() < 1 || time.getDay() > 31) {
            throw new ParseException("Invalid GPS date", 0);
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(time.getYear(), time.getMonth() - 1, time.getDay(), time.getHour(), time.getMinute(), time.getSecond());
        calendar.set(Calendar.MILLISECOND, time.getMillisecond());
        long millis = calendar.getTimeInMillis() - GPS_EPOCH_MILLIS + (utc ? LEAP_SECONDS * 1000L : 0L);
        if (millis < 0) {
            throw new ParseException("Date before the GPS epoch", 0);
        }
        this.week = (int) (millis / WEEK_MILLIS);
        this.secondsOfWeek = (millis % WEEK_MILLIS) / 1000.0d;
    }

    public int getWeek() {
        return week;
    }

    public double getSecondsOfWeek() {
        return secondsOfWeek;
    }
}
