/*
 * Computes (a * b + c) * d; each named method below hands its four arguments unchanged to
 * evaluate, so all give the same result.
 */
package unnamed;

/** One step of a Horner-style series: {@code (a * b + c) * d}. */
public final class ArithmeticSeries {

    private ArithmeticSeries() {
    }

    public static double evaluate(double a, double b, double c, double d) {
        // For a=2, b=3, c=1, d=0.5 the result is (6 + 1) * 0.5 = 3.5.
        return (a * b + c) * d;
    }

    public static double combine(double a, double b, double c, double d) { return evaluate(a, b, c, d); }
    public static double mulAddScale(double a, double b, double c, double d) { return evaluate(a, b, c, d); }
    public static double scaledShift(double a, double b, double c, double d) { return evaluate(a, b, c, d); }
    public static double scaledSum(double a, double b, double c, double d) { return evaluate(a, b, c, d); }
    public static double smooth(double a, double b, double c, double d) { return evaluate(a, b, c, d); }
}
