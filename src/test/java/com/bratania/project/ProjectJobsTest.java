package com.bratania.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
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
import com.bratania.setting.coordsystem.CoordModelActivity;
import com.bratania.wms.WMSServersActivity;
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

    public static MainNavigationActivityCube main;


    static File createProject(String name) {
        File folder = ProgramStart.createProject(name);
        main = ProgramStart.main;
        return folder;
    }

    static File createProject(Activity caller, Intent create, String name) {
        return ProgramStart.createProject(caller, create, name);
    }

    /** Taps the project category, then the item of the given type, and starts the screen it sends. */
    public static <T extends Activity> T openMenuItem(MenuItemType type) {
        return openMenuItem(R.id.project, type);
    }

    static <T extends Activity> T openMenuItem(int category, MenuItemType type) {
        // Screens the main screen started before (the GIS repository pick queued after a new
        // project) are left behind.
        while (shadowOf(main).getNextStartedActivity() != null)
            idle();
        main.findViewById(category).performClick();
        idle();
        GridView grid = main.findViewById(R.id.grid);
        ActionItemAdapter items = (ActionItemAdapter) grid.getAdapter();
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

        assertTrue(ProjectManager.getInstance().isOpened());
        assertEquals("JobProject", folder.getName());
        assertTrue(new File(folder, "JobProject.GSW").isFile());
        assertTrue(new File(folder, "Data/JobProject.PD").isFile());
    }

    @Test
    public void mainScreenReopensTheLastProjectAtStart() {
        createProject("JobReopen");
        ProjectManager.getInstance().closeProject();
        assertTrue(!ProjectManager.getInstance().isOpened());

        ProgramStart.start(main.getIntent());
        waitFor(() -> ProjectManager.getInstance().isOpened());
        assertEquals("JobReopen", ProjectManager.getInstance().getName());
    }

    @Test
    public void projectInfoRewritesTheProjectFile() throws Exception {
        File folder = createProject("JobInfo");
        Activity info = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_INFO);
        ((EditText) info.findViewById(R.id.ed_OperatorName)).setText("Operator Jo");
        info.findViewById(R.id.button_ok).performClick();
        idle();

        String gsw = new String(Files.readAllBytes(new File(folder, "JobInfo.GSW").toPath()), StandardCharsets.UTF_8);
        assertTrue(gsw, gsw.contains("Operator Jo"));
    }

    @Test
    public void dataFileManagerCreatesAndOpensANewDataFile() {
        File folder = createProject("JobFiles");
        Activity files = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_FILE);
        files.findViewById(R.id.btn_New).performClick();
        idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText("Second");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(new File(folder, "Data/Second.PD").isFile());
        assertEquals("Second.PD", ProjectManager.getInstance().getDataFileName());
        // The list holds the project's other data files: the first one.
        assertEquals(1, ((ListView) files.findViewById(R.id.listView_selected)).getAdapter().getCount());
    }

    @Test
    public void wmsServerListSavesANewServer() throws Exception {
        createProject("JobWms");
        // The intent of the Tools item "WMS servers" (MainMenuController ordinal 99).
        Activity servers = ProgramStart.start(new Intent(main, WMSServersActivity.class).putExtra("enm_showreason", "EditServerList"));
        servers.findViewById(R.id.btn_add).performClick();
        Intent add = nextScreen(servers);
        Activity edit = ProgramStart.start(add);
        ((EditText) edit.findViewById(R.id.et_name)).setText("Local test server");
        ((EditText) edit.findViewById(R.id.et_url)).setText("http://127.0.0.1:8080/wms");
        edit.findViewById(R.id.button_ok).performClick();
        idle();
        assertTrue(edit.isFinishing());

        File list = new File(PathManager.getInstance().getFilePath(PathKey.Folder_Config, "userwmsservers_v2.txt"));
        String text = new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("Local test server") && text.contains("http://127.0.0.1:8080/wms"));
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
        waitFor(() -> rows.getAdapter().getCount() == 3);
        // The newest point first.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("P3", ((TextView) row.findViewById(R.id.point_name_temp)).getText().toString());
    }

    @Test
    public void dataViewAddsAPointByLocalCoordinates() {
        createProject("JobAddPoint");
        Activity list = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_DATA_VIEW);
        list.findViewById(R.id.btn_add).performClick();
        Activity add = ProgramStart.start(ProgramStart.next(list));
        ((EditText) add.findViewById(R.id.et_name)).setText("L1");
        ((EditText) add.findViewById(R.id.et_x)).setText("1000");
        ((EditText) add.findViewById(R.id.et_y)).setText("2000");
        ((EditText) add.findViewById(R.id.et_h)).setText("5");
        add.findViewById(R.id.btn_l).performClick();
        assertTrue(add.isFinishing());
        assertTrue(PointQueries.findPointIdByName(MainController.getInstance().getDatabase(), "L1") >= 0);
    }

    @Test
    public void manageCreatesASecondProjectAndOpensThePickedOne() {
        File first = createProject("JobOpenA");
        ProjectManageActivity_v5 manage = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_MANAGE);
        manage.findViewById(R.id.btn_New).performClick();
        createProject(manage, ProgramStart.next(manage), "JobOpenB");
        assertEquals("JobOpenB", ProjectManager.getInstance().getName());

        manage = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_MANAGE);
        GridView grid = manage.findViewById(R.id.grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);
        ListAdapter projects = grid.getAdapter();
        int position = -1;
        for (int i = 0; i < projects.getCount(); i++)
            if ("JobOpenA".equals(((ProjectManager.ProjectEntry) projects.getItem(i)).name))
                position = i;
        assertTrue("JobOpenA is not listed", position >= 0);
        grid.performItemClick(null, position, position);
        manage.findViewById(R.id.btn_Open).performClick();
        waitFor(() -> "JobOpenA".equals(ProjectManager.getInstance().getName()));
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
        Intent ask = nextScreen(manage);
        Activity name = ProgramStart.start(ask);
        ((EditText) name.findViewById(R.id.editText)).setText("JobCopy");
        name.findViewById(R.id.button_ok).performClick();
        shadowOf(manage).receiveResult(ask, Activity.RESULT_OK, null);
        File copy = new File(first.getParentFile(), "JobCopy");
        waitFor(() -> new File(copy, "Data/JobClone.PD").isFile());
        assertTrue(new File(copy, "JobCopy.GSW").isFile());

        waitFor(() -> grid.getAdapter().getCount() >= 2);
        pick(grid, "JobCopy");
        manage.findViewById(R.id.btn_share).performClick();
        waitFor(() -> shadowOf(manage).peekNextStartedActivity() != null);
        Intent sent = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(1, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        File zip = new File(android.os.Environment.getExternalStorageDirectory(), "com.bratania.cube.v5/JobCopy.zip");
        try (java.util.zip.ZipFile entries = new java.util.zip.ZipFile(zip)) {
            assertNotNull(entries.getEntry("Contents.id"));
            assertTrue(entries.stream().anyMatch(e -> e.getName().endsWith("JobCopy/JobCopy.GSW")));
        }
    }

    private static void pick(GridView grid, String project) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (project.equals(((ProjectManager.ProjectEntry) grid.getAdapter().getItem(i)).name))
                grid.performItemClick(null, i, i);
    }

    @Test
    public void importCsvAddsItsPointsToTheProject() throws Exception {
        createProject("JobImport");
        File csv = new File(ProjectManager.getInstance().getInputPath(), "points.csv");
        assertTrue(csv.getParentFile().isDirectory() || csv.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(csv)) {
            out.write("P1,1000.000,2000.000,10.000,A\r\nP2,1001.000,2001.000,11.000,B\r\n".getBytes(StandardCharsets.UTF_8));
        }

        mcProjectDataImportActivity screen = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_IMPORT);
        // Format I,E,N,Z,C; the file is picked in the file browser that the open button starts.
        assertTrue(((GeoDropDownSpinner) screen.findViewById(R.id.spinner_FileFormat)).selectByIntCode(ImportFormats.FORMAT_GRID_IENZC));
        screen.findViewById(R.id.btn_Open).performClick();
        Intent browse = nextScreen(screen);
        assertEquals(BrowseForFileActivity.class.getName(), browse.getComponent().getClassName());
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("RootPath", csv.getPath()));
        idle();
        screen.findViewById(R.id.button_ok).performClick();
        idle();
        waitFor(() -> PointLayer.getInstance().getPointList().size() == 2);

        SurveyPoint first = null;
        for (SurveyPoint point : PointLayer.getInstance().getPointList())
            if ("P1".equals(point.getPointName()))
                first = point;
        assertNotNull("P1 was not imported", first);
        // Layout I,E,N,Z,C.
        assertEquals(1000.0, first.getCoordEasting(), 1e-6);
        assertEquals(2000.0, first.getCoordNorthing(), 1e-6);
        assertEquals(10.0, first.getCoordElevation(), 1e-6);
    }

    @Test
    public void importDxfAddsItsEntitiesToTheDrawing() throws Exception {
        createProject("JobDxf");
        File dxf = new File(ProjectManager.getInstance().getInputPath(), "plan.dxf");
        assertTrue(dxf.getParentFile().isDirectory() || dxf.getParentFile().mkdirs());
        Files.write(dxf.toPath(), ("0\nSECTION\n2\nENTITIES\n0\nLINE\n8\nWALLS\n10\n0.0\n20\n0.0\n30\n0.0\n"
                + "11\n10.0\n21\n5.0\n31\n0.0\n0\nENDSEC\n0\nEOF\n").getBytes(StandardCharsets.US_ASCII));

        mcProjectDataImportActivity screen = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_IMPORT);
        GeoDropDownSpinner formats = screen.findViewById(R.id.spinner_FileFormat);
        assertTrue(formats.selectByIntCode(mcProjectDataImportActivity.DXF_FORMAT_ID));
        screen.findViewById(R.id.btn_Open).performClick();
        Intent browse = nextScreen(screen);
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("RootPath", dxf.getPath()));
        idle();
        screen.findViewById(R.id.button_ok).performClick();
        Activity params = ProgramStart.start(nextScreen(screen));
        params.findViewById(R.id.button_import).performClick();
        waitFor(params::isFinishing);

        try (Cursor c = MainController.getInstance().getDatabase().rawQuery("select count(*) from CADEntities", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void exportWritesThePointsAsCsv() throws Exception {
        String text = exportOnePoint("Points N,E,H (*.csv)");
        assertTrue(text, text.contains("EXP1,2000.000,1000.000,12.500"));
    }

    @Test
    public void exportWritesThePointsAsDxf() throws Exception {
        String text = exportOnePoint("Old-style DXF (*.dxf)");
        assertTrue(text, text.contains("EXP1") && text.contains("ENTITIES") && text.trim().endsWith("EOF"));
    }

    @Test
    public void exportWritesThePointsAsKml() throws Exception {
        String text = exportOnePoint("Google Earth (*.kml)");
        assertTrue(text, text.contains("<Placemark>") && text.contains("EXP1"));
    }

    /** A project with one point, exported from the Export screen in the file type of that name. */
    private static String exportOnePoint(String fileType) throws Exception {
        createProject("JobExport");
        SurveyPoint point = new SurveyPoint();
        point.setPointName("EXP1");
        point.setEasting(1000.0);
        point.setCoordEastingValue(2000.0);
        point.setCoordElevation(12.5);
        PointLayer.getInstance().addPoint(point, false, true);

        mcProjectFileExportActivity screen = openMenuItem(MenuItemType.MENU_TYPE_PROJECT_EXPORT);
        Spinner types = screen.findViewById(R.id.spinner_filetype);
        for (int i = 0; i < types.getCount(); i++)
            if (fileType.equals(String.valueOf(types.getItemAtPosition(i))))
                types.setSelection(i);
        idle();
        assertEquals(fileType, String.valueOf(types.getSelectedItem()));
        File folder = new File(((TextView) screen.findViewById(R.id.route_exportpath)).getText().toString());
        ((EditText) screen.findViewById(R.id.editText_project_exportname)).setText("JobExportOut");
        screen.findViewById(R.id.button_export).performClick();
        waitFor(() -> exported(folder) != null);
        return new String(Files.readAllBytes(exported(folder).toPath()), StandardCharsets.UTF_8);
    }

    private static File exported(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.startsWith("JobExportOut."));
        return files == null || files.length == 0 || files[0].length() == 0 ? null : files[0];
    }

    /** The next screen the activity started, past permission requests. */
    static Intent nextScreen(Activity activity) {
        Intent next;
        do
            next = ProgramStart.next(activity);
        while (next != null && next.getComponent() == null);
        return next;
    }

    /** Idles the main looper until the condition holds (background tasks post their results). */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.nanoTime() + 60_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
