package reedsolomon;

public final class GaloisField {

    /**
     * 929 is prime, so arithmetic is on integers mod 929, and 3 generates the nonzero elements.
     */
    public static final GaloisField FIELD_929 = new GaloisField(929, 3);

    private final int[] exponents;
    private final int[] logs;
    private final GaloisPoly zero;
    private final GaloisPoly one;

    /**
     * <p>Create a representation of GF(size) using the given generator.</p>
     *
     * @param primitive generator of the multiplicative group of GF(size)
     */
    private GaloisField(int size, int primitive) {
        exponents = new int[size];
        logs = new int[size];
        int x = 1;
        // exponents[i] = 3^i mod 929, e.g. 1, 3, 9, 27. The last entry, exponents[928], wraps to
        // 1, so inverse(1) can index it.
        for (int i = 0; i < size; i++) {
            exponents[i] = x;
            x = (x * primitive) % size;
        }
        // Stops before i = 928 so logs[1] stays 0 instead of 928.
        for (int i = 0; i < size - 1; i++) {
            logs[exponents[i]] = i;
        }
        // logs[0] == 0 but this should never be used
        zero = new GaloisPoly(this, new int[]{0});
        one = new GaloisPoly(this, new int[]{1});
    }

    /**
     * @return the monomial representing coefficient * x^degree
     */
    GaloisPoly monomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return zero;
        }
        int[] coefficients = new int[degree + 1];
        // Index 0 is the highest-degree coefficient.
        coefficients[0] = coefficient;
        return new GaloisPoly(this, coefficients);
    }

    int add(int a, int b) {
        // Fixed to modulus 929, matching the only instance.
        return (a + b) % 929;
    }

    int subtract(int a, int b) {
        // Adding 929 first keeps the value nonnegative for operands in 0..928.
        return (a + 929 - b) % 929;
    }

    /**
     * @return the generator raised to the given power in GF(size)
     */
    int exp(int power) {
        // power must be in 0..928, or the table lookup throws.
        return exponents[power];
    }

    /**
     * @return discrete log of a in GF(size)
     */
    int log(int a) {
        if (a == 0) {
            throw new IllegalArgumentException();
        }
        return logs[a];
    }

    /**
     * @return multiplicative inverse of a
     */
    int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // a^-1 = 3^(928 - log a). For a = 3, this is exponents[927].
        return exponents[929 - logs[a] - 1];
    }

    /**
     * @return product of a and b in GF(size)
     */
    int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Exponents add modulo 928, the order of the nonzero group.
        return exponents[(logs[a] + logs[b]) % (929 - 1)];
    }

    int size() {
        return 929;
    }

    GaloisPoly zero() {
        return zero;
    }

    GaloisPoly one() {
        return one;
    }

}
