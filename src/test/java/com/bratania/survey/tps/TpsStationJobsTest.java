package com.bratania.survey.tps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;

import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.files.GeoMath;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import app.store.StationSettings;
import app.survey.db.ScanAreaTable;
import menu.ActionItemAdapter;
import com.bratania.base.UnitUtils;

/**
 * The total-station setup jobs on the demo total station (R80, connection DEMO), each screen
 * started with the intent the Adjust menu sends, in a project made as a new user makes it.
 */
@RunWith(RobolectricTestRunner.class)
public class TpsStationJobsTest {

    private static MainNavigationActivityCube startWithProjectAndStation() {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        ProgramStart.createProject(main, "Tps");
        ProgramStart.connectDemoTotalStation();
        return main;
    }

    /** Runs the measure dialog a screen opened: measures on the instrument (HA or full), then OK. */
    private static TPSDoMeasureActivity.MeasureParams measure(Activity caller, int button) {
        Intent sent = ProgramStart.nextTo(caller, TPSDoMeasureActivity.class);
        assertNotNull("no measure dialog", sent);
        TPSDoMeasureActivity dialog = ProgramStart.start(sent);
        TPSDoMeasureActivity.MeasureParams params = GlobalObjRefsMgr.requireInstance().get("TPSDoMeasureActivityParams");
        dialog.findViewById(button).performClick();
        assertTrue("no HA measured", ProgramStart.waitFor(() -> params.result != null
                && !Double.isNaN(params.result.getDouble("dbl.ha", Double.NaN)), 10_000));
        dialog.findViewById(R.id.button_2).performClick();
        ProgramStart.idle();
        shadowOf(caller).receiveResult(sent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        ProgramStart.idle();
        return params;
    }

    private static void answerYes() {
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("no confirmation", confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramStart.idle();
    }

    /** Station ST1 on a known point, not oriented (as the station-on-point job does it): the station the scan needs. */
    private static void defineStation(MainNavigationActivityCube main) {
        TSStnOnPointActivity setup = ProgramStart.start(new Intent(main, TSStnOnPointActivity.class));
        setup.page1Fragment.edStnPointName.setText("ST1");
        setup.page1Fragment.edPtCoord1.setText("1000.000");
        setup.page1Fragment.edPtCoord2.setText("2000.000");
        setup.page1Fragment.edPtCoord3.setText("50.000");
        setup.page1Fragment.edInstrHeight.setText("1.600");
        setup.findViewById(R.id.button_2).performClick();
        ProgramStart.idle();
        setup.page2Fragment.rbOriNone.performClick();
        ProgramStart.idle();
        setup.findViewById(R.id.button_2).performClick();
        answerYes();
        // the instrument's next reading brings the new active station into the station settings
        assertTrue(ProgramStart.waitFor(MainSurveyActivity::isStationDefined, 10_000));
    }

    /** Station on a known point, oriented by an azimuth; the HA is measured on the instrument. */
    @Test
    public void stationOnPointByAzimuthBecomesTheActiveStation() {
        MainNavigationActivityCube main = startWithProjectAndStation();
        TSStnOnPointActivity setup = ProgramStart.start(new Intent(main, TSStnOnPointActivity.class));

        TPSStnOnPointPage1Fragment page1 = setup.page1Fragment;
        page1.edStnPointName.setText("ST1");
        page1.edPtCoord1.setText("1000.000");
        page1.edPtCoord2.setText("2000.000");
        page1.edPtCoord3.setText("50.000");
        page1.edInstrHeight.setText("1.600");
        setup.findViewById(R.id.button_2).performClick();
        ProgramStart.idle();
        TPSStnOnPointPage2Fragment page2 = setup.page2Fragment;
        page2.rbOriByAzm.performClick();
        ProgramStart.idle();
        page2.edOriAzimuth.setText(UnitUtils.formatAngle(Math.PI / 2, -1));
        setup.findViewById(R.id.button_2).performClick();

        double ha = measure(setup, R.id.btn_doms_ha).result.getDouble("dbl.ha", Double.NaN);
        answerYes();

        assertTrue("setup not finished", setup.isFinishing());
        assertEquals("fromStnSetup:go:survey", shadowOf(setup).getResultIntent().getStringExtra("activityExitAction"));
        StationSettings station = StationSettings.getInstance();
        assertTrue(station.loadStationFromActiveModel());
        assertEquals("ST1", station.getString("str.stnname", ""));
        assertEquals(1000.0, station.getDouble("dbl.stn.e", Double.NaN), 1e-6);
        assertEquals(1.6, station.getDouble("dbl.instrheight", Double.NaN), 1e-6);
        assertEquals(GeoMath.wrapRadians(Math.PI / 2 - ha), station.getDouble("dbl.stn.azmcorr", Double.NaN), 1e-9);
    }

    /** A new scan area of the gridded scan from four corners measured on the instrument; its scan run to its end and exported. */
    @Test
    public void newScanAreaFromFourMeasuredCornersIsStored() throws java.io.IOException {
        MainNavigationActivityCube main = startWithProjectAndStation();
        defineStation(main);
        TSRoboGriddedScanMenuActivity menu = ProgramStart.start(new Intent(main, TSRoboGriddedScanMenuActivity.class));
        GridView grid = menu.findViewById(R.id.grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((ActionItemAdapter) grid.getAdapter()).getItemType(i) == MenuItemType.cm_GrdScan_NewScanArea)
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        TSRoboNewScanAreaActivity area = ProgramStart.start(ProgramStart.nextTo(menu, TSRoboNewScanAreaActivity.class));
        storeWallArea(area, new double[][]{{0.1, 1.45}, {0.3, 1.45}, {0.3, 1.65}, {0.1, 1.65}}); // HA, VA of a wall 20 m away

        assertTrue(ScanAreaRepository.getInstance().isNameTaken("Wall", -1));
        try (Cursor c = MainController.getInstance().getDatabase().rawQuery(
                "select count(*) from TSScanAreaVertices v join TSScanAreas a on v.IDScanArea = a.ID where a.Name = ?",
                new String[]{"Wall"})) {
            assertTrue(c.moveToFirst());
            assertEquals(4, c.getInt(0));
        }

        // the scan screen offers the new area: the fewest steps, Next, Start
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((ActionItemAdapter) grid.getAdapter()).getItemType(i) == MenuItemType.cm_GrdScan_ScanArea)
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        TSRoboScanActivity scan = ProgramStart.start(ProgramStart.nextTo(menu, TSRoboScanActivity.class));
        ((EditText) scan.findViewById(R.id.etRowCount)).setText("5");
        scan.findViewById(R.id.button_2).performClick();
        ProgramStart.idle();
        scan.findViewById(R.id.btn_startstop).performClick();
        // the scan runs to its end: each row turned to, swept and tracked by the demo instrument
        assertTrue("scan not completed", ProgramStart.waitFor(
                () -> org.robolectric.shadows.ShadowToast.showedToast(scan.getString(R.string.ts_scancompleted)), 120_000));
        // OK exports the scan: its rows at the area's zenith angles, their points at its horizontal
        // angles and at the demo's 20 m
        scan.findViewById(R.id.button_2).performClick();
        assertTrue("scan not exported", ProgramStart.waitFor(scan::isFinishing, 20_000));
        File[] csn = new File(com.bratania.project.ProjectManager.getInstance().getProjectPath(), "TSScans").listFiles((d, n) -> n.endsWith(".CSN"));
        String export = new String(java.nio.file.Files.readAllBytes(csn[0].toPath()));
        int rows = 0, points = 0, inside = 0;
        for (String line : export.split("\r\n")) {
            String[] v = line.substring(line.indexOf('=') + 1).split(",");
            if (line.startsWith("SCAN.ROW.PT")) {
                points++;
                // a row ends past the area's side by what the instrument turns until it stops
                if (Double.parseDouble(v[0]) >= 0.1 && Double.parseDouble(v[0]) <= 0.3)
                    inside++;
                assertEquals(line, 20.0, Double.parseDouble(v[1]), 1e-3);
            } else if (line.startsWith("SCAN.ROW")) {
                rows++;
                assertTrue(line, Double.parseDouble(v[0]) > 1.45 - 1e-6 && Double.parseDouble(v[0]) < 1.65 + 1e-6);
            }
        }
        assertTrue(export, rows > 1 && inside > rows && export.contains("SCAN=" + rows + "," + points));
    }

    /**
     * Free station from three known points, each measured with the demo instrument set to
     * the values the station at E 1000 N 2000 Z 50 sees (manual entry, as the demo offers).
     */
    @Test
    public void freeStationFromThreeKnownPointsIsResected() {
        MainNavigationActivityCube main = startWithProjectAndStation();
        TPSFreeStationActivity free = ProgramStart.start(new Intent(main, TPSFreeStationActivity.class));
        free.pageOneFragment.edStnPointName.setText("FS1");
        free.pageOneFragment.edInstrHeight.setText("0.000");
        free.findViewById(R.id.button_2).performClick();
        ProgramStart.idle();
        double[][] refs = {{1000, 2100, 80}, {1100, 2000, 20}, {950, 1950, 65}};
        for (int i = 0; i < refs.length; i++) {
            double de = refs[i][0] - 1000, dn = refs[i][1] - 2000, dz = refs[i][2] - 50;
            free.pageTwoFragment.getView().findViewById(R.id.button_add).performClick();
            ProgramStart.idle();
            Intent sent = ProgramStart.nextTo(free, TPSFreeStationAddPtActivity.class);
            assertNotNull("no add-point screen", sent);
            TPSFreeStationAddPtActivity add = ProgramStart.start(sent);
            add.edRefPointName.setText("R" + i);
            add.edPtCoord1.setText(UnitUtils.formatLength(refs[i][0]));
            add.edPtCoord2.setText(UnitUtils.formatLength(refs[i][1]));
            add.edPtCoord3.setText(UnitUtils.formatLength(refs[i][2]));
            add.edTgtHeight.setText("0.000");
            add.findViewById(R.id.button_measure).performClick();
            // the instrument's zero lies 0.3 rad east of north
            measureManually(add, GeoMath.wrapRadians(Math.atan2(de, dn) - 0.3), Math.atan2(Math.hypot(de, dn), dz), Math.hypot(Math.hypot(de, dn), dz));
            add.findViewById(R.id.button_ok).performClick();
            ProgramStart.idle();
            shadowOf(free).receiveResult(sent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
            ProgramStart.idle();
        }
        assertEquals(1000.0, free.freeStation.getFreeStnCoords().xCoord, 0.001);
        assertEquals(2000.0, free.freeStation.getFreeStnCoords().yCoord, 0.001);

        free.findViewById(R.id.button_2).performClick();
        answerYes();
        assertTrue(ProgramStart.waitFor(MainSurveyActivity::isStationDefined, 10_000));
        assertEquals("FS1", StationSettings.getInstance().getString("str.stnname", ""));
        assertEquals(2000.0, StationSettings.getInstance().getDouble("dbl.stn.n", Double.NaN), 0.001);
        assertEquals(50.0, StationSettings.getInstance().getDouble("dbl.stn.z", Double.NaN), 0.001);
        assertEquals(0.3, StationSettings.getInstance().getDouble("dbl.stn.azmcorr", Double.NaN), 1e-6);
    }

    /** In the point survey a point measured from the active station is stored at its polar position. */
    @Test
    public void tpsPointSurveyStoresThePointFromTheStation() {
        MainNavigationActivityCube main = startWithProjectAndStation();
        defineStation(main);
        // the licence's TPS option switches the survey to the total station (the device menu's "Switch to TPS")
        device.SurveyDeviceManager.getInstance().setDeviceType(com.bratania.cube.config.SurveyDeviceType.TPS);
        main.findViewById(R.id.measure).performClick();
        ProgramStart.idle();
        GridView grid = main.findViewById(R.id.grid);
        int pos = 0;
        while (((ActionItemAdapter) grid.getAdapter()).getItemType(pos) != MenuItemType.MENU_TYPE_SURVEY_POINT_SURVEY)
            pos++;
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        MainSurveyActivity survey = ProgramStart.start(ProgramStart.next(main));
        String name = com.bratania.survey.record.RecordPointSharedData.getInstance().getPointName();
        // the TPS top bar's panels get what they show when the screen starts: the measurement info panel its figures
        assertEquals(com.bratania.survey.ViewStatusPanels.tps.TpsStatusType.ctMeasInfo, ((com.bratania.survey.ViewStatusPanels.tps.TPSStatusPanel) survey.findViewById(R.id.tpsbox_measinfo_panel)).getPanelType());
        survey.findViewById(R.id.btn_StartMeasure).performClick();
        // the instrument measures (MeasureCommands), then the record screen opens
        assertTrue(ProgramStart.waitFor(() -> com.bratania.survey.record.RecordModeRegistry.getCurrentRecorder().getLastPoint() != null, 20_000));
        Activity record = ProgramStart.start(ProgramStart.nextTo(survey, com.bratania.survey.record.RecordPointActivityTPS.class));
        app.store.DataStore observed = com.bratania.survey.record.RecordModeRegistry.getCurrentRecorder().getLastPoint();
        record.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        assertTrue("record screen still open", record.isFinishing());

        // the point lies from station ST1 (E 1000, N 2000) in the measured HA turned by the station's correction
        com.bratania.survey.record.PointRecord point = app.survey.db.PointQueries.loadLastPoint(
                MainController.getInstance().getDatabase(), com.bratania.project.data.PointType.POINT_TYPE_SURVEY);
        assertNotNull("no point stored", point);
        assertEquals(name, point.name);
        double de = point.localOffset.getDy() - 1000, dn = point.localOffset.getDx() - 2000; // Dx is North
        // the instrument's slope distance is stored, and the point lies at its horizontal distance
        double sd = observed.getDouble("dbl.sd.org", Double.NaN);
        assertTrue("slope distance " + sd, sd > 1);
        assertEquals(sd * Math.sin(observed.getDouble("dbl.va", Double.NaN)), Math.hypot(de, dn), 0.001);
        assertEquals(GeoMath.wrapRadians(observed.getDouble("dbl.ha", Double.NaN) + observed.getDouble("dbl.stn.azmcorr", 0)),
                GeoMath.wrapRadians(Math.atan2(de, dn)), 1e-6);
    }

    /** Set(Hz) in the orientation's measure dialog: an angle past the full turn is refused, the screen stays open. */
    @Test
    public void setHzRefusesAnAngleOutsideTheFullTurn() {
        MainNavigationActivityCube main = startWithProjectAndStation();
        TSStnOnPointActivity setup = ProgramStart.start(new Intent(main, TSStnOnPointActivity.class));
        setup.page1Fragment.edStnPointName.setText("ST1");
        setup.page1Fragment.edPtCoord1.setText("1000.000");
        setup.page1Fragment.edPtCoord2.setText("2000.000");
        setup.page1Fragment.edPtCoord3.setText("50.000");
        setup.page1Fragment.edInstrHeight.setText("1.600");
        setup.findViewById(R.id.button_2).performClick();
        ProgramStart.idle();
        setup.page2Fragment.rbOriByAzm.performClick();
        ProgramStart.idle();
        setup.page2Fragment.edOriAzimuth.setText(UnitUtils.formatAngle(Math.PI / 2, -1));
        setup.findViewById(R.id.button_2).performClick();
        ProgramStart.idle();
        TPSDoMeasureActivity dialog = ProgramStart.start(ProgramStart.nextTo(setup, TPSDoMeasureActivity.class));
        dialog.findViewById(R.id.btn_setazm).performClick();
        ProgramStart.idle();
        TPSEnterHAActivity enter = ProgramStart.start(ProgramStart.nextTo(dialog, TPSEnterHAActivity.class));
        enter.edAngle.setText(UnitUtils.formatAngle(2 * Math.PI + 0.5, -1));
        enter.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        assertFalse("out-of-range angle accepted", enter.isFinishing());
    }

    /** A new area "Wall" from the given corners (HA, VA) measured at 20 m; returns its id. */
    private static long storeWallArea(MainNavigationActivityCube main, double[][] corners) {
        TSRoboNewScanAreaActivity area = ProgramStart.start(new Intent(main, TSRoboNewScanAreaActivity.class));
        return storeWallArea(area, corners);
    }

    /** The corners (HA, VA) measured at 20 m on the new-area screen, named "Wall", then OK; returns the area's id. */
    private static long storeWallArea(TSRoboNewScanAreaActivity area, double[][] corners) {
        for (double[] corner : corners) {
            area.findViewById(R.id.button_add).performClick();
            measureManually(area, corner[0], corner[1], 20.0);
        }
        ((EditText) area.findViewById(R.id.editText_scanname)).setText("Wall");
        area.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        return area.getScanArea().id;
    }

    /** An area edited again: the reference point deleted there stays deleted when the area is loaded. */
    @Test
    public void pointDeletedFromAStoredScanAreaIsGone() {
        MainNavigationActivityCube main = startWithProjectAndStation();
        defineStation(main);
        long id = storeWallArea(main, new double[][]{{0.1, 1.45}, {0.2, 1.45}, {0.3, 1.45}, {0.3, 1.65}, {0.1, 1.65}});
        // the stored area is handed to the editor under "TSScanAreaParams", as the screen takes it
        StationSetup stored = new StationSetup();
        assertTrue(ScanAreaTable.loadArea(MainController.getInstance().getDatabase(), id, stored));
        GlobalObjRefsMgr.requireInstance().put("TSScanAreaParams", stored);
        TSRoboNewScanAreaActivity edit = ProgramStart.start(new Intent(main, TSRoboNewScanAreaActivity.class));
        ListView list = edit.findViewById(R.id.listViewData);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        edit.findViewById(R.id.button_delete).performClick();
        ProgramStart.idle();
        ((EditText) edit.findViewById(R.id.editText_scanname)).setText("Wall");
        edit.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        assertTrue("edit not saved", edit.isFinishing());

        StationSetup reloaded = new StationSetup();
        assertTrue(ScanAreaTable.loadArea(MainController.getInstance().getDatabase(), id, reloaded));
        assertEquals(4, reloaded.getRefCount());
        assertEquals(0.3, reloaded.getRefPoint(1).measure.getDouble("dbl.ha", Double.NaN), 1e-6);
    }

    /** On the scan's first page "+" of the point count steps only the point count, not the row count beside it. */
    @Test
    public void pointCountPlusLeavesTheRowCount() {
        MainNavigationActivityCube main = startWithProjectAndStation();
        defineStation(main);
        storeWallArea(main, new double[][]{{0.1, 1.45}, {0.3, 1.45}, {0.3, 1.65}, {0.1, 1.65}});
        TSRoboGriddedScanMenuActivity menu = ProgramStart.start(new Intent(main, TSRoboGriddedScanMenuActivity.class));
        GridView grid = menu.findViewById(R.id.grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((ActionItemAdapter) grid.getAdapter()).getItemType(i) == MenuItemType.cm_GrdScan_ScanArea)
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        TSRoboScanActivity scan = ProgramStart.start(ProgramStart.nextTo(menu, TSRoboScanActivity.class));
        int rows = scan.getScanData().rowCount;
        scan.findViewById(R.id.btnIncRowCount).performClick();
        ProgramStart.idle();
        assertEquals("30", ((EditText) scan.findViewById(R.id.etRowCount)).getText().toString());
        assertEquals(rows, scan.getScanData().rowCount);
        assertEquals(String.valueOf(rows), ((EditText) scan.findViewById(R.id.etScanSpeed)).getText().toString());
    }

    /** The measure dialog in demo mode: the values typed by hand, then OK. */
    static void measureManually(Activity caller, double ha, double sd) {
        measureManually(caller, ha, Math.PI / 2, sd);
    }

    /** As above, at the zenith angle va. */
    static void measureManually(Activity caller, double ha, double va, double sd) {
        Intent sent = ProgramStart.nextTo(caller, TPSDoMeasureActivity.class);
        TPSDoMeasureActivity dialog = ProgramStart.start(sent);
        dialog.findViewById(R.id.cb_entervaluesmanually).performClick();
        ProgramStart.idle();
        ((EditText) dialog.findViewById(R.id.tps_edit_havalue)).setText(UnitUtils.formatAngle(ha, -1));
        ((EditText) dialog.findViewById(R.id.tps_edit_vavalue)).setText(UnitUtils.formatAngle(va, -1));
        ((EditText) dialog.findViewById(R.id.tps_edit_sdvalue)).setText(UnitUtils.formatLength(sd));
        dialog.findViewById(R.id.button_2).performClick();
        ProgramStart.idle();
        assertTrue("measure dialog refused: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), dialog.isFinishing());
        // in demo mode OK sets the instrument to the typed values and measures them; the caller
        // gets the result once that measurement has ended
        TPSDoMeasureActivity.MeasureParams mp = GlobalObjRefsMgr.requireInstance().get("TPSDoMeasureActivityParams");
        assertTrue(ProgramStart.waitFor(() -> mp.result != null, 10_000));
        shadowOf(caller).receiveResult(sent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        ProgramStart.idle();
    }
}

