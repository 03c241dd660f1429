package com.bratania.setting.correct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bratania.cube.ControlPointParams;
import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.setting.coordsystem.CoordSystemJobsTest;
import com.bratania.survey.ProgramStart;
import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Locale;

/** Maps jobs 7 and 8 (localisation) from the main menu's Adjust tab. */
@RunWith(RobolectricTestRunner.class)
public class LocalizationJobsTest {

    /** The project's grid (x north, y east) of a WGS84 position, by proj4j. */
    static double[] projectGrid(double lat, double lon) {
        CoordinateSystem_ProjectParameter p = CoordinateSystemManager.getInstance().getProjectParameter();
        CRSFactory f = new CRSFactory();
        ProjCoordinate grid = new ProjCoordinate();
        new CoordinateTransformFactory().createTransform(f.createFromParameters("wgs", "+proj=longlat +datum=WGS84"),
                f.createFromParameters("grid", String.format(Locale.ROOT, "+proj=tmerc +lon_0=%f +k=%f +x_0=%f +y_0=%f +datum=WGS84",
                        p.getDCentralMeridian(), p.getDTK(), p.getDTy(), p.getDTx())))
                .transform(new ProjCoordinate(lon, lat), grid);
        return new double[]{grid.y, grid.x};
    }

    @Test
    public void controlPointsFromAFileGiveTheLocalPlaneShift() {
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        // four control points whose local grid is the project's grid moved 100 m north, 50 m west
        CoordinateLibraryManager points = new CoordinateLibraryManager();
        double[][] blh = {{45.50, 11.05}, {45.51, 11.06}, {45.52, 11.04}, {45.505, 11.07}};
        for (int i = 0; i < blh.length; i++) {
            double[] g = projectGrid(blh[i][0], blh[i][1]);
            ControlPointParams p = new ControlPointParams();
            p.setStrKnownName("CP" + i);
            p.setDKnownx(g[0] + 100.0);
            p.setDKnowny(g[1] - 50.0);
            p.setDKnownh(60.0);
            p.setDSourceB(blh[i][0]);
            p.setDSourceL(blh[i][1]);
            p.setDSourceH(100.0);
            p.setBUsePlane(true);
            p.setBUseHeight(true);
            points.addPoint(p);
        }
        String file = new File(ProjectManager.getInstance().getCoordinatePath(), "control.loc").getPath();
        points.exportPoints(file);

        GPSLocalizationActivity screen = ProgramStart.start(CoordSystemJobsTest.openItem(main, R.id.correct,
                MenuItemType.MENU_TYPE_ADJUST_GPSLOCALIZATION));
        screen.findViewById(R.id.btn_cl).performClick();
        Intent browse = ProgramStart.next(screen);
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("RootPath", file));
        ProgramStart.idle();
        assertEquals(4, screen.calculator.getPointCount());

        screen.findViewById(R.id.btn_l).performClick();
        ProgramStart.idle();
        assertEquals(TransformParameterResultActivity.class.getName(),
                ProgramStart.next(screen).getComponent().getClassName());
        CoordinateSystem_FourParameter four = screen.calculator.getCalculateCoordinateSystem().getFourPar();
        assertTrue(four.getBUse());
        assertEquals(1.0, four.getDCk(), 1e-7);
        assertEquals(0.0, four.getDCa(), 1e-6);
        assertEquals(100.0, four.getDCx(), 0.05);
        assertEquals(-50.0, four.getDCy(), 0.05);
        assertEquals(-40.0, screen.calculator.getCalculateCoordinateSystem().getHeightFittingPar().getA0(), 1e-3);
    }

    @Test
    public void onePointLocalisationShowsTheRotationToTheLocalAxis() {
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        GPSOnePtLocalizationActivity screen = ProgramStart.start(CoordSystemJobsTest.openItem(main, R.id.correct,
                MenuItemType.MENU_TYPE_ADJUST_GPS1PTLOCALIZATION));
        android.widget.ToggleButton geo = screen.findViewById(R.id.tb_usegeocoords);
        if (geo.isChecked())
            geo.performClick(); // grid coordinates
        // origin 5000000 N / 500000 E becomes local 1000 / 2000; the point 100 m north of it lies
        // 100 m east of the local origin: a quarter turn
        String[][] typed = {{"ed_OrgP1_LatOrNorth", "5000000"}, {"ed_OrgP1_LonOrEast", "500000"}, {"ed_OrgP1_H", "100"},
                {"ed_OrgP2_North", "1000"}, {"ed_OrgP2_East", "2000"},
                {"ed_DirP1_LatOrNorth", "5000100"}, {"ed_DirP1_LonOrEast", "500000"},
                {"ed_DirP2_North", "1000"}, {"ed_DirP2_East", "2100"}};
        for (String[] t : typed)
            CoordSystemJobsTest.type(screen, screen.getResources().getIdentifier(t[0], "id", screen.getPackageName()), t[1]);
        ProgramStart.idle();
        String shown = ((android.widget.TextView) screen.findViewById(R.id.tv_rotangle_g2l)).getText().toString();
        assertTrue(shown, shown.contains("90.000"));
    }

    @Test
    public void markPointShiftIsKnownMinusMeasured() {
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        ProgramStart.connectDemoReceiver(com.bratania.device.GpsDeviceType.BrataniaGenericRTKGNSS);
        gnss.solution.SolutionManager fix = gnss.solution.SolutionManager.getInstance();
        double lat = fix.getLatitudeValue(), lon = fix.getLongitudeValue(), h = fix.getHeight();
        Activity menu = ProgramStart.start(CoordSystemJobsTest.openItem(main, R.id.correct, MenuItemType.MENU_TYPE_ADJUST_STATION));
        menu.findViewById(R.id.button_jiaozhun_markpoint).performClick();
        CorrectForMarkPointActivity screen = ProgramStart.start(ProgramStart.next(menu));
        double[] g = projectGrid(lat, lon); // known point 0.5 m north, 0.3 m west of the fix
        CoordSystemJobsTest.type(screen, R.id.editText_correct_x, String.format(Locale.ROOT, "%.4f", g[0] + 0.5));
        CoordSystemJobsTest.type(screen, R.id.editText_correct_y, String.format(Locale.ROOT, "%.4f", g[1] - 0.3));
        CoordSystemJobsTest.type(screen, R.id.editText_correct_z, String.format(Locale.ROOT, "%.4f", h + 2.0));
        CoordSystemJobsTest.type(screen, R.id.editText_correct_B, angle.AngleConverter.formatAngle(lat, angle.AngleConverter.AngleFormat.DMS, 6));
        CoordSystemJobsTest.type(screen, R.id.editText_correct_L, angle.AngleConverter.formatAngle(lon, angle.AngleConverter.AngleFormat.DMS, 6));
        CoordSystemJobsTest.type(screen, R.id.editText_correct_H, String.format(Locale.ROOT, "%.4f", h));
        screen.findViewById(R.id.button_jiaozhun_OK).performClick();
        ProgramStart.idle();
        android.app.AlertDialog result = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        result.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramStart.idle();
        com.bratania.cube.config.RotationMatrix shift = com.bratania.cube.config.BaseChangeConfig.getInstance().getCorrectParams();
        assertEquals(0.5, shift.dx, 0.08);
        assertEquals(-0.3, shift.dy, 0.08);
        assertEquals(2.0, shift.dh, 0.01);
        assertTrue(screen.isFinishing());
    }
}
