/*
 * Mutable holder for one on-point station setup: the occupied point, its measured orientation and
 * the reference it was oriented to. NaN and -1 mark values not yet known. Instrument height and
 * scale factor are read from settings when the object is built, so later changes to those settings
 * do not reach an existing instance.
 */
package com.bratania.survey.tps;

import app.files.CodedEnum;
import app.files.Point3D;
import com.bratania.project.ProjectManager;
import app.store.StationSettings;

public class OnPointState
{
	/**
	 * Each constant carries a fixed integer code, returned by getCode, from 0 to 2 in declaration
	 * order.
	 */
	public enum Orientation implements CodedEnum
	{
		ToKnownPt(0),
		ByAzimuth(1),
		None(2);

		private final int code;
		private Orientation(final int code) { this.code = code; }
		@Override public int getCode() { return this.code; }
	}

	public String ptName = "";
	public long ptId = -1;
	public double ptHeight = Double.NaN;
	public Point3D ptCoords = new Point3D();
	public double instrHeight = StationSettings.getInstance().getDouble("dbl.instrheight", 0.0);
	/** The total-station ground-to-grid scale factor the station is set up with (TpsJournal). */
	public double scaleFactor = ProjectManager.getInstance().getTsGroundToGridSf();
	public boolean flagSet = false;
	public String note = "";

	public long measureId = -1;
	public double ptResidualXY = Double.NaN;
	public double ptResidualZ = Double.NaN;
	public double ptAzimuth = Double.NaN;
	public double ptZenith = Double.NaN;
	public Orientation method = Orientation.ToKnownPt;
	public String ptLabel = "";

	public long refPtId = -1;
	public double refAzimuth = Double.NaN;
	public Point3D refCoords = new Point3D();
	public double refDistance = Double.NaN;

	public boolean refUsed = false;

	public OnPointState()
	{
		// Coordinates start as NaN rather than zero, so an unset point is not mistaken for the
		// origin.
		this.ptCoords.setNaN3D();
		this.refCoords.setNaN3D();
	}
}
