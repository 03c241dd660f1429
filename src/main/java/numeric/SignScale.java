package numeric;

/** A product of four factors, as the stake result applies its side sign to an offset. */
public final class SignScale {

    private SignScale() {
    }

    public static double apply(double a, double b, double c, double d) {
        return a * b * c * d;
    }
}
