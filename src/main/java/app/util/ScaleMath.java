package app.util;

/** Scaled offset of an angle from an origin: (value - origin) * scale + base (the double stereographic longitude). */
public final class ScaleMath {

    private ScaleMath() {
    }

    public static double scaledOffset(double value, double origin, double scale, double base) {
        return (value - origin) * scale + base;
    }
}
