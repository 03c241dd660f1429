/*
 * Formats timestamps as date and time strings and builds GnssTime values for the current moment in
 * UTC or the default time zone. It reuses four shared Calendar instances instead of allocating new
 * ones. Because a Calendar is mutable, every use of one happens under a lock. The local formatters
 * and normalizeDateTime lock localFormatCalendar, and the current-UTC string and half-second
 * helpers lock utcNowCalendar. The synchronized static methods lock the class itself while they
 * use localCalendar or utcCalendar.
 */
package app.survey.db;

import app.gnss2.GnssTime;
import calendar.CalendarConverter;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import text.StringFormat;

public class TimeUtil {
	/**
	 * Used only by utcDateTime, under the class lock.
	 */
	static final Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	static final Calendar localCalendar =  Calendar.getInstance(TimeZone.getDefault());
	static final Calendar utcNowCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	/**
	 * The lock must be held from setting the time through reading the fields, or another thread
	 * could change the time in between and mix fields from two instants.
	 */
	static final Calendar localFormatCalendar =  Calendar.getInstance(TimeZone.getDefault());

	public static String formatDate(long dateTime) {
		int year, month, day;
		synchronized (localFormatCalendar) {
			Calendar cal = localFormatCalendar;
			cal.setTimeInMillis(dateTime);
			year = cal.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, hence the +1: March gives 2 and prints as 03.
			month = 1+cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
			return StringFormat.formatWithLocale(Locale.ENGLISH, "%04d/%02d/%02d", year, month, day);
		}
	}

	public static String formatDateCompact(long dateTime) {
		int year, month, day;
		synchronized (localFormatCalendar) {
			Calendar cal = localFormatCalendar;
			cal.setTimeInMillis(dateTime);
			year = cal.get(Calendar.YEAR);
			month = 1+cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
			// Same fields as formatDate with no separators, giving eight digits.
			return StringFormat.formatWithLocale(Locale.ENGLISH, "%04d%02d%02d", year, month, day);
		}
	}

	public static synchronized GnssTime localDateTime() {
		Calendar cal = localCalendar;
		cal.setTimeInMillis(System.currentTimeMillis());
		GnssTime dt = new GnssTime();
		dt.setYear(cal.get(Calendar.YEAR));
		dt.setMonth(1+cal.get(Calendar.MONTH));
		dt.setDay(cal.get(Calendar.DAY_OF_MONTH));
		dt.setHour(cal.get(Calendar.HOUR_OF_DAY));
		dt.setMinute(cal.get(Calendar.MINUTE));
		dt.setSecond(cal.get(Calendar.SECOND));
		dt.setMillisecond(cal.get(Calendar.MILLISECOND));
		return dt;
	}

	/**
	 * Like localDateTime, but the millisecond is fixed at 500 instead of read from the clock.
	 */
	public static synchronized GnssTime localDateTimeHalfSecond() {
		Calendar cal = localCalendar;
		cal.setTimeInMillis(System.currentTimeMillis());
		GnssTime dt = new GnssTime();
		dt.setYear(cal.get(Calendar.YEAR));
		dt.setMonth(1+cal.get(Calendar.MONTH));
		dt.setDay(cal.get(Calendar.DAY_OF_MONTH));
		dt.setHour(cal.get(Calendar.HOUR_OF_DAY));
		dt.setMinute(cal.get(Calendar.MINUTE));
		dt.setSecond(cal.get(Calendar.SECOND));
		dt.setMillisecond(500);
		return dt;
	}

	public static String formatTime(long dateTime) {
		int hourOfDay, minute, second;
		synchronized (localFormatCalendar) {
			Calendar cal = localFormatCalendar;
			cal.setTimeInMillis(dateTime);
			hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
			second = cal.get(Calendar.SECOND);
			// Prints 24-hour fields as two digits each with no separators, six characters in all,
			// while formatTimeMillis adds colons and a three-digit millisecond.
			return StringFormat.formatWithLocale(Locale.ENGLISH, "%02d%02d%02d", hourOfDay, minute, second);
		}
	}

