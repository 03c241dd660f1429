/*
 * Stores scan measurements as sectors keyed by horizontal angle, each sector holding points keyed
 * by a second horizontal angle. Angles are normalized into 0..2*PI and quantized into 100000 slots
 * per turn, so two angles in one slot share an entry. Map access runs under the owning object's
 * lock, and a sector forwards notifications to the ring's listener.
 */
package com.bratania.survey.tps;

import java.util.Collection;
import java.util.HashMap;

public class ScanRing
{
	private static final double TWO_PI = 2.0 * Math.PI;

	private RingListener listener = null;

	private final HashMap<Integer, ScanSector> sectors;

	public static class ScanPoint
	{
		public float hzAngle;
		public float vAngle;
		public double height;
		public double horizDist;
		public double slopeDist;
	}

	public class ScanSector
	{
		public float angle;
		private final HashMap<Integer, ScanPoint> points;

		public ScanSector(final float angle)
		{
			this.angle = angle;
			this.points = new HashMap<Integer, ScanPoint>(64);
		}

		public ScanPoint addPoint(final float hzAngle)
		{
			synchronized (this)
			{
				// normalize into [0, 2*PI) and quantize into a map key
				float norm = (float) (hzAngle % TWO_PI);
				if (norm < 0.0F)
					norm = (float) (norm + TWO_PI);
				// Example: -0.5 rad normalizes to about 5.783, and floor(5.783 * 100000 / 2*PI)
				// gives key 92042.
				final int key = (int) Math.floor((norm * 100000.0F) / TWO_PI);
				ScanPoint point;
				synchronized (this)
				{
					point = new ScanPoint();
					point.hzAngle = hzAngle;
					// A second point in the same slot replaces the first; the point keeps the raw,
					// unnormalized angle.
					this.points.put(key, point);
				}
				return point;
			}
		}

		/**
		 * Returns the map's live values view, not a copy.
		 */
		public synchronized Collection<ScanPoint> getPoints()
		{
			return this.points.values();
		}

		public synchronized int pointCount()
		{
			return this.points.size();
		}

		public void notifyListener()
		{
			ScanRing.this.notifyListener();
		}
	}

	public static interface RingListener
	{
	}

	public ScanRing(final RingListener listener)
	{
		this.sectors = new HashMap<Integer, ScanSector>(64);
		this.listener = listener;
	}

	/**
	 * Does nothing without a listener. Otherwise the listener must be a
	 * TSRoboScanPage2Fragment.ProgressListener, and its fragment's updateScanState is called with
	 * false.
	 */
	private void notifyListener()
	{
		if (this.listener != null)
		{
			final TSRoboScanPage2Fragment fragment = ((TSRoboScanPage2Fragment.ProgressListener) this.listener).getFragment();
			fragment.updateScanState(false);
		}
	}

	public long countPoints()
	{
		long total = 0;
		for (final ScanSector sector : this.getSectors())
			total += sector.pointCount();
		return total;
	}

	public synchronized int sectorCount()
	{
		return this.sectors.size();
	}

	public ScanSector sectorAt(final float hzAngle, final boolean autoCreate)
	{
		synchronized (this)
		{
			// normalize into [0, 2*PI) and quantize into a map key
			float norm = (float) (hzAngle % TWO_PI);
			if (norm < 0.0F)
				norm = (float) (norm + TWO_PI);
			final int key = (int) Math.floor((norm * 100000.0F) / TWO_PI);
			ScanSector sector = this.sectors.get(key);
			// A missing sector is added only when autoCreate is set; otherwise an empty slot
			// returns null.
			if (sector == null && autoCreate)
			{
				synchronized (this)
				{
					sector = new ScanSector(hzAngle);
					this.sectors.put(key, sector);
				}
			}
			return sector;
		}
	}

	public synchronized java.util.Collection<ScanSector> getSectors()
	{
		return this.sectors.values();
	}
}
