/*
 * Holds a date and time record: day, month, year, hour and minute, plus a nested TimeOfDay.
 * copyFrom runs the base copy, checks the source type, then copies the fields. createCopy builds a
 * new instance and fills it through copyFrom.
 */
package app.nmea2;

import com.bratania.stxgnsscore.nmeaparser.CacheItem;

public class DateTimeSentence extends CacheItem {

	public int day;
	public int month;
	public int year;
	public int hour;
	public int minute;
	public final TimeOfDay time;

	public DateTimeSentence() {
		time = new TimeOfDay();
	}

	@Override
	public <T extends CacheItem> void copyFrom(T that) {
		super.copyFrom(that);

		if (!(that instanceof DateTimeSentence)) {
			throwNotCompatible();
		}
		DateTimeSentence d = (DateTimeSentence) that;
		// time is final, so the source's values are copied into this record's own TimeOfDay rather
		// than sharing the source's object.
		time.copyFrom(d.time);
		day = d.day;
		month = d.month;
		year = d.year;
		hour = d.hour;
		minute = d.minute;
	}

	@Override
	public <T extends CacheItem> T createCopy() {
		DateTimeSentence d = new DateTimeSentence();
		d.copyFrom(this);
		return (T) d;
	}
}
