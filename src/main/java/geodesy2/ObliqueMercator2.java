/*
 * Projects latitude and longitude onto a plane using settings fixed at construction. The
 * constructor builds a ProjectionSetup from two values and caches the sine and cosine of the angle
 * left in buffer[0], together with twice the reported scale; project reuses these on every call.
 */
package geodesy2;

import app.files.Point2D;
import numeric.Interpolation;

public class ObliqueMercator2 {
    private final ProjectionState state = new ProjectionState();

    public ObliqueMercator2(double a, double b) {
        double[] scaleOut = new double[1];
        // buffer[0] and scaleOut[0] are read right after this call, as an angle and a scale.
        state.parameters = new ProjectionSetup(a, b, state.buffer, scaleOut);
        state.sine = Math.sin(state.buffer[0]);
        state.cosine = Math.cos(state.buffer[0]);
        state.scale = scaleOut[0] * 2.0D;
    }

    /**
     * a is turned into a sphere latitude e and b is multiplied by params.radius. c scales the
     * output linearly, so doubling c doubles both coordinates.
     */
    public Point2D project(double a, double b, double c) {
        Point2D point = new Point2D();
        ProjectionSetup setup = state.parameters;
        // latitude on the conformal sphere
        double d = Math.pow(Math.tan(0.5D * a + 0.78539816339744828D), setup.params.radius) * setup.params.scale;
        double e = Math.sin(a) * setup.params.eccentricity;
        e = Math.atan(Math.pow((1.0D - e) / (e + 1.0D), setup.params.ePow) * d) * 2D - 1.5707963267948966D;
        d = setup.params.radius * b;
        b = Math.sin(e);
        double f = Math.cos(e);
        e = Math.cos(d);
        double g = state.sine * b + 1.0D;
        e = Interpolation.multiplyAdd(state.cosine, f, e, g);
        // A zero denominator returns a point with its default coordinates instead of dividing by
        // zero.
        if (e == 0.0D) {
            return point;
        }
        e = state.scale * c / e;
        point.xCoord = Math.sin(d) * (e * f);
        point.yCoord = e * (state.cosine * b - state.sine * f * Math.cos(d));
        return point;
    }

    public static final class ProjectionState {
        public double cosine;
        public double sine;
        public double scale;
        public ProjectionSetup parameters;
        public double[] buffer = new double[1];

        public ProjectionState() {
        }
    }
}
