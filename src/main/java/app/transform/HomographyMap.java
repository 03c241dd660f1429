/*
 * Maps points through a projective transform whose eight coefficients are the fields m00 to m21.
 * Both directions compute a denominator for each point and return false, leaving result unchanged,
 * when it is exactly zero. m00 and m11 start at 1 and all other coefficients start at 0.
 */
package app.transform;

import app.rotation.CalcMethod;
import cogo.MathUtil;
import ShapeLock.CoordinateMath;
import numeric.Interpolation;

public class HomographyMap implements TransformFunction {
	public double m00, m01, m02;
	public double m10, m11, m12;
	public double m20, m21;

	public HomographyMap() {
		m00 = m01 = m02 = 0.0;
		m10 = m11 = m12 = 0.0;
		m20 = m21 = 0.0;
		// This assignment comes after the zeroing line so that the diagonal ends at 1.
		m00 = m11 = 1.0;
	}

	@Override
	public <T extends TransformFunction> T copy() {
		return (T)new HomographyMap(this);
	}

	@Override
	public boolean transformForward(CalcMethod c, app.files.Point2D source, app.files.Point2D result) {
		double h00 = m00, h01 = m01, h02 = m02;
		double h10 = m10, h11 = m11, h12 = m12;
		double h20 = m20, h21 = m21;

		double x = source.xCoord;
		double y = source.yCoord;
		double w = CoordinateMath.multiplyAdd(h21, y, h20*x, 1.0);
		// Division by a zero w is undefined, so the method returns false before result is written.
		if (w == 0)
			return false;

		result.xCoord = (h01*y + h00*x + h02) / w;
		result.yCoord = (h11*y + h10*source.xCoord + h12) / w;
		return true;
	}

	@Override
	public boolean transformInverse(CalcMethod c, app.files.Point2D source, app.files.Point2D result) {
		double h00 = m00, h01 = m01, h02 = m02;
		double h10 = m10, h11 = m11, h12 = m12;
		double h20 = m20, h21 = m21;

		// denominator of the inverse mapping for the given point
		double y = source.yCoord;
		// The inverse denominator depends on the source coordinates, so it is rebuilt for every
		// point rather than stored.
		double partial = MathUtil.subtractProduct(h01, h20, y, h01*h10 + (h00*h21*y + -h00*h11));
		double x = source.xCoord;
		double det = Interpolation.addTripleProduct(h11, h20, x, partial - h10*h21*x);
		// A zero value returns false with result untouched, the same as in the forward direction.
		if (det == 0)
			return false;

		result.xCoord = (h21*h12*x + (MathUtil.subtractProduct(h02, h21, y, h01*y + -h01*h12 + h02*h11) - h11*x)) / det;
		double yPart = Interpolation.addTripleProduct(h02, h20, y, h00*h12 - h00*y - h02*h10);
		double xNew = source.xCoord;
		result.yCoord = (h10*xNew + yPart - h12*h20*xNew) / det;
		return true;
	}

	// copy constructor
	public HomographyMap(HomographyMap source) {
		m00 = source.m00; m01 = source.m01; m02 = source.m02;
		m10 = source.m10; m11 = source.m11; m12 = source.m12;
		m20 = source.m20; m21 = source.m21;
	}
}
