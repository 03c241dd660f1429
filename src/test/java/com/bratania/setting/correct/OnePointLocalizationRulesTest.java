/*
 * Unit tests of OnePointLocalization that need no Android. solved() sets the public fields and
 * calls apply(), and every transform check runs after that call. Each test starts from the same
 * origin: grid 5000000 N / 500000 E at height 250, mapped to local 1000 / 2000 at height 10, with
 * scale 0.9996 and a quarter-turn rotation. transform takes a Point2D of (east, north) and yields
 * (north, east), and inverseTransform takes the same (east, north) order.
 */
package com.bratania.setting.correct;

import static org.junit.Assert.assertEquals;

import app.files.Point2D;
import localization.OnePointLocalization;
import org.junit.Test;

/** Rules of the one-point localisation that the 1-point screen computes and the converter applies. */
public class OnePointLocalizationRulesTest {

    private static OnePointLocalization solved() {
        OnePointLocalization l = new OnePointLocalization();
        l.enabled = true;
        l.valid = true;
        l.originEnz.north = 5000000.0;
        l.originEnz.east = 500000.0;
        l.originGeo.height = 250.0;
        l.originPt2.north = 1000.0;
        l.originPt2.east = 2000.0;
        l.originPt2.height = 10.0;
        l.combinedScale = 0.9996;
        // grid bearing 0 (north) becomes local bearing 90 (east)
        l.rotAngle = Math.PI / 2;
        // apply must follow the field settings; the inverse test changes rotAngle and calls apply
        // again before transforming.
        l.apply();
        return l;
    }

    @Test
    public void gridPointsMoveOntoTheLocalOriginRotatedAndScaledToGround() {
        OnePointLocalization l = solved();
        Point2D out = new Point2D();
        l.transform(new Point2D(500000.0, 5000000.0), out);
        assertEquals(1000.0, out.xCoord, 1e-9);
        assertEquals(2000.0, out.yCoord, 1e-9);

        // A point 100 m grid-north turns to 100 m local east and is divided by the scale to reach
        // the ground: y = 2000 + 100 / 0.9996, about 2100.04.
        l.transform(new Point2D(500000.0, 5000100.0), out);
        assertEquals(1000.0, out.xCoord, 1e-6);
        assertEquals(2000.0 + 100.0 / 0.9996, out.yCoord, 1e-6);
    }

    @Test
    public void inverseTransformGivesBackTheGridPoint() {
        OnePointLocalization l = solved();
        l.rotAngle = Math.toRadians(-33.3);
        l.apply();
        Point2D local = new Point2D();
        l.transform(new Point2D(500123.4, 4999876.5), local);
        Point2D grid = new Point2D();
        // The local result is (north, east), so it is swapped into the (east, north) order that
        // inverseTransform takes.
        l.inverseTransform(new Point2D(local.yCoord, local.xCoord), grid);
        assertEquals(4999876.5, grid.xCoord, 1e-6);
        assertEquals(500123.4, grid.yCoord, 1e-6);
    }

    @Test
    public void localHeightsFollowTheOrigin() {
        OnePointLocalization l = solved();
        // Local height = 10 + (h - 250), so 255 gives 15, and the inverse turns 15 back into 255.
        assertEquals(10.0 + 5.0, l.transformHeight(255.0), 1e-9);
        assertEquals(255.0, l.inverseTransformHeight(15.0), 1e-9);
    }

    @Test
    public void clearingTheResultLeavesNoRotationOrScale() {
        OnePointLocalization l = solved();
        OnePointLocalization copy = new OnePointLocalization();
        copy.copyFrom(l);
        // After clearResult the copy only shifts. The point is 10 east and 20 north of the origin,
        // so local is 1000 + 20 = 1020 north and 2000 + 10 = 2010 east.
        copy.clearResult();
        Point2D out = new Point2D();
        copy.transform(new Point2D(500010.0, 5000020.0), out);
        assertEquals(1020.0, out.xCoord, 1e-9);
        assertEquals(2010.0, out.yCoord, 1e-9);
        // the source keeps its result
        assertEquals(Math.PI / 2, l.rotAngle, 0.0);
    }
}
