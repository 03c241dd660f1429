package app.util;

/** Line scale factors of grid projections and the check of CAD line-type ids. */
public final class GridConverter {

    private GridConverter() {
    }

    /**
     * Scale factor of a line between two grid offsets from the central line, for a projection with
     * scale k0 on that line and radius r: k0 * (1 + (x1² + x1·x2 + x2²) / (6 r²)).
     */
    public static double gridScale(double k0, double r, double x1, double x2) {
        return k0 * (1.0 + (x1 * x1 + x1 * x2 + x2 * x2) / (6.0 * r * r));
    }

    public static double lineScale(double k0, double r, double x1, double x2) { return gridScale(k0, r, x1, x2); }
    public static double localScale(double k0, double r, double x1, double x2) { return gridScale(k0, r, x1, x2); }
    public static double convert(double k0, double r, double x1, double x2) { return gridScale(k0, r, x1, x2); }

    /** Line-type ids are table indexes: 0 (continuous) and up; negatives mark "none" or "missing". */
    public static boolean isValidLineType(int id) {
        return id >= 0;
    }
}
