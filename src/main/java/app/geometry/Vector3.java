/*
 * Poolable three-component double vector; the constructor calls reset, which zeroes every
 * coordinate.
 */
package app.geometry;

public class Vector3 extends Poolable {
	public double x;
	public double y;
	public double z;

	public Vector3() {
		reset();
	}

	public void reset() {
		x = y = z = 0.0;
	}
}
