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

	public boolean isUsed() {
		return enabled;
	}
}
