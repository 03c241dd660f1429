/*
 * Returns base minus (gain / k) * c; gain 6, k 3, c 2 and base 10 give 6.
 */
package app.survey;

public final class Adjustment {

	public static double residual(double gain, double k, double c, double base) {
		return base - (gain / k) * c;
	}
}
