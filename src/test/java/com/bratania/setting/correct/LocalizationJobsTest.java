/*
 * Drives the Adjust tab's screens under Robolectric, from a main activity with a project open, and
 * checks what each one stores. The screens covered are the multi-point localisation from a
 * control-point file, the one-point localisation, the mark-point station shift and changed
 * base-station coordinates, plus refusals of bad input. projectGrid builds a proj4j transverse
 * Mercator from the project's own parameters, so a test can place known points a chosen distance
 * from a WGS84 position. The tests share the singletons CoordinateSystemManager, ProjectManager,
 * BaseChangeConfig and UnitsConfig and the database from MainController. storePointFromBase and
 * openChangeBase prepare the base-station tests.
 */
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

/** Localisation, station shift and base coordinates from the main menu's Adjust tab. */
@RunWith(RobolectricTestRunner.class)
public class LocalizationJobsTest {

    /** The project's grid (x north, y east) of a WGS84 position, by proj4j. */
    static double[] projectGrid(double lat, double lon) {
        // The parameters are read on each call, so a project must already be open, as every caller
        // ensures through mainWithProject.
        CoordinateSystem_ProjectParameter p = CoordinateSystemManager.getInstance().getProjectParameter();
        CRSFactory f = new CRSFactory();
        ProjCoordinate grid = new ProjCoordinate();
        // The false easting +x_0 takes getDTy and the false northing +y_0 takes getDTx, in keeping
        // with x north and y east. Both systems use the WGS84 datum, and the input is longitude
        // then latitude in degrees.
        new CoordinateTransformFactory().createTransform(f.createFromParameters("wgs", "+proj=longlat +datum=WGS84"),
                f.createFromParameters("grid", String.format(Locale.ROOT, "+proj=tmerc +lon_0=%f +k=%f +x_0=%f +y_0=%f +datum=WGS84",
                        p.getDCentralMeridian(), p.getDTK(), p.getDTy(), p.getDTx())))
                .transform(new ProjCoordinate(lon, lat), grid);
        // proj4j puts the easting in x and the northing in y, so they are swapped to return
        // {north, east}.
        return new double[]{grid.y, grid.x};
    }

    @Test
    public void controlPointsFromAFileGiveTheLocalPlaneShift() {
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        // four control points whose local grid is the project's grid moved 100 m north, 50 m west
        CoordinateLibraryManager points = new CoordinateLibraryManager();
        // Four spread, non-collinear positions, enough for the plane and height fits.
        double[][] blh = {{45.50, 11.05}, {45.51, 11.06}, {45.52, 11.04}, {45.505, 11.07}};
        for (int i = 0; i < blh.length; i++) {
            double[] g = projectGrid(blh[i][0], blh[i][1]);
            ControlPointParams p = new ControlPointParams();
            p.setStrKnownName("CP" + i);
            // Every known point is the projected grid plus 100 north and minus 50 east. The fit
            // should therefore be a pure shift: scale 1, rotation 0, Cx 100, Cy -50. Known height
            // 60 against source height 100 gives the height offset A0 = 60 - 100 = -40.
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
        // The file is saved in the project's coordinate folder, then handed back as the browse
        // result's "RootPath" extra.
        String file = new File(ProjectManager.getInstance().getCoordinatePath(), "control.loc").getPath();
        points.exportPoints(file);

        GPSLocalizationActivity screen = ProgramStart.start(CoordSystemJobsTest.openItem(main, R.id.correct,
                MenuItemType.MENU_TYPE_ADJUST_GPSLOCALIZATION));
        // btn_cl starts a file chooser, and the test answers that intent with RESULT_OK and the
        // path, as the chooser would.
        screen.findViewById(R.id.btn_cl).performClick();
        Intent browse = ProgramStart.next(screen);
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("RootPath", file));
        ProgramStart.idle();
        assertEquals(4, screen.calculator.getPointCount());

        // btn_l runs the calculation and opens TransformParameterResultActivity, whose intent is
        // checked before the stored result is read.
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

        // Apply: the points stay and are written to the project's convert file, and the 2D scale factor is offered for confirmation
        screen.findViewById(R.id.btn_r).performClick();
        ProgramStart.idle();
        assertEquals(4, screen.calculator.getPointCount());
        // The scale of exactly 1 must appear as "1.0" followed by the 2D scale-factor label in
        // brackets; the message itself is passed as the assertion text, so a failure shows what
        // was asked.
        String asked = shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(asked, asked.contains("1.0 (" + screen.getString(R.string.loc_sf_is2drtscalefactor) + ")"));
        CoordinateLibraryManager saved = new CoordinateLibraryManager();
        // The applied points are read back from CoordConvert.cot in the config folder, with the
        // same importXml reader used for .loc files.
        assertTrue(saved.importXml(ProjectManager.getInstance().getConfigPath() + "CoordConvert.cot", false));
        assertEquals(4, saved.getPointCount());
    }

