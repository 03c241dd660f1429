package project.store;

/**
 * Always holds a non-null PointRecord. getSettings() hands out that same instance, so changes made
 * through it persist.
 */
public class SettingsHolder {
	private PointRecord settings;
	
	public SettingsHolder() {
		super();
		this.settings = new PointRecord();
	}

	public PointRecord getSettings() {
		return settings;
	}

}
