package app.map.overlay;

import app.files.Point3D;

import numeric.MathUtil;

import java.util.ArrayList;

/**
 * Keeps a sliding window of at most capacity position samples, with running sums and sums of
 * squares per axis. From these, updateStatistics refreshes the mean and population standard
 * deviation in constant time after each add or removal. When the window is full, add evicts the
 * oldest sample first. removeOldest subtracts exactly what add contributed, so the sums always
 * describe the samples in the list. getSpeed walks consecutive samples instead of using the sums.
 * All state is guarded by the instance lock, which the nested calls from add and setCapacity
 * re-enter.
 */
public class SampleWindow
{
	public static final class Sample
	{
		public Sample(Point3D position, long time)
		{
			// Copies the position so later changes to the caller's point do not alter the stored
			// sample or the sums.
			this.position = new Point3D(position);
			this.time = time;
		}
		
		public Point3D position;
		public long time;
	}
	
	protected ArrayList<Sample> samples;
	protected int capacity;
	protected Point3D sum;
	protected Point3D sumOfSquares;
	protected Point3D mean;
	protected Point3D stdDev;
	double totalInterval, meanInterval;
	protected long lastAddTime;
	
	public SampleWindow(int desiredCapacity)
	{
		// Never below 2, so a request of 0 or 1 yields capacity 2, enough for getSpeed to have a
		// pair.
		this.capacity = Math.max(2, desiredCapacity);
		this.samples = new ArrayList<>(this.capacity);
		this.sum = new Point3D();
		this.sumOfSquares = new Point3D();
		this.mean = new Point3D();
		this.stdDev = new Point3D();
		this.totalInterval = 0.0f;
		// Both stay -1 until the first add: getMeanInterval then returns -1 and getTimeSinceLast
		// returns 5000.
		this.meanInterval = -1;
		this.lastAddTime = -1;
	}
	
	public synchronized void addSample(Sample sample)
	{
		this.add(sample.position, sample.time);
	}
	
	public synchronized void clear()
	{
		this.samples.clear();
		this.sum.setZero3D();
		this.sumOfSquares.setZero3D();
		this.mean.setNaN3D();
		this.stdDev.setNaN3D();
		this.totalInterval = 0.0f;
		this.meanInterval = -1;
		this.lastAddTime = -1;
	}
	
	
	/**
	 * The second argument is stored as the sample's time and summed into totalInterval, while
	 * lastAddTime uses the wall clock. Worked example: capacity 3 holding x = 1, 2, 3 has sum 6
	 * and sum of squares 14; adding 4 evicts 1, leaving sum 9, squares 29, mean 3 and variance
	 * 29/3 - 9 ≈ 0.667.
	 */
	public void add(Point3D position, long interval)
	{
		synchronized (this)
		{
			this.lastAddTime = System.currentTimeMillis();
			
			if (this.samples.size() == this.capacity)
			{
				this.removeOldest();
			}
			
			Sample sample = new Sample(position, interval);
			this.samples.add(sample);
			
			sum.xCoord += position.xCoord;
			sum.yCoord += position.yCoord;
			sum.zCoord += position.zCoord;
			sumOfSquares.xCoord += Math.pow(position.xCoord, 2.0f);
			sumOfSquares.yCoord += Math.pow(position.yCoord, 2.0f);
			sumOfSquares.zCoord += Math.pow(position.zCoord, 2.0f);
			
			this.totalInterval += interval;
			
			this.updateStatistics();
		}
	}
	
	public synchronized double getSpeed()
	{
		int count = this.samples.size();
		if (count < 2)
			return 0.0f;

		double total = 0.0f;
		double totalInterval = 0.0f;

		// Total scaled distance is divided by the summed absolute time differences, and the 1000
		// factor gives per-second values when times are milliseconds. For example, two samples 10
		// units apart at height 0 with times 0 and 2000 give 10 * 1000 / 2000 = 5.
		for (int i = 1; i < count; i++)
		{
			Sample a = this.samples.get(i), b = this.samples.get(i - 1);
			// planar distance scaled by the mean height over the earth's semi-major axis (6378137 m)
			total += ((a.position.zCoord + b.position.zCoord) * 0.5 + 6378137.0) / 6378137.0 * a.position.distanceTo2D(b.position);
			double delta = (double)Math.abs(a.time - b.time);
			totalInterval += delta;
		}
		
		if (totalInterval > 0.0f)
			return (total * 1000.0f) / totalInterval;
		else
			return 0.0f;
	}
	
