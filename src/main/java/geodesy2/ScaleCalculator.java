/*
 * Derives east and north values for a point offset from a given latitude and longitude, using a
 * projection model's meridian and parallel scales together with its computeDestination result. The
 * model's offset is set to delta for the duration of the computation.
 */
package geodesy2;

import app.files.Point3D;

public class ScaleCalculator {

    public ScaleCalculator() {

    }

    /**
     * Carries the inputs and the two outputs; scaleEast and scaleNorth are written only when
     * computeScaleFactors returns true.
     */
    public static final class ScaleInput {

        public ProjectionModel projection;
        public double latitude;
        public double longitude;
        public double delta;
        public double eastOffset;
        public double northOffset;

        public double scaleEast;
        public double scaleNorth;

    }

    public static boolean computeScaleFactors(ScaleInput scaleInput) {

        boolean aok = false;
        Point3D position;

        try {

            scaleInput.projection.setOffset(scaleInput.delta);

            double[] meridianScale = new double[1];
            scaleInput.projection.getMeridianScale(scaleInput.latitude, meridianScale);

            double[] parallelScale = new double[1];
            scaleInput.projection.getParallelScale(scaleInput.latitude, parallelScale);
            // A zero scale would divide by zero in the correction, so the method reports failure
            // instead.
            if (meridianScale[0] == 0. || parallelScale[0] == 0.)
                aok = false;
            else {

                position = new Point3D();
                scaleInput.projection.computeDestination(
                        scaleInput.latitude, scaleInput.longitude,
                        scaleInput.eastOffset, scaleInput.northOffset,
                        position);

                double distance = position.xCoord;
                double angle = position.yCoord;
                // position's x is used as a distance d and its y as an angle θ in radians;
                // correction = |d²·cosθ·sinθ / (6·M·N)|, so d = 1000, θ = π/4 and M = N = 6 400
                // 000 give about 2.0e-9.
                double correction = Math.abs(distance * distance * Math.cos(angle) * Math.sin(angle)
                        / (meridianScale[0] * 6. * parallelScale[0]));
                scaleInput.scaleNorth = 0. + distance * Math.sin(angle - correction);
                scaleInput.scaleEast = 0. + distance * Math.cos(angle - correction * 2.);
                aok = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            aok = false;
        } finally {
            // Runs on every exit, including the zero-scale case and exceptions, calling setOffset
            // with the negated delta.
            scaleInput.projection.setOffset(-scaleInput.delta);
        }
        return aok;
    }

}
