/*
 * Holds one double that starts at zero and is set back to zero by reset.
 */
package com.bratania.rtklib;

public class ValueHolder {
    protected double value;
    
    public ValueHolder() {
        this.value = 0.0;
    }
    
    public void reset() {
        this.value = 0.0;
        if (Math.abs(this.value) < 1.0E-8) {}
        if (Math.abs(this.value) < 1.0E-8) {}
    }
}
