/*
 * Converts between geodetic latitude and longitude in radians and grid easting and northing for a
 * fixed origin, scale factor 0.99975 and 500000 offsets, on an ellipsoid given by its semi-major
 * axis and inverse flattening. Before converting, project and inverseProject each rebuild the same
 * origin constants R, kplus2, conformalConstant and sk. Results go into the easting and northing
 * fields, so a caller runs one of the two methods and then reads the getters. Each call overwrites
 * the previous result.
 */
package geo.transform;

import androidx.appcompat.app.SinTermSum;
import androidx.appcompat.app.SinTermDifference;

import app.files.Polar;
import app.util.Interpolator2;

/**
 * Proyección con origen en latitud 46° y longitud 25° (en radianes), factor de escala 0.99975
 * y falso este y falso norte de 500000.
 */
public final class TransverseMercator {

    private double semiMajorAxis;

    private double inverseFlattening;

    private double easting;

    private double northing;


    /**
     * Only stores the two ellipsoid values; inverseFlattening must not be zero, because each
     * conversion computes flattening as 1.0 divided by it.
     */
    public TransverseMercator(double semiMajorAxis, double inverseFlattening, int dummy) {
        switch (dummy) {
        case 1:
            this.semiMajorAxis = semiMajorAxis;
            this.inverseFlattening = inverseFlattening;
            break;

        default:
            this.semiMajorAxis = semiMajorAxis;
            this.inverseFlattening = inverseFlattening;
            break;
        }

    }

    public void project(double latitude, double longitude) {
        double flattening = 1.0 / this.inverseFlattening;
        double semiMinorAxis = (1.0 - flattening) * this.semiMajorAxis;
        // The eccentricity is sqrt((a² − b²)/a²) with b = (1 − f)·a; for f = 1/298.257 this gives
        // e² ≈ 0.00669.
        double eccentricity = Math.sqrt((this.semiMajorAxis * this.semiMajorAxis - semiMinorAxis * semiMinorAxis) / (this.semiMajorAxis * this.semiMajorAxis));
        double eccentricity2 = eccentricity * eccentricity;
        // w = sqrt(1 − e² sin²φ0) at the origin latitude, so R below is sqrt(M·N), with meridian
        // radius M = a(1 − e²)/w³ and prime-vertical radius N = a/w.
        double w = Math.sqrt(1.0 - Math.sin(0.8028514559173915) * (Math.sin(0.8028514559173915) * eccentricity2));
        double oneMinusE2 = 1.0 - eccentricity2;
        // Radio de la esfera conforme en el origen
        double R = Math.sqrt(this.semiMajorAxis * oneMinusE2 / (w * w * w) * this.semiMajorAxis / w);
        double e4 = Math.cos(0.8028514559173915) * (Math.cos(0.8028514559173915) * (Math.cos(0.8028514559173915) * (Math.cos(0.8028514559173915) * eccentricity2)));
        // kplus2 = sqrt(1 + e² cos⁴φ0 / (1 − e²)) is the exponent applied to the latitude terms,
        // and inverseProject divides longitude by it; with e = 0 it is exactly 1.
        double kplus2 = Math.sqrt(e4 / oneMinusE2 + 1.0);
        double originRatio = (Math.sin(0.8028514559173915) + 1.0) / (1.0 - Math.sin(0.8028514559173915));
        double K = Math.exp(Math.log(Math.exp(Math.log(SinTermDifference.offsetMinusSinTimes(0.8028514559173915, eccentricity, 1.0)
                / (Math.sin(0.8028514559173915) * eccentricity + 1.0)) * eccentricity) * originRatio) * kplus2);
        double sinPlus = Math.sin(0.8028514559173915) + kplus2;
        double ratioK = (K - 1.0) / (K + 1.0);
        // (1 − ratioK)/(1 + ratioK) equals 1/K, so originK reduces to (kplus2 + sin φ0)/(kplus2 −
        // sin φ0) and sinOrigin to sin φ0 / kplus2, which is sin φ0 itself when e = 0.
        double conformalConstant = (1.0 - ratioK) * sinPlus / ((ratioK + 1.0) * (kplus2 - Math.sin(0.8028514559173915)));
        double originK = K * conformalConstant;
        double sinOrigin = (originK - 1.0) / (originK + 1.0);
        // Latitud conforme del origen
        double sk = Math.atan(sinOrigin / Math.sqrt(1.0 - sinOrigin * sinOrigin));

        // The same chain is applied to the input latitude, and atan(s / sqrt(1 − s²)) equals
        // asin(s) for |s| < 1; at ±90° the term 1 − sin φ is 0, so latitudeRatio is infinite.
        double latitudeRatio = (Math.sin(latitude) + 1.0) / (1.0 - Math.sin(latitude));
        double latitudeK = Math.exp(Math.log(Math.exp(Math.log(SinTermDifference.offsetMinusSinTimes(latitude, eccentricity, 1.0)
                / (Math.sin(latitude) * eccentricity + 1.0)) * eccentricity) * latitudeRatio) * kplus2) * conformalConstant;
        double sinConformal = (latitudeK - 1.0) / (latitudeK + 1.0);
        double conformalLatitude = Math.atan(sinConformal / Math.sqrt(1.0 - sinConformal * sinConformal));
        double lambda = Interpolator2.interpolate(longitude, 0.4363323129985824, kplus2, 0.4363323129985824);
        double Nsk = SinTermSum.sinTimesPlus(sk, Math.sin(conformalLatitude), 1.0);
        double cosProduct = Math.cos(sk) * Math.cos(conformalLatitude);
        double deltaLambda = lambda - 0.4363323129985824;
        // Easting and northing share this denominator, and the 500000 offsets are added only after
        // both sphere coordinates are scaled.
        double denominator = Polar.cosineOffset(deltaLambda, cosProduct, Nsk);
        // Bprime is 2·R·k0 with k0 = 0.99975.
        double Bprime = R * 2.0 * 0.99975;
        this.easting = Math.sin(deltaLambda) * (Math.cos(conformalLatitude) * Bprime) / denominator;
        double sinCos = Math.sin(conformalLatitude) * Math.cos(sk);
        double cosSin = Math.cos(conformalLatitude) * Math.sin(sk);
        this.northing = (sinCos - Math.cos(deltaLambda) * cosSin) * Bprime / denominator + 500000.0;
        this.easting += 500000.0;
    }


