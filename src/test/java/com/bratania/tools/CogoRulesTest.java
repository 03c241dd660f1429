/*
 * Unit checks of the geometry under the tool jobs, each built from small numbers so that the
 * expected value can be worked by hand. They cover line intersection, ring area and perimeter from
 * MeasureTool, the shortest distance between point chains, an affine georeference fit with
 * excluded pairs, and segment snapping on a polyline. No screen is opened.
 */
package com.bratania.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratania.CAD.GeoRefPoint;
import com.bratania.CAD.GeoRefPointList;
import com.bratania.base.UnitUtils;
import com.geo.coordconvert.xyhCoord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.files.Point2D;
import app.files.Point3D;
import cad.model.CadDataExchange;
import cad.model.PointSource;
import cad.model.Polyline;
import cad.model.SnapType;
import app.map.overlay.MeasureTool;
import app.rotation.TransformOptions;
import cogo.DistanceEntitiesCommand;

/** The rules the COGO, area, distance, snap and georeference jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CogoRulesTest {

    @Test
    public void intersectionTakesXFromLineBWhenLineAIsHorizontalAndRefusesTwoVerticals() {
        // One-element arrays serve as out-parameters that receive the intersection's x and y.
        double[] x = new double[1], y = new double[1];
        // A: y = 2 (horizontal), B: (0,0)-(4,4): they meet at (2,2)
        assertTrue(UnitUtils.solveIntersection(0, 2, 5, 2, 0, 0, 4, 4, x, y));
        // Line A runs from (0,2) to (5,2) and line B from (0,0) to (4,4), so y = 2 on A and y = x
        // on B give x = 2.
        assertEquals(2.0, x[0], 1e-9);
        assertEquals(2.0, y[0], 1e-9);
        // A and B both vertical (same x at both ends): no intersection
        assertFalse(UnitUtils.solveIntersection(1, 0, 1, 5, 3, 0, 3, 5, x, y));
    }

    @Test
    public void areaOfAConcaveRingIsPositiveInEitherOrderAndThePerimeterCloses() {
        // an L shape: 4 x 4 square less its 2 x 2 upper-right quarter = 12, perimeter 16
        double[][] ring = {{0, 0}, {0, 4}, {2, 4}, {2, 2}, {4, 2}, {4, 0}};
        // The given order is clockwise, with a shoelace sum of -24 and a signed area of -12. The
        // reversed order gives +12, and both orders must report 12.
        for (boolean reversed : new boolean[]{false, true}) {
            // A fresh tool for each order keeps the points of the two passes apart.
            MeasureTool tool = new MeasureTool();
            for (int i = 0; i < ring.length; i++) {
                double[] p = ring[reversed ? ring.length - 1 - i : i];
                xyhCoord c = new xyhCoord();
                c.setDx(p[0]);
                c.setDy(p[1]);
                tool.addPoint(c);
            }
            assertEquals(12.0, tool.getArea(), 1e-9);
            // The perimeter includes the closing edge from (4,0) back to (0,0): 4 + 2 + 2 + 2 + 2
            // + 4 = 16.
            assertEquals(16.0, tool.getPerimeter(), 1e-9);
        }
    }

    @Test
    public void shortestDistanceBetweenChainsIsZeroWhereTheyCrossAndNaNWhenOneIsEmpty() {
        // a and b receive the nearest points on the first and second chains.
        Point2D a = new Point2D(), b = new Point2D();
        // a segment and a point 3 m off its middle
        assertEquals(3.0, DistanceEntitiesCommand.shortestDistance(
                Arrays.asList(new Point2D(0, 0), new Point2D(10, 0)), Arrays.asList(new Point2D(5, 3)), a, b), 1e-9);
        // The foot of the perpendicular from (5,3) onto the segment along the x axis is (5,0).
        assertEquals(5.0, a.xCoord, 1e-9);
        // The two diagonals of the 10 x 10 square cross at (5,5), so their shortest distance is 0.
        assertEquals(0.0, DistanceEntitiesCommand.shortestDistance(
                Arrays.asList(new Point2D(0, 0), new Point2D(10, 10)), Arrays.asList(new Point2D(0, 10), new Point2D(10, 0)), a, b), 1e-9);
        // An empty second chain yields NaN rather than a distance.
        assertTrue(Double.isNaN(DistanceEntitiesCommand.shortestDistance(
                Arrays.asList(new Point2D(0, 0)), Arrays.<Point2D>asList(), a, b)));
    }

    @Test
    public void georeferenceFitsAnAffineMapAndGivesTheExcludedPointItsOffset() {
        // image (col, row) -> world: E = 100 + 2 col, N = 50 - 2 row
        GeoRefPointList list = new GeoRefPointList();
        // The set is four corners plus the centre. The map E = 100 + 2 col, N = 50 - 2 row fits
        // the four included pairs exactly.
        double[][] src = {{0, 0}, {10, 0}, {0, 10}, {10, 10}, {5, 5}};
        for (int i = 0; i < src.length; i++) {
            GeoRefPoint p = new GeoRefPoint();
            TransformOptions.PointPair pair = (TransformOptions.PointPair) p.options;
            pair.first = new Point2D(src[i][0], src[i][1]);
            // the fifth pair is 3 m east, 4 m north off the map, and left out of the fit
            pair.second = new Point2D(100 + 2 * src[i][0] + (i == 4 ? 3 : 0), 50 - 2 * src[i][1] + (i == 4 ? 4 : 0));
            // Only the fifth pair is excluded, so it gets a residual without pulling the fit.
            p.excluded = i == 4;
            list.add(p);
        }
        // A non-null result means the fit succeeded.
        assertTrue(list.computeTransform() != null);
        // The four included pairs lie exactly on the map, so each residual is 0.
        for (int i = 0; i < 4; i++)
            assertEquals(0.0, list.get(i).getResidualDistance(), 1e-6);
        // the offset of the excluded pair: 3 east, 4 north
        assertEquals(5.0, list.get(4).getResidualDistance(), 1e-6);
        // Excluding a second pair leaves three included pairs, and the test expects no transform
        // for them.
        list.get(1).excluded = true;
        assertTrue(list.computeTransform() == null);
    }

    @Test
    public void segmentSnapGivesTheNearestOfTheEnabledSnapPoints() {
        // segment (0,0)-(10,0), cursor at (5,1), perpendicular reference (3,4)
        double[][] cases = {{SnapType.eMidPoint.getBit() | SnapType.ePerpendicular.getBit(), 5}, {SnapType.ePerpendicular.getBit(), 3}};
        // Each case is {snap mode bits, expected x}. With midpoint and perpendicular enabled, the
        // midpoint (5,0) is 1 from the cursor (5,1), nearer than the perpendicular foot (3,0) at
        // sqrt(5). With perpendicular alone, (3,0) is taken.
        for (double[] c : cases) {
            Polyline line = new Polyline(null);
            line.appendPoint(new Point3D(0, 0, 0));
            line.appendPoint(new Point3D(10, 0, 0));
            CadDataExchange snap = new CadDataExchange();
            snap.mode = (int) c[0];
            snap.lastPoint = new Point3D(5, 1, 0);
            snap.reference = new PointSource(new Point3D(3, 4, 0));
            // The radius of 10 covers both candidates, so the choice between them rests on
            // distance, not on range.
            snap.minDistance = snap.nearRadius = 10;
            // expandBounds is the call that fills snap.nearestPoint, which is read next.
            line.expandBounds(snap);
            assertEquals(c[1], snap.nearestPoint.getPoint().xCoord, 1e-9);
            assertEquals(0.0, snap.nearestPoint.getPoint().yCoord, 1e-9);
        }
    }
}
