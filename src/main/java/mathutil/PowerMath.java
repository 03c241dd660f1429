package mathutil;

/**
 * Power helpers used by the GNSS solution code.
 */
public final class PowerMath {

    private PowerMath() {
    }

    /**
     * Root of value raised to power plus sum, for example rootOfPowerSum(3, 2, 16) = 5 (the
     * length of a vector from one component and the square of the other).
     */
    public static double rootOfPowerSum(double value, double power, double sum) {
        return Math.sqrt(Math.pow(value, power) + sum);
    }
}
