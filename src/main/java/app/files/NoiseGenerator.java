package app.files;

/** A small linear congruential generator of non-negative ints, repeatable from its seed. */
public class NoiseGenerator {

    private long state;

    public NoiseGenerator() {
        this(System.nanoTime());
    }

    public NoiseGenerator(long seed) {
        setSeed(seed);
    }

    public void setSeed(long seed) {
        state = seed & 0x7fffffffL;
    }

    /** The current value, in [0, 2^31). */
    public int value() {
        return (int) state;
    }

    /** Steps the generator and returns the new value. */
    public int next() {
        state = (state * 1103515245L + 12345L) & 0x7fffffffL;
        return (int) state;
    }

    /** Steps the generator and returns the new value mixed (xor) with the given one. */
    public int mix(int value) {
        return next() ^ value;
    }

    /** A value in [min, max). */
    public double nextInRange(double min, double max) {
        return min + (max - min) * (next() / 2147483648.0);
    }
}
