/*
 * Checks StationMath.updateDerivedValues, which reads the raw station and measurement keys of a
 * StationSettings and writes the corrected slope distance, the horizontal distances and the target
 * position that getTarget returns. measurement() sets up one station and prism set-up, and each
 * test passes in its own angles and distance. The tests cover a face-one reduction with scale, the
 * agreement of a second-face reading with the first, and a distance too short to count as a
 * reading.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.files.Point3D;

/**
 * The angle and distance reductions every total-station measurement goes through
 * (StationMath on a StationSettings copy): prism constant, slope to horizontal, ground-to-grid
 * scale, the target's position from the station, and the second-face mirror.
 */
@RunWith(RobolectricTestRunner.class)
public class StationMathTest {

    private static StationSettings measurement(double ha, double va, double sd) {
        StationSettings data = new StationSettings(false);
        data.putDouble("dbl.stn.e", 1000.0);
        data.putDouble("dbl.stn.n", 2000.0);
        data.putDouble("dbl.stn.z", 50.0);
        data.putDouble("dbl.instrheight", 1.5);
        data.putDouble("dbl.tgthgt", 2.0);
        // With -30 here, a 100.0 m reading is corrected to 99.97, so the offset is applied in
        // millimetres.
        data.putDouble("dbl.psm.dstofs", -30.0);
        data.putDouble("dbl.ha", ha);
        data.putDouble("dbl.va", va);
        data.putDouble("dbl.sd.org", sd);
        return data;
    }

    @Test
    public void faceOneReductionCorrectsPrismConstantScaleAndHeights() {
        StationSettings data = measurement(Math.PI / 2, Math.PI / 3, 100.0);
        data.putDouble("dbl.gnd2grdsf", 0.9996);
        StationMath.updateDerivedValues(data);

        // 100.0 plus the -30 mm prism offset gives 99.97.
        assertEquals(99.97, data.getDouble("dbl.sd.cor", Double.NaN), 1e-9);
        // The vertical angle counts from the zenith: sin(π/3) ≈ 0.866 gives a horizontal distance
        // of about 86.58 m, and cos(π/3) = 0.5 gives the height part 99.97 × 0.5.
        double hd = 99.97 * Math.sin(Math.PI / 3);
        assertEquals(hd, data.getDouble("dbl.hd.org", Double.NaN), 1e-9);
        assertEquals(hd * 0.9996, data.getDouble("dbl.hd.scl", Double.NaN), 1e-9);
        Point3D target = data.getTarget(null);
        // A horizontal angle of π/2 points east, so only the easting grows, by the scaled
        // distance. The height is 50 + 1.5 − 2.0 + 49.985 = 99.485.
        assertEquals(1000.0 + hd * 0.9996, target.xCoord, 1e-6);
        assertEquals(2000.0, target.yCoord, 1e-6);
        assertEquals(50.0 + 1.5 - 2.0 + 99.97 * 0.5, target.zCoord, 1e-6);
    }

    @Test
    public void secondFaceGivesTheSameTargetAsTheFirst() {
        StationSettings face1 = measurement(0.3, 1.4, 50.0);
        // The second face turns the horizontal angle by π and mirrors the vertical angle to 2π −
        // va. Reducing both readings must land on the same point within 1e-6.
        StationSettings face2 = measurement(0.3 + Math.PI, 2 * Math.PI - 1.4, 50.0);
        StationMath.updateDerivedValues(face1);
        StationMath.updateDerivedValues(face2);
        Point3D t1 = face1.getTarget(null).copy();
        Point3D t2 = face2.getTarget(null);
        assertEquals(t1.xCoord, t2.xCoord, 1e-6);
        assertEquals(t1.yCoord, t2.yCoord, 1e-6);
        assertEquals(t1.zCoord, t2.zCoord, 1e-6);
    }

    @Test
    public void distanceUnderOneMillimetreCountsAsNoReading() {
        StationSettings data = measurement(0.0, Math.PI / 2, 0.0005);
        StationMath.updateDerivedValues(data);
        // 0.0005 m is under 1 mm, so the distances become NaN. With ha 0 (north) and va π/2
        // (level), the 10 m fallback moves only the northing: 2000 + 10 = 2010.
        assertTrue(Double.isNaN(data.getDouble("dbl.sd.cor", 0.0)));
        assertTrue(Double.isNaN(data.getDouble("dbl.hd.scl", 0.0)));
        // the target is then placed 10 m along the line of sight
        assertEquals(2010.0, data.getTarget(null).yCoord, 1e-6);
    }
}
