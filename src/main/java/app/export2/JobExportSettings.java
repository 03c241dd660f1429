/*
 * Holds the job-export options that Gson serializes through the exposed fields, and formats values
 * for output. Distances arrive in metres and are converted to the chosen unit. Angles arrive in
 * radians and are converted to degrees before being formatted as degrees or gons. The constructor
 * stamps the current local date and time, and defaults to metres, gons, a scale factor of 1 and
 * both export flags on.
 */
package app.export2;

import angle.AngleConverter;

import app.files.GeoMath;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import text.StringFormat;

import version.VersionInfo;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 *  导出数据设置
 *
 */
public final class JobExportSettings 
{
	//Serializable fields
	@Expose
	@SerializedName("appVersion")
	public VersionInfo.Version appVersion;

	@Expose
	@SerializedName("jobName")
	public String jobName;
	
	@Expose
	@SerializedName("date_year")
	public int year;
	
	@Expose
	@SerializedName("date_month")
	public int month;
	
	@Expose
	@SerializedName("date_day")
	public int day;	
	
	@Expose
	@SerializedName("time_hour")
	public int hour;	
	
	@Expose
	@SerializedName("time_min")
	public int minute;
	
	@Expose
	@SerializedName("time_sec")
	public int second;

	//Distance Unit: 0, ft; 1, m; 2, US survey ft
	@Expose
	@SerializedName("distanceUnit")
	public int distanceUnit;	

	@Expose
	@SerializedName("scaleFactor")
	public double scaleFactor;	
	
	//Angular Unit: 0, Degrees; 1, Gons (Grads, default)
	@Expose
	@SerializedName("angularUnit")
	public int angularUnit;	
	
	@Expose
	@SerializedName("flgExportResections")
	public boolean exportResections;
	
	@Expose
	@SerializedName("flgExportNonSurveyedPts")
	public boolean exportNonSurveyedPoints;	

	//构造函数
	public JobExportSettings(VersionInfo.Version version)
	{
		appVersion = version;
		
		jobName = "";
		
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January is stored as 0.
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		second = cal.get(Calendar.SECOND);
		
		//Distance Unit: 0, ft; 1, m; 2, US survey ft
		distanceUnit = 1;
		
		scaleFactor = 1;
		
		//Angular Unit: 0, Degrees; 1, Gons (Grads)
		angularUnit = 1;
		
		exportResections = true;
		
		exportNonSurveyedPoints = true;
	}
	
	/**
	 * 
	 * @param value m 默认单位
	 * @return 返回对应distanceUnit单位的数值
	 */
	public double toDistanceUnit(double value)
	{
		switch (distanceUnit) 
		{
		case 0: //distUnit = ft
			// Dividing by metres per foot means 1 m gives about 3.2808 ft.
			return value / 0.30479999999999996;
		case 2: //distUnit = US survey ft
			// Multiplying by US survey feet per metre means 1 m gives about 3.28083 US survey ft.
			return value * 3.2808333333333333;
		// Any unit code other than 0 or 2 leaves the metre value unchanged.
		default: //distUnit = m
			return value;
		}
	}
	
	//角度值转rad为默认单位，在此转为相应的gdu输出
	public String formatAngle(double Angle, int len)
	{
		Angle = GeoMath.radiansToDegrees(Angle);
		
		switch(angularUnit) {
			case 0:
				return AngleConverter.formatAngle(Angle, AngleConverter.AngleFormat.DEG, len);//deg
			case 1:
				return AngleConverter.formatAngle(Angle, AngleConverter.AngleFormat.GRAD, len);//gon
			// Unknown angular units fall back to degrees.
			default:
				return AngleConverter.formatAngle(Angle, AngleConverter.AngleFormat.DEG, len);//deg
		}
	}
	
	
	//角度值按格式echo出去
	public String formatDms(double radVal, int decimals) {
		return AngleConverter.formatAngle(radVal, AngleConverter.AngleFormat.DMS, decimals);
	}
	
	//距离值以m为默认单位，在此转为相应的du输出
	public String formatDistance(double val, int decimals)
	{
		val = toDistanceUnit(val);

		// For decimals 3 the first call builds the pattern %.3f, and the second applies it with
		// the English locale.
		String formatStr = StringFormat.formatWithLocale(Locale.ENGLISH, "%%.%df", decimals);

		return StringFormat.formatWithLocale(Locale.ENGLISH, formatStr, val);
	}
	
	
	public String formatNumber(double value, int decimals) {
		// Uses the same pattern building as formatDistance but applies no unit conversion.
		String formatStr = StringFormat.formatWithLocale(Locale.ENGLISH, "%%.%df", decimals);
		return StringFormat.formatWithLocale(Locale.ENGLISH, formatStr, value);
	}
}
