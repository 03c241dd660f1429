package app.transform;

import app.rotation.CalcMethod;

/**
 * X = sin*x - cos*y + offsetX and Y = cos*x + sin*y + offsetY, with x and y taken relative to
 * origin. E.g. cosAngle 1, sinAngle 0, zero offsets and origin: (2, 3) goes to (-3, 2), and the
 * inverse returns (2, 3).
 */
public class RigidMap implements TransformFunction {
	// transformation parameters
	public app.files.Point2D origin;
	public double cosAngle;
	public double sinAngle;
	public double offsetX;
	public double offsetY;

	public RigidMap() {
		origin = new app.files.Point2D();
		cosAngle = sinAngle = 0.0;
		offsetX = offsetY = 0.0;
	}
	
	@Override
	public<T extends TransformFunction> T copy() {
		return (T)new RigidMap(this);
	}
	
	@Override
	public boolean transformForward(CalcMethod c, app.files.Point2D source, app.files.Point2D result) {
		//rotate around point p, with offset dx,dy

		// translate source coord relative to source origin
		double x = source.xCoord - this.origin.xCoord;
		double y = source.yCoord - this.origin.yCoord;
		
		// apply rotation and offset
		result.xCoord = sinAngle*x - cosAngle*y + offsetX;
		result.yCoord = cosAngle*x + sinAngle*y + offsetY;

		return true;
	}

	@Override
	public boolean transformInverse(CalcMethod c, app.files.Point2D source, app.files.Point2D result) {
		// rotate in different direction around point p, with offset dx, dy
	
		// translate source coord relative to offset
		double x = source.xCoord - this.offsetX;
		double y = source.yCoord - this.offsetY;

		// inverse rotation
		result.xCoord = x*sinAngle + y*cosAngle;
		result.yCoord = y*sinAngle - x*cosAngle;
		
		//divide by squared length of rotation vector to get result
		double len2 = cosAngle*cosAngle + sinAngle*sinAngle;
		// The squared length is 1 in that example. With the all-zero default this divides 0 by 0
		// and gives NaN.
		result.xCoord /= len2;
		result.yCoord /= len2;
		
		// withdraw rotation point
		result.xCoord += origin.xCoord;
		result.yCoord += origin.yCoord;
		
		return true;
	}
	
	// copy constructor
	public RigidMap(RigidMap source) {
		this.origin = source.origin.copy();
		this.cosAngle = source.cosAngle;
		this.sinAngle = source.sinAngle;
		this.offsetX = source.offsetX;
		this.offsetY = source.offsetY;
	}
}
