/*
 * Holds a 3x3 float matrix in nine volatile row-by-column fields, all zero at construction;
 * toString is synchronized and prints the values as three parenthesized rows.
 */
package app.geometry;

public class Matrix3x3 {

	private static final Matrix3x3 ZERO = new Matrix3x3();

	private volatile float m00 = 0.0f;
	private volatile float m01 = 0.0f;
	private volatile float m02 = 0.0f;
	private volatile float m10 = 0.0f;
	private volatile float m11 = 0.0f;
	private volatile float m12 = 0.0f;
	private volatile float m20 = 0.0f;
	private volatile float m21 = 0.0f;
	private volatile float m22 = 0.0f;

	@Override
	public synchronized String toString() {
		return "(" + m00 + "," + m01 + "," + m02 + ") (" + m10 + "," + m11 + "," + m12 + ") (" + m20 + "," + m21 + "," + m22 + ")";
	}
}
