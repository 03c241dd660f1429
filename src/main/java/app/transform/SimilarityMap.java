/*
 * Subtracts origin from the point and applies a 2x2 linear map plus offset: x' = scale*x +
 * rotationCos*y + offsetX and y' = shear*x + rotationSin*y + offsetY. The forward direction does
 * not add origin back. The inverse subtracts the offsets, solves the 2x2 system and then adds
 * origin, so the two directions round-trip while the matrix is non-singular. The all-zero default
 * is singular.
 */
package app.transform;

import app.rotation.CalcMethod;

public final class SimilarityMap implements TransformFunction {
	// transformation parameters
	public app.files.Point2D origin;
	public double scale;
	public double rotationCos;
	public double rotationSin;
	public double shear;
	public double offsetX;
	public double offsetY;

	public SimilarityMap() {
		origin = new app.files.Point2D();
		scale = rotationCos = rotationSin = shear = 0.0;
		offsetX = offsetY = 0.0;
	}
	
	@Override
	public<T extends TransformFunction> T copy() {
		return (T)new SimilarityMap(this);
	}
	
	@Override
	public boolean transformForward(CalcMethod c, app.files.Point2D source, app.files.Point2D result) {
		// translate to origin
		double x = source.xCoord - origin.xCoord;
		double y = source.yCoord - origin.yCoord;

		// apply transform and translate back to the result origin
		result.xCoord = scale*x + rotationCos*y + offsetX;
		result.yCoord = shear*x + rotationSin*y + offsetY;
		return true;
	}

	@Override
	public boolean transformInverse(CalcMethod c, app.files.Point2D source, app.files.Point2D result) {
		// unpack parameters for speed and readability
		double sx = this.scale, ky = this.rotationCos;
		double rx = this.rotationSin, kx = this.shear;
		double tx = this.offsetX;
		double ty = this.offsetY;

		// dInv is the negated determinant, rotationCos*shear - scale*rotationSin. xInv and yInv
		// are negated as well, so the signs cancel in both quotients. A zero value returns false
		// with result untouched.
		double dInv = ky*kx - sx*rx;
		if (dInv == 0)		// singular transformation
			return false;
		
		// transform to origin
		double xInv = tx - source.xCoord;
		double yInv = ty - source.yCoord;

		result.xCoord = ( xInv*rx - yInv*ky ) / dInv + origin.xCoord;
		// (tx - source.xCoord) here is the same value as xInv.
		result.yCoord = ( yInv*sx - (tx - source.xCoord)*kx ) / dInv + origin.yCoord;
		return true;
	}
	
	// copy constructor
	public SimilarityMap(SimilarityMap source) {
		this.origin = source.origin.copy();
		this.scale = source.scale;
		this.rotationCos = source.rotationCos;
		this.rotationSin = source.rotationSin;
		this.shear = source.shear;
		this.offsetX = source.offsetX;
		this.offsetY = source.offsetY;
	}
}
