package org.apache.commons.math3.linear;

/**
 * A real vector under its minified name: f = getEntry, j = setEntry, e = getDimension.
 */
public class e_2 extends ArrayRealVector {
    public e_2(int size) {
        super(size);
    }

    public e_2(double[] values) {
        super(values);
    }

    public e_2(RealVector v) {
        super(v);
    }

    public double f(int index) {
        return getEntry(index);
    }

    public void j(int index, double value) {
        setEntry(index, value);
    }

    public int e() {
        return getDimension();
    }
}
