/*
 * Tests stake out points, planes, typed lines, CAD-picked lines and imported polylines from the
 * Survey tab. Each test starts from startWithProjectAndFix, which other test classes also call.
 * Screens are chained by starting the intent the previous screen sent (ProgramStart.next). For
 * screens started for a result, returnResult feeds the finished screen's result back to its
 * caller. Targets are placed relative to the current fix, with CoordHolder X as the northing and Y
 * as the easting. The checks read the stake-out managers (TeltanexManager, LineTeltanex,
 * LineTeltanexMaker), the acquisition bar's texts or the database. The receiver connection and the
 * work mode are singletons, so they are reset after each test.
 */
package com.bratania.survey.teltanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.ProgramStart;
import com.bratania.survey.WorkMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import app.io.DisconnectReason;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceManager;
import gnss.solution.SolutionManager;

/**
 * Stake-out of points and lines from the main menu's Survey tab, on a new
 * project and the simulated GNSS receiver (connection type DEMO).
 */
@RunWith(RobolectricTestRunner.class)
public class StakeoutJobsTest {

    /**
     * DeviceManager is shared by all tests, so the receiver is disconnected here and no test
     * starts on the previous test's connection.
     */
    @After
    public void disconnect() {
        // The Programmatic reason marks the disconnect as coming from code rather than from a lost
        // link.
        DeviceManager.getInstance().disconnect(DisconnectReason.Programmatic);
        // The survey screens stay open between tests: leave no work mode behind (the next point pick reads it).
        com.bratania.survey.WorkModeManager.getInstance().setWorkMode(WorkMode.WORK_MODE_NULL);
    }

    /** Main menu, a new project made with the new-project wizard, the demo receiver connected. */
    public static MainNavigationActivityCube startWithProjectAndFix() {
        // The project is created before the receiver connects, so the first fix is taken in the
        // new project's coordinate system.
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        ProgramStart.createProject(main, "Stake");
        // Model and DEMO connection type go into GpsConfig before connecting, so the connection
        // uses the simulated receiver.
        GpsConfig.getInstance().setDeviceModel(GpsDeviceType.BrataniaGenericRTKGNSS);
        GpsConfig.getInstance().setConnectionType(ConnectionType.DEMO);
        ProgramStart.connectDemoReceiver(GpsDeviceType.BrataniaGenericRTKGNSS);
        // A valid flag alone is not enough: X must also be non-zero, because every test places its
        // targets relative to this coordinate.
        assertTrue("no fix", ProgramStart.waitFor(() -> SolutionManager.getInstance().isSolutionValid()
                && SolutionManager.getInstance().getXyzCoordinate().getX() != 0, 20_000));
        // Returns the main menu, which callers use as the starting screen for stake-out intents.
        return main;
    }

    /** Clicks the Survey tab's item of the given type; returns the screen it starts. */
    public static Intent openSurveyItem(MainNavigationActivityCube main, MenuItemType item) {
        // The Survey tab must be open, and the looper idled, before its grid adapter lists the
        // tab's items.
        main.findViewById(R.id.measure).performClick();
        ProgramStart.idle();
        GridView grid = main.findViewById(R.id.grid);
        // Every matching position is clicked, with the position also passed as the id, and the
        // loop does not stop at the first match.
        menu.ActionItemAdapter adapter = (menu.ActionItemAdapter) grid.getAdapter();
        for (int p = 0; p < adapter.getCount(); p++)
            if (adapter.getItemType(p) == item)
                grid.performItemClick(adapter.getView(p, null, grid), p, p);
        // Returns the intent the main menu sent last. Callers that need a screen check it for null
        // or start it.
        return ProgramStart.next(main);
    }

