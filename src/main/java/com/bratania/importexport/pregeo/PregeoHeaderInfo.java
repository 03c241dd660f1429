/*
 * Holds the header values for a Pregeo export, with every field marked @Expose for Gson; the
 * constructor fills them with the current date and fixed defaults.
 */
package com.bratania.importexport.pregeo;

import com.google.gson.annotations.Expose;

import java.util.Calendar;

public final class PregeoHeaderInfo {

	@Expose
	public int year;
	@Expose
	public int month;
	@Expose
	public int day;
	@Expose
	public int kind;
	@Expose
	public String surveyorName;
	@Expose
	public String profession;
	@Expose
	public String city;
	@Expose
	public String office;
	@Expose
	public String cityNote;
	@Expose
	public String datum;
	@Expose
	public String projection;
	@Expose
	public int pointCount;
	@Expose
	public int lineCount;
	@Expose
	public int precision;
	@Expose
	public int scale;
	@Expose
	public String countryCode;
	@Expose
	public String notePrefix;
	@Expose
	public int flag;
	@Expose
	public boolean enabled;

	/**
	 * Date fields come from the device clock at construction. Counts start at zero, precision at
	 * 10 and scale at 100.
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
