/*
 * Pairs a working value, starting at 0.0, with the initial value given.
 */
package app.gnss.cube;

public class DoubleHolder {
    public double value;
    public double initial;

    public DoubleHolder(double initialValue) {
        value = 0.0;
        initial = initialValue;
    }
}
