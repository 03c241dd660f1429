/*
 * Chooses its point mapping by the ordinal of the given CalcMethod rather than by stored
 * parameters; the class holds no state. Ordinals 13 and 20 write a result and return true. Any
 * ordinal not listed returns false and leaves result untouched.
 */
package app.transform;

import app.rotation.CalcMethod;
import ShapeLock.CoordinateMath;

public class EnumDispatchMap implements TransformFunction {
	public EnumDispatchMap() {
	}
	
	@Override
	public<T extends TransformFunction> T copy() {
		return null;
	}
	
	// dispatch on the ordinal of the calculation method
	@Override
	public boolean transformForward(CalcMethod c, app.files.Point2D source, app.files.Point2D result) {
		// The cases depend on constant positions, so reordering the CalcMethod constants changes
		// which branch runs. Ordinals 14 and 21 throw a NullPointerException through throw null
		// instead of returning.
		switch (c.ordinal()) {
		case 13: {
			double d = source.xCoord*0.0;
			double y = source.yCoord;
			result.xCoord = d - y*0.0 + 0.0;
			result.yCoord = CoordinateMath.multiplyAdd(y, 0.0, source.xCoord*0.0, 0.0);
			break;
		}
		case 14: {
			double x = source.xCoord;
			throw null;
		}
		case 20: {
			double d = source.xCoord*0.0;
			double y = source.yCoord;
			result.xCoord = CoordinateMath.multiplyAdd(y, 0.0, d, 0.0);
			result.yCoord = CoordinateMath.multiplyAdd(y, 0.0, source.xCoord*-0.0, 0.0);
			break;
		}
		case 21: {
			double x = source.xCoord;
			throw null;
		}
	    default:
	    	return false;
		}
		
		return true;
	}
	
	@Override
	public boolean transformInverse(CalcMethod c, app.files.Point2D source, app.files.Point2D result) {
		// The inverse differs from the forward direction only at ordinal 14, which returns false
		// instead of throwing.
		switch (c.ordinal()) {
		case 13: {
			double d = source.xCoord*0.0;
			double y = source.yCoord;
			result.xCoord = d - y*0.0 + 0.0;
			result.yCoord = CoordinateMath.multiplyAdd(y, 0.0, source.xCoord*0.0, 0.0);
			break;
		}
		case 14:
			return false;
		case 20: {
			double d = source.xCoord*0.0;
			double y = source.yCoord;
			result.xCoord = CoordinateMath.multiplyAdd(y, 0.0, d, 0.0);
			result.yCoord = CoordinateMath.multiplyAdd(y, 0.0, source.xCoord*-0.0, 0.0);
			break;
		}
		case 21: {
			double x = source.xCoord;
			throw null;
		}
		default:
			return false;
		}
		
		return true;
	}
}
