/*
 * Holds one set of projection settings as plain mutable fields: variant defaults to 1, enabled to
 * false, and every number to 0, scale included.
 */
package geodesy2;

public class ProjectionParams2
{
	public int variant = 1;
	public double centralMeridian = 0;
	public double latitudeOfOrigin = 0;
	public double scale = 0;
	public double falseEasting = 0;
	public double falseNorthing = 0;
	public double meridianConvergence = 0;
	public double azimuth = 0;
	public double offsetX = 0;
	public double offsetY = 0;
	public boolean enabled = false;
}
