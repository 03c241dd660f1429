/*
 * Station setup for a scan area: station identity, height, coordinates, azimuth correction and a
 * list of reference measurements, stored through Gson under the annotated names. Each reference
 * keeps an order number: adding appends it with the next index, removing renumbers the list, and
 * sorting rearranges it by order.
 */
package com.bratania.survey.tps;

import app.files.Point3D;
import app.store.DataStore;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StationSetup
{
	@Expose
	@SerializedName("ScanAreaName")
	public String scanAreaName = "";

	@Expose
	@SerializedName("StnName")
	public String stationName = "";

	@Expose
	@SerializedName("StnPtID")
	public long stationPtId = -1;

	@Expose
	@SerializedName("StnHeight")
	public double stationHeight = 0;

	@Expose
	@SerializedName("StnCoords")
	public Point3D stationCoords = new Point3D();

	@Expose
	@SerializedName("StnAzmCorr")
	public double azimuthCorr = 0.0;

	@Expose(serialize = false, deserialize = false)
	public long id = -1;

	@Expose
	@SerializedName("RefPoints")
	private final List<RefPoint> refPoints = new ArrayList<RefPoint>(8);

	public static final class RefPoint
	{
		@Expose(serialize = false, deserialize = false)
		public long id = -1;

		@Expose
		@SerializedName("Order")
		public int order;

		@Expose
		@SerializedName("MeasureData")
		public DataStore measure = null;
	}

	public StationSetup()
	{
	}

	/**
	 * With copy true, the reference holds its own copy of stor; otherwise it shares the caller's
	 * object. order is the new index, for example 0 for the first reference.
	 */
	public RefPoint addRefPoint(final DataStore stor, final boolean copy)
	{
		final StationSetup.RefPoint refPoint = new StationSetup.RefPoint();
		refPoint.measure = copy ? stor.copy() : stor;
		this.refPoints.add(refPoint);
		refPoint.order = this.refPoints.size() - 1;
		return refPoint;
	}

	/**
	 * True for an empty list, and false as soon as any order is negative.
	 */
	public boolean isOrdered()
	{
		for (final StationSetup.RefPoint refPt : this.refPoints)
			if (refPt.order < 0)
				return false;

		return true;
	}

	public void renumber()
	{
		int i = 0;
		for (final StationSetup.RefPoint refPt : this.refPoints)
			refPt.order = i++;
	}

	public void reset()
	{
		this.id = -1;
		this.scanAreaName = "";
		this.stationName = "";
		this.stationPtId = -1;
		this.stationHeight = 0.0;
		this.stationCoords.setZero3D();
		this.azimuthCorr = 0.0;
		this.refPoints.clear();
	}

	/**
	 * Renumbering after a removal keeps orders equal to list positions 0..n-1. An out-of-range
	 * position changes nothing and returns false.
	 */
	public boolean removeRefPoint(final int position)
	{
		if (position >= 0 && position < this.refPoints.size())
		{
			this.refPoints.remove(position);
			this.renumber();
			return true;
		}

		return false;
	}

	public RefPoint getRefPoint(final int position)
	{
		if (position >= 0 && position < this.refPoints.size())
			return this.refPoints.get(position);

		return null;
	}

	public int getRefCount()
	{
		return this.refPoints.size();
	}

	public void sortRefPoints()
	{
		Collections.sort(this.refPoints, new Comparator<RefPoint>()
		{
			@Override
			public int compare(final RefPoint refPoint1, final RefPoint refPoint2)
			{
				// Ascending by order; Collections.sort is stable, so equal orders keep their list
				// positions.
				return refPoint1.order - refPoint2.order;
			}
		});
	}

	/**
	 * Returns the internal list itself, so a caller's changes change this setup.
	 */
	public List<RefPoint> getRefPoints()
	{
		return this.refPoints;
	}
}
