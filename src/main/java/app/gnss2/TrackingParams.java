/*
 * Groups tracking and radio settings whose defaults are set in the constructor; copyFrom copies
 * one instance's tracking settings into another.
 */
package app.gnss2;

import java.util.Arrays;

public class TrackingParams {
	public double[] frequencies;
	public String label;
	public int retryCount;
	public double scale;
	public double threshold;
	public double offset;
	
	public String tag;
	public int index;
	public RateOption priority;
	
	public String note;
	public int channel;
	
	public boolean enabled;

	// What the receiver reports about its radio (ReceiverBase, DeviceCommandParser).
	public int baud;
	public double lowerLimit;
	public double upperLimit;
	public String availableModes = "";
	public boolean modesKnown;
	public String status = "";

	public TrackingParams() {
		retryCount = 5;
		label = "";
		channel = 9;
		threshold = 25.0;
		// Eight default entries; copyFrom gives the target a new array rather than sharing the
		// source's.
		frequencies = new double[] { 410.05, 411.05, 412.05, 413.05, 414.05, 415.05, 416.05, 417.05 };
		offset = 0.0;
		scale = 0.0;
		tag = "";
		index = 0;
		note = "";
		priority = RateOption.High;
		enabled = false;
	}
	
	/**
	 * Copying onto itself is skipped, and a null source throws NullPointerException. The radio
	 * fields from baud through status keep this object's values. Returns this, so calls can be
	 * chained.
	 */
	public TrackingParams copyFrom(TrackingParams source) {
		if(this != source) {
			this.retryCount = source.retryCount;
			this.label = source.label;
			this.channel = source.channel;
			this.threshold = source.threshold;
			this.frequencies = Arrays.copyOf(source.frequencies, source.frequencies.length);
			this.offset = source.offset;
			this.scale = source.scale;
			this.tag = source.tag;
			this.index = source.index;
			this.note = source.note;
			this.priority = source.priority;
			this.enabled = source.enabled;
		}
		return this;
	}
	
	static {
		new TrackingParams();
	}
}
