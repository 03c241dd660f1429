package app.transform;

import app.rotation.CalcMethod;

/**
 * Same mapping as RigidMap, plus a second shift, translation, added after offsetX and offsetY.
 * cosAngle and sinAngle need not form a unit vector; forward scales by their length.
 */
public final class RigidMotionMap implements TransformFunction {
	// transformation parameters
	public app.files.Point2D origin;
	public double cosAngle;
	public double sinAngle;
	public double offsetX;
	public double offsetY;
	public app.files.Point2D translation;

	public RigidMotionMap() {
		origin = new app.files.Point2D();
		cosAngle = sinAngle = 0.0;
		offsetX = offsetY = 0.0;
		translation = new app.files.Point2D();
	}
	
	@Override
	public<T extends TransformFunction> T copy() {
		return (T)new RigidMotionMap(this);
	}
	
	@Override
	public boolean transformForward(CalcMethod c, app.files.Point2D source, app.files.Point2D result) {
		//rotate around point p, with offset dx,dy and translation
		
		//translate source coord relative to source origin
		double x = source.xCoord - this.origin.xCoord;
		double y = source.yCoord - this.origin.yCoord;
		
		// apply transform and translate back to the result origin
		result.xCoord = sinAngle*x - cosAngle*y + offsetX + translation.xCoord;
		result.yCoord = cosAngle*x + sinAngle*y + offsetY + translation.yCoord;
		
		return true;
	}

	@Override
	public boolean transformInverse(CalcMethod c, app.files.Point2D source, app.files.Point2D result) {
		// rotate in different direction around point p, with offset dx,dy and translation
	
		//translate source coord relative to result origin
		double x = source.xCoord - this.offsetX - translation.xCoord;
		// Both shifts are removed before rotating back. Origin is added only at the end, mirroring
		// forward.
		double y = source.yCoord - this.offsetY - translation.yCoord;

		//inverse rotation
		result.xCoord = x*sinAngle + y*cosAngle;
		result.yCoord = y*sinAngle - x*cosAngle;
		
		//divide by length^2 to get result
		double len2 = cosAngle*cosAngle + sinAngle*sinAngle;
		result.xCoord /= len2;
		result.yCoord /= len2;
		
		// withdraw rotation point
		result.xCoord += origin.xCoord;
		result.yCoord += origin.yCoord;
		
		return true;
	}
	
	// copy constructor
	public RigidMotionMap(RigidMotionMap source) {
		this.origin = source.origin.copy();
		this.cosAngle = source.cosAngle;
		this.sinAngle = source.sinAngle;
		this.offsetX = source.offsetX;
		this.offsetY = source.offsetY;
		this.translation = source.translation.copy();
	}
}
