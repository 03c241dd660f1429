/*
 * Implements ellipsoidal and spherical stereographic formulas in four cases: south polar, north
 * polar, oblique and equatorial, chosen once in the constructor from the latitude of origin. The
 * constructor also precomputes a scale factor and, for the oblique and equatorial cases, the sine
 * and cosine of the origin's conformal latitude, all kept in a private ProjectionState that
 * inverse and forward only read. inverse maps latitude and longitude in radians to a Point2D, and
 * forward maps grid x and y back to a LatLon by fixed-point iteration on latitude.
 */
package geodesy2;

import static java.lang.Math.*;

import app.files.LatLon;
import app.files.Point2D;
import cogo.MathUtil;

public class ProjectionInverse {

    /**
     * Both tolerances are in radians: LATITUDE_TOLERANCE decides whether a latitude counts as a
     * pole or the equator, and CONVERGENCE_TOLERANCE ends the latitude iteration in forward.
     */
    private static final double LATITUDE_TOLERANCE = 1e-10;
    private static final double CONVERGENCE_TOLERANCE = 1e-10;
    /**
     * Upper bound on forward's latitude refinements; if the tolerance is not met by then, the last
     * estimate is returned.
     */
    private static final int MAX_ITERATIONS = 8;

    private static final class ProjectionState {

        public double latOrigin;
        public double eccentricity;
        public double eccentricitySquared;
        public double scale;
        public double latStandard;
        public double sinTerm;
        public double cosTerm;
        public double scaleFactor;
        public int branch;
    }

    /**
     * Written only by the constructor, so each instance serves one fixed set of projection
     * parameters.
     */
    private final ProjectionState state = new ProjectionState();

