/*
 * Holds the same inputs and result coordinates as TriangleSolver, plus type and scale, with no
 * solving logic.
 */
package app.geometry2;

public class TriangleState {

	public double startY;
	public double heightStart;
	public double startX;
	public double sideD;
	public double endY;
	public double endX;
	public double heightEnd;
	public double sideH;
	public int type;
	public double scale;
	public double offset;
	public double resultY;
	public double resultX;

	/**
	 * All doubles except scale start as NaN, meaning unset. Scale stays 0.0 and type stays 0.
	 */
	public TriangleState() {
		startY = Double.NaN;
		heightStart = Double.NaN;
		startX = Double.NaN;
		sideD = Double.NaN;
		endY = Double.NaN;
		endX = Double.NaN;
		heightEnd = Double.NaN;
		sideH = Double.NaN;
		offset = Double.NaN;
		resultY = Double.NaN;
		resultX = Double.NaN;
	}
}
