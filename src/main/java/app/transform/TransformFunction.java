package app.transform;

import app.rotation.CalcMethod;

/**
 * Two-way 2D point mapping: each method writes into a result point supplied by the caller and
 * returns whether the point could be mapped.
 */
public interface TransformFunction {
	// copy content of given transform function
	<T extends TransformFunction> T copy();

	boolean transformForward(CalcMethod c, app.files.Point2D source, app.files.Point2D result);

	boolean transformInverse(CalcMethod c, app.files.Point2D source, app.files.Point2D result);	
}
