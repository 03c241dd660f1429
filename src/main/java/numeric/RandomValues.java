package numeric;

import java.util.Random;

/**
 * Random numbers for the network adjustment: a uniform value moves coincident approximate points
 * apart before a direction is formed.
 */
public final class RandomValues {
    private static final Random RANDOM = new Random();

    private RandomValues() {
    }

    /** A value drawn uniformly from [min, max). */
    public static double uniform(double min, double max) {
        return min + (max - min) * RANDOM.nextDouble();
    }
}
