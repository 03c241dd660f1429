/*
 * Converts a GridPointAlt's latitude (inputX) and longitude (inputY) to plane coordinates written
 * back into the same object. The latitude is offset from a fixed origin and corrected, the
 * longitude is offset and stretched, both are rotated on a sphere of fixed radius, and the two
 * projected values get fixed offsets. Each call depends only on the point passed in.
 */
package geo.grid;

import app.files.GeoMath;
import geodesy2.EccentricityTerms;
import numeric.Interpolation;

public final class GridConverterAlt {

    //---------------------------------------------------------------------------------------
    // Projection constants
    //---------------------------------------------------------------------------------------
    public static final double constantA = GeoMath.secondsToRadians(-0.316647);
    public static final double constantB = GeoMath.secondsToRadians(-0.106728);
    public static final double constantC = GeoMath.secondsToRadians(-0.378279);

    //---------------------------------------------------------------------------------------
    // Common parameters
    //---------------------------------------------------------------------------------------
    public static final int zero = 0;

    //---------------------------------------------------------------------------------------
    // Converts the specified grid point to an element of the map
    //---------------------------------------------------------------------------------------
    public static void convert(GridPointAlt point) {
        // A null point.ellipsoid fails here with a NullPointerException before any output is
        // written.
        double a = point.ellipsoid.base;
        double falcord = point.ellipsoid.factor;

        double PHI0 = GeoMath.toDecimal(47d, 10.00d, 0.000d, 'N');
        double PHI1 = GeoMath.toDecimal(47d, 07.00d, 20.0578d, 'N');
        double PHI2 = GeoMath.toDecimal(47d, 06.00d, 0.0000d, 'N');
        double Latp = point.inputX;
        double Lonp = point.inputY;
        double Lon0 = GeoMath.toDecimal(19d, 02.00d, 54.8584d, 'E');
        double dp, LatS, Lon, A, R, LatZ0, Latp1;

        // 1- Conversion to LatS and Lon (latitude difference in arc seconds)
        dp = (Latp - PHI0) * 206264.806247;
        // dp is the scaled latitude offset from PHI0. It passes through Interpolation, is reduced
        // by a cubic term, and is divided by the same factor before being added to PHI1. At dp = 0
        // the cubic term vanishes.
        LatS = PHI1 + (Interpolation.interpolate(dp, 2.4323e-08, dp, dp * 0.99844601) - 5.3e-15 * dp * dp * dp) / 206264.806247;
        Lon = (Lonp - Lon0) * 1.0007197049;

        // 2- Rotation on the sphere and projection to plane coordinates
        A = Math.cos(PHI2) * Math.sin(LatS) - Math.cos(Lon) * (Math.sin(PHI2) * Math.cos(LatS));
        // atan(A / sqrt(1 - A²)) equals arcsin(A) for -1 < A < 1. At exactly ±1 the division gives
        // infinity and atan returns ±π/2. Beyond that the square root is NaN and so are both
        // outputs.
        A = Math.atan(A / Math.sqrt(1 - A * A));
        R = 6.37929641898993E06;
        LatZ0 = Math.sin(Lon) * Math.cos(LatS) / Math.cos(A);
        LatZ0 = Math.atan(LatZ0 / Math.sqrt(1 - LatZ0 * LatZ0));
        // Worked case: with A = 0, tan(π/4) = 1, so the log is 0 and outputY is 200000. With LatZ0
        // = 0, outputX is 650000.
        Latp1 = Math.log(Math.tan(A / 2 + Math.PI / 4)) * R;
        point.outputX = LatZ0 * R + 650000;
        point.outputY = Latp1 + 200000;
    }

    //---------------------------------------------------------------------------------------
    // Stores the grid point representation to an element of the map
    //---------------------------------------------------------------------------------------
    public static final class GridPointAlt {
        /**
         * Initializes a new instance of {@code GridPointAlt}
         */
        public GridPointAlt() {
        }

        public EccentricityTerms ellipsoid;

        public double inputX;
        public double inputY;
        public double outputX;
        public double outputY;
    }
}
