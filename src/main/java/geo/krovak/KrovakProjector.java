/*
 * Projects a latitude and longitude to plane coordinates with the Krovak formulas. The projection
 * is set by an ellipsoid plus the reference latitude and longitude, cone-axis azimuth, pseudo
 * standard parallel, scale and false origin held in ProjectionParams. Constants from the reference
 * latitude carry the input latitude onto a sphere. Latitude and longitude difference are then
 * rotated by the azimuth and turned into a polar radius and angle on the cone. Finally they become
 * planar components offset by the false origin and written back into params.
 */
package geo.krovak;

import androidx.appcompat.app.SinTermSum;
import app.files.GeoMath;
import geodesy2.EccentricityTerms;

public class KrovakProjector {

    /**
     * Every input field must be filled before project. Only easting and northing are written, so
     * one instance can be reused for many points by changing latitude and longitude.
     */
    static public final class ProjectionParams {
        public EccentricityTerms ellipsoid;

        public KrovakOrientation orientation;

        // scale factor on the pseudo standard parallel
        public double scale;

        // reference latitude and longitude of the projection
        public double latitudeRef;
        public double longitudeRef;

        // azimuth of the cone axis
        public double azimuth;

        // pseudo standard parallel
        public double coneAngle;

        // false easting and northing
        public double originEasting;
        public double originNorthing;

        // input latitude and longitude
        public double latitude;
        public double longitude;

        // output, projected values
        public double easting;
        public double northing;
    }

    public static void project(ProjectionParams params) {

        EccentricityTerms e = params.ellipsoid;
        double a = e.base;
        double e2 = e.factor;
        double e3 = Math.sqrt(e2);
        double H = params.latitudeRef;
        double lng_H = params.longitudeRef;
        double Hc = params.azimuth;
        double Uc = params.coneAngle;
        double k = params.scale;
        double R_ = params.originEasting;
        double H_ = params.originNorthing;

        double oneMinusE2 = 1.0 - e2;
        // ns and nt depend only on the ellipsoid and latitudeRef, so they are identical for every
        // point projected with those settings.
        double ns = Math.sqrt(oneMinusE2) * a / (1.0 - Math.pow(Math.sin(H), 2.0) * e2);
        double nt = Math.sqrt(Math.pow(Math.cos(H), 4.0) * e2 / oneMinusE2 + 1.0);

        double u = Math.tan(Math.asin(Math.sin(H) / nt) / 2.0 + (Math.PI / 4.0));

        // The same power-and-ratio expression is applied to lat below. For lat equal to
        // latitudeRef it cancels to u, giving b = asin(sin(H)/nt).
        double a1 = SinTermSum.sinTimesPlus(H, e3, 1.0) / (1.0 - Math.sin(H) * e3);
        double exponent = e3 * nt / 2.0;
        double s_ = Math.pow(a1, exponent) * u / Math.pow(Math.tan(H / 2.0 + (Math.PI / 4.0)), nt);

        double sin_Uc = Math.sin(Uc);
        // Combined with d below, a point whose a2 equals Uc gets d = r exactly.
        double r = k * ns / Math.tan(Uc);

        // offset of the Ferro meridian
        double H_c_I = GeoMath.toDecimal(17.0, 40.0, 0.0);
        double lat = params.latitude;
        double lng = params.longitude + H_c_I;

        double b = (Math.atan(Math.pow(Math.tan(lat / 2.0 + (Math.PI / 4.0)), nt) * s_
                / Math.pow(SinTermSum.sinTimesPlus(lat, e3, 1.0) / (1.0 - Math.sin(lat) * e3), exponent)) - (Math.PI / 4.0)) * 2.0;
        // b1 is zero when the shifted longitude equals longitudeRef.
        double b1 = (lng_H - lng) * nt;

        double cos_Hc = Math.cos(Hc);
        double sin_b_cos_Hc = Math.sin(b) * cos_Hc;
        double sin_Hc = Math.sin(Hc);
        double cos_b_sin_Hc = Math.cos(b) * sin_Hc;
        // a2 reduces to asin(sin(b + Hc)); b2 is the rotated angle, scaled by sin(Uc).
        double a2 = Math.asin(Math.cos(b1) * cos_b_sin_Hc + sin_b_cos_Hc);
        double cos_b = Math.cos(b);
        double b2 = Math.asin(Math.sin(b1) * cos_b / Math.cos(a2)) * sin_Uc;

        double d = Math.pow(Math.tan(Uc / 2.0 + (Math.PI / 4.0)), sin_Uc) * r
                / Math.pow(Math.tan(a2 / 2.0 + (Math.PI / 4.0)), sin_Uc);

        // With b1 = 0, b2 is 0, so t = 0 and l = d: the point moves only along northing.
        double l = Math.cos(b2) * d;
        double t = Math.sin(b2) * d;

        // Only KrovakNorthOrientated negates the components before the false origin is added. Any
        // other constant, the modified ones included, uses them as computed. A null orientation
        // throws NullPointerException here.
        switch (params.orientation) {
            case KrovakNorthOrientated:
                params.easting = -t + R_;
                params.northing = -l + H_;
                break;
            default:
                params.easting = t + R_;
                params.northing = l + H_;
                break;
        }
    }
}
