/*
 * Plain data holder: name and description start as empty strings, and every other field starts at
 * zero or false.
 */
package app.survey;

public class ProjectInfo {

	public double interval;
	public String name = "";
	public String description = "";
	public double startTime;
	public double endTime;
	public boolean visible;
	public double minValue;
	public double maxValue;
	public double threshold;
	public double offset;
	public boolean enabled;
	public double tolerance;
}
