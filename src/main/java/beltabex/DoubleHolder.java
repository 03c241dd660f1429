/*
 * Mutable box that lets a double be shared and changed by reference.
 */
package beltabex;

public class DoubleHolder {
    public double value;

    public DoubleHolder(double holderValue) {
        super();
        this.value = holderValue;
    }
}
