/*
 * Mutable data holder with public fields only and no behaviour.
 */
package com.bratania.survey.teltanex;

public class TeltanexRecord {
	public int index;
	public String name;
	public double east;
	public double north;
	public double orthoElev;
	public double startEast;
	public double startNorth;
	public double startElev;
	public int flags;
	/**
	 * From here on, doubles start at -9999.0 and the two times start at -1 instead of zero until a
	 * caller assigns them.
	 */
	public double mileage = -9999.0D;
	public double distance = -9999.0D;
	public double bearing = -9999.0D;
	public long createTime = -1L;
	public double offsetEast = -9999.0D;
	public double offsetNorth = -9999.0D;
	public double offsetElev = -9999.0D;
	public long updateTime = -1L;
}
