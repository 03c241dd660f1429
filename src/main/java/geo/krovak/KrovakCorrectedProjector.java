/*
 * Projects a latitude and longitude to plane coordinates with the same Krovak formulas as
 * KrovakProjector, but with the reference angles and scale fixed in code. It then subtracts
 * polynomial deltas from KrovakCorrection. No false easting or northing is added. The orientation
 * decides the final signs. Results are written back into the CorrectedParams passed in.
 */
package geo.krovak;

import androidx.appcompat.app.SinTermSum;
import app.files.GeoMath;
import geodesy2.EccentricityTerms;

public class KrovakCorrectedProjector {

    /**
     * Mutable in/out record: fill ellipsoid, orientation, latitude and longitude, call project,
     * then read easting and northing, which project overwrites.
     */
    static public final class CorrectedParams {
        // ellipsoid
        public EccentricityTerms ellipsoid;

        // orientation
        public KrovakOrientation orientation;

        // input longitude
        public double longitude;

        // output, projected values
        public double easting;
        public double northing;

        // input latitude
        public double latitude;
    }

    public static void project(CorrectedParams params) {
        EccentricityTerms e = params.ellipsoid;
        double a = e.base;
        double e2 = e.factor;
        double e3 = Math.sqrt(e2);

        // These four angles and the 0.9999 factor below stand in the same formula positions as
        // KrovakProjector's latitudeRef, longitudeRef, azimuth, coneAngle and scale.
        double H1 = GeoMath.toDecimal(49.0, 30.0, 0.0);
        double Hp = GeoMath.toDecimal(42.0, 30.0, 0.0);
        double R1 = GeoMath.toDecimal(30.0, 17.0, 17.30311);
        double Hc = GeoMath.toDecimal(78.0, 30.0, 0.0);

        double oneMinusE2 = 1.0 - e2;
        double ns = Math.sqrt(oneMinusE2) * a / (1.0 - Math.pow(Math.sin(H1), 2.0) * e2);
        double nt = Math.sqrt(Math.pow(Math.cos(H1), 4.0) * e2 / oneMinusE2 + 1.0);

        double u = Math.tan(Math.asin(Math.sin(H1) / nt) / 2.0 + (Math.PI / 4));

        double s = SinTermSum.sinTimesPlus(H1, e3, 1.0) / (1.0 - Math.sin(H1) * e3);
        double rs = e3 * nt / 2.0;
        double s_ = Math.pow(s, rs) * u / Math.pow(Math.tan(H1 / 2.0 + (Math.PI / 4)), nt);

        double sin_Hc = Math.sin(Hc);
        double r = ns * 0.9999 / Math.tan(Hc);

        // offset of the Ferro meridian
        double H_c_I = GeoMath.toDecimal(17.0, 40.0, 0.0);
        double latitude = params.latitude;
        // The input longitude is shifted by the fixed offset before its difference from Hp is
        // taken.
        double longitude = params.longitude + H_c_I;

        // b carries the input latitude onto the sphere with the nt, s_ and rs derived from H1; b1
        // is the longitude difference scaled by nt.
        double b = (Math.atan(Math.pow(Math.tan(latitude / 2.0 + (Math.PI / 4.0)), nt) * s_
                / Math.pow(SinTermSum.sinTimesPlus(latitude, e3, 1.0) / (1.0 - Math.sin(latitude) * e3), rs)) - (Math.PI / 4.0)) * 2.0;
        double b1 = (Hp - longitude) * nt;

        double cos_R1 = Math.cos(R1);
        double sin_b_cos_R1 = Math.sin(b) * cos_R1;
        double sin_R1 = Math.sin(R1);
        double cos_b_sin_R1 = Math.cos(b) * sin_R1;
        // b2 and d rotate (b, b1) by R1 into oblique coordinates, with d scaled by sin(Hc).
        double b2 = Math.asin(Math.cos(b1) * cos_b_sin_R1 + sin_b_cos_R1);
        double cos_b = Math.cos(b);
        double d = Math.asin(Math.sin(b1) * cos_b / Math.cos(b2)) * sin_Hc;

        double rho = Math.pow(Math.tan(Hc / 2.0 + (Math.PI / 4)), sin_Hc) * r
                / Math.pow(Math.tan(b2 / 2.0 + (Math.PI / 4)), sin_Hc);

        // The polar radius and angle give the uncorrected planar components.
        double pdf_Y = Math.cos(d) * rho;
        double pdf_X = Math.sin(d) * rho;

        // Both deltas receive (pdf_X, pdf_Y) in the same order; the easting delta is removed from
        // pdf_Y and the northing delta from pdf_X.
        double delta_E = KrovakCorrection.deltaEasting(pdf_X, pdf_Y);
        double delta_N = KrovakCorrection.deltaNorthing(pdf_X, pdf_Y);

        double corrected_Y = pdf_Y - delta_E + 0.0;
        double corrected_X = pdf_X - delta_N + 0.0;

        // Only KrovakModifiedNorthOrientated negates both values; every other constant,
        // KrovakNorthOrientated included, writes them unchanged. A null orientation makes the
        // switch throw NullPointerException.
        switch (params.orientation) {
            case KrovakModifiedNorthOrientated:
                params.easting = -corrected_X;
                params.northing = -corrected_Y;
                break;
            default:
                params.easting = corrected_X;
                params.northing = corrected_Y;
                break;
        }
    }
}
