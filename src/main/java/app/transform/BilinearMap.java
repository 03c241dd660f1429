/*
 * Maps points with a bilinear polynomial: each output is a weighted sum of x, y and the product
 * x*y plus an offset. For example, scaleX=2, scaleXY=1 and all other x terms 0 send (1, 3) to x' =
 * 2 + 3 = 5. The default constructor zeroes every coefficient, so every point maps to (0, 0) until
 * they are set. Both directions return true for any input.
 */
package app.transform;

import app.rotation.CalcMethod;

public final class BilinearMap implements TransformFunction {	
	// transformation parameters
	public double offsetX;
	public double scaleX;
	public double skewX;
	public double scaleXY;
	public double offsetY;
	public double skewY;
	public double scaleY;
	public double scaleYZ;

	public BilinearMap() {
		offsetX = scaleX = skewX = scaleXY = 0.0;
		offsetY = skewY = scaleY = scaleYZ = 0.0;
	}
	
	@Override
	public<T extends TransformFunction> T copy() {
		return (T)new BilinearMap(this);
	}
	
	@Override
	public boolean transformForward(CalcMethod c, app.files.Point2D source, app.files.Point2D result) {
		// scaleXY weights the x*y product in the x output, and scaleYZ weights it in the y output.
		result.xCoord = scaleX*source.xCoord + skewX*source.yCoord + source.xCoord*source.yCoord*scaleXY + offsetX;
		result.yCoord = skewY*source.xCoord + scaleY*source.yCoord + source.xCoord*source.yCoord*scaleYZ + offsetY;
		return true;
	}
	
	// same mapping as the forward direction
	@Override
	public boolean transformInverse(CalcMethod c, app.files.Point2D source, app.files.Point2D result) {
		result.xCoord = scaleX*source.xCoord + skewX*source.yCoord + source.xCoord*source.yCoord*scaleXY + offsetX;
		result.yCoord = skewY*source.xCoord + scaleY*source.yCoord + source.xCoord*source.yCoord*scaleYZ + offsetY;
		return true;
	}
	
	// copy constructor
	public BilinearMap(BilinearMap source) {
		offsetX = source.offsetX;
		scaleX = source.scaleX;
		skewX = source.skewX;
		scaleXY = source.scaleXY;
		offsetY = source.offsetY;
		skewY = source.skewY;
		scaleY = source.scaleY;
		scaleYZ = source.scaleYZ;
	}
}
