package geomath;

/**
 * Scale of a transverse-style projection away from its central line.
 */
public final class ScaleMath {

    private ScaleMath() {
    }

    /**
     * Mean scale of a line whose ends lie y1 and y2 off the central line, on a sphere of radius r,
     * with central scale k0: k0 (1 + (y1² + y1·y2 + y2²) / 6r²). With y1 = y2 = y it is the point
     * scale k0 (1 + y² / 2r²).
     */
    public static double pointScale(double k0, double r, double y1, double y2) {
        return k0 * (1.0 + (y1 * y1 + y1 * y2 + y2 * y2) / (6.0 * r * r));
    }
}
