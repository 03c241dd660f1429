/*
 * Maps points with a general 2D affine transform: x' = scaleX*x + skewX*y + offsetX and y' =
 * skewY*x + scaleY*y + offsetY. The inverse solves that linear system for each point. The default
 * constructor leaves every parameter at zero, so the inverse refuses to map until the parameters
 * are set.
 */
package app.transform;

import app.geo.projection.MathHelper;
import app.rotation.CalcMethod;

public class AffineMap implements TransformFunction {
	// transformation parameters
	public double scaleX;
	public double skewX;
	public double offsetX;
	public double skewY;
	public double scaleY;
	public double offsetY;

	public AffineMap() {
		scaleX = skewX = offsetX = 0.0;
		skewY = scaleY = offsetY  = 0.0;
	}

	@Override
	public<T extends TransformFunction> T copy() {
		return (T)new AffineMap(this);
	}

	@Override
	public boolean transformForward(CalcMethod c, app.files.Point2D source, app.files.Point2D result) {
		result.xCoord = source.xCoord*scaleX + source.yCoord*skewX + offsetX;
		result.yCoord = source.xCoord*skewY + source.yCoord*scaleY + offsetY;
		return true;
	}

	@Override
	public boolean transformInverse(CalcMethod c, app.files.Point2D source, app.files.Point2D result) {
		// unpack parameters
		double sx = this.scaleX, ky = this.skewX, tx = this.offsetX;
		double kx = this.skewY, sy = this.scaleY, ty = this.offsetY;
		
		// transformation must be non-singular
		double dInv = sx*sy - kx*ky;
		// dInv is the determinant; note that the local ky holds skewX and kx holds skewY. A zero
		// determinant returns false and leaves result untouched. For example, scaleX=2, scaleY=3
		// and zero skews give 6.
		if (dInv == 0)
			return false;
		
		double xs = source.xCoord*sy;
		double y = source.yCoord;
		result.xCoord = MathHelper.subtractProductAndDivide(sy, tx, xs - y*ky + ky*ty, dInv);
		result.yCoord = MathHelper.subtractProductAndDivide(sx, ty, kx*tx + (y*sx + -source.xCoord*kx), dInv);
		return true;
	}
	
	// copy constructor
	public AffineMap(AffineMap source) {
		this.scaleX = source.scaleX;
		this.skewX = source.skewX;
		this.offsetX = source.offsetX;
		
		this.skewY = source.skewY;
		this.scaleY = source.scaleY;
		this.offsetY = source.offsetY;
	}
}