	public synchronized Sample getSample(int index)
	{
		int count = this.samples.size();
		if (index < 0 || index >= count)
			return null;
		else
			return this.samples.get(index);
	}
	
	/**
	 * Returns the live field, which later adds and removals overwrite in place, so copy it to keep
	 * a snapshot.
	 */
	public synchronized Point3D getMean()
	{
		return this.mean;
	}
	
	public synchronized int size()
	{
		return this.samples.size();
	}

	public synchronized long getTimeSinceLast()
	{
		// Before any add, reports a fixed 5000 rather than an elapsed time.
		if (this.lastAddTime < 0)
			return 5000L;
		else
			return (System.currentTimeMillis() - this.lastAddTime);
	}
	
	/**
	 * Also the live field, changed in place by each statistics update.
	 */
	public synchronized Point3D getStdDev()
	{
		return this.stdDev;
	}
	
	public synchronized double getSpread()
	{
		if (this.stdDev.isValid())
		{
			return MathUtil.multiplyAdd(this.stdDev.yCoord, this.stdDev.yCoord, this.stdDev.xCoord * this.stdDev.xCoord);
		}
		else
		{
			return Double.NaN;
		}
	}
	
	/**
	 * Floors the average stored time per sample; once removeOldest empties the window, the last
	 * computed value is kept because updateStatistics returns early.
	 */
	public synchronized long getMeanInterval()
	{
		return (long)Math.floor(this.meanInterval);
	}
	
	public synchronized boolean hasAtLeast(int count)
	{
		return this.samples.size() >= count;
	}
	
	public synchronized boolean isFull()
	{
		return this.samples.size() >= this.capacity;
	}
	
	public boolean removeOldest()
	{
		synchronized (this)
		{
			if (this.samples.size() == 0)
				return false;
			
			// The oldest sample is at index 0 because add appends at the end.
			Sample sample = this.samples.remove(0);
			
			this.sum.xCoord -= sample.position.xCoord;
			this.sum.yCoord -= sample.position.yCoord;
			this.sum.zCoord -= sample.position.zCoord;
			this.sumOfSquares.xCoord -= Math.pow(sample.position.xCoord, 2.0f);
			this.sumOfSquares.yCoord -= Math.pow(sample.position.yCoord, 2.0f);
			this.sumOfSquares.zCoord -= Math.pow(sample.position.zCoord, 2.0f);
			
			this.totalInterval -= sample.time;
			
			this.updateStatistics();
		}
		return true;
	}
	
	/**
	 * Values below 2 are rejected and leave the window unchanged; shrinking drops the oldest
	 * samples first, so 10 samples with capacity 4 lose the 6 oldest.
	 */
	public synchronized boolean setCapacity(int capacity)
	{
		if (capacity < 2)
			return false;
		
		if (capacity == this.capacity)
			return true;
		
		while (this.samples.size() > capacity) this.removeOldest();

		this.capacity = capacity;
		return true;
	}
	
	private boolean updateStatistics()
	{
		synchronized (this)
		{
			int count = this.samples.size();
			// On an empty window, mean, stdDev and meanInterval keep their previous values.
			if (count <= 0) return false;
			
			this.mean.xCoord = this.sum.xCoord / count;
			this.mean.yCoord = this.sum.yCoord / count;
			this.mean.zCoord = this.sum.zCoord / count;
			
			// Population variance as the mean of squares minus the squared mean; rounding can make
			// it a tiny negative for near-identical samples, and the absolute value keeps sqrt
			// from returning NaN.
			double xVariance = (this.sumOfSquares.xCoord / count) - Math.pow(this.mean.xCoord, 2.0f);
			if (xVariance < 0.0f) xVariance = Math.abs(xVariance);
			double yVariance = (this.sumOfSquares.yCoord / count) - Math.pow(this.mean.yCoord, 2.0f);
			if (yVariance < 0.0f) yVariance = Math.abs(yVariance);
			double zVariance = (this.sumOfSquares.zCoord / count) - Math.pow(this.mean.zCoord, 2.0f);
			if (zVariance < 0.0f) zVariance = Math.abs(zVariance);
			
			this.stdDev.xCoord = Math.sqrt(xVariance);
			this.stdDev.yCoord = Math.sqrt(yVariance);
			this.stdDev.zCoord = Math.sqrt(zVariance);
			
			this.meanInterval = this.totalInterval / count;
		}
		return true;
	}
	
	@Override
	public String toString()
	{
		return super.toString();
	}
}
