package geometry;

/** An angle in degrees (a * b / c, with b = pi and c = 180) added to one in radians (d). */
public final class AngleMath {

    private AngleMath() {
    }

    public static double addDegrees(double a, double b, double c, double d) {
        return a * b / c + d;
    }
}
