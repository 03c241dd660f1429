package com.bratania.survey.tps;

import app.files.Point3D;
import app.store.DataStore;
import serial.Persist;
import serial.SerialName;

public final class PointRecord
{
	@Persist
	@SerialName("ptName")
	public String ptName = "";

	@Persist
	@SerialName("ptID")
	public long ptID = -1;

	@Persist
	@SerialName("ptCoords")
	public Point3D ptCoords = new Point3D(Double.NaN, Double.NaN, Double.NaN);

	@Persist
	@SerialName("flgUseH")
	public boolean flgUseH = true;

	@Persist
	@SerialName("flgUseV")
	public boolean flgUseV = true;

	@Persist
	@SerialName("targetHeight")
	public double targetHeight = Double.NaN;

	@Persist
	@SerialName("msData")
	public DataStore msData = null;

	@Persist
	@SerialName("residualXY")
	public double residualXY = Double.NaN;

	@Persist
	@SerialName("residualZ")
	public double residualZ = Double.NaN;
}
