package com.bratania.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import com.bratania.setting.SettingStopAndGoConfigActivity;
import com.bratania.project.data.PointType;
import com.bratania.survey.record.GpsPosData;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointActivityGPS;
import com.bratania.survey.record.RecordStrategyRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.cytero.GpsDemoIo;
import app.files.LatLon;
import app.project.MainController;
import app.survey.db.PointQueries;
import gnss.receiver.DeviceManager;
import gnss.solution.SolutionManager;
import menu.ActionItemAdapter;

/**
 * Record a GNSS point: from the main menu's "Point survey", with the simulated receiver
 * connected, the measure button stores a point at the receiver's position in the project.
 */
@RunWith(RobolectricTestRunner.class)
public class GnssPointRecordJobTest {

    /** Main menu, new project, demo receiver, Survey tab > Point survey, the first point named. */
    static MainSurveyActivity openPointSurvey(String pointName) {
        return openPointSurvey(pointName, GpsDeviceType.BrataniaGenericRTKGNSS);
    }

    static MainSurveyActivity openPointSurvey(String pointName, GpsDeviceType receiver) {
        return openPointSurvey(pointName, () -> ProgramStart.connectDemoReceiver(receiver));
    }

    /** As above, the receiver joined by connect (with the calls its connect screen makes). */
    static MainSurveyActivity openPointSurvey(String pointName, Runnable connect) {
        return openSurvey(MenuItemType.MENU_TYPE_SURVEY_POINT_SURVEY, pointName, connect);
    }

    /** The survey screen the last test opened: a device runs one, so it takes no epochs once the next opens. */
    private static MainSurveyActivity lastSurvey;

