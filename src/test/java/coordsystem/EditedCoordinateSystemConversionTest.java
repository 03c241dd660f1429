/*
 * Checks the native converter CCoordinateConvert against proj4j. A ParameterWrapper is filled
 * group by group, a fresh converter is loaded from all of its groups, and one WGS84 position is
 * converted to grid and back. A second test turns on the four-parameter plane transform and the
 * shift correction and rebuilds the expected grid from the plain projection by hand. A third
 * selects a projection type for which BLHToxyh returns false.
 */
package coordsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.geodesy.TransformType;

import com.bratania.cube.DatumTransformSettings;
import com.bratania.cube.ParameterWrapper;
import com.geo.coordconvert.BLHCoord;
import com.geo.coordconvert.CCoordinateConvert;
import com.geo.coordconvert.CoordinateSystem_CorrectParameter;
import com.geo.coordconvert.CoordinateSystem_EllipsoidParameter;
import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.geo.coordconvert.CoordinateSystem_ProjectType;
import com.geo.coordconvert.xyhCoord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A coordinate system edited as the parameter screens edit it (ellipsoid, projection, datum shift,
 * four parameters, shift correction) converts WGS84 positions to grid coordinates as proj4j does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditedCoordinateSystemConversionTest {
    /**
     * Degrees; 11.05°E lies 2.05° east of the central meridian 9 set for zone 32 below.
     */
    private static final double LAT = 45.5, LON = 11.05;

    /** Bessel ellipsoid, transverse Mercator of zone 32 (Tx is the false northing, Ty the false easting). */
    private static ParameterWrapper editedSystem() {
        ParameterWrapper sys = new ParameterWrapper();
        CoordinateSystem_EllipsoidParameter ell = sys.getEllipsoidPar();
        // Semi-major axis in metres and inverse flattening, the same ellipsoid as +ellps=bessel in
        // the proj4j definition.
        ell.setDa(6377397.155);
        ell.setDf(299.1528128);
        CoordinateSystem_ProjectParameter prj = sys.getProjectPar();
        prj.setNType(CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue());
        prj.setDCentralMeridian(9.0);
        prj.setDTK(0.9996);
        // Tx 0 and Ty 500000 correspond to +y_0=0 and +x_0=500000 in the proj4j string.
        prj.setDTx(0.0);
        prj.setDTy(500000.0);
        DatumTransformSettings seven = new DatumTransformSettings();
        seven.setUse(true);
        // Only the three shifts are given. The converter's values are the negatives of proj4j's
        // +towgs84 values, which describe the step from the local datum to WGS84.
        seven.setMode(TransformType.BursaWolf);
        seven.setDX(-582.0);
        seven.setDY(-105.0);
        seven.setDZ(-414.0);
        // These settings reach the converter only after they are written into the wrapper's
        // seven-parameter group.
        seven.applyTo(sys.getSevenPar());
        return sys;
    }

    /** The converter set from the system group by group, as the project's converter is kept in step. */
    private static CCoordinateConvert converterFor(ParameterWrapper sys) {
        // A new converter is built per call, so one test's settings never carry over into
        // another's.
        CCoordinateConvert c = new CCoordinateConvert();
        c.SetDestinationEllipsoid(sys.getEllipsoidPar());
        c.SetProjection(sys.getProjectPar());
        c.SetSevenParameter(sys.getSevenPar());
        c.SetFourParameter(sys.getFourPar());
        c.SetHeightFittingPar(sys.getHeightFittingPar());
        c.SetCorrectPar(sys.getCorrectPar());
        c.SetVerticalBalancingPar(sys.getVerPar());
        return c;
    }

    /**
     * proj4j takes x as longitude and y as latitude, so the source point is (LON, LAT, 100) in
     * WGS84 geographic coordinates.
     */
    private static ProjCoordinate proj4j(String grid) {
        CRSFactory f = new CRSFactory();
        ProjCoordinate out = new ProjCoordinate();
        new CoordinateTransformFactory().createTransform(f.createFromParameters("wgs", "+proj=longlat +datum=WGS84 +no_defs"),
                f.createFromParameters("grid", grid)).transform(new ProjCoordinate(LON, LAT, 100.0), out);
        return out;
    }

    @Test
    public void wgs84PositionGivesTheGridCoordinatesOfProj4j() {
        xyhCoord grid = new xyhCoord();
        assertTrue(converterFor(editedSystem()).BLHToxyh(new BLHCoord(LAT, LON, 100.0), grid));

        ProjCoordinate expected = proj4j("+proj=tmerc +lat_0=0 +lon_0=9 +k=0.9996 +x_0=500000 +y_0=0 +ellps=bessel"
                + " +towgs84=582,105,414,0,0,0,0 +units=m +no_defs");
        // proj4j gives easting as x and northing as y, while xyhCoord keeps northing in Dx and
        // easting in Dy, so the axes cross; the tolerance is one millimetre.
        assertEquals(expected.y, grid.getDx(), 1e-3);
        assertEquals(expected.x, grid.getDy(), 1e-3);

        // 1e-9 degrees of latitude is about 0.1 mm on the ground, so the round trip must close
        // almost exactly.
        BLHCoord back = new BLHCoord();
        assertTrue(converterFor(editedSystem()).xyhToBLH(grid, back));
        assertEquals(LAT, back.getDLatitude(), 1e-9);
        assertEquals(LON, back.getDLongitude(), 1e-9);
        assertEquals(100.0, back.getDAltitude(), 1e-4);
    }

    @Test
    public void fourParametersAndShiftCorrectionFollowTheProjection() {
        ParameterWrapper sys = editedSystem();
        CCoordinateConvert plain = converterFor(sys);
        xyhCoord projected = new xyhCoord();
        // This is the grid with the four-parameter and correction groups not in use, the base for
        // the expected values; sys is changed only after this converter was loaded.
        plain.BLHToxyh(new BLHCoord(LAT, LON, 100.0), projected);

        CoordinateSystem_FourParameter four = sys.getFourPar();
        four.setBUse(true);
        four.setDCx(10.0);
        four.setDCy(-20.0);
        // Ca 90 is the quarter turn, Ck 2 the scale, and Cx, Cy the translations.
        four.setDCa(90.0);
        four.setDCk(2.0);
        CoordinateSystem_CorrectParameter shift = sys.getCorrectPar();
        shift.setBUse(true);
        shift.setDdx(0.5);
        shift.setDdy(0.25);
        shift.setDdh(-1.0);
        xyhCoord grid = new xyhCoord();
        converterFor(sys).BLHToxyh(new BLHCoord(LAT, LON, 100.0), grid);

        // a quarter turn with scale 2: x' = Cx - 2y, y' = Cy + 2x; then the shift
        assertEquals(10.0 - 2 * projected.getDy() + 0.5, grid.getDx(), 1e-6);
        // With a projected (x, y) of (100, 50) this gives x' = 10 − 100 + 0.5 = −89.5 and y' = −20
        // + 200 + 0.25 = 180.25. Height takes only the −1 m shift.
        assertEquals(-20.0 + 2 * projected.getDx() + 0.25, grid.getDy(), 1e-6);
        assertEquals(projected.getDh() - 1.0, grid.getDh(), 1e-9);
    }

    @Test
    public void projectionComputedElsewhereLeavesTheGridUnchanged() {
        ParameterWrapper sys = editedSystem();
        // For this projection type BLHToxyh returns false. The grid is seeded with 1 and 2 to show
        // that the call leaves it unchanged.
        sys.getProjectPar().setNType(CoordinateSystem_ProjectType.hrsITALY_ETRF2000ToGaussBoagaEstByIGMGrid.swigValue());
        xyhCoord grid = new xyhCoord(1.0, 2.0, 3.0);
        assertFalse(converterFor(sys).BLHToxyh(new BLHCoord(LAT, LON, 100.0), grid));
        assertEquals(1.0, grid.getDx(), 0.0);
        assertEquals(2.0, grid.getDy(), 0.0);
    }
}
