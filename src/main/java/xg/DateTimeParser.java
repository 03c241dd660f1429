package xg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the fixed date-time text that GnssTime writes ("yyyy MM dd HH mm ss.SSS") as epoch
 * milliseconds; in the device's time zone when localZone is set, else in UTC (GNSS time).
 */
public final class DateTimeParser {

    private DateTimeParser() {
    }

    public static long parseMillis(String text, boolean localZone) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy MM dd HH mm ss.SSS", Locale.ENGLISH);
        format.setLenient(false);
        format.setTimeZone(localZone ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC"));
        return format.parse(text).getTime();
    }
}
