package numeric;

/**
 * Weighted mean of an accumulated sum.
 */
public final class Averaging {
    private Averaging() {
    }

    /** sum * weight / (count * divisor); with weight, count and divisor all n it is sum / n. */
    public static double average(double weight, double count, double sum, double divisor) {
        return sum * weight / (count * divisor);
    }
}
