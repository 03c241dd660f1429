/*
 * Returns d minus the product a·b·c; e.g. (2, 3, 4, 30) gives 6.
 */
package cogo;

public final class MathUtil {
	
	public static double subtractProduct(double a, double b, double c, double d) {
		return d - a * b * c;
	}

}
