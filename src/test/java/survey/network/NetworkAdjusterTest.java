/*
 * Observations come from a true station at (SX, SY), so each solve is judged by how closely it
 * returns to that point; the second case checks that an underdetermined network is refused with
 * its result code and leaves the station where it was.
 */
package survey.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.files.Point3D;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The TPS free station: the network is built and solved the way TPSFreeStationPage2Fragment
 * does it (fixed reference points, the station seeded at their mean, horizontal distances and
 * azimuth lines from the station, intersection start, then the 2D least-squares adjustment).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdjusterTest {

    /**
     * True station position; every observation below is computed from it, so the solvers must
     * recover these values.
     */
    private static final double SX = 30.0, SY = 40.0;

    /**
     * Azimuth in radians from the +y axis toward +x, because atan2 gets the x difference first;
     * for R0 at (0, 100), atan2(-30, 60) is about -0.464.
     */
    private static double bearing(double x, double y) {
        return Math.atan2(x - SX, y - SY);
    }

    @Test
    public void freeStationFromThreeReferencePointsFindsTheStation() {
        double[][] refs = {{0.0, 100.0}, {100.0, 0.0}, {120.0, 110.0}};
        NetworkAdjuster adj = new NetworkAdjuster();
        // A priori variances: 0.0009 for distances, and four arcseconds in radians, squared, for
        // angles.
        adj.setParameter(ParameterId.fpVarianceOfUnitWeightAPrioriForDistances, 0.0009);
        adj.setParameter(ParameterId.fpVarianceOfUnitWeightAPrioriForAngles,
                Math.pow(Math.toRadians(4.0 / 3600.0), 2.0));
        double[] cov = {0.0009, 0.0009, 0.0009};
        for (int i = 0; i < refs.length; i++) {
            Point2 pt = adj.addPointAt(refs[i][0], refs[i][1], 0.0, ConstraintType.ctFixed, ConstraintType.ctFixed);
            pt.setName("R" + i);
            pt.setValid(true);
            pt.setMarked(false);
            pt.setCovariance(cov);
        }
        // The seed is the mean of the three points, (73.33, 70), well away from the true station,
        // so the intersection start below matters.
        Point3D means = adj.computeMeans(true, true);
        Point2 fsp = adj.addPoint();
        fsp.setName("STN");
        fsp.getCoords().setXY(means.xCoord, means.yCoord, ConstraintType.ctUnknown);
        fsp.getCoords().setZ(means.zCoord, ConstraintType.ctUnknown);
        fsp.setValid(true);
        fsp.setMarked(false);
        for (int i = 0; i < refs.length; i++) {
            Point2 rp = adj.findPoint("R" + i);
            // Exact horizontal distance from the true station, for example hypot(-30, 60) ≈ 67.08
            // m to R0.
            Distance d = adj.addDirection(fsp, rp, Math.hypot(refs[i][0] - SX, refs[i][1] - SY));
            d.setDistance(0.000025);
            d.setValid(true);
            d.setMarked(false);
            adj.addLine(fsp, rp, bearing(refs[i][0], refs[i][1]), 0.0);
        }

        IntersectionSolver.SolverState cs = new IntersectionSolver.SolverState();
        cs.network = adj;
        cs.point = fsp;
        cs.computeError = true;
        cs.onlyValid = true;
        IntersectionSolver.calculate(cs);
        // two measured distances already place the station (the adjustment's start)
        assertTrue(cs.success);
        assertEquals(SX, cs.coords.xCoord, 0.001);
        // Always true after the assertion above; copying the intersection result starts the
        // adjustment near the answer instead of at the mean.
        if (cs.success) {
            fsp.getCoords().coords.xCoord = cs.coords.xCoord;
            fsp.getCoords().coords.yCoord = cs.coords.yCoord;
        }

        AdjustmentSettings settings = new AdjustmentSettings();
        settings.name = "";
        settings.stationType = StationType.stNet2D;
        settings.maxIterations = 5;
        settings.maxSteps = 25;
        settings.degree = 4;
        settings.convergenceLimit = 0.0001;
        // 0.0001 arcsecond expressed in radians.
        settings.tolerance = Math.toRadians(0.0001 / 3600.0);
        settings.useWeights = true;
        settings.useDefaults = true;

        // Both coordinates must come back within a millimetre of (SX, SY).
        assertTrue(adj.adjust(settings));
        assertEquals(SX, fsp.getCoords().coords.xCoord, 0.001);
        assertEquals(SY, fsp.getCoords().coords.yCoord, 0.001);
    }

    /** One distance to one known point cannot fix the station's two coordinates: nothing is solved. */
    @Test
    public void fewerObservationsThanUnknownsAreRefused() {
        NetworkAdjuster adj = new NetworkAdjuster();
        Point2 ref = adj.addPointAt(0.0, 100.0, 0.0, ConstraintType.ctFixed, ConstraintType.ctFixed);
        Point2 fsp = adj.addPoint();
        fsp.getCoords().setXY(10.0, 10.0, ConstraintType.ctUnknown);
        // A single distance of 90 gives one equation for the station's two unknown coordinates.
        adj.addDirection(fsp, ref, 90.0).setValid(true);
        AdjustmentSettings settings = new AdjustmentSettings();
        settings.name = "";
        settings.stationType = StationType.stNet2D;
        settings.useWeights = true;
        settings.useDefaults = true;
        // The failure reason is written into the settings object passed in.
        assertFalse(adj.adjust(settings));
        assertEquals(SolveResult.srUnknownsMoreThanEquations, settings.resultCode);
        // Zero tolerance: the refused solve must leave the seeded x exactly as set.
        assertEquals(10.0, fsp.getCoords().coords.xCoord, 0.0);
    }
}
