package com.bratania.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.bratania.cube.v5.R;
import com.bratania.gis.imp.GISImportActivity;
import com.bratania.shpfileio.DbfFieldType;
import com.bratania.shpfileio.ShapeType;
import com.bratania.shpfileio.ShapefileHandle;
import com.bratania.project.data.PointLayer;
import app.project.MainController;
import com.bratania.survey.ProgramStart;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs in its own JVM: the program keeps its state in singletons between tests. */
@RunWith(RobolectricTestRunner.class)
public class ShapefileImportJobTest {
    /**
     * A point shapefile with its DBF (written here through the shapefile library) picked in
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

    /**
     * Two polylines of a line shapefile imported: each gets its own name (Pl001, Pl002) instead of
     * the import looping on the name the first one already holds.
     */
    @Test
    public void importedShapefilePolylinesGetTheirOwnNames() {
        GisJobSetup.newProject("GisLines");
        File input = new File(ProjectManager.getInstance().getInputPath());
        assertTrue(input.isDirectory() || input.mkdirs());
        String base = new File(input, "ditches").getPath();
        ShapefileHandle shp = new ShapefileHandle(1);
        ShapefileHandle dbf = new ShapefileHandle(0);
        shp.create(base + ".shp", ShapeType.POLYLINE);
        assertTrue(dbf.createDbf(base + ".dbf"));
        dbf.addField("KIND", DbfFieldType.String.getCode(), 12, 0);
        for (int i = 0; i < 2; i++) {
            ShapefileHandle vertex = new ShapefileHandle(2);
            vertex.setShapeTypeAndAllocVertices(ShapeType.POLYLINE, 2);
            vertex.setVertexX(0, 1000.0 + 10 * i);
            vertex.setVertexY(0, 2000.0);
            vertex.setVertexX(1, 1005.0 + 10 * i);
            vertex.setVertexY(1, 2005.0);
            shp.writeObject(-1, shp.createSimpleObj(vertex));
            dbf.writeStringAttribute(i, 0, "Ditch" + i);
        }
        shp.close();
        dbf.closeDbf();

        Activity screen = ProgramStart.start(new Intent(ProgramStart.main, GISImportActivity.class).putExtra("FilePath", base + ".shp"));
        TextView count = screen.findViewById(R.id.tv_gis_itemcount);
        assertTrue(ProgramStart.waitFor(() -> "2".equals(count.getText().toString()), 60_000));
        screen.findViewById(R.id.button_import).performClick();
        assertTrue(ProgramStart.waitFor(screen::isFinishing, 30_000));

        try (Cursor c = MainController.getInstance().getDatabase().rawQuery(
                "select Name from CADEntities where EntType=2 and Deleted=0 order by Name", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Pl001", c.getString(0));
            assertTrue(c.moveToNext());
            assertEquals("Pl002", c.getString(0));
        }
    }
}