    @Test
    public void onePointLocalisationShowsTheRotationToTheLocalAxis() {
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        GPSOnePtLocalizationActivity screen = ProgramStart.start(CoordSystemJobsTest.openItem(main, R.id.correct,
                MenuItemType.MENU_TYPE_ADJUST_GPS1PTLOCALIZATION));
        // When the toggle is checked the fields take geodetic input, so one click switches to grid
        // entry and the typed values are read as north and east.
        android.widget.ToggleButton geo = screen.findViewById(R.id.tb_usegeocoords);
        if (geo.isChecked())
            geo.performClick(); // grid coordinates
        // the origin's grid becomes local 1000 / 2000; the point 100 m north of it lies
        // 100 m east of the local origin: a quarter turn
        double[] g = projectGrid(45.5, 11.05);
        // Four decimals with Locale.ROOT give a decimal point whatever the default locale is.
        String n = String.format(Locale.ROOT, "%.4f", g[0]), e = String.format(Locale.ROOT, "%.4f", g[1]);
        // Field ids are given by name and resolved with getIdentifier. Origin grid (n, e) maps to
        // local (1000, 2000). The direction point 100 m grid-north maps to local (1000, 2100),
        // which is 100 m local east, so the turn from grid to local is 90 degrees.
        String[][] typed = {{"ed_OrgP1_LatOrNorth", n}, {"ed_OrgP1_LonOrEast", e}, {"ed_OrgP1_H", "100"},
                {"ed_OrgP2_North", "1000"}, {"ed_OrgP2_East", "2000"},
                {"ed_DirP1_LatOrNorth", String.format(Locale.ROOT, "%.4f", g[0] + 100)}, {"ed_DirP1_LonOrEast", e},
                {"ed_DirP2_North", "1000"}, {"ed_DirP2_East", "2100"}};
        for (String[] t : typed)
            CoordSystemJobsTest.type(screen, screen.getResources().getIdentifier(t[0], "id", screen.getPackageName()), t[1]);
        ProgramStart.idle();
        String shown = ((android.widget.TextView) screen.findViewById(R.id.tv_rotangle_g2l)).getText().toString();
        assertTrue(shown, shown.contains("90.000"));

        // Apply: named, stored in the project's system, and used to convert positions
        screen.findViewById(R.id.button_apply).performClick();
        // Apply opens QueryUserForOneValue for the system's name, and returnResult passes its
        // answer back to the localisation screen.
        com.bratania.cube.QueryUserForOneValue name = ProgramStart.start(ProgramStart.next(screen));
        CoordSystemJobsTest.type(name, R.id.editText, "Site1");
        name.findViewById(R.id.button_ok).performClick();
        CoordSystemJobsTest.returnResult(screen, name);
        // The screen finishes once the named system is stored; the wait is capped at 20 000 ms.
        assertTrue(ProgramStart.waitFor(screen::isFinishing, 20_000));
        CoordinateSystemManager csm = CoordinateSystemManager.getInstance();
        assertEquals("Site1", csm.getCoordinateSystemName());
        // Converting the origin's WGS84 position must now give the local origin, 1000 / 2000.
        app.activity.CoordHolder local = csm.blhToXyhResult(45.5, 11.05, 100.0, null);
        assertEquals(1000.0, local.getX(), 1e-3);
        assertEquals(2000.0, local.getY(), 1e-3);
        // kept with the project: the same after reopening it
        assertEquals(1, ProjectManager.getInstance().switchProject(screen, "Maps", null));
        local = csm.blhToXyhResult(45.5, 11.05, 100.0, null);
        assertEquals(1000.0, local.getX(), 1e-3);
    }