	public static String formatTimeMillis(long dateTime) {
		int hourOfDay, minute, second, millisecond;
		synchronized (localFormatCalendar) {
			Calendar cal = localFormatCalendar;
			cal.setTimeInMillis(dateTime);
			hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
			second = cal.get(Calendar.SECOND);
			millisecond = cal.get(Calendar.MILLISECOND);
			return StringFormat.formatWithLocale(Locale.ENGLISH, "%02d:%02d:%02d.%03d", hourOfDay, minute, second, millisecond);
		}
	}

	/**
	 * Uses the UTC calendar, whereas formatDate uses the default zone, so near midnight the two
	 * can give different days for the same instant.
	 */
	public static String currentDateString() {
		int year, month, day;
		synchronized (utcNowCalendar) {
			Calendar now = utcNowCalendar;
			now.setTimeInMillis(System.currentTimeMillis());
			Calendar cal = now;
			year = cal.get(Calendar.YEAR);
			month = 1+cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
			return StringFormat.formatWithLocale(Locale.ENGLISH, "%04d/%02d/%02d", year, month, day);
		}
	}

	public static synchronized GnssTime utcDateTime() {
		Calendar cal = utcCalendar;
		cal.setTimeInMillis(System.currentTimeMillis());
		GnssTime dt = new GnssTime();
		dt.setYear(cal.get(Calendar.YEAR));
		dt.setMonth(1+cal.get(Calendar.MONTH));
		dt.setDay(cal.get(Calendar.DAY_OF_MONTH));
		dt.setHour(cal.get(Calendar.HOUR_OF_DAY));
		dt.setMinute(cal.get(Calendar.MINUTE));
		dt.setSecond(cal.get(Calendar.SECOND));
		dt.setMillisecond(cal.get(Calendar.MILLISECOND));
		return dt;
	}

	/**
	 * UTC counterpart of localDateTimeHalfSecond, locking utcNowCalendar instead of the class.
	 */
	public static GnssTime currentDateTimeHalfSecond() {
		Calendar now;
		synchronized (utcNowCalendar) {
			now = utcNowCalendar;
			now.setTimeInMillis(System.currentTimeMillis());

			GnssTime dt = new GnssTime();
			dt.setYear(now.get(Calendar.YEAR));
			dt.setMonth(1 + now.get(Calendar.MONTH));
			dt.setDay(now.get(Calendar.DAY_OF_MONTH));
			dt.setHour(now.get(Calendar.HOUR_OF_DAY));
			dt.setMinute(now.get(Calendar.MINUTE));
			dt.setSecond(now.get(Calendar.SECOND));
			dt.setMillisecond(500);
			return dt;
		}
	}

	public static String currentTimeString() {
		int hourOfDay, minute, second, millisecond;
		synchronized (utcNowCalendar) {
			Calendar now = utcNowCalendar;
			now.setTimeInMillis(System.currentTimeMillis());
			Calendar cal = now;
			hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
			second = cal.get(Calendar.SECOND);
			millisecond = cal.get(Calendar.MILLISECOND);
			return StringFormat.formatWithLocale(Locale.ENGLISH, "%02d:%02d:%02d.%03d", hourOfDay, minute, second, millisecond);
		}
	}

	/**
	 * Loads dt's fields into the shared local calendar, passes that calendar through
	 * CalendarConverter.convert, and copies the converted fields into a new GnssTime. dt is only
	 * read, never changed.
	 */
	public static GnssTime normalizeDateTime(final GnssTime dt) {
		synchronized (localFormatCalendar) {
			Calendar c = localFormatCalendar;
			c.set(dt.getYear(), dt.getMonth() - 1,dt.getDay(),dt.getHour(),dt.getMinute(),dt.getSecond());
			c.set(Calendar.MILLISECOND, dt.getMillisecond());
			Calendar cal = CalendarConverter.convert(c);
			GnssTime dt1 = new GnssTime();
			dt1.setYear(cal.get(Calendar.YEAR));
			dt1.setMonth(1 + cal.get(Calendar.MONTH));
			dt1.setDay(cal.get(Calendar.DAY_OF_MONTH));
			dt1.setHour(cal.get(Calendar.HOUR_OF_DAY));
			dt1.setMinute(cal.get(Calendar.MINUTE));
			dt1.setSecond(cal.get(Calendar.SECOND));
			dt1.setMillisecond(cal.get(Calendar.MILLISECOND));
			return dt1;
		}
	}
}
