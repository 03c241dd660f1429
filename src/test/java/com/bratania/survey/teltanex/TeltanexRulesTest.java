/*
 * Checks the point stake-out results for one target T at N 103 E 104 H 11, seen from a rover at N
 * 100 E 100 H 10. Each test sets a reference mode in the shared SystemConfig, hands a GpsPosData
 * position to the singleton manager through setReferenceRecord and checks the result it returns.
 * Before every test the manager is reset and T is added and selected again, so no target from an
 * earlier test carries over.
 */
package com.bratania.survey.teltanex;

import static org.junit.Assert.assertEquals;

import com.bratania.cube.config.SystemConfig;
import com.bratania.survey.record.GpsPosData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Point stake-out rules (GNSS): the deltas, distance and bearing to the target, and the
 * forward/right offsets for each reference direction (north, south, towards reference point A).
 * Station N 100 E 100 H 10, target N 103 E 104 H 11.
 */
@RunWith(RobolectricTestRunner.class)
public class TeltanexRulesTest {

    private final TeltanexManager stake = TeltanexManager.getInstance();

    @Before
    public void target() {
        stake.reset();
        StakeNodeWrapper t = new StakeNodeWrapper();
        t.setName("T");
        t.setNorth(103.0);
        t.setEast(104.0);
        t.setHeight(11.0);
        stake.addPoint(t);
        stake.selectIndex(0, null);
    }

    /**
     * Position X takes the northing and Y the easting. The reference mode is stored first because
     * setReferenceRecord returns the result computed from it.
     */
    private TeltaNexResult from(double north, double east, double height, int reference) {
        SystemConfig.getInstance().setTeltanexReference(reference);
        GpsPosData here = new GpsPosData();
        here.getPosition().setX(north);
        here.getPosition().setY(east);
        here.getPosition().setH(height);
        return stake.setReferenceRecord(here);
    }

    @Test
    public void northReferenceGivesDeltasBearingAndForwardRight() {
        TeltaNexResult r = from(100.0, 100.0, 10.0, 2);
        assertEquals(3.0, r.getDetalN(), 1e-9);
        assertEquals(4.0, r.getDetalE(), 1e-9);
        assertEquals(1.0, r.getDetalH(), 1e-9); // design above the rover: fill
        // The distance is the horizontal hypot(3, 4) = 5. The height delta of 1 leaves it out,
        // since a 3-D distance would be about 5.099.
        assertEquals(5.0, r.getDistance(), 1e-9);
        assertEquals(Math.atan2(4.0, 3.0), r.getAzimuth(), 1e-9); // bearing, radians
        // Facing north, forward is the northing delta 3 and right is the easting delta 4.
        assertEquals(3.0, r.getLineOffset(), 1e-9);
        assertEquals(4.0, r.getCrossOffset(), 1e-9);
    }

    @Test
    public void southReferenceTurnsForwardAndRightRound() {
        TeltaNexResult r = from(100.0, 100.0, 10.0, 3);
        // Facing south, both signs turn: forward is -3 and right is -4.
        assertEquals(-3.0, r.getLineOffset(), 1e-9);
        assertEquals(-4.0, r.getCrossOffset(), 1e-9);
    }

    @Test
    public void referencePointAheadMeasuresAlongTheLineToIt() {
        TeltanexManager.ReferencePoint east = new TeltanexManager.ReferencePoint();
        // Here xCoord takes the easting and yCoord the northing, the other way round from the
        // GpsPosData position.
        east.point.xCoord = 200.0; // easting
        east.point.yCoord = 100.0; // northing
        // Point A at E 200 N 100 lies due east of the rover, so forward is the easting delta 4 and
        // right (south) is -ΔN = -3.
        stake.setRefPointA(east, false);
        TeltaNexResult r = from(100.0, 100.0, 10.0, 6);
        // Cleared before the asserts, so the shared manager keeps no point A even if an assert
        // fails.
        stake.setRefPointA(null, false);
        assertEquals(4.0, r.getLineOffset(), 1e-9);
        assertEquals(-3.0, r.getCrossOffset(), 1e-9); // facing east, the target lies to the left
    }

    @Test
    public void unknownPositionMarksDeltasUnavailable() {
        // With northing and height unknown, the distance and the deltas come back as one fixed
        // value, which is compared exactly.
        TeltaNexResult r = from(Double.NaN, 100.0, Double.NaN, 2);
        assertEquals(9999.0, r.getDistance(), 0.0);
        assertEquals(9999.0, r.getDetalN(), 0.0);
        assertEquals(9999.0, r.getDetalH(), 0.0);
    }
}
