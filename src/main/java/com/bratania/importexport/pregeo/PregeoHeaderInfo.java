package com.bratania.importexport.pregeo;

import annotation.Persist;

import java.util.Calendar;

public final class PregeoHeaderInfo {

	@Persist
	public int year;
	@Persist
	public int month;
	@Persist
	public int day;
	@Persist
	public int kind;
	@Persist
	public String surveyorName;
	@Persist
	public String profession;
	@Persist
	public String city;
	@Persist
	public String office;
	@Persist
	public String cityNote;
	@Persist
	public String datum;
	@Persist
	public String projection;
	@Persist
	public int pointCount;
	@Persist
	public int lineCount;
	@Persist
	public int precision;
	@Persist
	public int scale;
	@Persist
	public String countryCode;
	@Persist
	public String notePrefix;
	@Persist
	public int flag;
	@Persist
	public boolean enabled;

	/**
	 * Defaults: today's date, sample text fields and zero point and line counts.
	 */
	public PregeoHeaderInfo() {
		Calendar c = Calendar.getInstance();
		this.year = c.get( Calendar.YEAR );
		// Calendar.MONTH is zero-based, so January is stored as 0.
		this.month = c.get( Calendar.MONTH );
		this.day = c.get( Calendar.DATE );

		this.kind = 1;

		this.surveyorName = "ROSSI MARIO";
		this.profession = "GEOMETRA";
		this.city = "MILANO";
		this.office = "MILANO";
		this.cityNote = "MILANO (<F205>)";

		this.datum = "1";
		this.projection = "1";

		this.pointCount = 0;
		this.lineCount = 0;
		this.precision = 10;
		this.scale = 100;

		this.countryCode = "FR";
		this.notePrefix = "Nota: ";

		this.flag = 0;
		this.enabled = false;
	}
}
