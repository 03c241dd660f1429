package numeric;

/** A product of five factors, as the stake result applies its side sign to an offset. */
public final class SignProduct {

    private SignProduct() {
    }

    public static double apply(double a, double b, double c, double d, double e) {
        return a * b * c * d * e;
    }
}
