package app.survey;

/** Offset and rotation block of a ProjectState. */
public class DeviceInfo {

	protected boolean enabled;
	protected double offsetX;
	protected double offsetY;
	protected double offsetZ;
	protected double angleX;
	protected double angleY;
	protected double angleZ;
	/** The block's scale factor (GPSLocalizationActivity offers it as the 2D scale factor). */
	protected double scale = 1.0;

	public boolean isUsed() {
		return enabled;
	}

	public double getValue() {
		return scale;
	}
}
