/*
 * Evaluates two fixed polynomials, up to fourth order, in the offsets u and v of a point from
 * (654000, 1089000). KrovakCorrectedProjector subtracts the results from its uncorrected
 * coordinates. Both methods are static and keep no state.
 */
package geo.krovak;

import cogo.MathUtil;
import numeric.Interpolation;

// polynomial corrections applied to the modified Krovak projection
public class KrovakCorrection {

    public static double deltaEasting(double krovakNorthing, double krovakEasting) {
        // At the centre point u = v = 0, so every term outside the linear helper call vanishes.
        double u = krovakNorthing - (double) 654000;
        double v = krovakEasting - (double) 1089000;

        double linear = MathUtil.subtractProduct(u, 3.04747143e-12, v,
                1.193845912e-07 * v + 0.02946529277 - -4.668270147e-07 * u);
        double v2 = v * v;
        double u2 = u * u;
        // diff = v² − u² is shared by the second-order term and the fourth-order u·v·diff term.
        double diff = v2 - u2;

        // The fourth-order group is scaled by one coefficient; it is followed by the u·v·diff
        // term, the third-order terms built on v² − 3u² and 3v² − u², the second-order diff term
        // and linear.
        return (Interpolation.mulAdd(u2, u, u, v2 * v * v) - 6.0 * v * v * u * u) * -3.689471323e-24
                + (-3.3324334072e-23 * u * v * diff
                + ((v2 - u * 3.0 * u) * (1.696780024e-18 * v)
                + (9.233980362e-12 * diff + linear)
                - (3.0 * v * v - u2) * (4.408314235e-18 * u)));
    }

    public static double deltaNorthing(double krovakNorthing, double krovakEasting) {
        double u = krovakNorthing - (double) 654000;
        double v = krovakEasting - (double) 1089000;

        double linear = Interpolation.mulAdd(u, 1.8467960724e-11, v,
                -4.668270147e-07 * v + (1.193845912e-07 * u + 0.02515965696));
        double v2 = v * v;
        double u2 = u * u;
        double diff = v2 - u2;

        // Same structure as deltaEasting with different coefficients; the two third-order
        // coefficients swap which of u and v they multiply.
        return (Interpolation.mulAdd(u2, u, u, v2 * v * v) - 6.0 * v * v * u * u) * -8.331083518e-24
                + ((3.0 * v * v - u2) * (1.696780024e-18 * u)
                + ((v2 - u * 3.0 * u) * (4.408314235e-18 * v) + (1.523735715e-12 * diff + linear))
                - -1.4757885292e-23 * u * v * diff);
    }
}
