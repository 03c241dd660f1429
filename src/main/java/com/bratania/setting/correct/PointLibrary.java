/*
 * Every method body here is throw null, which throws NullPointerException, so a usable point
 * library must override all four; engine is a protected CalculatorHolder field.
 */
package com.bratania.setting.correct;

import com.bratania.cube.ControlPointParams;

/** Point library interface; the operations are provided by subclasses. */
public class PointLibrary {

    protected CalculatorHolder engine;

    public boolean getPoint(int index, ControlPointParams accessor) {
        throw null;
    }

    public int getPointCount() {
        throw null;
    }

    public int addPoint(ControlPointParams point) {
        throw null;
    }

    public int countUsedPoints(boolean usePlane, boolean useHeight) {
        throw null;
    }
}
