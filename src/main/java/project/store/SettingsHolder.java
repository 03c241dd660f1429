package project.store;

/**
 * Always holds a non-null PointRecord. getSettings() hands out that same instance, so changes made
 * through it persist.
 */
public class SettingsHolder {
	private PointRecord settings;
	/** The station (mileage) and offset of the point's stake-out record, 0 without one. */
	public double station;
	public double offset;
	
	public SettingsHolder() {
		super();
		this.settings = new PointRecord();
	}

	public PointRecord getSettings() {
		return settings;
	}

}