    /** As above, from the Survey list's item of the given type. */
    static MainSurveyActivity openSurvey(MenuItemType item, String pointName, Runnable connect) {
        if (lastSurvey != null && org.greenrobot.eventbus.EventBus.getDefault().isRegistered(lastSurvey))
            org.greenrobot.eventbus.EventBus.getDefault().unregister(lastSurvey); // else each epoch reaches the record once per screen left open
        com.bratania.device.DeviceTestLink.resetMainEventPoster(); // a MAIN event the previous test of this JVM left half-posted would stop every epoch
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        ProgramStart.createProject(main, "Gnss");
        connect.run();

        main.findViewById(R.id.measure).performClick();
        ProgramStart.idle();
        GridView grid = main.findViewById(R.id.grid);
        ActionItemAdapter items = (ActionItemAdapter) grid.getAdapter();
        int pos = 0;
        while (pos < items.getCount() && items.getItemType(pos) != item)
            pos++;
        assertTrue(item + " is not in the Survey list", pos < items.getCount());
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        Intent started = ProgramStart.next(main);
        assertNotNull(item + " opens no screen", started);
        org.robolectric.android.controller.ActivityController<MainSurveyActivity> screen =
                org.robolectric.Robolectric.buildActivity(MainSurveyActivity.class, started).setup();
        MainSurveyActivity survey = screen.get();
        lastSurvey = survey;
        ProgramStart.idle();

        // the point name label of the acquisition bar opens the name query; the survey screen resumes after it
        survey.getSupportFragmentManager().findFragmentByTag("TAGAcqBar").getView().findViewById(R.id.acqptinfo_ptname_lbl).performClick();
        Intent query = ProgramStart.nextTo(survey, QueryPointNameActivity.class);
        assertNotNull("no point name asked", query);
        screen.pause();
        QueryPointNameActivity name = ProgramStart.start(query);
        ((EditText) name.findViewById(R.id.editText_name)).setText(pointName);
        name.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        shadowOf(survey).receiveResult(query, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        screen.resume();
        ProgramStart.idle();
        return survey;
    }

    @Test
    public void measureButtonStoresThePointAtTheReceiversPosition() {
        MainSurveyActivity survey = openPointSurvey("P1");
        // the top bar's panels get what they show when the screen starts: the fix panel the fix and satellites
        assertEquals(com.bratania.survey.ViewStatusPanels.gps.GpsStatusType.ctFixStatusAndSatInfo, ((com.bratania.survey.ViewStatusPanels.gps.GPSStatusPanel) survey.findViewById(R.id.gnssbox_fix_panel)).getPanelType());
        survey.findViewById(R.id.btn_StartMeasure).performClick();
        // the record screen collects the receiver's epochs; OK stores the point
        Intent recordIntent = ProgramStart.nextTo(survey, RecordPointActivityGPS.class);
        RecordPointActivityGPS record = ProgramStart.start(recordIntent);
        PointRecordBase strategy = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        assertTrue("epochs not collected", ProgramStart.waitFor(() -> strategy.getStatus() == 1, 20_000));
        if (!record.isFinishing())
            record.findViewById(R.id.button_ok).performClick();
        assertTrue("record screen still open", record.isFinishing());
        assertEquals(-1, shadowOf(record).getResultCode());

        // the point row in the project: its name and the receiver's position converted to the
        // project's grid (the demo receiver stands still)
        PointRecord point = PointQueries.loadLastPoint(MainController.getInstance().getDatabase(), PointType.POINT_TYPE_SURVEY);
        assertNotNull("no point stored", point);
        assertEquals("P1", point.name);
        GpsPosData fix = ((SolutionManager) SolutionManager.getInstance()).fillRecordLocked(new GpsPosData(), "test");
        assertEquals(fix.getPosition().getX(), point.localOffset.getDx(), 0.01);
        assertEquals(fix.getPosition().getY(), point.localOffset.getDy(), 0.01);
        // and its epoch row (GPSID -> GPSCoordinate), where the base-station job finds its base
        assertEquals(1, app.survey.db.GpsCoordinateTable.getDistinctBases(MainController.getInstance().getDatabase()).size());

        // a second Measure offers the next name and keeps the antenna height of the first
        survey.findViewById(R.id.btn_StartMeasure).performClick();
        RecordPointActivityGPS second = ProgramStart.start(ProgramStart.nextTo(survey, RecordPointActivityGPS.class));
        assertTrue("epochs not collected", ProgramStart.waitFor(() -> strategy.getStatus() == 1, 20_000));
        if (!second.isFinishing())
            second.findViewById(R.id.button_ok).performClick();
        assertTrue("second point refused: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), second.isFinishing());
        PointRecord next = PointQueries.loadLastPoint(MainController.getInstance().getDatabase(), PointType.POINT_TYPE_SURVEY);
        assertEquals("P2", next.name);
        assertEquals(point.localOffset.getDh(), next.localOffset.getDh(), 0.01);
    }

    /** The record screen's code button opens the code query; it lists the project's codes, and the picked one comes back to the code field. */
    @Test
    public void codeQueryPicksTheRecordsCode() {
        MainSurveyActivity survey = openPointSurvey("K1");
        survey.findViewById(R.id.btn_StartMeasure).performClick();
        RecordPointActivityGPS record = ProgramStart.start(ProgramStart.nextTo(survey, RecordPointActivityGPS.class));
        record.findViewById(R.id.btn_open_codeinput).performClick();
        Intent ask = ProgramStart.nextTo(record, QueryPointCodeActivity.class);
        QueryPointCodeActivity query = ProgramStart.start(ask);
        android.widget.ListView rows = query.findViewById(R.id.listViewData);
        java.util.List<com.bratania.project.CodeItem> codes = com.bratania.project.CodeLibraryManager.getInstance().getCurrentLibrary().items;
        assertEquals(codes.size(), rows.getAdapter().getCount());
        com.bratania.project.CodeItem picked = codes.get(codes.size() - 1);
        rows.performItemClick(rows.getAdapter().getView(codes.size() - 1, null, rows), codes.size() - 1, 0);
        query.findViewById(R.id.button_ok).performClick();
        shadowOf(record).receiveResult(ask, shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
        ProgramStart.idle();
        String code = com.bratania.cube.config.SystemConfig.getInstance().isFeatCodeStoreCodeOrName() ? picked.codeId : picked.codeName;
        assertEquals(code, ((EditText) record.findViewById(R.id.ed_code)).getText().toString());
    }

    /** The first text typed into the code query's field filters its list. */
    @Test
    public void codeQueryFiltersOnTheFirstTypedText() {
        MainSurveyActivity survey = openPointSurvey("K1");
        survey.findViewById(R.id.btn_StartMeasure).performClick();
        RecordPointActivityGPS record = ProgramStart.start(ProgramStart.nextTo(survey, RecordPointActivityGPS.class));
        record.findViewById(R.id.btn_open_codeinput).performClick();
        QueryPointCodeActivity query = ProgramStart.start(ProgramStart.nextTo(record, QueryPointCodeActivity.class));
        java.util.List<com.bratania.project.CodeItem> codes = com.bratania.project.CodeLibraryManager.getInstance().getCurrentLibrary().items;
        boolean byId = com.bratania.cube.config.SystemConfig.getInstance().isFeatCodeSearchCodeOrName();
        com.bratania.project.CodeItem last = codes.get(codes.size() - 1);
        String typed = byId ? last.codeId : last.codeName;
        int matching = 0;
        for (com.bratania.project.CodeItem c : codes)
            if ((byId ? c.codeId : c.codeName).toLowerCase().contains(typed.toLowerCase())) matching++;
        assertTrue(matching < codes.size());
        ((EditText) query.findViewById(R.id.editText_code)).setText(typed);
        ProgramStart.idle();
        assertEquals(matching, ((android.widget.ListView) query.findViewById(R.id.listViewData)).getAdapter().getCount());
    }

    /** The mode button's popup picks "quick point"; each Measure then stores one epoch at once, no record screen, under the next name. */
    @Test
    public void quickPointModeStoresOneEpochAtOnce() {
        MainSurveyActivity survey = openPointSurvey("Q1");
        chooseRecordMode(survey, PointRecordMode.POINT_RECORD_MODE_QUICK);
        survey.findViewById(R.id.btn_StartMeasure).performClick();
        ProgramStart.idle();
        assertEquals(null, ProgramStart.nextTo(survey, RecordPointActivityGPS.class));
        PointRecord point = PointQueries.loadLastPoint(MainController.getInstance().getDatabase(), PointType.POINT_TYPE_SURVEY);
        assertNotNull("no quick point stored", point);
        assertEquals("Q1", point.name);
        survey.findViewById(R.id.btn_StartMeasure).performClick();
        ProgramStart.idle();
        assertEquals("Q2", PointQueries.loadLastPoint(MainController.getInstance().getDatabase(), PointType.POINT_TYPE_SURVEY).name);
    }

    /** Stop-and-go; its settings screen turns the receiver's raw recording on, Measure marks the raw file and stores the point. */
    @Test
    public void stopAndGoMarksTheReceiversRawFileAndStoresThePoint() {
        MainSurveyActivity survey = openPointSurvey("S1", GpsDeviceType.BrataniaS500RTK);
        chooseRecordMode(survey, PointRecordMode.POINT_RECORD_MODE_STOP_AND_GO);
        // the record mode's settings, as the survey screen's record-mode panel opens them (that top-bar panel is never bound)
        com.bratania.base.ActivityWithTopDeviceBar.startRecordPointSetting(survey, WorkMode.WORK_MODE_SURVEY, PointRecordMode.POINT_RECORD_MODE_STOP_AND_GO, null);
        SettingStopAndGoConfigActivity settings = ProgramStart.start(ProgramStart.nextTo(survey, SettingStopAndGoConfigActivity.class));
        ((android.widget.ToggleButton) settings.findViewById(R.id.CheckBox_RoverRecordRaw)).setChecked(true);
        ((com.bratania.base.widget.GeoEditDropdownSpinner) settings.findViewById(R.id.geo_spinner_SmoothNumber)).setInputText("2"); // epochs a point
        settings.findViewById(R.id.btn_save).performClick();
        assertTrue("raw recording not on", ProgramStart.waitFor(() -> gnss.receiver.ReceiverBase.ensureInstance().config.ephemeris.status == 502, 10_000));

        survey.findViewById(R.id.btn_StartMeasure).performClick();
        // the marker start goes out behind the command progress screen, then the record screen opens
        Intent[] next = new Intent[1];
        assertTrue("no command progress screen", ProgramStart.waitFor(() -> (next[0] = ProgramStart.nextTo(survey, GPSCommandSendActivity.class)) != null, 10_000));
        org.robolectric.android.controller.ActivityController<GPSCommandSendActivity> progress = org.robolectric.Robolectric.buildActivity(GPSCommandSendActivity.class, next[0]).setup();
        assertTrue("no record screen", ProgramStart.waitFor(() -> (next[0] = ProgramStart.nextTo(survey, RecordPointActivityGPS.class)) != null, 20_000));
        assertTrue(progress.get().isFinishing());
        progress.pause().stop().destroy(); // the receiver's positions flow again once the progress screen is gone
        RecordPointActivityGPS record = ProgramStart.start(next[0]);
        PointRecordBase strategy = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        assertTrue("epochs not collected", ProgramStart.waitFor(() -> strategy.getStatus() == 1, 20_000));
        if (!record.isFinishing())
            record.findViewById(R.id.button_ok).performClick();
        PointRecord point = PointQueries.loadLastPoint(MainController.getInstance().getDatabase(), PointType.POINT_TYPE_SURVEY);
        assertEquals("S1", point.name);
        // what the receiver was told: the marker started, named after the point, stopped
        java.util.Map<String, String> receiver = ReflectionHelpers.getField(DeviceManager.getInstance().getTextDevice(), "values");
        assertTrue(receiver.containsKey("DEVICE.RECORD.MARKER_START"));
        assertTrue(receiver.get("DEVICE.RECORD.MARKER_INFO"), receiver.get("DEVICE.RECORD.MARKER_INFO").startsWith("S1|"));
        assertTrue(receiver.containsKey("DEVICE.RECORD.MARKER_STOP"));
    }

    /** Control point, 2 groups of 2 fixed epochs set on its settings screen: the RTK is reset between groups, the average stored; two in a row. */
    @Test
    public void controlPointAveragesGroupsOfFixedEpochs() {
        MainSurveyActivity survey = openPointSurvey("C1");
        chooseRecordMode(survey, PointRecordMode.POINT_RECORD_MODE_CONTROL);
        com.bratania.cube.config.RecordConfig.getInstance().getControlPt().fixedDelay = 1; // Record.cfg's FixedDeleay (15 s by default)
        com.bratania.base.ActivityWithTopDeviceBar.startRecordPointSetting(survey, WorkMode.WORK_MODE_SURVEY, PointRecordMode.POINT_RECORD_MODE_CONTROL, null);
        Activity settings = ProgramStart.start(ProgramStart.nextTo(survey, com.bratania.setting.SettingControlConfigActivity.class));
        ((EditText) settings.findViewById(R.id.editText7)).setText("2"); // epochs a group
        ((EditText) settings.findViewById(R.id.editText8)).setText("1"); // interval
        ((EditText) settings.findViewById(R.id.editText9)).setText("2"); // groups
        settings.findViewById(R.id.button1).performClick();

        PointRecord first = null;
        for (int n = 1; n <= 2; n++) { // two control points in a row, at the same height (the antenna height kept)
            survey.findViewById(R.id.btn_StartMeasure).performClick();
            ProgramStart.start(ProgramStart.nextTo(survey, com.bratania.survey.record.ControlPointMeasureActivityGPS.class));
            PointRecordBase strategy = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
            assertTrue("epochs not collected", ProgramStart.waitFor(() -> strategy.getStatus() == 1, 20_000));
            assertEquals(4, strategy.getCollectedCount());
            java.util.Map<String, String> receiver = ReflectionHelpers.getField(DeviceManager.getInstance().getTextDevice(), "values");
            assertTrue(receiver.containsKey("GPS.RTKRESET"));
            Intent[] next = new Intent[1];
            assertTrue("no record screen", ProgramStart.waitFor(() -> (next[0] = ProgramStart.nextTo(survey, RecordPointActivityGPS.class)) != null, 5_000));
            RecordPointActivityGPS record = ProgramStart.start(next[0]);
            record.findViewById(R.id.button_ok).performClick();
            // OK offers the HTML report: open it; the point is stored either way
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Intent report = ProgramStart.nextTo(record, com.bratania.survey.record.ControlPointReportActivityGPS.class);
            assertTrue(new java.io.File(report.getStringExtra("filepath")).length() > 0);
            PointRecord point = PointQueries.loadLastPoint(MainController.getInstance().getDatabase(), PointType.POINT_TYPE_SURVEY);
            assertEquals("C" + n, point.name);
            if (first == null)
                first = point;
            assertEquals(first.localOffset.getDh(), point.localOffset.getDh(), 0.01);
        }
    }

    /** Continuous by time, 2 s set on its settings screen: after Measure a point is stored every 2 s, each under the next name. */
    @Test
    public void continuousModeStoresAPointEachStep() {
        MainSurveyActivity survey = openPointSurvey("T1");
        chooseRecordMode(survey, PointRecordMode.POINT_RECORD_MODE_CONTINUUM);
        com.bratania.base.ActivityWithTopDeviceBar.startRecordPointSetting(survey, WorkMode.WORK_MODE_SURVEY, PointRecordMode.POINT_RECORD_MODE_CONTINUUM, null);
        Activity settings = ProgramStart.start(ProgramStart.nextTo(survey, com.bratania.setting.SettingContinumConfigActivity.class));
        ((EditText) settings.findViewById(R.id.editText4)).setText("2"); // step
        settings.findViewById(R.id.button1).performClick();
        assertEquals(0, com.bratania.cube.config.RecordConfig.getInstance().getAutoPt().autoMode); // by time

        survey.findViewById(R.id.btn_StartMeasure).performClick();
        app.files.SqliteHelper db = MainController.getInstance().getDatabase();
        assertTrue("no track stored", ProgramStart.waitFor(() -> PointQueries.countPointsByType(db, PointType.POINT_TYPE_SURVEY) >= 3, 20_000));
        java.util.List<com.bratania.project.data.SurveyPoint> track = PointQueries.listAllPoints(db, null, 0, 100);
        for (int i = 1; i < 3; i++) {
            assertEquals("T" + (i + 1), track.get(i).getPointName());
            // the feature code holds the epoch, yyyyMMdd_HHmmssSSS
            java.time.LocalTime t0 = java.time.LocalTime.parse(track.get(i - 1).getFeatureCode().substring(9), java.time.format.DateTimeFormatter.ofPattern("HHmmssSSS"));
            java.time.LocalTime t1 = java.time.LocalTime.parse(track.get(i).getFeatureCode().substring(9), java.time.format.DateTimeFormatter.ofPattern("HHmmssSSS"));
            assertTrue("step " + t0 + " to " + t1, java.time.Duration.between(t0, t1).toMillis() >= 1_900);
        }

        // The panel's Close ends the track: it hides, and no epoch is stored over the next steps.
        survey.findViewById(R.id.button_close).performClick();
        int closed = PointQueries.countPointsByType(db, PointType.POINT_TYPE_SURVEY);
        assertFalse("a point stored after Close", ProgramStart.waitFor(() -> PointQueries.countPointsByType(db, PointType.POINT_TYPE_SURVEY) > closed, 5_000));
        assertTrue(survey.findViewById(R.id.continue_show_layout).getVisibility() != android.view.View.VISIBLE);

        // A new track (the mode picked again), now every 60 s: its first epoch is stored at once.
        chooseRecordMode(survey, PointRecordMode.POINT_RECORD_MODE_CONTINUUM);
        com.bratania.base.ActivityWithTopDeviceBar.startRecordPointSetting(survey, WorkMode.WORK_MODE_SURVEY, PointRecordMode.POINT_RECORD_MODE_CONTINUUM, null);
        settings = ProgramStart.start(ProgramStart.nextTo(survey, com.bratania.setting.SettingContinumConfigActivity.class));
        ((EditText) settings.findViewById(R.id.editText4)).setText("60");
        settings.findViewById(R.id.button1).performClick();
        int stored = PointQueries.countPointsByType(db, PointType.POINT_TYPE_SURVEY);
        survey.findViewById(R.id.btn_StartMeasure).performClick();
        assertTrue("the new track's first epoch waited for the step", ProgramStart.waitFor(() -> PointQueries.countPointsByType(db, PointType.POINT_TYPE_SURVEY) > stored, 8_000));
    }

    /** Survey > Scan and go: its settings (survey tools) take the scan radius and point prefixes; two points stored in a row. */
    @Test
    public void scanAndGoSurveyStoresPointsWithItsSettings() {
        MainSurveyActivity survey = openSurvey(MenuItemType.MENU_TYPE_SURVEY_SCANANDGO, "SG1", () -> ProgramStart.connectDemoReceiver(GpsDeviceType.BrataniaGenericRTKGNSS));
        assertEquals(WorkMode.WORK_MODE_SCANSURVEY, WorkModeManager.getInstance().getActiveMode());
        survey.findViewById(R.id.btn_surveytools).performClick();
        Activity tools = ProgramStart.start(ProgramStart.nextTo(survey, com.bratania.cube.SurveyTools.class));
        GridView grid = tools.findViewById(R.id.grid);
        ActionItemAdapter items = (ActionItemAdapter) grid.getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemType(i) == MenuItemType.id_btn_surveymode_recsettings)
                grid.performItemClick(items.getView(i, null, grid), i, i);
        Activity settings = ProgramStart.start(ProgramStart.nextTo(tools, com.bratania.setting.ScanAndGoSurveyConfigActivity.class));
        ((EditText) settings.findViewById(R.id.ed_scanandgo_radius)).setText("12.5");
        ((EditText) settings.findViewById(R.id.ed_scanandgo_scanptpfx)).setText("SG");
        ((EditText) settings.findViewById(R.id.ed_scanandgo_tgtptpfx)).setText("TG");
        settings.findViewById(R.id.button_ok).performClick();
        assertTrue(settings.isFinishing());
        com.bratania.cube.config.SystemConfig config = com.bratania.cube.config.SystemConfig.getInstance();
        assertEquals(12.5, config.getLastScanRadius(), 1e-9);
        assertEquals("SG|TG", config.getPtPrefixScan() + "|" + config.getPtPrefixTarget());

        PointRecordBase strategy = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        for (int n = 1; n <= 2; n++) {
            survey.findViewById(R.id.btn_StartMeasure).performClick();
            RecordPointActivityGPS record = ProgramStart.start(ProgramStart.nextTo(survey, RecordPointActivityGPS.class));
            assertTrue("epochs not collected", ProgramStart.waitFor(() -> strategy.getStatus() == 1, 20_000));
            ((EditText) record.findViewById(R.id.editText_name)).setText("SG" + n); // the scan survey keeps the name
            record.findViewById(R.id.button_ok).performClick();
            assertEquals("SG" + n, PointQueries.loadLastPoint(MainController.getInstance().getDatabase(), PointType.POINT_TYPE_SURVEY).name);
        }
    }

    @After
    public void landformMode() {
        RecordStrategyRegistry.getInstance2().createStrategy(WorkMode.WORK_MODE_SURVEY, PointRecordMode.POINT_RECORD_MODE_LANDFORM);
    }

    /** The mode button's popup (AcqModeMenu): picks the given record mode. */
    /** The demo receiver's rotate-left button turns its drift 5 degrees to the left: north becomes north by west. */
    @Test
    public void rotateLeftTurnsTheDemoDriftFiveDegreesLeft() {
        MainSurveyActivity survey = openPointSurvey("R1");
        GpsDemoIo.setPositionDrift(new LatLon(1e-5, 0.0));
        survey.findViewById(R.id.btn_rotfakecurrdir_left).performClick();
        LatLon drift = GpsDemoIo.getPositionDrift(null);
        assertEquals(1e-5 * Math.cos(Math.toRadians(5)), drift.latitude, 1e-12);
        assertEquals(-1e-5 * Math.sin(Math.toRadians(5)), drift.longitude, 1e-12);
    }

    static void chooseRecordMode(MainSurveyActivity survey, PointRecordMode mode) {
        survey.findViewById(R.id.btn_change_acqmode).performClick();
        ProgramStart.idle();
        android.widget.ListView modes = findList(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        int row = 0;
        while (((PopupItem) modes.getAdapter().getItem(row)).id != mode.getCode())
            row++;
        modes.performItemClick(modes.getAdapter().getView(row, null, modes), row, row);
    }

    private static android.widget.ListView findList(android.view.View view) {
        if (view instanceof android.widget.ListView)
            return (android.widget.ListView) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
            if (list != null)
                return list;
        }
        return null;
    }
}
