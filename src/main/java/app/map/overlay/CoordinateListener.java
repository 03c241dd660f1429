/*
 * Interface for receiving position updates: absolute moves, relative shifts, target setting,
 * proximity checks and reset.
 */
package app.map.overlay;

public interface CoordinateListener {

	public void clear();
	public void moveTo(double longitude, double latitude);
	public void shiftBy(double x, double y);
	public void setTarget(double longitude, double latitude);
	public boolean isNear(double longitude, double latitude, double extent);
}
