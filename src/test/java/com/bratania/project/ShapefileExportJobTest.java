/*
 * Builds a project with two points, opens the project export menu, picks the shapefile file type
 * by its label and presses Export, which leads to the GIS export screen. Once that screen shows
 * both points, it exports and closes. The test then reads the single .shp back from the folder
 * shown in the export path field.
 */
package com.bratania.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratania.cube.v5.R;
import com.bratania.cube.MenuItemType;
import com.bratania.gis.exp.GISNoDBFExportActivity;
import com.bratania.shpfileio.ShapefileHandle;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Runs in its own JVM: the program keeps its state in singletons between tests. */
@RunWith(RobolectricTestRunner.class)
public class ShapefileExportJobTest {
    /**
     * Export menu, file type "CAD entities to shapefile" -> the shapefile export screen
     * (offered without the Pro licence) writes the project's points; the .shp is read back.
     */
    @Test
    public void shapefileExportWritesTheProjectPoints() {
        GisJobSetup.newProject("GisExport");
        for (int i = 0; i < 2; i++) {
            SurveyPoint point = new SurveyPoint();
            point.setPointName("E" + i);
            point.setEasting(1000.0 + i);
            point.setCoordEastingValue(2000.0 + i);
            PointLayer.getInstance().addPoint(point, false, true);
        }
        // The running main screen is handed to ProjectJobsTest's static field before that class's
        // openMenuItem helper is used.
        ProjectJobsTest.main = ProgramStart.main;
        Activity export = ProjectJobsTest.openMenuItem(MenuItemType.MENU_TYPE_PROJECT_EXPORT);
        Spinner types = export.findViewById(R.id.spinner_filetype);
        // Picks the entry by its visible label. If no label matches, the selection is unchanged
        // and the later steps fail.
        for (int i = 0; i < types.getCount(); i++)
            if ("CAD entities to shapefile (*.shp)".equals(String.valueOf(types.getItemAtPosition(i))))
                types.setSelection(i);
        ProgramStart.idle();
        File folder = new File(((TextView) export.findViewById(R.id.route_exportpath)).getText().toString());
        export.findViewById(R.id.button_export).performClick();
        Activity screen = ProgramStart.start(ProgramStart.nextTo(export, GISNoDBFExportActivity.class));
        TextView points = screen.findViewById(R.id.tv_point_count);
        // Allows up to 60 s for the screen to load the points and show the count "2".
        assertTrue(ProgramStart.waitFor(() -> "2".equals(points.getText().toString()), 60_000));
        screen.findViewById(R.id.button_export).performClick();
        assertTrue(ProgramStart.waitFor(screen::isFinishing, 60_000));

        // The name filter ignores case, so ".SHP" also counts. Exactly one file is expected.
        File[] written = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".shp"));
        assertEquals(1, written.length);
        ShapefileHandle shp = new ShapefileHandle(1);
        assertTrue(shp.open(written[0].getPath(), true));
        assertEquals(2, shp.getInfo().getEntityCount());
        // Object 1 is the point made with i = 1, so its vertex must hold the 1001.0 and 2001.0
        // given to that point.
        ShapefileHandle vertex = shp.readObject(1).getVertex(0);
        assertEquals(1001.0, vertex.getVertexX(), 1e-6);
        assertEquals(2001.0, vertex.getVertexY(), 1e-6);
        shp.close();
    }
}
