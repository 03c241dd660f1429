package calendar;

import java.util.Calendar;

/** Calendar field arithmetic. */
public final class CalendarConverter {

    /**
     * A new calendar in the same time zone at the same instant, so fields set out of range (a
     * 61st second, a 13th month) come back carried into the next unit.
     */
    public static Calendar convert(Calendar c) {
        Calendar out = Calendar.getInstance(c.getTimeZone());
        out.setTimeInMillis(c.getTimeInMillis());
        return out;
    }

    private CalendarConverter() {
    }
}
