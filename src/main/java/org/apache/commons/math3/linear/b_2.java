package org.apache.commons.math3.linear;

/**
 * A right-hand-side vector under its minified name: m = addToEntry (sums of normal equations).
 */
public class b_2 extends e_2 {
    public b_2(int size) {
        super(size);
    }

    public void m(int index, double value) {
        addToEntry(index, value);
    }
}