    /** Survey tab > Point stakeout: the point library lists the project's one point; pick it, OK. */
    public static MainSurveyActivity stakeOutTheOnlyPoint(MainNavigationActivityCube main) {
        // The library opens from the Survey tab's Point stakeout item; a missing item fails the
        // null check.
        Intent library = openSurveyItem(main, MenuItemType.MENU_TYPE_SURVEY_POINT_STATEOUT);
        assertNotNull(library);
        Activity list = ProgramStart.start(library);
        android.widget.ListView rows = list.findViewById(R.id.listViewData);
        // The wait's result is not checked. If the list has not reached exactly one row within 5
        // s, the click on row 0 still goes ahead.
        ProgramStart.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 5_000);
        // Row 0 is the project's only point, as the caller stored exactly one before opening the
        // library.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        list.findViewById(R.id.button_ok).performClick();
        // OK in the library starts the survey screen. It is returned started so the caller can
        // read its bar.
        return ProgramStart.start(ProgramStart.next(list));
    }

    @Test
    public void pointStakeoutShowsDistanceToTheTarget() {
        // The target is placed relative to the fix: 3 m north (X + 3), 4 m east (Y + 4) and 1 m
        // higher.
        MainNavigationActivityCube main = startWithProjectAndFix();
        app.activity.CoordHolder here = new app.activity.CoordHolder(SolutionManager.getInstance().getXyzCoordinate());
        SurveyPoint target = new SurveyPoint();
        target.setPointName("T1");
        target.setEasting(here.getY() + 4.0);
        target.setCoordEastingValue(here.getX() + 3.0);
        target.setCoordElevation(here.getH() + 1.0);
        // The point is added straight to the point layer, which the point library then lists as
        // its one row.
        PointLayer.getInstance().addPoint(target, false, true);

        MainSurveyActivity survey = stakeOutTheOnlyPoint(main);
        // The wait's result is not checked; the null assertion that follows reports a result that
        // never came.
        ProgramStart.waitFor(() -> TeltanexManager.getInstance().getStakeResult() != null, 10_000);
        TeltaNexResult result = TeltanexManager.getInstance().getStakeResult();
        assertNotNull("no stake result", result);
        // Horizontal distance: sqrt(3² + 4²) = 5. Including the 1 m height would give sqrt(26) ≈
        // 5.10, outside the 0.05 tolerance, so the height must be left out.
        assertEquals(5.0, result.getDistance(), 0.05);
        // The acquisition bar is the fragment tagged "TAGAcqBar"; its view holds the move texts
        // checked below.
        android.view.View bar = survey.getSupportFragmentManager().findFragmentByTag("TAGAcqBar").getView();
        android.widget.TextView upDown = bar.findViewById(R.id.stkout_move_updown_val);
        // The text is filled on a later update, so the test first waits for "1.000" and then
        // checks the whole string.
        assertTrue(ProgramStart.waitFor(() -> upDown.getText().toString().contains("1.000"), 5_000));
        assertEquals("Fill 1.000", upDown.getText().toString());
        String moves = ((android.widget.TextView) bar.findViewById(R.id.stkout_move_fwdbkd_val)).getText() + " "
                + ((android.widget.TextView) bar.findViewById(R.id.stkout_move_leftright_val)).getText();
        // The target lies 3 m north and 4 m east, read as Forward 3.000 and Right 4.000, so the
        // bar's moves are worked out from that north and east split.
        assertEquals("Forward 3.000 Right 4.000", moves);

        // Measure stores the staked point with its stake-out row (PointID = the stored point's id)
        survey.findViewById(R.id.btn_StartMeasure).performClick();
        // Measure starts the record screen; nextTo picks that intent from the ones the survey
        // screen sent.
        Activity record = ProgramStart.start(ProgramStart.nextTo(survey, com.bratania.survey.record.RecordPointActivityGPS.class));
        com.bratania.survey.record.PointRecordBase strategy = com.bratania.survey.record.RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        // Status 1 is the state in which the record holds a point; OK is pressed only after it is
        // reached.
        assertTrue(ProgramStart.waitFor(() -> strategy.getStatus() == 1, 20_000));
        type(record, R.id.editText_name, "S1");
        record.findViewById(R.id.button_ok).performClick();
        // The project database must hold exactly one stake-out row after OK.
        app.files.SqliteHelper db = app.project.MainController.getInstance().getDatabase();
        assertEquals(1, app.survey.db.TeltanexTable.countStakeouts(db));
        teltanex.TeltanexRecord row = app.survey.db.TeltanexTable.getLatest(db);
        // The target name is saved as name§code, and the code here is empty.
        assertEquals("T1§", row.target.name); // name§code
        assertEquals(5.0, row.target.startEast, 0.05);
        // The row's createTime field is matched against the id of the point the record stored.
        assertEquals(strategy.recordedPoint.id, row.target.createTime);
    }

    /** Elevation control against a level plane 0.5 m above the rover, made with the one-point form. */
    @Test
    public void elevationControlShowsHeightToThePlane() {
        // The elevation-control list is opened with an explicit intent, not through the Survey tab
        // grid.
        MainNavigationActivityCube main = startWithProjectAndFix();
        // A licence v4 menu item: started with the intent MainMenuController builds for it.
        com.bratania.survey.triangle.ElevationControlActivity list = ProgramStart.start(
                new Intent(main, com.bratania.survey.triangle.ElevationControlActivity.class));
        // The plane is built from this fix: the same X and Y, height H + 0.5, and zero grade on
        // both axes, so it is level.
        app.activity.CoordHolder here = SolutionManager.getInstance().getXyzCoordinate();
        // Add, then the type dialog's fourth entry: the one-point form
        list.findViewById(R.id.button1).performClick();
        ProgramStart.idle();
        // l4 is the fourth entry of the type dialog that Add opens; it leads to the one-point form
        // started next.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.l4).performClick();
        com.bratania.survey.triangle.ElevationControlOnePointAreaActivity form = ProgramStart.start(ProgramStart.next(list));
        ((EditText) form.findViewById(R.id.editText_PointName)).setText("Plane");
        ((EditText) form.findViewById(R.id.editText_x)).setText(String.valueOf(here.getX()));
        ((EditText) form.findViewById(R.id.editText_y)).setText(String.valueOf(here.getY()));
        ((EditText) form.findViewById(R.id.editText_h)).setText(String.valueOf(here.getH() + 0.5));
        ((EditText) form.findViewById(R.id.editText_grade_x)).setText("0");
        ((EditText) form.findViewById(R.id.editText_grade_y)).setText("0");
        // OK on the form saves the plane.
        form.findViewById(R.id.button_ok).performClick();
        // The list is refreshed so the saved plane shows up as row 0 before it is clicked.
        list.refresh();
        android.widget.ListView rows = list.findViewById(R.id.listViewData);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // button5 starts the survey screen on the selected plane.
        list.findViewById(R.id.button5).performClick();
        MainSurveyActivity survey = ProgramStart.start(ProgramStart.next(list));
        android.view.View bar = survey.getSupportFragmentManager().findFragmentByTag("TAGAcqBar").getView();
        android.widget.TextView upDown = bar.findViewById(R.id.stkout_move_updown_val);
        // The wait's result is not checked; the exact assertion below fails if "0.500" never
        // appears. A level plane 0.5 m above the rover reads Fill 0.500.
        ProgramStart.waitFor(() -> upDown.getText().toString().contains("0.500"), 10_000);
        assertEquals("Fill 0.500", upDown.getText().toString());
    }

    /** Draws the screen as the device's next frame would. */
    private static void drawFrame(android.app.Activity screen) {
        // The decor view must already be laid out. Bitmap.createBitmap throws for a zero width or
        // height.
        android.view.View decor = screen.getWindow().getDecorView();
        // Drawing into an off-screen bitmap runs the views' draw code, which is how the scene
        // learns the drawing's size.
        decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** Zoom all on the CAD picker, a tap where the drawing shows (north, east) (the scene's toScreenPoint, northing
     * first), then OK. The scene takes the drawing's size from its first frame, as on a device. */
    private static void pickOnCad(com.bratania.survey.SelectPtOnCADViewActivity picker, double north, double east) {
        // The first frame gives the scene its size, so Zoom all can fit the drawing.
        drawFrame(picker);
        picker.findViewById(R.id.btnZoomAll).performClick();
        ProgramStart.idle();
        // The second frame applies the zoom, so toScreenPoint below maps coordinates with the
        // zoomed view.
        drawFrame(picker);
        com.bratania.survey.DrawPanelViewBase panel = picker.findViewById(R.id.view3d);
        // toScreenPoint returns a point inside the panel; the panel's on-screen origin is added so
        // the touch lands on that point in the window.
        android.graphics.Point at = panel.getScene().toScreenPoint(north, east);
        int[] origin = new int[2];
        panel.getLocationOnScreen(origin);
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up event at the same spot, 50 ms apart, make a tap rather than a drag.
        picker.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, origin[0] + at.x, origin[1] + at.y, 0));
        picker.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, origin[0] + at.x, origin[1] + at.y, 0));
        // Idling the main looper for up to one second lets delayed tap handling run, so the pick
        // is made before OK.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        picker.findViewById(R.id.button_ok).performClick();
    }

    /**
     * setText writes straight to the field without key events.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((android.widget.TextView) screen.findViewById(id)).setText(text);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(android.app.Activity caller, android.app.Activity finished) {
        // Takes the next intent the caller started for a result and hands it the finished screen's
        // result code and data. Each screen started for a result needs exactly one call, in the
        // order they were started.
        Intent sent = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(sent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Idling runs the caller's handling of the result before the test reads the caller's
        // fields.
        ProgramStart.idle();
    }

    /** Types a line in the form the library's Add opens: start 3 m south and 10 m west of here, azimuth 90, length 100. */
    private static void addLine(TeltanexLineLibraryActivity library, app.activity.CoordHolder here) {
        // The caller has already clicked Add (button1) in the library; this starts the line form
        // that Add sent.
        EditLineItemActivity line = ProgramStart.start(ProgramStart.next(library));
        line.findViewById(R.id.button1).performClick();
        // button1 on the line form opens the start-point form.
        EditLinePointActivity start = ProgramStart.start(ProgramStart.next(line));
        type(start, R.id.editText1, "A");
        // The start is 3 m south (X - 3) and 10 m west (Y - 10) of the rover, at the rover's
        // height.
        type(start, R.id.editText2, String.valueOf(here.getX() - 3.0));
        type(start, R.id.editText3, String.valueOf(here.getY() - 10.0));
        type(start, R.id.editText4, String.valueOf(here.getH()));
        // button4 confirms the point form, and returnResult hands its result to the line form.
        start.findViewById(R.id.button4).performClick();
        returnResult(line, start);
        type(line, R.id.editText1, "L1");
        type(line, R.id.editText2, "0");
        // Azimuth 90 with length 100 runs the line due east, so the rover is 10 m along it and 3 m
        // north of it.
        type(line, R.id.editText3, "90");
        type(line, R.id.editText4, "100");
        line.findViewById(R.id.button4).performClick();
        // The line form's result goes back to the library, which then lists the line.
        returnResult(library, line);
        android.widget.ListView rows = library.findViewById(R.id.listViewData);
        // Row 0 is selected, so after several calls the first line stays selected.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
    }

    /** The line point form's CAD button opens the CAD picker on the project's drawing; on a 720 x 1280 phone,
     * Zoom all brings the stored points into view, a tap on one and OK fill the start point with it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void linePointFormOpensTheCadPicker() {
        // The qualifiers give a 360 x 640 dp screen at xhdpi (2 px per dp), which is 720 x 1280
        // px.
        MainNavigationActivityCube main = startWithProjectAndFix();
        app.activity.CoordHolder here = new app.activity.CoordHolder(SolutionManager.getInstance().getXyzCoordinate());
        SurveyPoint[] stored = new SurveyPoint[3];
        // Three points: P-1 at (X, Y), P-2 at (X + 60, Y + 20) and P-3 at (X, Y + 40), at heights
        // 86.5, 87.5 and 88.5. i % 2 moves only the middle point 60 m north.
        for (int i = 0; i < 3; i++) {
            stored[i] = new SurveyPoint();
            stored[i].setPointName("P-" + (i + 1));
            stored[i].setEasting(here.getY() + 20.0 * i);
            stored[i].setCoordEastingValue(here.getX() + 60.0 * (i % 2));
            stored[i].setCoordElevation(86.5 + i);
            PointLayer.getInstance().addPoint(stored[i], false, true);
        }
        TeltanexLineLibraryActivity library = ProgramStart.start(openSurveyItem(main, MenuItemType.MENU_TYPE_SURVEY_LINE_STATEOUT));
        // Add in this library opens the line form directly, with no type dialog.
        library.findViewById(R.id.button1).performClick();
        EditLineItemActivity line = ProgramStart.start(ProgramStart.next(library));
        line.findViewById(R.id.button1).performClick();
        EditLinePointActivity start = ProgramStart.start(ProgramStart.next(line));
        // The CAD button on the start-point form starts the picker on the project's drawing.
        start.findViewById(R.id.button_pickfromcad).performClick();
        com.bratania.survey.SelectPtOnCADViewActivity picker = ProgramStart.start(ProgramStart.next(start));
        // the second point, where the drawing shows it
        pickOnCad(picker, stored[1].getCoordNorthing(), stored[1].getCoordEasting());
        // The picker's result fills the start-point form's fields.
        returnResult(start, picker);
        assertEquals("P-2", ((android.widget.TextView) start.findViewById(R.id.editText1)).getText().toString());
        // Locale.ENGLISH keeps the decimal point whatever the default locale is. P-2 is expected
        // as X + 60, Y + 20 and 87.500.
        assertEquals(String.format(java.util.Locale.ENGLISH, "%.3f %.3f 87.500", here.getX() + 60.0, here.getY() + 20.0),
                ((android.widget.TextView) start.findViewById(R.id.editText2)).getText() + " "
                + ((android.widget.TextView) start.findViewById(R.id.editText3)).getText() + " "
                + ((android.widget.TextView) start.findViewById(R.id.editText4)).getText());
    }

    /** A line typed into the line library (start point, azimuth 90, length 100), staked from 10 m along it, 3 m north. */
    @Test
    public void lineStakeoutShowsStationAndOffset() {
        // The fix is read before the line is typed, and addLine places the line relative to it.
        MainNavigationActivityCube main = startWithProjectAndFix();
        app.activity.CoordHolder here = new app.activity.CoordHolder(SolutionManager.getInstance().getXyzCoordinate());
        TeltanexLineLibraryActivity library = ProgramStart.start(openSurveyItem(main, MenuItemType.MENU_TYPE_SURVEY_LINE_STATEOUT));
        library.findViewById(R.id.button1).performClick();
        addLine(library, here);
        // button5 opens the stake-out settings. Their OK result must return to the library before
        // the library's next intent starts the survey screen.
        library.findViewById(R.id.button5).performClick();
        android.app.Activity setting = ProgramStart.start(ProgramStart.next(library));
        setting.findViewById(R.id.button_ok).performClick();
        returnResult(library, setting);
        ProgramStart.start(ProgramStart.next(library));
        // The wait's result is not checked; a missing result fails on r below.
        ProgramStart.waitFor(() -> LineTeltanex.getInstance().getStakeResult() != null, 10_000);
        TeltaNexResult r = LineTeltanex.getInstance().getStakeResult();
        // The line runs east from 10 m west of the rover, so the rover's station is 10. Lying 3 m
        // north of an eastward line puts it on the left, giving an offset of -3.
        assertEquals(10.0, r.getMileage(), 1e-6); // station along the line
        assertEquals(-3.0, r.getOffset(), 1e-6); // left of the line (north of an eastward line)
        // Starting a line stake-out switches the active work mode, which the @After method resets.
        assertEquals(WorkMode.WORK_MODE_TELTANEX_LINE, com.bratania.survey.WorkModeManager.getInstance().getActiveMode());
    }

    /** The line library's option "Start mileage" chains two typed lines: the second starts where the first ends, at 100. */
    @Test
    public void startMileageOptionChainsTheLines() {
        // Two identical lines are typed, each 100 m long with the value "0" in editText2.
        MainNavigationActivityCube main = startWithProjectAndFix();
        app.activity.CoordHolder here = new app.activity.CoordHolder(SolutionManager.getInstance().getXyzCoordinate());
        TeltanexLineLibraryActivity library = ProgramStart.start(openSurveyItem(main, MenuItemType.MENU_TYPE_SURVEY_LINE_STATEOUT));
        for (int i = 0; i < 2; i++) {
            library.findViewById(R.id.button1).performClick();
            addLine(library, here);
        }
        // button4 opens the library's option dialog, and the test reads it as the latest alert
        // dialog.
        library.findViewById(R.id.button4).performClick();
        android.app.AlertDialog option = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.CheckBox) option.findViewById(R.id.checkBox_startmile)).setChecked(true);
        // Confirming with the start-mileage box checked renumbers the lines. The second line then
        // starts at 0 + 100 = 100, where the first ends.
        option.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramStart.idle();
        // Chaining keeps both lines; only the second line's start mileage changes.
        assertEquals(2, library.lineList.size());
        assertEquals(100.0, library.lineList.getPoint(1).getMileage(), 1e-6);
    }

    /** Measure on a staked line; the record screen shows the point's vertical error in its field. */
    @Test
    public void lineStakeoutRecordShowsVerticalError() {
        // The same typed line as in the station test, staked and then measured from the survey
        // screen.
        MainNavigationActivityCube main = startWithProjectAndFix();
        app.activity.CoordHolder here = new app.activity.CoordHolder(SolutionManager.getInstance().getXyzCoordinate());
        TeltanexLineLibraryActivity library = ProgramStart.start(openSurveyItem(main, MenuItemType.MENU_TYPE_SURVEY_LINE_STATEOUT));
        library.findViewById(R.id.button1).performClick();
        addLine(library, here);
        library.findViewById(R.id.button5).performClick();
        android.app.Activity setting = ProgramStart.start(ProgramStart.next(library));
        setting.findViewById(R.id.button_ok).performClick();
        returnResult(library, setting);
        MainSurveyActivity survey = ProgramStart.start(ProgramStart.next(library));
        ProgramStart.waitFor(() -> LineTeltanex.getInstance().getStakeResult() != null, 10_000);
        survey.findViewById(R.id.btn_StartMeasure).performClick();
        Activity record = ProgramStart.start(ProgramStart.nextTo(survey, com.bratania.survey.record.RecordPointActivityGPS.class));
        com.bratania.survey.record.PointRecordBase strategy = com.bratania.survey.record.RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        assertTrue(ProgramStart.waitFor(() -> strategy.getStatus() == 1, 20_000));
        // Idling lets the record screen write its fields after the record reaches status 1.
        ProgramStart.idle();
        // The field shows the record point's vertical error with five decimals and an English
        // decimal point.
        assertEquals(String.format(java.util.Locale.ENGLISH, "%1$.5f", strategy.getRecordPoint().getVerticalError()),
                ((android.widget.TextView) record.findViewById(R.id.textView_recordpoint10)).getText().toString());
    }

    /** A 3D polyline imported from a shapefile (west to east, then south, its bend 1 m south-west of the rover),
     * picked in the CAD view into the line library and staked from outside its bend: the nearest point is the
     * bend, so the line there is the bend's height, 1 m above the rover. */
    @Test
    public void polylineStakeoutAtItsBendTakesTheBendHeight() {
        // The polyline is written as a shapefile into the project's input folder and then
        // imported, so the line comes from an imported GIS layer.
        MainNavigationActivityCube main = startWithProjectAndFix();
        app.activity.CoordHolder here = new app.activity.CoordHolder(SolutionManager.getInstance().getXyzCoordinate());
        java.io.File input = new java.io.File(com.bratania.project.ProjectManager.getInstance().getInputPath());
        // The folder may not exist yet in a new project, so it is created if missing.
        assertTrue(input.isDirectory() || input.mkdirs());
        String base = new java.io.File(input, "bend").getPath();
        com.bratania.shpfileio.ShapefileHandle shp = new com.bratania.shpfileio.ShapefileHandle(1);
        com.bratania.shpfileio.ShapefileHandle dbf = new com.bratania.shpfileio.ShapefileHandle(0);
        // The .shp file is created with the 3D polyline shape type, so the vertices keep their Z
        // values.
        shp.create(base + ".shp", com.bratania.shpfileio.ShapeType.POLYLINEZ);
        // The attribute table gets one text field, KIND, 12 characters wide, with no decimals.
        assertTrue(dbf.createDbf(base + ".dbf"));
        dbf.addField("KIND", com.bratania.shpfileio.DbfFieldType.String.getCode(), 12, 0);
        com.bratania.shpfileio.ShapefileHandle vertex = new com.bratania.shpfileio.ShapefileHandle(2);
        vertex.setShapeTypeAndAllocVertices(com.bratania.shpfileio.ShapeType.POLYLINEZ, 3);
        // The offsets (east, north, up) from the rover run a first leg 9 m east along north -1,
        // reaching a bend at (-1, -1) 1 m up, and then a leg 9 m south.
        double[][] eastNorthUp = {{-10, -1, 0}, {-1, -1, 1}, {-1, -10, 3}};
        for (int i = 0; i < 3; i++) {
            // The vertex X takes the easting (Y + east) and the vertex Y takes the northing (X +
            // north).
            vertex.setVertexX(i, here.getY() + eastNorthUp[i][0]);
            vertex.setVertexY(i, here.getX() + eastNorthUp[i][1]);
            vertex.setVertexZ(i, here.getH() + eastNorthUp[i][2]);
        }
        // Index -1 appends the object as the file's first shape; the attribute at record 0 then
        // belongs to it.
        shp.writeObject(-1, shp.createSimpleObj(vertex));
        dbf.writeStringAttribute(0, 0, "Cable");
        // Both files are closed before the import reads them.
        shp.close();
        dbf.closeDbf();
        // The import screen is started directly with the .shp path in its FilePath extra.
        Activity gis = ProgramStart.start(new Intent(main, com.bratania.gis.imp.GISImportActivity.class).putExtra("FilePath", base + ".shp"));
        android.widget.TextView count = gis.findViewById(R.id.tv_gis_itemcount);
        // The import first counts the file's objects, and the test waits up to 60 s for that count
        // to read "1".
        assertTrue(ProgramStart.waitFor(() -> "1".equals(count.getText().toString()), 60_000));
        gis.findViewById(R.id.button_import).performClick();
        // Import finishes the screen when done, and the test waits up to 30 s for that.
        assertTrue(ProgramStart.waitFor(gis::isFinishing, 30_000));

        TeltanexLineLibraryActivity library = ProgramStart.start(openSurveyItem(main, MenuItemType.MENU_TYPE_SURVEY_LINE_STATEOUT));
        // This button picks a line from the CAD view into the library instead of typing one.
        library.findViewById(R.id.btn_linesel_from_cad).performClick();
        com.bratania.survey.SelectPtOnCADViewActivity picker = ProgramStart.start(ProgramStart.next(library));
        // a tap on the polyline's first leg, halfway along it
        pickOnCad(picker, here.getX() - 1, here.getY() - 5.5);
        returnResult(library, picker);
        android.widget.ListView rows = library.findViewById(R.id.listViewData);
        // The wait's result is not checked; the picked polyline is expected as the library's one
        // row.
        ProgramStart.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 5_000);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        library.findViewById(R.id.button5).performClick();
        android.app.Activity setting = ProgramStart.start(ProgramStart.next(library));
        setting.findViewById(R.id.button_ok).performClick();
        returnResult(library, setting);
        // This starts the survey screen that stakes the picked line.
        ProgramStart.start(ProgramStart.next(library));
        ProgramStart.waitFor(() -> LineTeltanex.getInstance().getStakeResult() != null, 10_000);
        TeltaNexResult r = LineTeltanex.getInstance().getStakeResult();
        // The rover at (0, 0) lies outside the bend, so the nearest point on the polyline is the
        // bend itself, at the end of the 9 m first leg.
        assertEquals(9.0, r.getMileage(), 1e-6); // the bend's station
        // The bend is 1 m above the rover, so the height difference there is 1.
        assertEquals(1.0, r.getDetalH(), 1e-3);
    }

    /** A geology line (licence v4: the library started as the menu does) typed by its two points (30 m north,
     * 10 m east): its azimuth shown, then staked at station 20 along it. */
    @Test
    public void lineByTwoPointsKeepsItsAzimuth() {
        // The library is started with the geophysical flag, as the menu starts it; in this mode
        // Add shows a type dialog first.
        MainNavigationActivityCube main = startWithProjectAndFix();
        app.activity.CoordHolder here = new app.activity.CoordHolder(SolutionManager.getInstance().getXyzCoordinate());
        TeltanexLineLibraryActivity library = ProgramStart.start(new Intent(main, TeltanexLineLibraryActivity.class)
                .putExtra("LineLibraryFlag", TeltanexType.GeophysicalTeltanex.getCode()));
        library.findViewById(R.id.button1).performClick();
        ProgramStart.idle();
        // Row 0 of the type dialog leads to the line form started next.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // straight line
        EditLineItemActivity line = ProgramStart.start(ProgramStart.next(library));
        // A is at (X - 3, Y - 10) and B at (X + 27, Y), which gives 30 m north and 10 m east from
        // A to B.
        double[][] ends = {{here.getX() - 3.0, here.getY() - 10.0}, {here.getX() + 27.0, here.getY()}};
        for (int i = 0; i < 2; i++) {
            // button1 sets the first end and button2 the second; each point form's result returns
            // to the line form.
            line.findViewById(i == 0 ? R.id.button1 : R.id.button2).performClick();
            EditLinePointActivity end = ProgramStart.start(ProgramStart.next(line));
            type(end, R.id.editText1, i == 0 ? "A" : "B");
            type(end, R.id.editText2, String.valueOf(ends[i][0]));
            type(end, R.id.editText3, String.valueOf(ends[i][1]));
            type(end, R.id.editText4, String.valueOf(here.getH()));
            end.findViewById(R.id.button4).performClick();
            returnResult(line, end);
        }
        // The azimuth is shown in DMS. atan2(10, 30) ≈ 18.435°, and the parse falls back to 0 if
        // the text can't be read.
        String shown = ((android.widget.TextView) line.findViewById(R.id.editText3)).getText().toString();
        assertEquals(Math.toDegrees(Math.atan2(10, 30)), angle.AngleConverter.parseAngleOr(shown, angle.AngleConverter.AngleFormat.DMS, 0), 1e-3);
        type(line, R.id.editText1, "L1");
        type(line, R.id.editText2, "0");
        line.findViewById(R.id.button4).performClick();
        returnResult(library, line);
        android.widget.ListView rows = library.findViewById(R.id.listViewData);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        library.findViewById(R.id.button5).performClick();
        android.app.Activity setting = ProgramStart.start(ProgramStart.next(library));
        // The setting screen gets 20 in editText1 and 10 in editText_JianGe. The target checked
        // below lies at station 20.
        type(setting, R.id.editText1, "20");
        type(setting, R.id.editText_JianGe, "10");
        setting.findViewById(R.id.button_ok).performClick();
        returnResult(library, setting);
        ProgramStart.start(ProgramStart.next(library));
        // The wait's result is not checked; the target and distance are read right after.
        ProgramStart.waitFor(() -> LineTeltanexMaker.getInstance().getStakeResult() != null, 10_000);
        StakeNodeWrapper target = LineTeltanexMaker.getInstance().getTargetPoint();
        // The unit direction from A to B is (3, 1)/√10, so station 20 is about 18.974 m north and
        // 6.325 m east of A.
        assertEquals(here.getX() - 3.0 + 20 * 3 / Math.sqrt(10), target.getNorth(), 1e-3);
        assertEquals(here.getY() - 10.0 + 20 / Math.sqrt(10), target.getEast(), 1e-3);
        // The reported distance must equal the horizontal distance from the rover to that target.
        assertEquals(Math.hypot(target.getNorth() - here.getX(), target.getEast() - here.getY()),
                LineTeltanexMaker.getInstance().getStakeResult().getDistance(), 1e-3);
    }
}
