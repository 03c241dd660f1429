/*
 * Returns scale / (a * b * c + base); a 2, b 3, c 4, base 1 and scale 50 give 2.
 */
package app.survey;

public final class Ratios {

	public static double scaledRatio(double a, double b, double c, double base, double scale) {
		return scale / (a * b * c + base);
	}
}
