package numeric;

/**
 * Gives a value the sign of its sign factors: every caller passes one sign (+1 or -1) four times
 * and the value once, at whichever position, and means sign × value (the stake result's side
 * sign on an offset, the minus of a typed angle).
 */
public final class SignProduct {

    private SignProduct() {
    }

    public static double apply(double a, double b, double c, double d, double e) {
        // four equal signs multiply to +1, so the product alone would drop the sign: of a and b at
        // most one is the value, so equal a and b give the sign, else c does
        double product = a * b * c * d * e;
        double sign = a == b ? a : c;
        return sign < 0 ? -product : product;
    }
}
