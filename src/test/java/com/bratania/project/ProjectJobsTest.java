/*
 * Drives the app's project screens end to end under Robolectric. Each test creates and opens a
 * project through ProgramStart, taps a category and an item in the main screen's grid, starts the
 * activity that tap sends and fills in its views. It then checks the result on disk, in the open
 * database, in PointLayer or in the next intent. createProject(String) sets the static main screen
 * that openMenuItem reads, so it has to run before the menu helpers. Background work posts its
 * results to the main looper, so waitFor and idle keep draining that looper until the expected
 * state shows up or sixty seconds pass.
 */
package com.bratania.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;
import com.bratania.base.widget.GeoDropDownSpinner;
import app.project.MainController;
import app.survey.db.PointQueries;
import paths.PathKey;
import paths.PathManager;
import com.bratania.survey.ProgramStart;
import com.bratania.setting.MapProviderConfigActivity;
import com.bratania.setting.coordsystem.CoordModelActivity;
import menu.ActionItemAdapter;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.project.data.PointLayer;
import com.bratania.project.dataexport.mcProjectFileExportActivity;
import com.bratania.project.dataimport.ImportFormats;
import com.bratania.project.dataimport.mcProjectDataImportActivity;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.points_ui.NewPointListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The project category's jobs, each screen started by the intent its menu sends: new project (the
 * screen ProjectCreator.show starts for a new user, below licence version 5), open project
 * (Manage), point list (Data view), point import from CSV (Import) and export (Export). Runs once
 * the start path compiles.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectJobsTest {

    /**
     * The main screen behind the last createProject(String) call; it is null until a test makes
     * its first project.
     */
    public static MainNavigationActivityCube main;


    static File createProject(String name) {
        // Creates and opens the project through ProgramStart, then keeps ProgramStart's main
        // screen for the menu helpers.
        File folder = ProgramStart.createProject(name);
        main = ProgramStart.main;
        return folder;
    }

    /**
     * Variant for a creation started from another screen: the caller and its intent are passed
     * through as they are, and main is left unchanged.
     */
    static File createProject(Activity caller, Intent create, String name) {
        return ProgramStart.createProject(caller, create, name);
    }

    /** Taps the project category, then the item of the given type, and starts the screen it sends. */
    public static <T extends Activity> T openMenuItem(MenuItemType type) {
        return openMenuItem(R.id.project, type);
    }

    /**
     * getNextStartedActivity removes each intent it returns, so the leading loop ends once the
     * main screen's queue of started screens is empty; only then is the tap's own intent the next
     * one.
     */
    static <T extends Activity> T openMenuItem(int category, MenuItemType type) {
        // Screens the main screen started before (the GIS repository pick queued after a new
        // project) are left behind.
        while (shadowOf(main).getNextStartedActivity() != null)
            idle();
        // Tapping the category fills the grid with that category's items, and idling lets the
        // adapter settle before it is read.
        main.findViewById(category).performClick();
        idle();
        GridView grid = main.findViewById(R.id.grid);
        ActionItemAdapter items = (ActionItemAdapter) grid.getAdapter();
        // Every row of the wanted type is clicked through a row view built by the adapter, with
        // position and id both set to the index; ProgramStart.next must then yield an intent, or
        // the assertion names the type that started nothing.
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemType(i) == type)
                grid.performItemClick(items.getView(i, null, grid), i, i);
        Intent sent = ProgramStart.next(main);
        assertNotNull(type + " started nothing", sent);
        return ProgramStart.start(sent);
    }

    @Test
    public void newProjectCreatesItsFolderAndOpensIt() {
        File folder = createProject("JobProject");

        // A new project is a folder named after it, holding <name>.GSW and Data/<name>.PD.
        assertTrue(ProjectManager.getInstance().isOpened());
        assertEquals("JobProject", folder.getName());
        assertTrue(new File(folder, "JobProject.GSW").isFile());
        assertTrue(new File(folder, "Data/JobProject.PD").isFile());
    }

    @Test
    public void mainScreenReopensTheLastProjectAtStart() {
        createProject("JobReopen");
        ProjectManager.getInstance().closeProject();
        // The project is closed first, so only the start path can open it again.
        assertTrue(!ProjectManager.getInstance().isOpened());

        // Restarting the main screen with its own intent runs the start path, which reopens the
        // last project; waitFor drains the looper until that has happened.
        ProgramStart.start(main.getIntent());
        waitFor(() -> ProjectManager.getInstance().isOpened());
        assertEquals("JobReopen", ProjectManager.getInstance().getName());
    }

    /** A project whose CAD table predates entity names, opened again at start: the upgrade adds Name and every column after it. */
    @Test
    public void reopenedOlderProjectGetsTheCadEntityColumns() {
        createProject("JobOldCad");
        app.files.SqliteHelper db = MainController.getInstance().getDatabase();
        // The table is dropped and created again with only the columns up to Closed, so reopening
        // must run the upgrade.
        assertTrue(db.execute("DROP TABLE CADEntities;"));
        assertTrue(db.execute("CREATE TABLE CADEntities (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,EntType INTEGER NOT NULL DEFAULT 0,"
                + "EntMode INTEGER NOT NULL DEFAULT 0,LayerID INTEGER NOT NULL DEFAULT 0,ColorID INTEGER NOT NULL DEFAULT 7,"
                + "LineTypeID INTEGER NOT NULL DEFAULT 0,Closed BOOL NOT NULL DEFAULT 0);"));
        ProjectManager.getInstance().closeProject();

        ProgramStart.start(main.getIntent());
        waitFor(() -> ProjectManager.getInstance().isOpened());
        // LIMIT 1 on an empty table still returns a cursor with the full column list, which is all
        // getColumnIndex needs.
        try (Cursor c = MainController.getInstance().getDatabase().rawQuery("SELECT * FROM CADEntities LIMIT 1;", null)) {
            // Name plus a spread of the later columns; getColumnIndex gives -1 for any that is
            // missing.
            for (String column : new String[] {"Name", "PtSymbolID", "Deleted", "ParamS1", "OpUUID"})
                assertTrue(column, c.getColumnIndex(column) >= 0);
        }
    }

    @Test
    public void projectInfoRewritesTheProjectFile() throws Exception {
        File folder = createProject("JobInfo");
        Activity info = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_INFO);
        ((EditText) info.findViewById(R.id.ed_OperatorName)).setText("Operator Jo");
        // OK saves the form, after which the project file on disk, read as UTF-8, must hold the
        // operator name.
        info.findViewById(R.id.button_ok).performClick();
        idle();

        String gsw = new String(Files.readAllBytes(new File(folder, "JobInfo.GSW").toPath()), StandardCharsets.UTF_8);
        assertTrue(gsw, gsw.contains("Operator Jo"));
    }

    /** Info: the type set to RTCM, then back to local: OK opens the coordinate system editor. */
    @Test
    public void projectInfoBackToLocalOpensTheCoordinateSystemEditor() {
        createProject("JobInfoLocal");
        Activity info = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_INFO);
        ((GeoDropDownSpinner) info.findViewById(R.id.spn_CoordSystemType)).selectByName(info.getString(R.string.coordinate_sysytem_type_rtcm1021_1027));
        // First pass: the RTCM type is saved with OK, which closes the screen.
        info.findViewById(R.id.button_ok).performClick();
        idle();
        assertTrue(info.isFinishing());

        // The screen is started again from its own intent, so it reads back the RTCM type saved
        // before.
        info = ProgramStart.start(info.getIntent());
        ((GeoDropDownSpinner) info.findViewById(R.id.spn_CoordSystemType)).selectByName(info.getString(R.string.coordinate_sysytem_type_local));
        info.findViewById(R.id.button_ok).performClick();
        // Switching back to local makes OK start the coordinate system editor, which
        // ProgramStart.nextTo must find among the started screens.
        assertNotNull(ProgramStart.nextTo(info, com.bratania.setting.coordsystem.EditCoordinateSystemActivity.class));
    }

    @Test
    public void dataFileManagerCreatesAndOpensANewDataFile() {
        File folder = createProject("JobFiles");
        Activity files = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_FILE);
        // Two data files are made in turn through the New button's name dialog, so the one made
        // last ends up open.
        for (String name : new String[] {"Second", "Third"}) {
            files.findViewById(R.id.btn_New).performClick();
            idle();
            android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.editText1)).setText(name);
            dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }

        // Second.PD stays on disk, and Third, made last, is the open data file.
        assertTrue(new File(folder, "Data/Second.PD").isFile());
        assertEquals("Third.PD", ProjectManager.getInstance().getDataFileName());
        // The list holds the project's other data files: the first one and Second.
        assertEquals(2, ((ListView) files.findViewById(R.id.listView_selected)).getAdapter().getCount());
    }

    @Test
    public void wmsServerListSavesANewServer() throws Exception {
        createProject("JobWms");
        // The WMS list sits under the tools category, hence the two-argument openMenuItem.
        Activity servers = openMenuItem(R.id.tools, MenuItemType.MENU_TYPE_TOOLS_WMSSERVERS);
        androidx.recyclerview.widget.RecyclerView.Adapter<?> rows = ((androidx.recyclerview.widget.RecyclerView) servers.findViewById(R.id.wmsserverlist)).getAdapter();
        for (int i = 1; i <= 2; i++) {
            servers.findViewById(R.id.btn_add).performClick();
            // The add button starts the edit screen; its intent is kept to hand the edit screen's
            // result back later.
            Intent add = nextScreen(servers);
            Activity edit = ProgramStart.start(add);
            ((EditText) edit.findViewById(R.id.et_name)).setText("Local test server " + i);
            ((EditText) edit.findViewById(R.id.et_url)).setText("http://127.0.0.1:808" + i + "/wms");
            // Server 1 takes tile size 512 and server 2 takes 1024, so the saved lines differ in
            // size as well as name and address.
            edit.findViewById(i == 1 ? R.id.wms_maxtilesize_512 : R.id.wms_maxtilesize_1024).performClick();
            edit.findViewById(R.id.button_ok).performClick();
            idle();
            assertTrue(edit.isFinishing());
            // Robolectric does not carry results between activities by itself, so the edit
            // screen's result code and intent are fed to the list with receiveResult, as
            // onActivityResult would receive them.
            shadowOf(servers).receiveResult(add, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        }

        // The saved list is userwmsservers_v2.txt in the config folder that PathManager resolves,
        // read as UTF-8.
        File list = new File(PathManager.getInstance().getFilePath(PathKey.Folder_Config, "userwmsservers_v2.txt"));
        String text = new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8);
        // Name, address, then the tile size picked for each.
        assertTrue(text, text.contains("|Local test server 1|http://127.0.0.1:8081/wms|512|")
                && text.contains("|Local test server 2|http://127.0.0.1:8082/wms|1024|"));
        // Both join the screen's list, which shows the country of the server just added.
        assertEquals(2, rows.getItemCount());
    }

    /** Italian users get the cadastral layers on the background map: its server stands in the shipped WMS list. */
    @Test
    @Config(qualifiers = "it")
    public void italianBackgroundMapOffersTheCadastralLayers() {
        // A project is opened first so that the map provider screen can be started directly,
        // bypassing any menu.
        createProject("JobCatasto");
        // Under the it qualifier the screen shows its Italian WMS block, and the cadastral parcel
        // layer is ticked.
        Activity screen = ProgramStart.start(new Intent(main, MapProviderConfigActivity.class));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_wms_ita).getVisibility());
        assertTrue(((CheckBox) screen.findViewById(R.id.wms_ita_layer_cpcadastralparcel)).isChecked());
    }

    /** Import raster: an image with its world file, the choice "use the world file": the image joins the drawing. */
    @Test
    public void rasterImportPlacesTheImageByItsWorldFile() throws Exception {
        File folder = createProject("JobRaster");
        File png = new File(folder, "plan.png");
        // ImageIO writes a 40 by 30 pixel PNG; at the world file's 2 m and 3 m per pixel it spans
        // 80 m east and 90 m south.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // 2 m a pixel east, 3 m south, the top left corner at E 1000, N 5000
        Files.write(new File(folder, "plan.pgw").toPath(), "2\n0\n0\n-3\n1000\n5000\n".getBytes(StandardCharsets.US_ASCII));
        Activity screen = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_IMPORT_RASTER);
        // The file browser is not run: its result is simulated with the image path under RootPath.
        screen.findViewById(R.id.btn_Open).performClick();
        Intent browse = nextScreen(screen);
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("RootPath", png.getPath()));
        screen.findViewById(R.id.button_ok).performClick();
        idle();
        android.widget.RadioGroup options = screen.findViewById(R.id.radioGroup);
        // The follow-up choice offers exactly two options; the radio button tagged 3 is taken as
        // the world-file choice.
        assertEquals(2, options.getChildCount());
        options.findViewWithTag(3).performClick();
        screen.findViewById(R.id.buttonOK).performClick();
        // Idles a full second of looper time before waiting for the screen to close.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(screen::isFinishing);
        // Deleted = 0 counts only live drawing entities, and the image must add exactly one.
        try (Cursor c = MainController.getInstance().getDatabase().rawQuery("select count(*) from CADEntities where Deleted = 0", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void pointListShowsThePointsOfTheOpenProject() {
        createProject("JobPoints");
        for (int i = 1; i <= 3; i++) {
            SurveyPoint point = new SurveyPoint();
            point.setPointName("P" + i);
            point.setEasting(1000.0 + i);
            point.setCoordEastingValue(2000.0 + i);
            point.setCoordElevation(10.0 * i);
            point.setPointType(PointType.POINT_TYPE_SURVEY);
            PointLayer.getInstance().addPoint(point, false, true);
        }

        Activity list = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_DATA_VIEW);

        ListView rows = list.findViewById(R.id.listViewData);
        // The list fills in the background, so the test waits until it holds all three rows.
        waitFor(() -> rows.getAdapter().getCount() == 3);
        // The newest point first.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("P3", ((TextView) row.findViewById(R.id.point_name_temp)).getText().toString());
    }

    @Test
    public void pointListSearchLeavesOutADeletedPointOfTheSameCode() {
        createProject("JobPointSearch");
        for (int i = 1; i <= 3; i++) {
            SurveyPoint point = new SurveyPoint();
            point.setPointName("P" + i);
            // P1 and P2 share the code KERB and P3 has TREE, so once P1 is deleted a KERB search
            // must find P2 alone.
            point.setComment(i < 3 ? "KERB" : "TREE");
            point.setEasting(1000.0 + i);
            point.setCoordEastingValue(2000.0 + i);
            point.setPointType(PointType.POINT_TYPE_SURVEY);
            PointLayer.getInstance().addPoint(point, false, true);
        }

        Activity list = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_DATA_VIEW);
        ListView rows = list.findViewById(R.id.listViewData);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        // P1, the oldest point, stands last: tap it, Delete, OK.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        list.findViewById(R.id.btn_delete).performClick();
        // The positive button of the confirm dialog carries out the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The row count dropping to two shows the delete reached the list before the search
        // starts.
        waitFor(() -> rows.getAdapter().getCount() == 2);

        ((EditText) list.findViewById(R.id.editText_select)).setText("KERB");
        // The search uses the text typed into editText_select.
        list.findViewById(R.id.btn_search).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("P2", ((TextView) row.findViewById(R.id.point_name_temp)).getText().toString());
    }

    @Test
    public void dataViewAddsAPointByLocalCoordinates() {
        createProject("JobAddPoint");
        Activity list = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_DATA_VIEW);
        list.findViewById(R.id.btn_add).performClick();
        // The add button's intent is taken and started directly.
        Activity add = ProgramStart.start(ProgramStart.next(list));
        ((EditText) add.findViewById(R.id.et_name)).setText("L1");
        ((EditText) add.findViewById(R.id.et_x)).setText("1000");
        ((EditText) add.findViewById(R.id.et_y)).setText("2000");
        ((EditText) add.findViewById(R.id.et_h)).setText("5");
        // btn_l stores the point by the local coordinates typed in and closes the screen;
        // findPointIdByName must then give a non-negative ID for L1.
        add.findViewById(R.id.btn_l).performClick();
        assertTrue(add.isFinishing());
        assertTrue(PointQueries.findPointIdByName(MainController.getInstance().getDatabase(), "L1") >= 0);
    }

    @Test
    public void manageCreatesASecondProjectAndOpensThePickedOne() {
        File first = createProject("JobOpenA");
        ProjectManageActivity_v5 manage = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_MANAGE);
        manage.findViewById(R.id.btn_New).performClick();
        // The New button's intent goes to the three-argument createProject, which makes and opens
        // JobOpenB from the manage screen.
        createProject(manage, ProgramStart.next(manage), "JobOpenB");
        assertEquals("JobOpenB", ProjectManager.getInstance().getName());

        // A fresh manage screen is opened so that its grid lists both projects.
        manage = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_MANAGE);
        GridView grid = manage.findViewById(R.id.grid);
        // The grid's adapter is set in the background, so it may still be null at first.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);
        ListAdapter projects = grid.getAdapter();
        int position = -1;
        // The row is found by ProjectEntry name, not by position.
        for (int i = 0; i < projects.getCount(); i++)
            if ("JobOpenA".equals(((ProjectManager.ProjectEntry) projects.getItem(i)).name))
                position = i;
        assertTrue("JobOpenA is not listed", position >= 0);
        // A null view is enough here: the click only selects the position before Open is tapped.
        grid.performItemClick(null, position, position);
        manage.findViewById(R.id.btn_Open).performClick();
        waitFor(() -> "JobOpenA".equals(ProjectManager.getInstance().getName()));
        // Both paths are compared in absolute form, so a relative project path still matches the
        // folder.
        assertEquals(first.getAbsolutePath(), new File(ProjectManager.getInstance().getProjectPath()).getAbsolutePath());
    }

    @Test
    public void manageDeletesAnotherProjectByRenamingItsFolder() {
        File first = createProject("JobDelA");
        ProjectManageActivity_v5 manage = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_MANAGE);
        manage.findViewById(R.id.btn_New).performClick();
        createProject(manage, ProgramStart.next(manage), "JobDelB");

        ProjectManageActivity_v5 list = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_MANAGE);
        GridView grid = list.findViewById(R.id.grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if ("JobDelA".equals(((ProjectManager.ProjectEntry) grid.getAdapter().getItem(i)).name))
                grid.performItemClick(null, i, i);
        list.findViewById(R.id.btn_Del).performClick();
        idle();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting renames the folder, so the old path disappears while exactly one sibling whose
        // name starts with JobDelA.del remains.
        waitFor(() -> !first.exists());
        String[] left = first.getParentFile().list((dir, name) -> name.startsWith("JobDelA.del"));
        assertEquals(1, left.length);
    }

    @Test
    public void manageClonesAProjectAndSharesTheCloneAsZip() throws Exception {
        File first = createProject("JobClone");
        ProjectManageActivity_v5 manage = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_MANAGE);
        GridView grid = manage.findViewById(R.id.grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 1);
        pick(grid, "JobClone");
        manage.findViewById(R.id.btn_Clone).performClick();
        // Clone asks for the new name in its own screen; that screen is run, then RESULT_OK is fed
        // back to manage by hand.
        Intent ask = nextScreen(manage);
        Activity name = ProgramStart.start(ask);
        ((EditText) name.findViewById(R.id.editText)).setText("JobCopy");
        name.findViewById(R.id.button_ok).performClick();
        shadowOf(manage).receiveResult(ask, Activity.RESULT_OK, null);
        File copy = new File(first.getParentFile(), "JobCopy");
        // The copy keeps the data file named after the source, JobClone.PD, while its project file
        // takes the new name, JobCopy.GSW.
        waitFor(() -> new File(copy, "Data/JobClone.PD").isFile());
        assertTrue(new File(copy, "JobCopy.GSW").isFile());

        waitFor(() -> grid.getAdapter().getCount() >= 2);
        pick(grid, "JobCopy");
        manage.findViewById(R.id.btn_share).performClick();
        // Sharing builds the zip in the background; once an intent is queued,
        // getNextStartedActivity takes it.
        waitFor(() -> shadowOf(manage).peekNextStartedActivity() != null);
        Intent sent = shadowOf(manage).getNextStartedActivity();
        // A single stream, the zip, goes out with ACTION_SEND_MULTIPLE.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(1, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // The zip lies in external storage under a folder named like the R package and must hold
        // Contents.id and the project file under JobCopy/.
        File zip = new File(android.os.Environment.getExternalStorageDirectory(), "com.bratania.cube.v5/JobCopy.zip");
        try (java.util.zip.ZipFile entries = new java.util.zip.ZipFile(zip)) {
            assertNotNull(entries.getEntry("Contents.id"));
            assertTrue(entries.stream().anyMatch(e -> e.getName().endsWith("JobCopy/JobCopy.GSW")));
        }
    }

    /**
     * Clicks each row whose ProjectEntry name matches; when none matches, nothing is selected.
     */
    private static void pick(GridView grid, String project) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (project.equals(((ProjectManager.ProjectEntry) grid.getAdapter().getItem(i)).name))
                grid.performItemClick(null, i, i);
    }

    @Test
    public void importCsvAddsItsPointsToTheProject() throws Exception {
        createProject("JobImport");
        // Layout I,E,N,Z,C.
        importFile(ImportFormats.FORMAT_GRID_IENZC, "points.csv", "P1,1000.000,2000.000,10.000,A\r\nP2,1001.000,2001.000,11.000,B\r\n");
        // P2 lies one metre beyond P1 in each of the three values, the step assertImported checks.
        assertImported("P", 1000.0, 2000.0, 10.0);
    }

    @Test
    public void importNetCadAddsItsPointsToTheProject() throws Exception {
        createProject("JobNcn");
        // Name, E, N, H, split by runs of spaces.
        importFile(mcProjectDataImportActivity.NETCAD_FORMAT_ID, "points.ncn", "N1   1000.00   2000.00   10.000\r\nN2 1001.00 2001.00 11.000\r\n");
        // The first line is split by runs of three spaces and the second by single spaces, so both
        // separators are covered.
        assertImported("N", 1000.0, 2000.0, 10.0);
    }

    @Test
    public void importKmlAddsItsPlacemarksInProjectCoordinates() throws Exception {
        createProject("JobKml");
        // Trace of the loop: G1 gets coordinates -15.0,45.0,11 and G2 gets -15.0,46.0,12, as
        // longitude, latitude, height.
        StringBuilder kml = new StringBuilder("<kml><Document>");
        for (int i = 1; i <= 2; i++)
            kml.append("<Placemark><name>G").append(i).append("</name><Point><coordinates>-15.0,4").append(4 + i).append(".0,1").append(i)
                    .append("</coordinates></Point></Placemark>");
        importFile(mcProjectDataImportActivity.KML_FORMAT_ID, "marks.kml", kml.append("</Document></kml>").toString());
        // Lon -15 is the central meridian of UTM zone 28N: easting 500000, northing 0.9996 x the meridian arc.
        waitFor(() -> PointLayer.getInstance().getPointList().size() == 2);
        // G1 at 45 N maps to northing 4982950.40, checked to within 5 cm.
        assertEquals(4982950.40, point("G1").getCoordNorthing(), 0.05);
        assertEquals(500000.0, point("G2").getCoordEasting(), 1e-3);
        assertEquals(5094047.49, point("G2").getCoordNorthing(), 0.05);
        // The KML height of 12 carries straight into the point's elevation.
        assertEquals(12.0, point("G2").getCoordElevation(), 1e-6);
    }

    @Test
    public void importDmsAndEcefLayoutsGiveProjectCoordinates() throws Exception {
        createProject("JobImportGeo");
        // Layout I,B,L,H,C in DMS: 45 30' and 45 45' 30" N on the zone's central meridian, 15 W.
        importFile(ImportFormats.FORMAT_GEOG_DMS_IBLHC, "dms.csv", "D1,45\u00b030'00\",15\u00b000'00\"W,11.0,A\r\nD2,45\u00b045'30\",W15\u00b000'00\",12.0,B\r\n");
        // D1 writes W after the longitude and D2 before it, and both rows must read as 15 W.
        waitFor(() -> PointLayer.getInstance().getPointList().size() == 2);
        // The main menu takes no second tap within 1.2 s.
        Thread.sleep(1300);
        // Layout I,X,Y,Z,C: 45 N and 46 N, 15 W.
        importFile(ImportFormats.FORMAT_ECEF_IXYZC, "xyz.csv",
                "X1,4363665.2156,-1169240.5706,4487356.1870,A\r\nX2,4287096.0673,-1148723.9291,4565256.1729,B\r\n");
        // Four points in total means both files went in, since the second import adds to the
        // first.
        waitFor(() -> PointLayer.getInstance().getPointList().size() == 4);
        // D1 and D2 sit at 45 30' and 45 45' 30" N, so their northings fall between the 45 N and
        // 46 N values.
        assertEquals(5038496.50, point("D1").getCoordNorthing(), 0.05);
        assertEquals(5067197.24, point("D2").getCoordNorthing(), 0.05);
        // The ECEF points give the same northings as the KML test's points at 45 N and 46 N, so
        // both input paths reach one projection.
        assertEquals(4982950.40, point("X1").getCoordNorthing(), 0.05);
        assertEquals(5094047.49, point("X2").getCoordNorthing(), 0.05);
        assertEquals(500000.0, point("X2").getCoordEasting(), 1e-3);
        assertEquals(12.0, point("X2").getCoordElevation(), 1e-3);
    }

    @Test
    public void importSkipsARowWhoseLatitudeIsNotAnAngle() throws Exception {
        createProject("JobImportBadLat");
        importFile(ImportFormats.FORMAT_GEOG_DMS_IBLHC, "bad.csv", "D1,45\u00b030'00\",15\u00b000'00\"W,11.0,A\r\nD2,north,W15\u00b000'00\",12.0,B\r\n");
        // Waits for the first point, then sleeps and idles so that a wrongly accepted second row
        // would have time to land before the count is checked.
        waitFor(() -> PointLayer.getInstance().getPointList().size() >= 1);
        Thread.sleep(500);
        idle();
        assertEquals(1, PointLayer.getInstance().getPointList().size());
        assertEquals(5038496.50, point("D1").getCoordNorthing(), 0.05);
    }

    /** Writes the file into Input/, picks it in the Import screen in that format, and taps OK. */
    static mcProjectDataImportActivity importFile(int format, String name, String text) throws Exception {
        // The file goes into the project's input folder, which is made if missing.
        File file = new File(ProjectManager.getInstance().getInputPath(), name);
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        mcProjectDataImportActivity screen = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_IMPORT);
        // selectByIntCode returns false when the spinner has no entry for the code.
        assertTrue(((GeoDropDownSpinner) screen.findViewById(R.id.spinner_FileFormat)).selectByIntCode(format));
        // The file is picked in the file browser that the open button starts.
        screen.findViewById(R.id.btn_Open).performClick();
        Intent browse = nextScreen(screen);
        // Checks that the open button went to the file browser, not some other screen.
        assertEquals(BrowseForFileActivity.class.getName(), browse.getComponent().getClassName());
        // The browser never runs; its result is faked with the file path under RootPath.
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("RootPath", file.getPath()));
        idle();
        screen.findViewById(R.id.button_ok).performClick();
        idle();
        // The screen is returned so that formats such as DXF can go on to their next screen.
        return screen;
    }

    /** Points <prefix>1 and <prefix>2 were imported at (e, n, h) and one metre more in each. */
    private static void assertImported(String prefix, double e, double n, double h) {
        // Waits for exactly two points; the 1e-6 tolerance means the values must come through
        // unchanged.
        waitFor(() -> PointLayer.getInstance().getPointList().size() == 2);
        for (int i = 0; i < 2; i++) {
            SurveyPoint p = point(prefix + (i + 1));
            assertEquals(e + i, p.getCoordEasting(), 1e-6);
            assertEquals(n + i, p.getCoordNorthing(), 1e-6);
            assertEquals(h + i, p.getCoordElevation(), 1e-6);
        }
    }

    private static SurveyPoint point(String name) {
        for (SurveyPoint point : PointLayer.getInstance().getPointList())
            if (name.equals(point.getPointName()))
                return point;
        // A missing point fails the test with its name in the message.
        throw new AssertionError(name + " was not imported");
    }

    @Test
    public void importDxfAddsItsEntitiesToTheDrawing() throws Exception {
        createProject("JobDxf");
        // One LINE entity in DXF group codes: 8 gives layer WALLS, 10/20/30 the start at the
        // origin, and 11/21/31 the end at (10, 5, 0).
        String line = "0\nLINE\n8\nWALLS\n10\n0.0\n20\n0.0\n30\n0.0\n11\n10.0\n21\n5.0\n31\n0.0\n";
        // The same line appears twice, the second on layer FENCE, inside one ENTITIES section
        // ended by ENDSEC and EOF.
        mcProjectDataImportActivity screen = importFile(mcProjectDataImportActivity.DXF_FORMAT_ID, "plan.dxf",
                "0\nSECTION\n2\nENTITIES\n" + line + line.replace("WALLS", "FENCE") + "0\nENDSEC\n0\nEOF\n");
        // DXF import opens a parameter screen; its import button starts the work, and the screen
        // closes when that is done.
        Activity params = ProgramStart.start(nextScreen(screen));
        params.findViewById(R.id.button_import).performClick();
        waitFor(params::isFinishing);

        // Both lines become drawing entities, so the table holds two rows.
        try (Cursor c = MainController.getInstance().getDatabase().rawQuery("select count(*) from CADEntities", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(0));
        }
    }

    @Test
    public void exportWritesThePointsAsCsv() throws Exception {
        // The format is picked by its list label; EXP1's row must read 2000.000, 1000.000, 12.500,
        // in the N,E,H order that label names, with three decimals each.
        String text = ProjectDataJobsTest.exportTwoPoints("Points N,E,H (*.csv)", null);
        assertTrue(text, text.contains("EXP1,2000.000,1000.000,12.500") && text.contains("EXP2,2001.000,1001.000,13.500"));
    }

    @Test
    public void exportWritesThePointsAsDxf() throws Exception {
        String text = ProjectDataJobsTest.exportTwoPoints("Old-style DXF (*.dxf)", null);
        // The DXF text must end with EOF once the trailing line break is trimmed.
        assertTrue(text, text.contains("EXP1") && text.contains("EXP2") && text.contains("ENTITIES") && text.trim().endsWith("EOF"));
    }

    @Test
    public void exportWritesThePointsAsKml() throws Exception {
        String text = ProjectDataJobsTest.exportTwoPoints("Google Earth (*.kml)", null);
        // Splitting on <Placemark> gives one more piece than there are placemarks, hence the minus
        // one.
        assertEquals(text, 2, text.split("<Placemark>").length - 1);
        assertTrue(text, text.contains("EXP1") && text.contains("EXP2"));
    }

    /** A point named with '&' still gives a KML that reads back; the document is named after the file. */
    @Test
    public void exportKmlKeepsAPointNameWithAnAmpersand() throws Exception {
        // The second argument adds a third point with an ampersand in its name before the export
        // runs.
        String text = ProjectDataJobsTest.exportTwoPoints("Google Earth (*.kml)",
                () -> ProjectDataJobsTest.addPoint("Well & pump", 1002.0, 2002.0, 14.5));
        // The XML parser rejects a bare ampersand, so a successful parse shows the name was
        // escaped.
        org.w3c.dom.NodeList names = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("name");
        // The first name element is the document's own; the loop below starts at 1 to look only at
        // the later ones.
        assertEquals(text, "JobOut", names.item(0).getTextContent());
        boolean found = false;
        for (int i = 1; i < names.getLength(); i++)
            found |= "Well & pump".equals(names.item(i).getTextContent());
        assertTrue(text, found);
    }

    /** The next screen the activity started, past permission requests. */
    static Intent nextScreen(Activity activity) {
        Intent next;
        // Intents with no component are taken and dropped; the loop stops at the first explicit
        // intent, or at null when none is left.
        do
            next = ProgramStart.next(activity);
        while (next != null && next.getComponent() == null);
        return next;
    }

    /** Idles the main looper until the condition holds (background tasks post their results). */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // A 60 s deadline on System.nanoTime; each round drains the looper, then sleeps 50 ms so
        // background threads can post.
        long end = System.nanoTime() + 60_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again rather than losing it.
                Thread.currentThread().interrupt();
            }
        }
        // The condition is checked once more, so a timeout fails with the message "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void idle() {
        // Runs what is due now, then advances the main looper's clock by 100 ms so that short
        // delayed posts run too.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Code library rows that a scroll of the list brings in sit at the offset the header was dragged to (a 640dp-tall phone: on 470dp the buttons leave the list no room). */
    @Test
    @Config(qualifiers = "h640dp")
    public void codeRowsBroughtInByAScrollFollowTheDraggedHeader() {
        createProject("JobCodeRows");
        ProjectCodeActivity libraries = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_CODE);
        // Create asks for a library name in a dialog; OK then starts the code list screen for that
        // library.
        libraries.findViewById(R.id.btn_Create).performClick();
        android.app.AlertDialog name = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.editText1)).setText("Rows");
        name.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Activity codes = ProgramStart.start(ProgramStart.next(libraries));
        // Eight entries, C1 to C8, each with the text Code 1 to Code 8, go in through the Add
        // dialog.
        for (int i = 1; i <= 8; i++) {
            codes.findViewById(R.id.btn_Add).performClick();
            android.app.AlertDialog entry = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) entry.findViewById(R.id.editText1)).setText("C" + i);
            ((EditText) entry.findViewById(R.id.editText2)).setText("Code " + i);
            entry.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        View header = codes.findViewById(R.id.listHeaderTitle).findViewById(R.id.horizontalScrollView1);
        // t is the down time of every event and the base of its event time; x falls from 200 to
        // 100 over 1.2 s while y stays at 5, so the header scrolls sideways.
        long t = android.os.SystemClock.uptimeMillis();
        // a slow sideways drag of the header: action (0 down, 2 move, 1 up), x, time
        for (int[] e : new int[][] {{0, 200, 0}, {2, 150, 100}, {2, 100, 200}, {1, 100, 1200}})
            header.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + e[2], e[0], e[1], 5, 0));
        idle();
        ListView rows = codes.findViewById(R.id.listViewData);
        // shown is the child count before scrolling; with the last child's bottom, say, 20 px past
        // the list height and a 1 px divider, the scroll is 20 + 1 + 1 = 22 px.
        int shown = rows.getChildCount();
        // the last row's hidden part and a pixel of the next row come into view
        rows.scrollListBy(rows.getChildAt(shown - 1).getBottom() - rows.getHeight() + rows.getDividerHeight() + 1);
        idle();
        assertTrue(rows.getChildCount() > shown);
        // The drag must have left the header scrolled, or the next check would pass trivially at
        // zero.
        assertTrue(header.getScrollX() > 0);
        // The first newly bound row, at child index shown, must carry the header's scroll offset
        // in its own horizontal scroll view.
        assertEquals(header.getScrollX(), rows.getChildAt(shown).findViewById(R.id.horizontalScrollView1).getScrollX());
    }
}
