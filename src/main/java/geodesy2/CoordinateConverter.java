/*
 * Declares a coordinate converter with forward and inverse Point3D conversion and a settable
 * output ViewState.
 */
package geodesy2;

import app.files.Point3D;

public interface CoordinateConverter extends CoordinateSystem2 {
    ViewState getOutput();

    boolean forward(Point3D source, Point3D target);

    boolean inverse(Point3D source, Point3D target);

    boolean setOutput(ViewState state);
}
