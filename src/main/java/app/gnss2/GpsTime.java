/*
 * A GnssDataTime built from a PositionData fix or copied from another GnssDataTime; toMillis gives
 * a simple millisecond count from year 2020. The getter and setter overrides only forward to the
 * superclass.
 */
package app.gnss2;

import app.nmea2.TimeOfDay;

import com.geo.parse.GnssDataTime;

public class GpsTime extends GnssDataTime
{
	public GpsTime(PositionData position)
	{
		TimeOfDay tod = position.covariance;
		setYear(position.year);
		setMonth(position.month);
		setDay(position.day);
		setHour(tod.hour);
		setMinute(tod.minute);
		// tod.centiseconds holds seconds times 100: 4537 gives second 45 and millisecond (4537 −
		// 4500) × 10 = 370.
		int second = (int)Math.floor((double)tod.centiseconds / 100D);
		setSecond(second);
		setMillisecond((tod.centiseconds - second * 100) * 10);
	}
	
	public GpsTime(GnssDataTime time)
	{
		setYear(time.getYear());
		setMonth(time.getMonth());
		setDay(time.getDay());
		setHour(time.getHour());
		setMinute(time.getMinute());
		setSecond(time.getSecond());
		setMillisecond(time.getMillisecond());
	}
	
	public long toMillis()
	{
		// Counts every month as 30 days (2592000000 ms) and every year as 360 days (31104000000
		// ms); years before 2020 give negative values.
		return (getYear() - 2020) * 31104000000L
				+ (getMonth() - 1) * 2592000000L
				+ (getDay() - 1) * 86400000L 
				+ getHour() * 3600000L 
				+ getMinute() * 60000L 
				+ getSecond() * 1000L 
				+ getMillisecond();
	}

	public synchronized void delete() {
		super.delete();
	}

	protected void finalize() {
		super.finalize();
	}

	public int getDay() {
		return super.getDay();
	}

	public int getHour() {
		return super.getHour();
	}

	public int getMillisecond() {
		return super.getMillisecond();
	}

	public int getMinute() {
		return super.getMinute();
	}

	public int getMonth() {
		return super.getMonth();
	}

	public int getSecond() {
		return super.getSecond();
	}

	public int getYear() {
		return super.getYear();
	}

	public void setDay(int day) {
		super.setDay(day);
	}

	public void setHour(int hour) {
		super.setHour(hour);
	}

	public void setMillisecond(int millisecond) {
		super.setMillisecond(millisecond);
	}

	public void setMinute(int minute) {
		super.setMinute(minute);
	}

	public void setMonth(int month) {
		super.setMonth(month);
	}

	public void setSecond(int second) {
		super.setSecond(second);
	}

	public void setYear(int year) {
		super.setYear(year);
	}
}
