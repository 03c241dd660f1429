/*
 * Gson record for one reference point: its identity, coordinates, target height, raw measurement
 * and residuals, each stored under the JSON name in its annotation. NaN and -1 defaults mark
 * values not yet set, and both use flags start true.
 */
package com.bratania.survey.tps;

import app.files.Point3D;
import app.store.DataStore;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class PointRecord
{
	@Expose
	@SerializedName("ptName")
	public String ptName = "";

	@Expose
	@SerializedName("ptID")
	public long ptID = -1;

	@Expose
	@SerializedName("ptCoords")
	public Point3D ptCoords = new Point3D(Double.NaN, Double.NaN, Double.NaN);

	@Expose
	@SerializedName("flgUseH")
	public boolean flgUseH = true;

	@Expose
	@SerializedName("flgUseV")
	public boolean flgUseV = true;

	@Expose
	@SerializedName("targetHeight")
	public double targetHeight = Double.NaN;

	@Expose
	@SerializedName("msData")
	public DataStore msData = null;

	@Expose
	@SerializedName("residualXY")
	public double residualXY = Double.NaN;

	@Expose
	@SerializedName("residualZ")
	public double residualZ = Double.NaN;
}
