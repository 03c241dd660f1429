package com.bratania.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.bratania.cube.v5.R;
import com.bratania.gis.imp.GISImportActivity;
import com.bratania.project.data.PointLayer;
import app.project.MainController;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs in its own JVM: the program keeps its state in singletons between tests. */
@RunWith(RobolectricTestRunner.class)
public class ShapefileImportJobTest {
    /**
     * Job 11: a point shapefile with its DBF (written here through the shapefile library) picked in
     * the import screen (its GIS entry is offered under the Pro licence) -> preview, then Import:
     * the points join the project with their DBF values as GISAttributes rows.
     */
    @Test
    public void importedShapefilePointsAndAttributesJoinTheProject() {
        GisJobSetup.newProject("GisImport");
        app.util.SupportUtils.ensureGisAttributesTable(MainController.getInstance().getDatabase());
        String base = GisJobSetup.writeManholes();
        Activity screen = ProgramStart.start(new Intent(ProgramStart.main, GISImportActivity.class).putExtra("FilePath", base + ".shp"));
        TextView count = screen.findViewById(R.id.tv_gis_itemcount);
        assertTrue(ProgramStart.waitFor(() -> "2".equals(count.getText().toString()), 60_000));
        screen.findViewById(R.id.button_import).performClick();
        assertTrue(ProgramStart.waitFor(screen::isFinishing, 60_000));

        assertEquals(2, PointLayer.getInstance().getPointList().size());
        try (Cursor c = MainController.getInstance().getDatabase().rawQuery(
                "select FIELDVALUE from GISAttributes where FIELDNAME=? order by FIELDVALUE", new String[] {"MATERIAL"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Iron0", c.getString(0));
            assertTrue(c.moveToNext());
            assertEquals("Iron1", c.getString(0));
        }
    }
}