    public void inverseProject(double north, double east) {
        this.northing = 0.0;
        this.easting = 0.0;
        double flattening = 1.0 / this.inverseFlattening;
        double semiMinorAxis = (1.0 - flattening) * this.semiMajorAxis;
        double eccentricity = Math.sqrt((this.semiMajorAxis * this.semiMajorAxis - semiMinorAxis * semiMinorAxis) / (this.semiMajorAxis * this.semiMajorAxis));
        double eccentricity2 = eccentricity * eccentricity;
        double w = Math.sqrt(1.0 - Math.sin(0.8028514559173915) * (Math.sin(0.8028514559173915) * eccentricity2));
        double oneMinusE2 = 1.0 - eccentricity2;
        // Radio de la esfera conforme en el origen
        double R = Math.sqrt(this.semiMajorAxis * oneMinusE2 / (w * w * w) * this.semiMajorAxis / w);
        double e4 = Math.cos(0.8028514559173915) * (Math.cos(0.8028514559173915) * (Math.cos(0.8028514559173915) * (Math.cos(0.8028514559173915) * eccentricity2)));
        double kplus2 = Math.sqrt(e4 / oneMinusE2 + 1.0);
        double originRatio = (Math.sin(0.8028514559173915) + 1.0) / (1.0 - Math.sin(0.8028514559173915));
        double K = Math.exp(Math.log(Math.exp(Math.log(SinTermDifference.offsetMinusSinTimes(0.8028514559173915, eccentricity, 1.0)
                / (Math.sin(0.8028514559173915) * eccentricity + 1.0)) * eccentricity) * originRatio) * kplus2);
        double sinPlus = Math.sin(0.8028514559173915) + kplus2;
        double ratioK = (K - 1.0) / (K + 1.0);
        double conformalConstant = (1.0 - ratioK) * sinPlus / ((ratioK + 1.0) * (kplus2 - Math.sin(0.8028514559173915)));
        double originK = K * conformalConstant;
        double sinOrigin = (originK - 1.0) / (originK + 1.0);
        // Latitud conforme del origen
        double sk = Math.atan(sinOrigin / Math.sqrt(1.0 - sinOrigin * sinOrigin));

        double Bprime = R * 2.0 * 0.99975;
        // nearDistance = 2Rk0·tan(π/4 − sk/2) and farDistance adds 4Rk0·tan(sk); the two atan
        // angles taken against them yield lambda and n.
        double nearDistance = Math.tan(0.7853981633974483 - sk / 2.0) * Bprime;
        double farDistance = Math.tan(sk) * (R * 4.0 * 0.99975) + nearDistance;
        // With the offsets removed, a point at the grid origin has dx = 0, so lambda and n are 0
        // and the stored longitude is exactly the origin longitude.
        double dx = east - 500000.0;
        double dy = north - 500000.0;
        double lambda = Math.atan(dx / (farDistance + dy));
        double n = Math.atan(dx / (nearDistance - dy)) - lambda;
        // After this method the easting field holds longitude in radians, (2·lambda + n)/kplus2
        // plus the origin longitude, and the northing field receives latitude in radians.
        this.easting = (lambda * 2.0 + n + 0.4363323129985824 - 0.4363323129985824) / kplus2 + 0.4363323129985824;
        double sA = Math.atan((dy - Math.tan(n / 2.0) * dx) / Bprime) * 2.0 + sk;
        // deltasA is the iteration target: half the log of the sphere latitude ratio with
        // conformalConstant divided out and the kplus2 exponent undone.
        double deltasA = Math.log((Math.sin(sA) + 1.0) / ((1.0 - Math.sin(sA)) * conformalConstant)) * 0.5 / kplus2;
        // 2·atan(e^q) − π/2 turns deltasA into a latitude that serves as the first guess.
        this.northing = Math.atan(Math.exp(deltasA)) * 2.0 - 1.5707963267948966;
        int k = 0;
        double diferencia = 100.0;

        // Iteración de la latitud geodésica hasta que el cambio sea menor que 1e-6 segundos de arco
        while ((diferencia > 0.000001) && (k < 50)) {
            k++;
            double Bsegundo = this.northing;
            double tan = Math.tan(Bsegundo / 2.0 + 0.7853981633974483);
            double isometric = Math.log(Math.exp(Math.log(SinTermDifference.offsetMinusSinTimes(this.northing, eccentricity, 1.0)
                    / (Math.sin(this.northing) * eccentricity + 1.0)) * (eccentricity / 2.0)) * tan);
            double correction = Math.cos(Bsegundo) * (isometric - deltasA);
            double sinE2 = Math.sin(this.northing) * eccentricity2;
            // The mismatch isometric − deltasA is turned into a latitude step by the factor cos
            // φ·(1 − e² sin² φ)/(1 − e²); sinE2 already holds e² sin φ, so the product is e² sin²
            // φ.
            this.northing = Bsegundo - (1.0 - Math.sin(Bsegundo) * sinE2) * correction / oneMinusE2;
            // Multiplying by 180·3600/π turns radians into arcseconds, so the 1e-6 arcsecond limit
            // is about 4.8e-12 radians.
            diferencia = Math.abs(this.northing * 180.0 * 60.0 * 60.0 / Math.PI - Bsegundo * 180.0 * 60.0 * 60.0 / Math.PI);
        }
    }

    /**
     * Grid easting after project, longitude in radians after inverseProject.
     */
    public double getEasting() {
        return easting;
    }

    /**
     * Grid northing after project, latitude in radians after inverseProject.
     */
    public double getNorthing() {
        return northing;
    }

    /**
     * Reads the same field as getEasting.
     */
    public double getEastingAlt() {
        return easting;
    }

    /**
     * Reads the same field as getNorthing.
     */
    public double getNorthingAlt() {
        return northing;
    }

}
