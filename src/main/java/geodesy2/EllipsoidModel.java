/*
 * Defines an ellipsoid from an equatorial radius and an inverse flattening, keeps the values
 * derived from them, and uses them for geodesic distance and azimuths, conversions between
 * geodetic and Earth-centred coordinates, and radii of curvature. `setParams`, `loadEllipsoid` and
 * `setOffset` change `params` and then call `updateDerived`, so `shape` always follows the latest
 * radius and flattening. The first two also save the result to the "Ellipsoids" table through
 * `loadParams`. All angles are in radians and all lengths are in the units of the radius.
 */
package geodesy2;

import android.content.ContentValues;

import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point3D;
import app.files.SqliteHelper;
import numeric.MathUtil;
import numeric.Interpolation;
import cad.model.ArcMath;
import unnamed.ArithmeticSeries;

import java.lang.ref.WeakReference;

/**
 * Both the `AbstractTransform` base and the `ProjectionModel` contract act on the ellipsoid held
 * in `shape`.
 */
public class EllipsoidModel extends AbstractTransform
        implements ProjectionModel {
    /**
     * Held weakly, so this model does not keep its registry alive. `translate` falls back to the
     * raw key once the registry has been collected.
     */
    private final WeakReference<MappingRegistry> ownerRef;

    //  Ellipsoid parameters...
    protected IterationSettings params;
    /**
     * `base` is a and `offset` is b. `scaleA` is f and `ratio` is f/(2-f). `factor` is e² and
     * `ratioB` is e'². Only `updateDerived` writes them.
     */
    protected EccentricityTerms shape;

    //  NB: 'params' holds the radius and the inverse flattening,
    //  'shape' holds the values derived from them (see updateDerived)
    //  which are used in the actual calculations...

    //  =========================================================
    //  Constructor...
    //  =========================================================

    public EllipsoidModel(MappingRegistry pProj) {
        // pProj must also be a ProjectionHost2 (SystemRepository is), or the cast throws ClassCastException.
        super(((ProjectionHost2) pProj).getContext());
        // Both fields start at their defaults until `setParams` or `loadEllipsoid` fills in real
        // values.
        ownerRef = new WeakReference<>(pProj);
        this.params = new IterationSettings();
        this.shape = new EccentricityTerms();
    }

    //  =========================================================
    //  Public methods...
    //  =========================================================

    public boolean setParams(IterationSettings p) {
        //  Make a copy of the ellipsoid params...
        this.params = p.copy();

        //  Fill in the derived parameters...
        updateDerived();

        //  Save to the database...
        return loadParams();
    }

    /**
     * Returns the live object rather than a copy, so a caller that edits it must also call
     * `updateDerived` to keep `shape` in step.
     */
    public IterationSettings getParams() {
        return (params);
    }

    @Override
    public EccentricityTerms getEllipsoid() {
        return (shape);
    }

    /**
     * Chooses the radius and inverse flattening from `transformCode`, derives `shape`, then saves.
     * Codes are matched ignoring case, and any code not listed falls back to the WGS84 values.
     */
    public boolean loadEllipsoid() {
        //  Initialize...
        IterationSettings params = new IterationSettings();

        // An undefined transform takes the WGS84 values, but `loadParams` then returns true
        // without writing a record.
        if (isUndefined()) {
            params.tolerance = (6378137.0);
            params.maxDistance = (298.257223563);
        } else {
            //  Fetch the ellipsoid parameters...
            String name = transformCode;

            //  Handle WGS66...
            if (name.equalsIgnoreCase("SYSTEM.ELL.WGS1966")) {
                params.tolerance = (6378145.0);
                params.maxDistance = (298.25);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.WGS1972")) {
                params.tolerance = (6378135.0);
                params.maxDistance = (298.26);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.WGS1984")) {
                params.tolerance = (6378137.0);
                params.maxDistance = (298.257223563);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.INTERNATIONAL1924")) {
                params.tolerance = (6378388.0);
                params.maxDistance = (297.0);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.BESSEL1841")) {
                params.tolerance = (6377397.155);
                params.maxDistance = (299.1528128);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.EVEREST1830")) {
                params.tolerance = (6377299.365);
                params.maxDistance = (300.80172554);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.EVEREST1830MOD1967")) {
                params.tolerance = (6377304.063);
                params.maxDistance = (300.8017);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.EVEREST18301967DEF")) {
                params.tolerance = (6377298.556);
                params.maxDistance = (300.8017);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.AIRY1830")) {
                params.tolerance = (6377563.396);
                params.maxDistance = (299.32496126649505);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.AIRY1830MOD")) {
                params.tolerance = (6377340.189);
                params.maxDistance = (299.3249514144983);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.CLARKE1866")) {
                params.tolerance = (6378206.4);
                params.maxDistance = (294.9786982);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.CLARKE1878")) {
                params.tolerance = (6378190.0);
                params.maxDistance = (293.465998);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.CLARKE1880")) {
                params.tolerance = (6378249.145);
                params.maxDistance = (293.465);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.NAD1927")) {
                params.tolerance = (6378206.4);
                params.maxDistance = (294.978698208);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.KRASSOVSKY1940")) {
                params.tolerance = (6378245.0);
                params.maxDistance = (298.3);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.AUSTRALIANNTNL1966")) {
                params.tolerance = (6378160.0);
                params.maxDistance = (298.25);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.SOUTHAMERICAN1969")) {
                params.tolerance = (6378160.0);
                params.maxDistance = (298.25);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.GRS1980")) {
                params.tolerance = (6378137.0);
                params.maxDistance = (298.2572221008827);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.GRS1967")) {
                params.tolerance = (6378160.0);
                params.maxDistance = (298.247167427);
            } else if (name.equalsIgnoreCase("SYSTEM.ELL.WGS84WMAUXSPHERE")) {
                params.tolerance = (6378137.0);
                params.maxDistance = (298.257223563);
            } else {
                params.tolerance = (6378137.0);//Set to WGS84
                params.maxDistance = (298.257223563);
            }
        }

        // The local `params` shadows the field, so this assignment is the only point where the
        // field changes.
        this.params = params.copy();

        //  Fill in the derived parameters...
        updateDerived();

        //  Save to the database and get the ID...
        return loadParams();
    }

    // Distance and azimuths between two geodetic points...

    @Override
    public boolean computeDestination(double inputLat1, double inputLon1, double inputLat2, double inputLon2, Point3D pMapPt) {
        // Writes the distance to xCoord, the azimuth at the first point to yCoord and the azimuth
        // at the second point to zCoord, in radians. Every path returns true except nearly
        // antipodal pairs near the equator that are not both on it.
        double dA = shape.base;
        double dN = shape.scaleA;//Flattening
        double dE = shape.factor;//Eccentricity squared

        //Calculate the difference in longitude
        double dL = inputLon2 - inputLon1;
        // Becomes the azimuth at the first point in the same-meridian case: π for a southward or
        // zero move, 0 for a northward one.
        double dHalfTurn = Math.PI;
        double zBend = 0.0;
        double dDistance;
        double k2;

        // A longitude difference below 5e-14 counts as the same meridian, which the else branch
        // solves with the meridian-arc series.
        if (!(Math.abs(dL) < 5.0E-14)) {
            //Bring the longitude difference into the range -PI..PI
            double dLambda;
            // A difference in [π, 2π) is shifted down by 2π, so 3.5 becomes about -2.783. A value
            // of 2π or more is left as it is.
            if (dL >= 0.0) {
                if (Math.PI <= dL && dL < 2.0 * Math.PI) {
                    dLambda = dL - 2.0 * Math.PI;
                } else {
                    dLambda = dL;
                }
            } else {
                double dAbsL = Math.abs(dL);
                if (Math.PI <= dAbsL && dAbsL < 2.0 * Math.PI) {
                    dLambda = dL + 2.0 * Math.PI;
                } else {
                    dLambda = dL;
                }
            }
            // The antipodal test below compares the short way round with (1-f)π. For WGS84,
            // f≈0.00335, so the band starts about 0.0105 rad short of π.
            double dAbsLambda = Math.abs(dLambda);
            double dOneMinusF = 1.0 - dN;

            //Nearly antipodal points...
            if ((dAbsLambda > Math.PI ? 2.0 * Math.PI - dAbsLambda : dAbsLambda) >= dOneMinusF * Math.PI) {
                double dAbsLat1 = Math.abs(inputLat1);
                double dAbsLat2 = Math.abs(inputLat2);
                // Admits the pair unless both latitudes exceed 0.007 rad, or one lies on the
                // equator while the other exceeds 0.007. Pairs that are not admitted go on to the
                // Vincenty iteration.
                if ((!(dAbsLat1 > 0.007) || !(dAbsLat2 > 0.007)) && (!(dAbsLat1 < 5.0E-14) || !(dAbsLat2 > 0.007))
                        && (!(dAbsLat2 < 5.0E-14) || !(dAbsLat1 > 0.007))) {
                    if (!(dAbsLat1 > 5.0E-14) && !(dAbsLat2 > 5.0E-14)) {
                        //Both points on the equator, no Vincenty iteration...
                        double[] p_Azimuth = new double[1];
                        double[] p_k1 = new double[1];
                        double[] p_k3 = new double[1];
                        double[] p_Meridian = new double[1];

                        // On the equator the azimuth satisfies sin(α) = (π-|λ|)/(fπ·k1). The loop
                        // below refines α with k1 recomputed from cos²α each time.
                        double dPhi = (Math.PI - Math.abs(dLambda)) / (dN * Math.PI);
                        double dLastPhi1 = Math.asin(dPhi);
                        // k1 is built as a polynomial in f whose coefficients depend on cos²α.
                        // `dK4` supplies the cos⁶α term.
                        double dK1 = ArithmeticSeries.mulAddScale(dN, dN, dN + 1.0, dN * -0.25);
                        double dK2 = ArithmeticSeries.mulAddScale(dN, 2.25, 1.0, 0.1875 * dN * dN);
                        double dK4 = -0.1953125 * dN * dN * dN;
                        double zPhi1 = 0.0;
                        int i = 0;
                        // At most seven passes. After the last pass the latest estimate is used
                        // even if it has not settled to within 5e-13.
                        while (i <= 6) {
                            double dCos = Math.cos(dLastPhi1);
                            double dCos2 = dCos * dCos;
                            p_k1[0] = dK4 * dCos2 * dCos2 * dCos2 + Interpolation.mulAdd(dK2, dCos2, dCos2, dK1 * dCos2 + 1.0);
                            zPhi1 = Math.asin(dPhi / p_k1[0]);
                            if (Math.abs(zPhi1 - dLastPhi1) < 5.0E-13) {
                                break;
                            }
                            i++;
                            dLastPhi1 = zPhi1;
                        }
                        //Get the value in the right quadrant...
                        if (dLambda < 0.0) {
                            // A westward difference puts the first azimuth at 2π-α, so it lies in
                            // the western half.
                            zPhi1 = 2.0 * Math.PI - zPhi1;
                        }
                        zBend = zPhi1;
                        // The azimuth at the far point is the complement 2π-α, after the quadrant
                        // adjustment above.
                        p_Azimuth[0] = 2.0 * Math.PI - zPhi1;

                        //Now for the k series...
                        double dCos = Math.cos(zPhi1);
                        // A series in e'²cos²α forms k3, which sets the shortfall of the geodesic
                        // from half the equator.
                        double dDashedZeta2 = dE / (1.0 - dE) * dCos * dCos;
                        double dZeta4 = dDashedZeta2 * dDashedZeta2;
                        double dZeta6 = dZeta4 * dDashedZeta2;
                        p_k3[0] = dDashedZeta2 * 0.25 + 1.0 + dZeta4 * -0.046875 + dZeta6 * 0.01953125 + dZeta6 * dDashedZeta2 * -0.01068115234375;
                        // The arc cut off from the route along the equator. Subtracting it from
                        // |λ|·a below gives the geodesic length.
                        p_Meridian[0] = (1.0 - Math.abs(Math.sin(zPhi1)) * dN * p_k1[0] - dOneMinusF * p_k3[0]) * (Math.PI * dA);
                        k2 = p_Azimuth[0];
                        dDistance = Math.abs(dLambda) * dA - p_Meridian[0];
                        pMapPt.yCoord = (zBend);
                        pMapPt.zCoord = (k2);
                        pMapPt.xCoord = (dDistance);
                        return true;
                    }
                    // Nearly antipodal pairs that were admitted above but are not both on the
                    // equator are not solved: they get zero distance and zero azimuths, and
                    // false.
                    zBend = 0.0;
                    dDistance = 0.0;
                    k2 = 0.0;
                    pMapPt.yCoord = (zBend);
                    pMapPt.zCoord = (k2);
                    pMapPt.xCoord = (dDistance);
                    return false;
                }
            }

            //We do need to iterate..
            double dB = dA * dOneMinusF;
            // Second eccentricity squared, e'² = e²/(1-e²). It feeds u² for the distance series
            // after the loop.
            double dEp2 = dE / (1.0 - dE);
            double dF2 = dN * dN;
            double dF3 = dN * dF2;
            double dF4 = dN * dF3;
            // Reduced latitudes satisfy tan U = (1-f)·tan φ. The sine and cosine of U are taken
            // through `atan` rather than derived algebraically.
            double dTanU1 = Math.sin(inputLat1) * dOneMinusF / Math.cos(inputLat1);
            double dTanU2 = Math.sin(inputLat2) * dOneMinusF / Math.cos(inputLat2);
            double dU1 = Math.atan(dTanU1);
            double dU2 = Math.atan(dTanU2);
            double dSinU1 = Math.sin(dU1);
            double dCosU1 = Math.cos(dU1);
            double dSinU2 = Math.sin(dU2);
            double dCosU2 = Math.cos(dU2);
            int i = 0;
            // The iteration starts λ at the raw longitude difference, not at the shifted `dLambda`
            // used above.
            double dLambda2 = dL;
            double dSinAlpha = 1.0;
            double dCos6SigmaM = 1.0;
            double dSigma = 1.0;
            double dSin2Sigma = 1.0;
            double dSinSigma = 1.0;
            double dSin3Sigma = 1.0;
            double dCos2SigmaM = 1.0;
            double dCos4SigmaM = 1.0;
            double dCosSqAlpha = 1.0;
            double dSinLambda = 1.0;
            double dCosLambda = 1.0;
            // At most eight passes. The loop stops early once λ changes by less than 5e-14, and
            // otherwise the values from the last pass carry on into the distance.
            while (i <= 7) {
                dCosLambda = Math.cos(dLambda2);
                dSinLambda = Math.sin(dLambda2);
                double dCosU1CosU2 = dCosU1 * dCosU2;
                double dCosSigma = dCosU1CosU2 * dCosLambda + dSinU1 * dSinU2;
                double dTerm1 = dSinLambda * dCosU2;
                double dTerm2 = dSinU2 * dCosU1 - dSinU1 * dCosU2 * dCosLambda;
                dSinSigma = Math.sqrt(dTerm2 * dTerm2 + dTerm1 * dTerm1);
                dSigma = Math.atan2(dSinSigma, dCosSigma);
                // sin α = cosU1·cosU2·sin λ / sin σ. σ, α and the cos 2σm terms are all updated
                // together on each pass.
                dSinAlpha = dCosU1CosU2 * dSinLambda / dSinSigma;
                dCosSqAlpha = 1.0 - dSinAlpha * dSinAlpha;
                double dCos4Alpha = dCosSqAlpha * dCosSqAlpha;
                double dCos6Alpha = dCosSqAlpha * dCos4Alpha;
                double dC1 = (dN + 1.0 + dF2) * dF2 * dCosSqAlpha / 4.0;
                double dC2Factor = ArcMath.ratioOffset(dN, 9.0, 4.0, 1.0);
                double dC2 = dC2Factor * dF3 * dCos4Alpha;
                // When cos²α is at or below 5e-15, the geodesic runs along the equator. The
                // correction term is then taken as 0 instead of dividing by nearly zero.
                dCos2SigmaM = dCosSigma + (dCosSqAlpha > 5.0E-15 ? -2.0 * dSinU1 * dSinU2 / dCosSqAlpha : 0.0);
                dCos4SigmaM = dCos2SigmaM * 2.0 * dCos2SigmaM - 1.0;
                dCos6SigmaM = (dCos2SigmaM * 4.0 * dCos2SigmaM - 3.0) * dCos2SigmaM;
                dSin2Sigma = dCosSigma * (dSinSigma * 2.0);
                dSin3Sigma = (3.0 - dSinSigma * 4.0 * dSinSigma) * dSinSigma;
                // The next λ is the longitude difference plus sin α times a series in f, cos²α and
                // multiples of σ and σm, taken to fourth order in f.
                double dNextLambda = (dF4 * 5.0 * dCos6Alpha / 768.0 * dSin3Sigma * dCos6SigmaM + Interpolation.mulAdd(dC2 / 32.0 - 15.0 * dF4 * dCos6Alpha / 256.0, dSin2Sigma,
                        dCos4SigmaM,
                        Interpolation.mulAdd(75.0 * dF4 * dCos6Alpha / 256.0 + (dC1 - dC2 / 4.0), dSinSigma, dCos2SigmaM,
                        (dF3 * 3.0 * dC2Factor * dCos4Alpha / 16.0 + (dN - dC1) - 25.0 * dF4 * dCos6Alpha / 128.0) * dSigma))) * dSinAlpha + dL;
                if (Math.abs(dNextLambda - dLambda2) < 5.0E-14) {
                    break;
                }
                i++;
                dLambda2 = dNextLambda;
            }

            //Distance along the geodesic...
            double dUSq = dEp2 * dCosSqAlpha;
            // u² = e'²cos²α drives the extended series for the A and B terms of the distance
            // formula.
            double dUSq35 = 35.0 * dUSq;
            double dUSq2 = dUSq * dUSq;
            double dD4 = ((0.005859375 - dUSq35 / 8192.0) * dUSq + -0.0078125) * dUSq2;
            double dD6 = (dUSq * 5.0 / 6144.0 + -0.0006510416666666666) * (dUSq2 * dUSq);
            // The bracket is the dimensionless arc length. Scaling it by the semi-minor axis b
            // gives the distance in radius units.
            dDistance = (dD6 * dSin3Sigma * dCos6SigmaM + Interpolation.mulAdd(dD4, dSin2Sigma, dCos4SigmaM,
                    Interpolation.mulAdd((((dUSq35 / 2048.0 + -0.029296875) * dUSq + 0.0625) * dUSq + -0.25) * dUSq, dSinSigma, dCos2SigmaM,
                    ((((0.01953125 - 175.0 * dUSq / 16384.0) * dUSq + -0.046875) * dUSq + 0.25) * dUSq + 1.0) * dSigma))) * dB;

            //Azimuths, defaulting to due east or west...
            if (dL > Math.PI) {
                // Moves a difference above π into range so that its sign picks east or west.
                dL -= 2.0 * Math.PI;
            }
            double dLon = Math.abs(dL) > Math.PI ? dL + 2.0 * Math.PI : dL;
            // The defaults cover pairs where both reduced latitudes have sine below 5e-15, that
            // is, points on the equator. The azimuth is π/2 going east or 3π/2 going west, and the
            // far azimuth is that value plus π, taken mod 2π.
            zBend = 1.5707963267948966;
            if (dLon < 0.0) {
                zBend = 4.71238898038469;
            }
            k2 = zBend + Math.PI;
            if (k2 > 2.0 * Math.PI) {
                k2 -= 2.0 * Math.PI;
            }
            if (!(Math.abs(dSinU1) < 5.0E-15) || !(Math.abs(dSinU2) < 5.0E-15)) {
                double dTanAlpha2 = dSinLambda * dCosU1 / (dSinU1 * dCosU2 - dCosLambda * dSinU2 * dCosU1);
                double dNum1 = dSinAlpha / dCosU1;
                double dNum2 = -dSinAlpha / dCosU2;
                // The `atan2` arguments share the sign of sin α, which fixes the quadrant. The far
                // azimuth is taken as π minus its angle.
                zBend = Math.atan2(dNum1, dNum1 / (dSinLambda * dCosU2 / (dSinU2 * dCosU1 - dCosLambda * dSinU1 * dCosU2)));
                k2 = Math.PI - Math.atan2(dNum2, dNum2 / dTanAlpha2);
            }
            // Both azimuths are finally brought into [0, 2π).
            if (zBend < 0.0) {
                zBend += 2.0 * Math.PI;
            }
            if (k2 < 0.0) {
                k2 += 2.0 * Math.PI;
            }
        } else {
            //Points on the same meridian, no iteration required
            double[] p_ArcLength = new double[1];
            // Uses a meridian-arc series in powers of e². The coefficients 3/4, 15/64 and so on
            // are scaled by e², e⁴, … in the lines below.
            double dAbsLat1 = Math.abs(inputLat1);
            double dAbsLat2 = Math.abs(inputLat2);
            double dDeltaPhi = inputLat2 - inputLat1;
            double dE2 = dE * dE;
            double dE3 = dE2 * dE;
            double dE4 = dE3 * dE;
            double dAlpha = 0.75 * dE;
            double dBeta = dE2 * 0.234375;
            double dGamma = dE3 * 0.068359375;
            double dDelta = dE4 * 0.01922607421875;
            double dEpsilon = dE4 * dE * 0.00528717041015625;
            // The constant term multiplies Δφ, while the periodic sine terms below carry the
            // latitude-dependent part.
            double dTerm0 = 126.0 * dEpsilon + (35.0 * dDelta + (dGamma * 10.0 + (3.0 * dBeta + (dAlpha + 1.0))));
            double dPeriodic;
            //From the equator to a pole the periodic terms vanish
            boolean bEquatorToPole = !(dAbsLat1 > 5.0E-15) && 1.5707963267948915 < dAbsLat2 && dAbsLat2 < 1.5707963267949017;
            // Going from the equator to within about 5e-15 of a pole, every sin(2kφ) difference is
            // zero, so the sine series is skipped.
            if (!bEquatorToPole) {
                double dSin2 = Math.sin(inputLat2 * 2.0) - Math.sin(inputLat1 * 2.0);
                double dSin4 = Math.sin(inputLat2 * 4.0) - Math.sin(inputLat1 * 4.0);
                double dSin6 = Math.sin(inputLat2 * 6.0) - Math.sin(inputLat1 * 6.0);
                double dSin8 = Math.sin(inputLat2 * 8.0) - Math.sin(inputLat1 * 8.0);
                double dSin10 = Math.sin(inputLat2 * 10.0) - Math.sin(inputLat1 * 10.0);
                dPeriodic = ArcMath.ratioOffset(dSin8, dEpsilon * 10.0 + dDelta, 8.0,
                        ArcMath.ratioOffset(dSin4, 120.0 * dEpsilon + (28.0 * dDelta + (dGamma * 6.0 + dBeta)), 4.0,
                        -dSin2 * (210.0 * dEpsilon + (56.0 * dDelta + (15.0 * dGamma + (dBeta * 4.0 + dAlpha)))) / 2.0)
                        - dSin6 * (45.0 * dEpsilon + (dDelta * 8.0 + dGamma)) / 6.0) - dSin10 * dEpsilon / 10.0;
            } else {
                dPeriodic = 0.0;
            }
            // Scaling by a(1-e²) turns the series into length. The sign follows Δφ, which is why
            // the absolute value is taken.
            p_ArcLength[0] = (dDeltaPhi * dTerm0 + dPeriodic) * ((1.0 - dE) * dA);
            dDistance = Math.abs(p_ArcLength[0]);
            //Which of the points is to the north?
            if (inputLat2 > inputLat1) {
                // For a northward move the first azimuth is 0 and the far one π. Otherwise they
                // stay π and 0.
                dHalfTurn = 0.0;
                zBend = Math.PI;
            }
            k2 = zBend;
            zBend = dHalfTurn;
        }

        pMapPt.yCoord = (zBend);
        pMapPt.zCoord = (k2);
        pMapPt.xCoord = (dDistance);

        return true;
    }

    // Geodetic to geocentric...

    @Override
    public boolean offsetToGeo(GeodeticPoint pGeoRef, Point3D pOffsetPt) {
// The  non-iterative version

        if ((pGeoRef == null) || (pOffsetPt == null)) {
            // Returns false for null input and leaves the output untouched. Every other input
            // gives true.
            return false;
        }

        // Standard geodetic-to-geocentric conversion. With N = a/√(1-e²sin²φ), X = (N+h)cosφcosλ,
        // Y = (N+h)cosφsinλ and Z = (N(1-e²)+h)sinφ. For φ=0, λ=0, h=0 this gives X=a, Y=0, Z=0.
        double dPhi0 = pGeoRef.latitude;
        double dA = shape.base;
        double dE = shape.factor;

        double dSinPhi0 = Math.sin(dPhi0);
        double dCosPhi0 = Math.cos(dPhi0);
        double dAsqOverB = dA / Math.sqrt(1.0f - (dE * dSinPhi0 * dSinPhi0));
        dAsqOverB += pGeoRef.altitude;
        dAsqOverB *= dCosPhi0;

        //Calculate point information
        pOffsetPt.xCoord = (Math.cos(pGeoRef.longitude) * dAsqOverB);
        // N is recomputed from scratch for Y and for Z, because the variable was scaled for X.
        dAsqOverB = dA / Math.sqrt(1.0f - (dE * dSinPhi0 * dSinPhi0));
        dAsqOverB += pGeoRef.altitude;
        dAsqOverB *= dCosPhi0;
        pOffsetPt.yCoord = (Math.sin(pGeoRef.longitude) * dAsqOverB);
        dAsqOverB = dA / Math.sqrt(1.0f - (dE * dSinPhi0 * dSinPhi0));
        // The Z term uses N(1-e²) before the height is added, unlike X and Y.
        dAsqOverB *= (1.0f - dE);
        dAsqOverB += pGeoRef.altitude;
        pOffsetPt.zCoord = (dAsqOverB * dSinPhi0);

        return (true);
    }

    // Geocentric to geodetic...

    @Override
    public boolean toOffset(Point3D pOffsetPt, GeodeticPoint pGeoPt) {
        // Returns false for null input, when ten passes fail to converge, or for a point on the
        // polar axis.
        if ((pOffsetPt == null) || (pGeoPt == null)) {
            return false;
        }

        double dA = shape.base;
        double dE = shape.factor;
        // `dEarthPow` (a·e²) and `dCos2Alpha` (1-e²) are the two constants of the tan φ iteration
        // below.
        double dEarthPow = dA * dE;//a times the eccentricity squared

        double dCos2Alpha = (1.0f - dE);
        // Distance from the polar axis, computed from the x and y coordinates.
        double dLatEccPrev = MathUtil.sqrtMulAdd(pOffsetPt.yCoord, pOffsetPt.yCoord, pOffsetPt.xCoord * pOffsetPt.xCoord);

        // Starting value tan φ = z/(p(1-e²)), which is exact at zero height.
        double dTargeTau2alpha = pOffsetPt.zCoord / dLatEccPrev / (1.0 - dE);//Initial tan(phi)

        //Iterate here...
        int i = 0;
        // Each pass sets t = z/(p - a·e²/√(1+(1-e²)t²)). The pass count i ends at 11 only when all
        // ten passes finish without converging.
        while (i++ < 10) {
            double denom = (dCos2Alpha * dTargeTau2alpha * dTargeTau2alpha + 1.0);
            double dLatEcc = (pOffsetPt.zCoord) / (dLatEccPrev - dEarthPow / Math.sqrt(denom));
            double dDiff = Math.abs(dLatEcc - dTargeTau2alpha);
            dTargeTau2alpha = dLatEcc;

            //  Stop once converged
            if (dDiff <= 1.0E-13) {
                break;
            }
        }
        // On this failure path the output point is left unchanged.
        if (i > 10) {
            return false;
        }

        pGeoPt.latitude = (Math.atan(dTargeTau2alpha));
        double dSinLAtitude = Math.sin(pGeoPt.latitude);
        double dCosLatitude = Math.cos(pGeoPt.latitude);

        // On the polar axis the longitude is undefined. By this point the latitude has already
        // been written, but height and longitude have not.
        if ((pOffsetPt.xCoord == 0.0f) && (pOffsetPt.yCoord == 0.0f)) {
            return (false);
        }

        pGeoPt.longitude = (Math.atan2(pOffsetPt.yCoord, pOffsetPt.xCoord));
        double dRadius = dA / Math.sqrt(1.0f - (dE * dSinLAtitude * dSinLAtitude));

        // Below 45° the height comes from p/cosφ. Nearer the poles it comes from z/sinφ, which
        // avoids dividing by a small cosine.
        if (Math.abs(pGeoPt.latitude) < 0.785398163) {
            pGeoPt.altitude = (dLatEccPrev / dCosLatitude) - dRadius;
        } else {
            // The two lines together give h = z/sinφ - N(1-e²).
            double dHeight = pOffsetPt.zCoord / dSinLAtitude - dRadius;
            pGeoPt.altitude = dE * dRadius + dHeight;
        }

        return (true);
    }

    /**
     * The combined factor is the geometric mean √(H·K) of the two values. All three outputs are
     * zeroed if either helper fails.
     */
    @Override
    public boolean getScaleAndConvergence(double dLatitude, double[] retScaleFactor, double[] retPointScaleH, double[] retPointScaleK) {
        // Only the first output array is checked up front. The other two are written only when
        // they have room.
        if (retScaleFactor == null || retScaleFactor.length < 1) {
            return false;
        }
        double[] p_ScaleH = new double[1];
        boolean bReturn = getParallelScale(dLatitude, p_ScaleH);
        if (bReturn) {
            double[] p_ScaleK = new double[1];
            bReturn = getMeridianScale(dLatitude, p_ScaleK);
            if (bReturn) {
                // For example, H=4 and K=9 would give 6.
                retScaleFactor[0] = Math.sqrt((p_ScaleH[0] * p_ScaleK[0]));
                if (retPointScaleH.length >= 1) {
                    retPointScaleH[0] = p_ScaleH[0];
                }
                if (retPointScaleK.length >= 1) {
                    retPointScaleK[0] = p_ScaleK[0];
                }
            }
        }

        // Zeros are written, so callers see 0 rather than stale values on failure.
        if (!bReturn) {
            retScaleFactor[0] = 0.0f;
            if (retPointScaleH.length >= 1) {
                retPointScaleH[0] = 0.0f;
            }
            if (retPointScaleK.length >= 1) {
                retPointScaleK[0] = 0.0f;
            }
        }
        return bReturn;
    }

    /**
     * Returns a(1-e²) divided by the value from `SinTermDifference.offsetMinusSinTimes` raised to
     * the power 1.5. It returns false if that value is exactly zero.
     */
    @Override
    public boolean getParallelScale(double dLatitude, double[] retValue) {
        if (retValue.length < 1) {
            return false;
        }
        double dGeodetic = dLatitude;
        double dA = shape.base;
        double dE = shape.factor;

        // The numerator a(1-e²) is computed from `shape`, so it reflects the latest
        // `updateDerived`.
        double dAconeE2 = dA * (1.0f - dE);

        double dBaseValue = androidx.appcompat.app.SinTermDifference.offsetMinusSinTimes(dGeodetic, Math.sin(dGeodetic) * dE, 1.0);
        if (dBaseValue == (0.0f)) return (false);

        // The 1.5 power is applied after the zero check, so the division below always has a
        // nonzero denominator.
        dBaseValue = Math.pow(dBaseValue, 1.5f);
        retValue[0] = (dAconeE2 / dBaseValue);
        return (true);
    }

    /**
     * Returns a divided by the square root of the same `SinTermDifference` value used in
     * `getParallelScale`. It returns false if that value is exactly zero.
     */
    @Override
    public boolean getMeridianScale(double dLatitude, double[] retValue) {
        if (retValue.length < 1) {
            return false;
        }
        double dEccSquared = shape.factor;
        double dGeodetic = dLatitude;

        double dBaseValue = androidx.appcompat.app.SinTermDifference.offsetMinusSinTimes(dGeodetic, Math.sin(dGeodetic) * dEccSquared, 1.0);
        if (dBaseValue == (0.0f)) return (false);

        retValue[0] = (shape.base / Math.sqrt(dBaseValue));
        return (true);
    }

    /**
     * Geocentric to latitude and longitude through `toOffset`. The height is dropped, and both
     * outputs become 0 when the conversion fails.
     */
    @Override
    public boolean toNormalized(Point3D pMapPt, LatLon pGeodePt) {
        GeodeticPoint p82Pt = new GeodeticPoint();

        boolean bReturn = toOffset(pMapPt, p82Pt);
        if (!bReturn) {
            pGeodePt.latitude = 0.0f;
            pGeodePt.longitude = 0.0f;
        } else {
            pGeodePt.latitude = p82Pt.latitude;
            pGeodePt.longitude = p82Pt.longitude;
        }

        return (bReturn);
    }

    /**
     * Adds the value to the stored radius and re-derives `shape`. Unlike `setParams`, it does not
     * call `loadParams`, so nothing is saved.
     */
    @Override
    public void setOffset(double retValue)
    {
        params.tolerance =retValue+params.tolerance;
        updateDerived();
    }

//UTILITY METHODS ============================================================

    @Override
    protected boolean loadParams() {
        // A resolved or undefined transform counts as already stored, and no database write
        // happens.
        if (resolved) return (true);
        if (isUndefined()) return (true);

        //  Get the database...
        SqliteHelper pDatabase = databaseRef.get();

        // Writes the radius and inverse flattening under the `UID`, `NAME`, `RADIUS` and
        // `INVFLATTENING` columns.
        IterationSettings params = getParams();

        ContentValues cv = new ContentValues();

        cv.put("UID", getName());
        cv.put("NAME", getAlias());
        cv.put("RADIUS", params.tolerance);
        cv.put("INVFLATTENING", params.maxDistance);

        // A negative id means no record exists yet. Otherwise the id selects the row to update.
        int nNewRec = getTransformId();

        if (nNewRec < 0) {
            //  Create a new record...
            nNewRec = (int) pDatabase.insertRow("Ellipsoids", "", cv);
            // The id returned by the insert is stored even when it is negative, so a failed insert
            // leaves the model unsaved and the next call tries to insert again.
            setTransformId(nNewRec);

            if (nNewRec < 0) return (false);
        } else {
            // The update matches on `ID`, and a result of zero changed rows is reported as
            // failure.
            cv.put("ID", nNewRec);

            if (pDatabase.updateRows("Ellipsoids", cv, "ID = ?", new String[]{String.valueOf(nNewRec)}) == 0) return (false);
        }

        return (true);
    }

    /**
     * Resolves a key to a display name through the owning registry. If the registry has been
     * collected, the key itself is returned.
     */
    @Override
    public String translate(String pKey) {
        MappingRegistry registry = ownerRef.get();
        return registry == null ? pKey : registry.lookupName(pKey);
    }

    /**
     * Private methods...
     */
    protected void updateDerived() {
        //  Modify the values in 'shape' based on
        //  changes to params...

        //  f = 1/params.maxDistance;
        //  e2 = f*(2.0 - f);
        //  n = f/(2.0 - f);
        //  e'2 = e2/(1.0 - e2);

        double dFlattening = 1.0f / params.maxDistance;

        double dEccentricity = dFlattening * (2.0f - dFlattening); //Eccentricity

        // Third flattening n = f/(2-f).
        double tempEccentricity = dFlattening / (2.0f - dFlattening);
        shape.base = params.tolerance;
        // Semi-minor axis b = a(1-f). For WGS84 (a=6378137, 1/f=298.257223563) this is about
        // 6356752.314.
        shape.offset = params.tolerance * (1.0f - dFlattening);
        shape.scaleA = dFlattening;
        shape.ratio = tempEccentricity;
        shape.factor = dEccentricity;
        // e'² is computed from the e² just stored, so this line must follow the assignment to
        // `factor`.
        shape.ratioB = shape.factor / (1.0f - shape.factor);
    }
}