    public ProjectionInverse(
            double latitudeOfOrigin,
            double standardParallel,
            double eccentricitySquared,
            double scale)
    {
        this.state.eccentricity = sqrt(eccentricitySquared);
        this.state.eccentricitySquared = eccentricitySquared;
        this.state.scale = scale;

        this.state.latOrigin = latitudeOfOrigin;
        // A missing standard parallel (NaN) is treated as the pole, which selects the pole formula
        // for the scale factor in the polar branches.
        if (Double.isNaN(standardParallel)) {
            this.state.latStandard = PI / 2.;
        } else {
            this.state.latStandard = standardParallel;
        }

        double absLatOrigin = abs(this.state.latOrigin);
     
        // Branch: 0 = south polar, 1 = north polar, 2 = oblique, 3 = equatorial
        if (abs(absLatOrigin - PI / 2.) < LATITUDE_TOLERANCE) {
            // A latitude within 1e-10 of ±π/2 is polar, and its sign picks branch 0 or 1.
            this.state.branch = this.state.latOrigin < 0. ? 0 : 1;
        } else if (absLatOrigin > LATITUDE_TOLERANCE) {
            this.state.branch = 2;
        } else {

            this.state.branch = 3;

        }

        double absStdParallel = abs(this.state.latStandard);
        // Only the magnitude is kept, so a southern standard parallel gives the same scale factor
        // as its northern mirror.
        this.state.latStandard = absStdParallel;

        // A nonzero eccentricity squared selects the ellipsoidal formulas; zero falls to the
        // spherical ones below.
        if (this.state.eccentricitySquared != 0.) {

            switch (this.state.branch) {

                case 0:
                case 1: {
                    if (abs(absStdParallel - PI / 2.) < LATITUDE_TOLERANCE) {

                        // With the standard parallel at the pole: scale·2 /
                        // sqrt((1+e)^(1+e)·(1−e)^(1−e)); for e = 0 this reduces to 2·scale,
                        // matching the spherical branch.
                        this.state.scaleFactor = this.state.scale * 2. /
                                Math.sqrt(
                                        pow(1. + this.state.eccentricity, 1. + this.state.eccentricity) *
                                                pow(1. - this.state.eccentricity, 1. - this.state.eccentricity));
                    }

                    else {
                        // Otherwise the factor is cos φs / (colatitudeT(φs) · sqrt(1 − e²·sin²
                        // φs)).
                        double sinStd = sin(this.state.latStandard);
                        double esin = sinStd * this.state.eccentricity;
                        this.state.scaleFactor = cos(this.state.latStandard) /
                                colatitudeT(
                                        this.state.latStandard,
                                        sinStd,
                                        this.state.eccentricity) /
                                sqrt(1. - esin * esin);


                    }
                    break;
                }

                case 2:
                case 3: {
                    double sinStdParalell = sin(this.state.latOrigin);
                    double cosStdParalell = cos(this.state.latOrigin);
                    // X0 is the conformal latitude of the origin, 2·atan(isoLatitude) − π/2; its
                    // sine and cosine become sinTerm and cosTerm for both the oblique and the
                    // equatorial case.
                    double X0 = 2. * atan(isoLatitude(
                            this.state.latOrigin,
                            sinStdParalell,
                            this.state.eccentricity)) - PI / 2.;
                    double esin = sinStdParalell * this.state.eccentricity;
                    // scaleFactor = 2·scale·cos φ0 / sqrt(1 − e²·sin² φ0).
                    this.state.scaleFactor = 2. * this.state.scale * cosStdParalell /
                            sqrt(1. - esin * esin);


                    this.state.sinTerm = sin(X0);
                    this.state.cosTerm = cos(X0);
                }
                default:

                    break;
            }
        } else {
            switch (this.state.branch) {

                case 0:
                case 1: {
                    if (abs(absStdParallel - PI / 2.) < LATITUDE_TOLERANCE) {

                        // On the sphere the pole case needs no eccentricity terms and reduces to
                        // 2·scale.
                        this.state.scaleFactor = 2. * this.state.scale;
                    } else {
                        this.state.scaleFactor = cos(this.state.latStandard) /
                                tan(PI / 4. - this.state.latStandard / 2.);
                    }
                    break;
                }

                case 2:
                case 3: {
                    double sinStdParalell = sin(this.state.latOrigin);
                    double cosStdParalell = cos(this.state.latOrigin);

                    // With e = 0, conformal and geodetic latitude coincide, so the origin's own
                    // sine and cosine serve as sinTerm and cosTerm.
                    this.state.scaleFactor = 2. * this.state.scale * cosStdParalell;

                    this.state.sinTerm = sinStdParalell;
                    this.state.cosTerm = cosStdParalell;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Returns tan((π/2 − φ)/2) divided by ((1 − e·sinφ)/(1 + e·sinφ))^(e/2); callers pass the
     * matching sine so it is not recomputed, and the south branch passes both values negated.
     */
    private static double colatitudeT(double colatitude, double sinLatitude, double eccentricity) {
        double esin = eccentricity * sinLatitude;
        return tan((PI / 2. - colatitude) / 2.) / pow((1. - esin) / (1. + esin), eccentricity / 2.);
    }

    /**
     * Same power term as colatitudeT, multiplied with tan((π/2 + φ)/2); 2·atan of the result minus
     * π/2 is the conformal latitude, which for e = 0 is φ itself.
     */
    private static double isoLatitude(double latitude, double sinLatitude, double eccentricity) {
        double esin = eccentricity * sinLatitude;
        return tan((PI / 2. + latitude) / 2.) * pow((1. - esin) / (1. + esin), eccentricity / 2.);
    }

    /**
     * Inputs are radians; each branch sets yCoord and a radius in xCoord, and xCoord receives its
     * sin λ factor only at the end.
     */
    public Point2D inverse(double latitudeOfLam, double longitudeOfLam) {

        double coLatitude;
        double P;
        double sinLatP;

        Point2D grid = new Point2D();

        sinLatP = sin(latitudeOfLam);

        double cosLon = cos(longitudeOfLam);
        double sinLon = sin(longitudeOfLam);

        double X0 = 0.;
        double sinX0 = 0., cosX0 = 0.;
        // Only the oblique and equatorial cases use the point's conformal latitude, so the polar
        // cases skip computing it.
        if ((this.state.branch == 2) || (this.state.branch == 3)) {

            X0 = 2. * atan(isoLatitude(latitudeOfLam, sinLatP, this.state.eccentricity)) - PI / 2.;
            sinX0 = sin(X0);
            cosX0 = cos(X0);
        }

        switch (this.state.branch) {

            case 0: {

                coLatitude = colatitudeT(-(latitudeOfLam), -sinLatP, this.state.eccentricity);
                grid.xCoord = this.state.scaleFactor * coLatitude;
                // The two negations cancel, so south-polar y is +ρ·cos λ while north-polar y is
                // −ρ·cos λ; at λ = 0 with ρ = 100, the north case gives y = −100.
                grid.yCoord = -grid.xCoord * -cosLon;
                break;
            }

            case 1: {
                coLatitude = colatitudeT(latitudeOfLam, sinLatP, this.state.eccentricity);
                grid.xCoord = this.state.scaleFactor * coLatitude;
                grid.yCoord = -grid.xCoord * cosLon;
                break;
            }

            case 2: {

                // Radial factor for the oblique case; its denominator reaches zero at the point
                // antipodal to the origin.
                P = this.state.scaleFactor /
                        ((1. + this.state.sinTerm * sinX0 + this.state.cosTerm * cosX0 * cosLon) * this.state.cosTerm);

                grid.yCoord = P * (this.state.cosTerm * sinX0 - this.state.sinTerm * cosX0 * cosLon);
                grid.xCoord = P * cosX0;
                break;
            }

            case 3: {
                // P = 2·scaleFactor / (1 + cos X·cos λ), which grows without bound at the point on
                // the equator opposite the origin (X = 0, λ = π).
                P = 2. * this.state.scaleFactor / (1. + cosX0 * cosLon);
                grid.yCoord = P * sinX0;
                grid.xCoord = P * cosX0;
                break;
            }
        }

        // Each branch's x value is multiplied by sin λ here.
        grid.xCoord *= sinLon;

        return grid;
    }

    /**
     * Recovers latitude by iterating from a first guess set per branch, and longitude as atan2(x,
     * y) after branch-specific changes to x and y.
     */
    public LatLon forward(double x, double y) {

        double t;
        double hypotangeus;

        LatLon result = new LatLon();

        hypotangeus = hypot(x, y);

        double pj2Lat;
        double latShift;
        double halfEccentricity;

        switch (this.state.branch) {

            case 0: {
                // t = −ρ/scaleFactor; for ρ = 0 the first guess π/2 − 2·atan(0) is π/2.
                t = -hypotangeus / this.state.scaleFactor;
                pj2Lat = PI / 2. - 2. * atan(t);
                halfEccentricity = this.state.eccentricity * (-0.5);
                latShift = -PI / 2.;
                break;
            }

            case 1: {
                // Flipping y undoes the −ρ·cos λ sign used for the north pole, so atan2(x, y) sees
                // the same orientation as in the south case.
                y = -y;
                t = -hypotangeus / this.state.scaleFactor;
                pj2Lat = PI / 2. - 2. * atan(t);
                halfEccentricity = this.state.eccentricity * (-0.5);
                latShift = -PI / 2.;
                break;
            }

            case 2:
            case 3: {
                // chi = 2·atan2(cosTerm·ρ, scaleFactor); with ρ = 0 it is 0, so cos chi = 1.
                double chi = 2. * atan2(this.state.cosTerm * hypotangeus, this.state.scaleFactor);
                double cosChi = cos(chi);
                double sinChi = sin(chi);

                // At the origin the y/ρ term would divide by zero, so the first guess is
                // asin(sinTerm), the origin's conformal latitude.
                if (hypotangeus == 0.)
                    pj2Lat = asin(this.state.sinTerm * cosChi);
                else
                    pj2Lat = asin(y * sinChi * this.state.cosTerm / hypotangeus + this.state.sinTerm * cosChi);
                t = tan((PI / 2. + pj2Lat) * .5);

                double CC = cosChi * (hypotangeus * this.state.cosTerm);
                // y is rewritten through MathUtil.subtractProduct from sinTerm, sinChi and CC, and
                // x is scaled by sin chi below, before both feed atan2(x, y) for the longitude.
                y = MathUtil.subtractProduct(y, this.state.sinTerm, sinChi, CC);
                halfEccentricity = this.state.eccentricity * 0.5;
                latShift = PI / 2.;
                x = x * sinChi;
                break;
            }

            default:
                halfEccentricity = 0.;
                latShift = 0.;
                pj2Lat = 0.;
                t = 0.;
                break;
        }

        double esinPj2Lat2;
        double intermed;

        // Iterate the latitude until it converges
        int i = MAX_ITERATIONS;
        while (i-- > 0) {
            esinPj2Lat2 = this.state.eccentricity * sin(pj2Lat);
            // Each pass computes φ = 2·atan(t·((1 + e·sinφ)/(1 − e·sinφ))^halfEccentricity) −
            // latShift from the previous estimate; with e = 0 the oblique case returns on the
            // first pass because the guess already satisfies the formula.
            intermed = t * (pow(((1. + esinPj2Lat2) / (1. - esinPj2Lat2)), (halfEccentricity)));
            result.latitude = 2. * atan(intermed) - latShift;

            if (abs(pj2Lat - result.latitude) < CONVERGENCE_TOLERANCE) {
                // Cases 0 and 1 share one latitude formula; the south case gets its sign only
                // after convergence.
                if (this.state.branch == 0)
                    result.latitude = -result.latitude;
                // At x = y = 0 longitude is set to 0 instead of being left to atan2.
                result.longitude = (x == 0. && y == 0.) ? 0. : atan2(x, y);
                return result;
            }
            pj2Lat = result.latitude;
        }

        // Reached only when eight passes do not converge: the last latitude estimate is returned
        // and this method assigns no longitude.
        return result;
    }

}
