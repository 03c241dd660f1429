package com.bratania.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratania.cube.v5.R;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.project.data.PointLayer;
import com.bratania.project.dataexport.mcProjectFileExportActivity;
import com.bratania.project.dataimport.mcProjectDataImportActivity;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.points_ui.NewPointListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    /** Fills the new-project form with a name and presses OK, as a user does. */
    private static File createProject(String name) {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Projects");
        assertTrue(root.isDirectory() || root.mkdirs());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectCreateActivity_v4.class)
                .putExtra("RootPath", root.getPath());
        ProjectCreateActivity_v4 screen = Robolectric.buildActivity(ProjectCreateActivity_v4.class, intent).setup().get();
        idle();
        ((EditText) screen.findViewById(R.id.ed_PrjName)).setText(name);
        screen.findViewById(R.id.button_ok).performClick();
        idle();
        return new File(root, name);
    }

    @Test
    public void newProjectCreatesItsFolderAndOpensIt() {
        File folder = createProject("JobProject");

        assertTrue("no project folder " + folder, folder.isDirectory());
        assertTrue(new File(folder, "JobProject.GSW").isFile());
        assertTrue(ProjectManager.getInstance().isOpened());
        assertEquals(new File(ProjectManager.getInstance().getProjectPath()).getAbsolutePath(), folder.getAbsolutePath());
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
            PointLayer.getInstance().addPoint(point, false, true);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPointListActivity.class);
        NewPointListActivity list = Robolectric.buildActivity(NewPointListActivity.class, intent).setup().get();
        idle();

        ListView rows = list.findViewById(R.id.point_data_list);
        assertNotNull(rows.getAdapter());
        assertEquals(3, rows.getAdapter().getCount());
    }

    @Test
    public void openProjectSwitchesToThePickedProject() {
        File first = createProject("JobOpenA");
        createProject("JobOpenB");
        assertEquals("JobOpenB", ProjectManager.getInstance().getName());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectManageActivity_v5.class);
        ProjectManageActivity_v5 manage = Robolectric.buildActivity(ProjectManageActivity_v5.class, intent).setup().get();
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

        assertTrue(ProjectManager.getInstance().isOpened());
        assertEquals(first.getAbsolutePath(), new File(ProjectManager.getInstance().getProjectPath()).getAbsolutePath());
    }

    @Test
    public void importCsvAddsItsPointsToTheProject() throws Exception {
        createProject("JobImport");
        File csv = new File(ProjectManager.getInstance().getInputPath(), "points.csv");
        assertTrue(csv.getParentFile().isDirectory() || csv.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(csv)) {
            out.write("P1,1000.000,2000.000,10.000,A\r\nP2,1001.000,2001.000,11.000,B\r\n".getBytes(StandardCharsets.UTF_8));
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), mcProjectDataImportActivity.class);
        mcProjectDataImportActivity screen = Robolectric.buildActivity(mcProjectDataImportActivity.class, intent).setup().get();
        idle();
        // The file is picked in the file browser that the open button starts (format I,E,N,Z,C).
        screen.findViewById(R.id.btn_Open).performClick();
        idle();
        Intent browse = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowseForFileActivity.class.getName(), browse.getComponent().getClassName());
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("RootPath", csv.getPath()));
        idle();
        screen.findViewById(R.id.button_ok).performClick();
        waitFor(() -> PointLayer.getInstance().getPointList().size() == 2);

        SurveyPoint first = null;
        for (SurveyPoint point : PointLayer.getInstance().getPointList())
            if ("P1".equals(point.getPointName()))
                first = point;
        assertNotNull("P1 was not imported", first);
        assertEquals(10.0, first.getCoordElevation(), 1e-6);
    }

    @Test
    public void exportWritesThePointsToTheNamedFile() throws Exception {
        createProject("JobExport");
        SurveyPoint point = new SurveyPoint();
        point.setPointName("EXP1");
        point.setEasting(1000.0);
        point.setCoordEastingValue(2000.0);
        point.setCoordElevation(12.5);
        PointLayer.getInstance().addPoint(point, false, true);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), mcProjectFileExportActivity.class);
        mcProjectFileExportActivity screen = Robolectric.buildActivity(mcProjectFileExportActivity.class, intent).setup().get();
        idle();
        File folder = new File(((TextView) screen.findViewById(R.id.route_exportpath)).getText().toString());
        ((EditText) screen.findViewById(R.id.editText_project_exportname)).setText("JobExportOut");
        // The first file type of the list, the project's data file.
        screen.findViewById(R.id.button_export).performClick();
        waitFor(() -> exported(folder) != null);

        String text = new String(Files.readAllBytes(exported(folder).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("EXP1"));
    }

    private static File exported(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.startsWith("JobExportOut."));
        return files == null || files.length == 0 || files[0].length() == 0 ? null : files[0];
    }

    /** Idles the main looper until the condition holds (background tasks post their results). */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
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
