/*
 * Checks CoordinateLibraryManager's localisation against control points written as CSV rows, with
 * grid coordinates produced by proj4j. Each test writes a CSV into a temporary folder and imports
 * it. It then sets a coordinate system built by system(), and sometimes a
 * ConvertCalculateParameter, before running calculateHAndV and/or calculatePrecision. Finally it
 * reads back the computed parameters or each point's residuals. The grid values are either UTM
 * coordinates put through a known rotation, scale and shift, or Transverse Mercator coordinates on
 * a Bessel datum. Either way the expected result is known in advance. The last two tests cover
 * rejected CSV rows, a missing file and a height fit with too few points.
 */
package com.bratania.setting.correct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bratania.cube.ParameterWrapper;
import com.geo.coordconvert.ControlCoordinateLibraryData;
import com.geo.coordconvert.CoordinateSystem_ConvertCalculateParameter;
import com.geo.coordconvert.CoordinateSystem_EllipsoidParameter;
import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.geo.coordconvert.CoordinateSystem_Parameter;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.geo.coordconvert.CoordinateSystem_ProjectType;
import com.geo.coordconvert.CoordinateSystem_SevenParameter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Multi-point localisation (Adjust › Localisation): control points are read from a CSV file, the
 * plane and height parameters are computed and every point gets its residuals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalizationCalculationTest {
    /**
     * Each test gets a fresh folder, so csv() can create control.csv once per test.
     * TemporaryFolder.newFile throws if the file already exists, so csv() may be called only once
     * in a test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Measured positions as packed DMS (ddd.mmssssss), exact in the CSV text. */
    private static final String[][] BL = {
            {"45.30000000", "11.00000000"}, {"45.31123456", "11.02234567"}, {"45.33210000", "11.05300000"},
            {"45.35450000", "11.01150000"}, {"45.34000000", "11.04400000"}};
    /**
     * The same ellipsoidal height goes into the proj4j input and into the seventh CSV field of
     * every row.
     */
    private static final double H = 120.0;

    /**
     * Converts packed DMS text to decimal degrees. For "45.31123456": d=45, rest=31.123456, m=31,
     * s=12.3456, giving 45 + 31/60 + 12.3456/3600 = 45.520096. The 1e-9 nudge matters for
     * "45.30000000": there 45.3-45 gives 0.29999999999999716, so rest is 29.9999999999997. Without
     * the nudge the floor would give 29 minutes instead of 30.
     */
    private static double dms(String packed) {
        double v = Double.parseDouble(packed);
        int d = (int) v;
        double rest = (v - d) * 100.0;
        int m = (int) Math.round(Math.floor(rest + 1e-9));
        double s = (rest - m) * 100.0;
        return d + m / 60.0 + s / 3600.0;
    }

    /**
     * Despite the name, this takes any proj string. It goes from WGS84 longitude/latitude to that
     * grid, and the output has x as easting and y as northing.
     */
    private static ProjCoordinate utm32(String proj, double lat, double lon) {
        CRSFactory f = new CRSFactory();
        CoordinateTransform t = new CoordinateTransformFactory().createTransform(
                f.createFromParameters("wgs", "+proj=longlat +datum=WGS84 +no_defs"), f.createFromParameters("grid", proj));
        ProjCoordinate out = new ProjCoordinate();
        // ProjCoordinate takes longitude first, so lon and lat are swapped relative to this
        // method's arguments.
        t.transform(new ProjCoordinate(lon, lat, H), out);
        return out;
    }

    /** Transverse Mercator, zone 32 values, on the given ellipsoid. */
    private static ParameterWrapper system(double a, double rf) {
        // The ellipsoid takes the semi-major axis and the inverse flattening. The 500000 offset is
        // put on DTy because in these rows x holds northing and y holds easting.
        ParameterWrapper sys = new ParameterWrapper();
        CoordinateSystem_EllipsoidParameter ell = sys.getEllipsoidPar();
        ell.setDa(a);
        ell.setDf(rf);
        CoordinateSystem_ProjectParameter prj = sys.getProjectPar();
        // swigValue() gives the integer code of the generated enum, which is what setNType stores.
        prj.setNType(CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue());
        prj.setDCentralMeridian(9.0);
        prj.setDTK(0.9996);
        prj.setDTx(0.0);
        prj.setDTy(500000.0);
        return sys;
    }

    private File csv(String... lines) throws Exception {
        File f = dir.newFile("control.csv");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Rows are joined with CRLF and the last row has no line break after it.
            out.write(String.join("\r\n", lines).getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    private static String row(String name, double x, double y, double h, String b, String l) {
        // Grid values and height get four decimals (0.1 mm). Latitude and longitude stay as the
        // packed text, so the library parses exactly what dms() parsed.
        return String.format(Locale.ROOT, "%s,%.4f,%.4f,%.4f,%s,%s,%.4f,0,0,Y,Y", name, x, y, h, b, l, H);
    }

    @Test
    public void computesPlaneAndHeightParametersFromControlPoints() throws Exception {
        // The angle is in degrees, cx and cy are in metres, and x0/y0 are the reference point of
        // the height plane.
        double angle = 0.01, scale = 1.00002, cx = 100.0, cy = -50.0;
        String[] rows = new String[BL.length];
        double x0 = 5000000.0, y0 = 650000.0;
        for (int i = 0; i < BL.length; i++) {
            ProjCoordinate p = utm32("+proj=utm +zone=32 +datum=WGS84 +units=m +no_defs", dms(BL[i][0]), dms(BL[i][1]));
            double a = Math.toRadians(angle);
            // Rotates and scales (northing, easting) = (p.y, p.x), then shifts. The library must
            // recover exactly angle, scale, cx and cy.
            double x = cx + scale * (p.y * Math.cos(a) - p.x * Math.sin(a));
            double y = cy + scale * (p.y * Math.sin(a) + p.x * Math.cos(a));
            // known heights: geoid-like plane, 45 m below the ellipsoid rising 0.1 mm per metre north
            double h = H - 45.0 + 1e-4 * (x - x0) - 2e-5 * (y - y0);
            rows[i] = row("P" + i, x, y, h, BL[i][0], BL[i][1]);
        }
        CoordinateLibraryManager mgr = new CoordinateLibraryManager();
        // false keeps the stricter import. The CSV import test below shows true admits one more
        // row.
        assertTrue(mgr.importCsv(csv(rows).getPath(), false));
        assertEquals(BL.length, mgr.getPointCount());

        CoordinateSystem_ConvertCalculateParameter par = new CoordinateSystem_ConvertCalculateParameter();
        par.setNConvertMode(0);
        par.setNHeightFittingMode(1);
        mgr.setConvertParameter(par);
        mgr.setCoordinateSystem(system(6378137.0, 298.257223563));
        // Solves plane and height parameters from the five points. A false return means the fit
        // was refused.
        assertTrue(mgr.calculateHAndV(false));
        assertTrue(mgr.calculatePrecision());

        CoordinateSystem_Parameter result = mgr.getCalculateCoordinateSystem();
        CoordinateSystem_FourParameter four = result.getFourPar();
        assertTrue(four.getBUse());
        // the CSV keeps 0.1 mm: over a few km that leaves about 1e-8 rad of rotation and scale,
        // which the shift about the grid origin (5000 km away) carries as a few cm
        assertEquals(angle, four.getDCa(), 1e-6);
        assertEquals(scale, four.getDCk(), 1e-7);
        // The 0.05 m tolerance on the shift allows for the error carried from rotation and scale,
        // as worked out above.
        assertEquals(cx, four.getDCx(), 0.05);
        assertEquals(cy, four.getDCy(), 0.05);
        assertTrue(result.getHeightFittingPar().getBUse());
        ControlCoordinateLibraryData pt = new ControlCoordinateLibraryData();
        for (int i = 0; i < BL.length; i++) {
            assertTrue(mgr.getPoint(i, pt));
            // Both residuals must be within 2 mm, so every point must fit the plane transform and
            // the height plane.
            assertEquals(0.0, pt.getDResidualPlane(), 2e-3);
            assertEquals(0.0, pt.getDResidualHeight(), 2e-3);
        }
    }

    @Test
    public void controlPointsMatchProj4jThroughTheSevenParameters() throws Exception {
        // Bessel 1841 local datum; proj4j's +towgs84 goes local -> WGS84, the system's shift WGS84 -> local
        String grid = "+proj=tmerc +lat_0=0 +lon_0=9 +k=0.9996 +x_0=500000 +y_0=0 +ellps=bessel"
                + " +towgs84=582,105,414,0,0,0,0 +units=m +no_defs";
        String[] rows = new String[BL.length];
        for (int i = 0; i < BL.length; i++) {
            ProjCoordinate p = utm32(grid, dms(BL[i][0]), dms(BL[i][1]));
            // Northing goes in x and easting in y, with height 0. Only the plane residual is
            // checked here.
            rows[i] = row("P" + i, p.y, p.x, 0.0, BL[i][0], BL[i][1]);
        }
        ParameterWrapper sys = system(6377397.155, 299.1528128);
        CoordinateSystem_SevenParameter seven = sys.getSevenPar();
        seven.setBUse(true);
        seven.setDdX(-582.0);
        seven.setDdY(-105.0);
        seven.setDdZ(-414.0);

        CoordinateLibraryManager mgr = new CoordinateLibraryManager();
        mgr.importCsv(csv(rows).getPath(), false);
        mgr.setCoordinateSystem(sys);
        // No parameters are solved here. The residuals therefore compare the system's own
        // conversion, seven-parameter shift included, with proj4j's.
        mgr.calculatePrecision();
        ControlCoordinateLibraryData pt = new ControlCoordinateLibraryData();
        for (int i = 0; i < BL.length; i++) {
            mgr.getPoint(i, pt);
            // 1 mm agreement on each point shows the shift sign and the Bessel ellipsoid are
            // applied as proj4j does.
            assertEquals("point " + i, 0.0, pt.getDResidualPlane(), 1e-3);
        }
    }

    @Test
    public void csvImportSkipsShortRowsAndZeroPositions() throws Exception {
        CoordinateLibraryManager mgr = new CoordinateLibraryManager();
        // Three rows: A is complete, B has only six fields, and Z has a zero position.
        File f = csv(row("A", 1, 2, 3, BL[0][0], BL[0][1]),
                "B,1,2,3,45.3,11.0",
                row("Z", 1, 2, 3, "0.00000000", "0.00000000"));
        assertTrue(mgr.importCsv(f.getPath(), false));
        assertEquals(1, mgr.getPointCount());
        assertTrue(mgr.importCsv(f.getPath(), true));
        // The count is 2, not 3, so a second import replaces the library rather than adding to it.
        // The true flag admits one of the two rows rejected before.
        assertEquals(2, mgr.getPointCount());
        // a missing file is refused and leaves the library empty
        assertFalse(mgr.importCsv(new File(dir.getRoot(), "none.csv").getPath(), false));
        // After a failed import the count is 0, so the failed import also clears the points
        // already loaded.
        assertEquals(0, mgr.getPointCount());
    }

    @Test
    public void planeFitNeedsEnoughHeightPoints() throws Exception {
        CoordinateLibraryManager mgr = new CoordinateLibraryManager();
        // Only two points with heights are given.
        mgr.importCsv(csv(row("A", 5000000, 500000, 75, BL[0][0], BL[0][1]),
                row("B", 5001000, 500500, 76, BL[1][0], BL[1][1])).getPath(), false);
        CoordinateSystem_ConvertCalculateParameter par = new CoordinateSystem_ConvertCalculateParameter();
        par.setNHeightFittingMode(1);
        mgr.setConvertParameter(par);
        mgr.setCoordinateSystem(system(6378137.0, 298.257223563));
        // Mode 1 refuses a fit from two points.
        assertFalse(mgr.calculateHAndV(false));
        // with mode 3 the fit is chosen by the number of points: two give a constant offset
        par.setNHeightFittingMode(3);
        mgr.setConvertParameter(par);
        assertTrue(mgr.calculateHAndV(false));
        // A1 is compared with zero tolerance: with two points the fit keeps no slope term at all.
        assertEquals(0.0, mgr.getCalculateCoordinateSystem().getHeightFittingPar().getA1(), 0.0);
    }
}
