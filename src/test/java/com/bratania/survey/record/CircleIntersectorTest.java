package com.bratania.survey.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The geometry that the point from tilted readings (RecordTiltPointActivityGPS) rests on: each
 * reading is a circle of the pole's horizontal offset around the antenna position, and the point
 * is where two of them meet.
 */
public class CircleIntersectorTest {

    private static RecordPoint circle(double east, double north, double radius) {
        RecordPoint p = new RecordPoint();
        p.easting = east;
        p.northing = north;
        p.radius = radius;
        return p;
    }

    private static void assertPoint(double east, double north, double[] p) {
        assertEquals(east, p[0], 1e-9);
        assertEquals(north, p[1], 1e-9);
    }

    @Test
    public void crossingCirclesGiveBothPoints() {
        CircleIntersector calc = new CircleIntersector();
        double[] a = new double[2];
        double[] b = new double[2];

        // Centres on a sloped line: (0,0) and (7,7), radius 5, meet at (3,4) and (4,3).
        assertTrue(calc.intersectCircles(circle(0, 0, 5), circle(7, 7, 5), a, b));
        assertPoint(3, 4, a);
        assertPoint(4, 3, b);

        // Centres sharing a northing: (0,0) and (8,0), radius 5, meet at (4,-3) and (4,3).
        assertTrue(calc.intersectCircles(circle(0, 0, 5), circle(8, 0, 5), a, b));
        assertPoint(4, -3, a);
        assertPoint(4, 3, b);
    }

    @Test
    public void touchingCirclesGiveOnePoint() {
        CircleIntersector calc = new CircleIntersector();
        double[] a = new double[2];
        double[] b = {-1, -1};

        // Outside each other, centres (0,0) and (6,8) ten apart, radius 5: they touch at (3,4).
        assertTrue(calc.intersectCircles(circle(0, 0, 5), circle(6, 8, 5), a, b));
        assertPoint(3, 4, a);
        assertPoint(-1, -1, b);
    }

    @Test
    public void separateOrEqualCirclesGiveNone() {
        CircleIntersector calc = new CircleIntersector();
        double[] a = new double[2];
        double[] b = new double[2];

        assertFalse(calc.intersectCircles(circle(0, 0, 1), circle(5, 5, 1), a, b));
        assertFalse(calc.intersectCircles(circle(0, 0, 1), circle(0, 0, 3), a, b));
        assertFalse(calc.intersectCircles(circle(2, 3, 4), circle(2, 3, 4), a, b));
    }
}
