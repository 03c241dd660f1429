/*
 * Holds projection parameters. The constructor and reset both set the type to ProjectType_GAUSS,
 * scale to 1.0 and every other field to zero or false, and getScale returns the current scale.
 */
package app.survey;

import coordsystem.type.ProjectionType;

public class ProjectionParams {

	protected ProjectionType projType;
	protected boolean enabled;
	protected double falseEasting;
	protected double falseNorthing;
	protected double centralMeridian;
	protected double scale;
	protected double latOrigin;
	protected double lonOrigin;
	protected double stdParallel1;
	protected double stdParallel2;
	protected double zoneWidth;
	protected double scaleBias;

	public ProjectionParams() {
		reset();
	}

	public void reset() {
		projType = ProjectionType.ProjectType_GAUSS;
		enabled = false;
		falseEasting = 0.0;
		falseNorthing = 0.0;
		centralMeridian = 0.0;
		// Scale is the only numeric field reset to a non-zero value.
		scale = 1.0;
		latOrigin = 0.0;
		lonOrigin = 0.0;
		stdParallel1 = 0.0;
		stdParallel2 = 0.0;
		zoneWidth = 0.0;
		scaleBias = 0.0;
	}

	public double getScale() {

		return scale;
	}
}
