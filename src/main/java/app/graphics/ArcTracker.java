/*
 * Tracks a circular arc given by three points. The base class finds the circle through them, and
 * each setter here then derives the start angle at the first point, the end angle at the third,
 * and the turning direction from the middle point. getSweep and containsXY read only those three
 * fields, so they reflect the last setter call. An invalid circle resets them to a full
 * counter-clockwise turn.
 */
package app.graphics;

import app.files.Point2D;
import numeric.MathUtil;

public class ArcTracker extends ThreePointCircle {
	/**
	 * Angles are radians from atan2; the defaults describe a full turn from 0 to 2π.
	 */
	public double startAngle = 0.0;
	public double endAngle = 6.283185307179586;
	public boolean clockwise = false;

	public ArcTracker()
	{
		super(  );
	}

	@Override
	public void setThreePoints( Point2D pt1, Point2D pt2, Point2D pt3 )
	{
		this.first.set(pt1);
		this.second.set(pt2);
		this.third.set(pt3);
		this.valid = false;
		this.computeCircle(  );
		this.updateAngles(  );
	}

	@Override
	public void setFloats( float[] floats )
	{
		super.setFloats(floats);
		this.updateAngles(  );
	}

	@Override
	public void setPointArray( Point2D[] pointArray )
	{
		super.setPointArray(pointArray);
		this.updateAngles(  );
	}

	/**
	 * The end angle is kept at or above the start angle by adding 2π when needed. clockwise says
	 * the arc runs the other way round, over the complement of that interval. Example: first
	 * (1,0), second (0,1), third (-1,0) about the origin give start 0 and end π, and a cross
	 * product of 1*(-1) - (-1)*(-1) = -2, so clockwise is false.
	 */
	protected void updateAngles()
	{
		double angle1;
		double angle2;
		double distX;
		double distY;
		if (!this.valid) {
			this.startAngle = 0.0;
			this.endAngle = 6.283185307179586;
			this.clockwise = false;
		} else {
			distX = this.first.xCoord-this.center.xCoord;
			distY = this.first.yCoord-this.center.yCoord;
			if (distX != 0.0) {
				angle1 = Math.atan2(distY, distX);
			} else if (distY < 0.0) {
				angle1 = -1.5707963267948966;
			} else {
				angle1 = 1.5707963267948966;
			}
			distX = this.third.xCoord-this.center.xCoord;
			distY = this.third.yCoord-this.center.yCoord;
			if (distX != 0.0) {
				angle2 = Math.atan2(distY, distX);
			} else if (distY < 0.0) {
				angle2 = -1.5707963267948966;
			} else {
				angle2 = 1.5707963267948966;
			}
			this.startAngle = angle1;

			if (angle1 < angle2) {
				this.endAngle = angle2;
			} else {
				this.endAngle = angle2+6.283185307179586;
			}
			// First and third points within 0.0001 of each other make a full turn starting at the
			// first point.
			if (Math.abs(this.first.xCoord-this.third.xCoord) < 0.0001 && Math.abs(this.first.yCoord-this.third.yCoord) < 0.0001) {
				this.clockwise = false;
				this.endAngle = this.startAngle+6.283185307179586;
			} else {
				try {
					distY = ((this.first.xCoord-this.second.xCoord)*(this.third.yCoord-this.second.yCoord)-(this.first.yCoord-this.second.yCoord)
								*(this.third.xCoord-this.second.xCoord));
				} catch (Exception exx) {
					exx.printStackTrace();
					distY = 0.0;
				}
				// only a clearly negative cross product counts as counter-clockwise
				if (distY < -1e-08) {
					this.clockwise = false;
				} else {
					this.clockwise = true;
				}
			}
		}
	}

	public double getSweep()
	{
		double diff;
		if (this.valid == false) {
			return 0.0;
		}
		// A counter-clockwise arc from 0 to π gives π; the clockwise flag swaps in the remaining
		// part of the turn.
		diff = Math.abs(this.startAngle-this.endAngle)%6.283185307179586;
		if (this.clockwise) {
			diff = 6.283185307179586-diff;
		}
		return diff;
	}

	public void setPoints( double pt1X, double pt1Y, double pt2X, double pt2Y, double pt3X, double pt3Y )
	{
		this.first.xCoord = pt1X;
		this.first.yCoord = pt1Y;
		this.second.xCoord = pt2X;
		this.second.yCoord = pt2Y;
		this.third.xCoord = pt3X;
		this.third.yCoord = pt3Y;
		this.valid = false;
		this.computeCircle(  );
		this.updateAngles(  );
	}

	public boolean containsXY( double x, double y, double tolerance )
	{
		double dist;
		double shiftX, shiftY, theta;
		boolean result = false;
		if (this.valid) {
			shiftX = x-this.center.xCoord;
			shiftY = y-this.center.yCoord;
			dist = MathUtil.hypotenuse(shiftY, shiftY, shiftX*shiftX);
			if (Math.abs(dist-this.radius) > tolerance) {
				result = false;
			} else {
				if (shiftX != 0.0) {
					theta = Math.atan2(shiftY, shiftX);
				} else if (shiftY < 0.0) {
					theta = -1.5707963267948966;
				} else {
					theta = 1.5707963267948966;
				}
				// Lifting theta into [startAngle, startAngle+2π) makes it comparable with
				// endAngle; a clockwise arc accepts the angles outside [startAngle, endAngle].
				if (theta < this.startAngle) {
					theta += 6.283185307179586;
				}
				if (this.clockwise == false && theta >= this.startAngle && theta <= this.endAngle || this.clockwise && (!(theta >= this.startAngle) || !(theta <= this.endAngle))) {
					result = true;
				}
			}
		}
		return result;
	}

	public boolean contains( Point2D pt, double tolerance )
	{
		return this.containsXY( pt.xCoord, pt.yCoord, tolerance );
	}
}
