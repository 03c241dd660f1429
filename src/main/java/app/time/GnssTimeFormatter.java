package app.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.gnss2.GnssTime;

/**
 * Formats the date and time fields of a GnssTime. With local set, the fields are taken as local
 * time and printed as they are; otherwise they are UTC and are printed in the formatter's time
 * zone.
 */
public class GnssTimeFormatter {
    /** The pattern the CSV reports use when only a locale is given. */
    private static final String DEFAULT_PATTERN = "yyyy/MM/dd HH:mm:ss";

    private final GnssTime time;
    private final boolean local;

    public GnssTimeFormatter(GnssTime time, boolean local) {
        this.time = time;
        this.local = local;
    }

    public String format(Locale locale) {
        return format(new SimpleDateFormat(DEFAULT_PATTERN, locale));
    }

    public String format(SimpleDateFormat dateFormat) {
        Calendar cal = Calendar.getInstance(local ? dateFormat.getTimeZone() : TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(time.getYear(), time.getMonth() - 1, time.getDay(),
                time.getHour(), time.getMinute(), time.getSecond());
        cal.set(Calendar.MILLISECOND, time.getMillisecond());
        synchronized (dateFormat) {
            return dateFormat.format(cal.getTime());
        }
    }
}