    @Test
    public void markPointShiftIsKnownMinusMeasured() {
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        // The demo RTK receiver supplies the fix that SolutionManager reports and the mark-point
        // screen takes as measured.
        ProgramStart.connectDemoReceiver(com.bratania.device.GpsDeviceType.BrataniaGenericRTKGNSS);
        gnss.solution.SolutionManager fix = gnss.solution.SolutionManager.getInstance();
        double lat = fix.getLatitudeValue(), lon = fix.getLongitudeValue(), h = fix.getHeight();
        Activity menu = ProgramStart.start(CoordSystemJobsTest.openItem(main, R.id.correct, MenuItemType.MENU_TYPE_ADJUST_STATION));
        menu.findViewById(R.id.button_jiaozhun_markpoint).performClick();
        CorrectForMarkPointActivity screen = ProgramStart.start(ProgramStart.next(menu));
        double[] g = projectGrid(lat, lon); // known point 0.5 m north, 0.3 m west of the fix
        CoordSystemJobsTest.type(screen, R.id.editText_correct_x, String.format(Locale.ROOT, "%.4f", g[0] + 0.5));
        CoordSystemJobsTest.type(screen, R.id.editText_correct_y, String.format(Locale.ROOT, "%.4f", g[1] - 0.3));
        // The known height is 2 m above the fix, so the stored dh should be 2.0.
        CoordSystemJobsTest.type(screen, R.id.editText_correct_z, String.format(Locale.ROOT, "%.4f", h + 2.0));
        // The measured B and L are the fix itself, typed as DMS with six decimals, so the shift is
        // known minus fix: 0.5 north, -0.3 east.
        CoordSystemJobsTest.type(screen, R.id.editText_correct_B, angle.AngleConverter.formatAngle(lat, angle.AngleConverter.AngleFormat.DMS, 6));
        CoordSystemJobsTest.type(screen, R.id.editText_correct_L, angle.AngleConverter.formatAngle(lon, angle.AngleConverter.AngleFormat.DMS, 6));
        CoordSystemJobsTest.type(screen, R.id.editText_correct_H, String.format(Locale.ROOT, "%.4f", h));
        screen.findViewById(R.id.button_jiaozhun_OK).performClick();
        ProgramStart.idle();
        // OK shows the computed shift in a dialog, and its positive button stores it in
        // BaseChangeConfig and closes the screen.
        android.app.AlertDialog result = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        result.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramStart.idle();
        com.bratania.cube.config.RotationMatrix shift = com.bratania.cube.config.BaseChangeConfig.getInstance().getCorrectParams();
        assertEquals(0.5, shift.dx, 0.08);
        assertEquals(-0.3, shift.dy, 0.08);
        assertEquals(2.0, shift.dh, 0.01);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void markPointKnownPointIsShownInTheChosenUnit() {
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        // UnitsConfig is a shared singleton, so the unit is set to international feet only inside
        // try, and finally restores metres for later tests.
        app.settings.UnitsConfig.getInstance().setLength(angle.LengthUnit.IntFoot);
        try {
            Activity menu = ProgramStart.start(CoordSystemJobsTest.openItem(main, R.id.correct, MenuItemType.MENU_TYPE_ADJUST_STATION));
            menu.findViewById(R.id.button_jiaozhun_markpoint).performClick();
            CorrectForMarkPointActivity screen = ProgramStart.start(ProgramStart.next(menu));
            screen.findViewById(R.id.button_knownPoint).performClick();
            // The picked point comes in metres. At 0.3048 m per international foot, 3048 m is
            // 10000 ft, 304.8 m is 1000 ft and 30.48 m is 100 ft, shown with three decimals.
            Intent picked = new Intent().putExtra("str_point_name", "K1").putExtra("dbl_point_north", 3048.0)
                    .putExtra("dbl_point_east", 304.8).putExtra("dbl_point_orthoelev", 30.48);
            shadowOf(screen).receiveResult(ProgramStart.next(screen), Activity.RESULT_OK, picked);
            ProgramStart.idle();
            // the point list hands back metres; the fields take feet, as OK reads them
            assertEquals("10000.000", ((android.widget.TextView) screen.findViewById(R.id.editText_correct_x)).getText().toString());
            assertEquals("1000.000", ((android.widget.TextView) screen.findViewById(R.id.editText_correct_y)).getText().toString());
            assertEquals("100.000", ((android.widget.TextView) screen.findViewById(R.id.editText_correct_z)).getText().toString());
        } finally {
            app.settings.UnitsConfig.getInstance().setLength(angle.LengthUnit.Meter);
        }
    }
    /** A GNSS point P1 measured from base B1, stored as the app stores one: point row + GPSCoordinate row. */
    static app.files.SqliteHelper storePointFromBase() {
        // The point row and the GPSCoordinate row are linked by the same key, gpsId "G1" and
        // pointName "G1". The base B1 is stored at 45.49, 11.04, 150 and P1 at 45.5, 11.05, 100.
        app.files.SqliteHelper db = app.project.MainController.getInstance().getDatabase();
        com.bratania.survey.record.PointRecord p = new com.bratania.survey.record.PointRecord();
        p.name = "P1";
        p.latitude = 45.5;
        p.longitude = 11.05;
        p.altitude = 100.0;
        p.gpsId = "G1";
        app.survey.db.PointQueries.insertRecord(db, p);
        com.bratania.survey.record.SurveyRecord r = new com.bratania.survey.record.SurveyRecord();
        r.pointName = "G1";
        r.pointData.setValid(true);
        r.pointData.setGeodeticPosition(45.5, 11.05, 100.0);
        gnss.receiver.BaseStation base = new gnss.receiver.BaseStation();
        base.setRawBaseId("B1");
        base.setBaseLatitude(45.49);
        base.setBaseLongitude(11.04);
        base.setBaseAltitude(150.0);
        r.pointData.setAntennaModel(base);
        assertTrue(app.survey.db.GpsCoordinateTable.insertRecord(db, r, "GPSCoordinate"));
        return db;
    }

    /** Adjust › Change station coordinates, confirmed. */
    static ChangeGPSBaseStnCoordsActivity openChangeBase(MainNavigationActivityCube main) {
        // Opening the item first shows a confirmation dialog. Its positive button starts
        // ChangeGPSBaseStnCoordsActivity, whose intent is taken from main and started.
        CoordSystemJobsTest.openItem(main, R.id.correct, MenuItemType.MENU_TYPE_ADJUST_CHGSTATIONCOORDS);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        return ProgramStart.start(ProgramStart.next(main));
    }

    @Test
    public void changedBaseMovesThePointsMeasuredFromIt() {
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        app.files.SqliteHelper db = storePointFromBase();
        ChangeGPSBaseStnCoordsActivity screen = openChangeBase(main);
        // the base moves 0.0001 degree north and 1 m up
        CoordSystemJobsTest.type(screen, R.id.editText2, angle.AngleConverter.formatAngle(45.4901, angle.AngleConverter.AngleFormat.DMS, 9));
        CoordSystemJobsTest.type(screen, R.id.editText4, "151.0");
        screen.findViewById(R.id.button_ok).performClick();
        assertTrue(ProgramStart.waitFor(screen::isFinishing, 20_000));
        android.database.Cursor c = db.rawQuery("select Latitude, Longitude, Altitude from Point where NAME = ?", new String[]{"P1"});
        assertTrue(c.moveToFirst());
        // P1 moves by the base's change: latitude 45.5 + 0.0001 = 45.5001, longitude unchanged,
        // altitude 100 + 1 = 101.
        assertEquals(45.5001, c.getDouble(0), 1e-6);
        assertEquals(11.05, c.getDouble(1), 1e-6);
        assertEquals(101.0, c.getDouble(2), 0.01);
        c.close();
    }

    /** A base received in two sessions, its latitude 1e-7 degree apart, is one station in the list. */
    @Test
    public void aBaseReceivedTwiceIsListedOnce() {
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        app.files.SqliteHelper db = storePointFromBase();
        // B2 arrives in two rows whose latitudes differ by 1e-7 degree. With B1 from
        // storePointFromBase, the spinner must list two stations, not three.
        for (double lat : new double[]{45.6, 45.6000001}) {
            com.bratania.survey.record.SurveyRecord r = new com.bratania.survey.record.SurveyRecord();
            r.pointName = "G" + lat;
            r.pointData.setValid(true);
            r.pointData.setGeodeticPosition(45.61, 11.05, 100.0);
            gnss.receiver.BaseStation base = new gnss.receiver.BaseStation();
            base.setRawBaseId("B2");
            base.setBaseLatitude(lat);
            base.setBaseLongitude(11.04);
            base.setBaseAltitude(150.0);
            r.pointData.setAntennaModel(base);
            assertTrue(app.survey.db.GpsCoordinateTable.insertRecord(db, r, "GPSCoordinate"));
        }
        ChangeGPSBaseStnCoordsActivity screen = openChangeBase(main);
        assertEquals(2, ((android.widget.Spinner) screen.findViewById(R.id.spnbaseid)).getAdapter().getCount());
    }

    @Test
    public void earthCentredCoordinatesAreRefusedAndTheBaseStays() {
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        app.files.SqliteHelper db = storePointFromBase();
        ChangeGPSBaseStnCoordsActivity screen = openChangeBase(main);
        // The ECEF mode is chosen and the UI is left to settle before the X, Y, Z fields are
        // typed.
        screen.findViewById(R.id.radio_cm_ecef).performClick();
        ProgramStart.idle();
        // an ECEF position within 100 km of the earth's centre is no position
        CoordSystemJobsTest.type(screen, R.id.edit_ecef_x, "50000");
        CoordSystemJobsTest.type(screen, R.id.edit_ecef_y, "60000");
        CoordSystemJobsTest.type(screen, R.id.edit_ecef_z, "70000");
        screen.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        // The refusal is a toast and the screen stays open. The GPSCoordinate row of B1 keeps its
        // latitude 45.49 and altitude 150.
        assertEquals(screen.getString(R.string.promptinvalidcoords), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
        android.database.Cursor c = db.rawQuery("select Base_Latitude, Base_Altitude from GPSCoordinate where Base_ID = ?", new String[]{"B1"});
        assertTrue(c.moveToFirst());
        assertEquals(45.49, c.getDouble(0), 1e-12);
        assertEquals(150.0, c.getDouble(1), 1e-9);
        c.close();
    }

    @Test
    public void basesOfAnRtcmProjectCannotBeMoved() {
        // With RTCM coordinate conversion, opening the item only shows the incompatibility toast.
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject(com.bratania.project.data.CoordinateConversionType.RTCMCoordinateConversion);
        CoordSystemJobsTest.openItem(main, R.id.correct, MenuItemType.MENU_TYPE_ADJUST_CHGSTATIONCOORDS);
        assertEquals(main.getString(R.string.err_notcompatiblewithnetworkrefsys), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The transform options cannot be written (a folder holds the file's name): the failure is shown and the screen stays. */
    @Test
    public void transformOptionsThatCannotBeWrittenAreNotReportedSaved() {
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        GPSLocalizationActivity localisation = ProgramStart.start(CoordSystemJobsTest.openItem(main, R.id.correct,
                MenuItemType.MENU_TYPE_ADJUST_GPSLOCALIZATION));
        localisation.findViewById(R.id.btn_tr).performClick();
        TransformParameterSettingActivity screen = ProgramStart.start(ProgramStart.next(localisation));
        // A directory named GPSLocalization.cfg, made by mkdirs of a child inside it, takes the
        // file's name, so saving the options cannot write the file.
        assertTrue(new File(ProjectManager.getInstance().getConfigPath() + "GPSLocalization.cfg", "kept").mkdirs());
        screen.findViewById(R.id.btn_l).performClick();
        ProgramStart.idle();
        // The save failure is shown as string_save_fail and the settings screen does not finish.
        assertEquals(screen.getString(R.string.string_save_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void onePointLocalisationIsNotAppliedBeforeItIsComputed() {
        MainNavigationActivityCube main = CoordSystemJobsTest.mainWithProject();
        GPSOnePtLocalizationActivity screen = ProgramStart.start(CoordSystemJobsTest.openItem(main, R.id.correct,
                MenuItemType.MENU_TYPE_ADJUST_GPS1PTLOCALIZATION));
        // Apply with nothing computed gives the not-computed toast and starts no name query, so
        // nextTo finds no QueryUserForOneValue.
        screen.findViewById(R.id.button_apply).performClick();
        assertEquals(screen.getString(R.string.oneptrefsys_notcomputed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, ProgramStart.nextTo(screen, com.bratania.cube.QueryUserForOneValue.class));
        ProgramStart.idle();
    }
}
