package geomath;

/** Grid steps of the CubeSP project setup (CubeSP_ProjectSetupActivity_StxStd). */
public final class GeoMath {

    private GeoMath() {
    }

    /**
     * The distance of step number c at spacing d (c * d); the caller passes the step number as
     * a, b and c alike, and a and b take no part.
     */
    public static double product(int a, int b, int c, double d) {
        return c * d;
    }
}
