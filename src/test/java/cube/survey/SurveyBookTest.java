/*
 * Runs the field book's solver on one station. The station point carries coordinates; a measure to
 * a second point holds azimuth, horizontal distance and height difference, with data flags naming
 * which of these are present. solveSurvey then writes the measured point's coordinates. The second
 * test shows solveSurvey returning false when the station has no coordinates, and again when a
 * distance comes without an azimuth.
 */
package cube.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The free-station job hands its station, reference points and measures to the field book and
 * reads the solved coordinates of the reference points back (TPSFreeStationPage2Fragment).
 */
public class SurveyBookTest {

    /**
     * Bits for FBMS_IA_DATAFLAGS that mark which observations a measure holds: bit 2 azimuth, bit
     * 7 horizontal distance, bit 8 height difference.
     */
    private static final int AZIMUTH = 1 << 2;
    private static final int HDIST = 1 << 7;
    private static final int ZDIFF = 1 << 8;

    /**
     * Coordinates go into the unprocessed attributes, X as north and Y as east, as the expected
     * values below show.
     */
    private SurveyPoint point(SurveyBook book, String name, double x, double y, double z) {
        SurveyPoint p = book.addPoint();
        p.setTextAttribute(PointTextAttribute.Name, name);
        p.setFloatAttribute(PointFloatAttribute.XNoPostElab, x);
        p.setFloatAttribute(PointFloatAttribute.YNoPostElab, y);
        p.setFloatAttribute(PointFloatAttribute.ZNoPostElab, z);
        return p;
    }

    @Test
    public void solveSurveyComputesMeasuredPointsFromTheStation() {
        SurveyBook book = new SurveyBook();
        SurveyPoint stnPoint = point(book, "STN", 1000.0, 2000.0, 50.0);
        // The reference point gets a name but no coordinates; solveSurvey fills them in.
        SurveyPoint ref = book.addPoint();
        ref.setTextAttribute(PointTextAttribute.Name, "R1");

        SurveyStation station = book.addStation();
        station.setPoint(stnPoint);
        assertTrue(station.setStationFloatAttribute(StationFloatAttribute.FBST_FA_INSTRHEIGHT, 1.6, 1));
        SurveyStation ms = station.addMeasure();
        ms.setPoint(ref);
        // π/2 here means the angle is read in radians, clockwise from north.
        ms.setMeasureFloatAttribute(MeasureFloatAttribute.AzimutF1, Math.PI / 2);
        ms.setMeasureFloatAttribute(MeasureFloatAttribute.HorzDist, 25.0);
        ms.setMeasureFloatAttribute(MeasureFloatAttribute.ZDiff, -2.5);
        ms.setMeasureIntAttribute(MeasureIntAttribute.FBMS_IA_DATAFLAGS, AZIMUTH | HDIST | ZDIFF);

        // Before solving, the station finds its measure to ref, and the book counts measures
        // across its stations.
        assertTrue(station.hasStmsOnPoint(ref, 0));
        assertEquals(1, book.getMeasureCount());
        assertEquals("R1", book.getMeasureByIndex(0).getPoint().getTextAttribute(PointTextAttribute.Name));
        assertTrue(book.solveSurvey(new SolverParams()));
        // azimuth 100 gon points east: north unchanged, east + 25
        assertEquals(1000.0, ref.getFloatAttribute(PointFloatAttribute.XNoPostElab), 1e-9);
        // East = 2000 + 25·sin(π/2) = 2025 and north = 1000 + 25·cos(π/2) = 1000.
        assertEquals(2025.0, ref.getFloatAttribute(PointFloatAttribute.YNoPostElab), 1e-9);
        // 50 + (−2.5) = 47.5, so the 1.6 m instrument height does not enter and ZDiff is taken as
        // the full station-to-point difference.
        assertEquals(47.5, ref.getFloatAttribute(PointFloatAttribute.ZNoPostElab), 1e-9);
    }

    @Test
    public void solveSurveyFailsWithoutStationCoordinatesOrObservations() {
        SurveyBook book = new SurveyBook();
        // The station point is left without coordinates or a name.
        SurveyPoint stnPoint = book.addPoint();
        SurveyPoint ref = point(book, "R1", 1.0, 2.0, 3.0);
        SurveyStation station = book.addStation();
        station.setPoint(stnPoint);
        SurveyStation ms = station.addMeasure();
        ms.setPoint(ref);
        ms.setMeasureFloatAttribute(MeasureFloatAttribute.HorzDist, 10.0);
        ms.setMeasureIntAttribute(MeasureIntAttribute.FBMS_IA_DATAFLAGS, HDIST);
        // unknown station: nothing to solve, the reference point keeps its coordinates
        assertFalse(book.solveSurvey(new SolverParams()));
        assertEquals(1.0, ref.getFloatAttribute(PointFloatAttribute.XNoPostElab), 0.0);

        // Only X and Y are given; Z stays unset.
        stnPoint.setFloatAttribute(PointFloatAttribute.XNoPostElab, 0.0);
        stnPoint.setFloatAttribute(PointFloatAttribute.YNoPostElab, 0.0);
        // a distance without an azimuth cannot place the point
        assertFalse(book.solveSurvey(new SolverParams()));
        // The failed solve writes nothing to the station point, so Z is still NaN and the name,
        // never set, reads back empty.
        assertTrue(Double.isNaN(stnPoint.getFloatAttribute(PointFloatAttribute.ZNoPostElab)));
        assertEquals("", stnPoint.getTextAttribute(PointTextAttribute.Name));
    }
}
