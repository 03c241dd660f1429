/*
 * Two export tests share one sequence. Each creates a project and stores a value set of the Valves
 * collection for two survey points with PointAttributeStore. It then opens the GIS export screen
 * on a fresh folder, waits until the screen counts both points, and presses Export. Finally it
 * reads the written .shp and .dbf back with ShapefileHandle. The first test checks that each shape
 * carries its own point's MATERIAL. The second checks that a field stored for only one point is
 * left empty for the other.
 */
package com.bratania.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.cubedata.gis.datastruct.FieldType;
import com.bratania.cubedata.gis.datastruct.GISDataFeature;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureCollection;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureValueSet;
import com.bratania.cubedata.gis.datastruct.ValueType;
import com.bratania.gis.exp.GISExportActivity;
import gis.attribute.PointAttributeStore;
import com.bratania.gis.ui.EnterGISAttributesActivity;
import com.bratania.shpfileio.ShapefileHandle;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import app.project.MainController;
import app.survey.db.PointQueries;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Runs in its own JVM: the program keeps its state in singletons between tests. */
@RunWith(RobolectricTestRunner.class)
public class GisDataExportJobTest {
    /**
     * GIS data: a point's stored attributes, exported from the screen the Export menu's
     * "GIS data to shapefile" type starts under the Pro licence (the intent sent here), are read
     * back from the written .shp and .dbf.
     */
    @Test
    public void gisDataExportWritesThePointAndItsAttributes() {
        // Each test needs the GISAttributes table to exist before storeAttributes writes the
        // points' rows into it.
        GisJobSetup.newProject("GisDataExport");
        app.util.SupportUtils.ensureGisAttributesTable(MainController.getInstance().getDatabase());
        // Valves holds MATERIAL as its only feature, so index 0 of each value set made from it is
        // MATERIAL.
        GISDataFeature material = new GISDataFeature();
        material.setName("MATERIAL");
        material.setType(ValueType.String, FieldType.Generic, 12, 0);
        GISDataFeatureCollection set = new GISDataFeatureCollection();
        set.setName("Valves");
        set.addFeature(material, false);
        String[] materials = {"Iron", "Steel"};
        for (int i = 0; i < 2; i++) {
            SurveyPoint point = new SurveyPoint();
            point.setPointName("V" + i);
            // Point i gets easting 1000 + i, the X the test later reads back from the shapefile to
            // tell the points apart; V0 is stored with Iron and V1 with Steel.
            point.setEasting(1000.0 + i);
            point.setCoordEastingValue(2000.0 + i);
            PointLayer.getInstance().addPoint(point, false, true);
            GISDataFeatureValueSet values = set.toValueSet();
            values.getValue(0, true).setValue(materials[i]);
            EnterGISAttributesActivity.AttributesOptions stored = new EnterGISAttributesActivity.AttributesOptions();
            stored.entityType = ShapeType.Point;
            stored.entityId = PointQueries.findPointIdByName(MainController.getInstance().getDatabase(), "V" + i);
            // Each stored set is labelled with repository key Water and set name Valves, the name
            // of the collection it was made from.
            stored.repoKey = "Water";
            stored.featSetName = "Valves";
            stored.valueSets.add(values);
            // storeAttributes must report success for both points, or the export would have no
            // attribute rows to write.
            assertTrue(PointAttributeStore.storeAttributes(stored, true));
        }

        // mkdirs must return true, so the gis folder must not exist yet; the .shp listing below
        // then sees only this export's files.
        File out = new File(ProjectManager.getInstance().getExportPath(), "gis");
        assertTrue(out.mkdirs());
        // The destination reaches the screen through the destfolder extra, as a path ending in the
        // separator.
        Activity screen = ProgramStart.start(new Intent(ProgramStart.main, GISExportActivity.class)
                .putExtra("destfolder", out.getPath() + File.separator));
        TextView points = screen.findViewById(R.id.tv_point_count);
        // Export is pressed only after the screen shows a point count of 2, waiting up to 60 s;
        // the screen finishing is taken as the end of the export.
        assertTrue(ProgramStart.waitFor(() -> "2".equals(points.getText().toString()), 60_000));
        screen.findViewById(R.id.button_export).performClick();
        assertTrue(ProgramStart.waitFor(screen::isFinishing, 60_000));

        // Both points must land in one shapefile, so exactly one .shp is expected; the .dbf is
        // opened by the same path with its extension swapped, x.shp becoming x.dbf.
        File[] shp = out.listFiles((dir, name) -> name.toLowerCase().endsWith(".shp"));
        assertEquals(1, shp.length);
        ShapefileHandle read = new ShapefileHandle(1);
        assertTrue(read.open(shp[0].getPath(), true));
        ShapefileHandle dbf = new ShapefileHandle(0);
        assertTrue(dbf.open(shp[0].getPath().replaceAll("\\.shp$", ".dbf"), true));
        assertEquals("MATERIAL", dbf.getFieldDescriptor(0).getName());
        // Each shape with its own point's attribute.
        for (int i = 0; i < 2; i++) {
            // Shapes are matched to points by X, not by row order: X 1001.0 minus 1000 rounds to k
            // = 1, so that row's MATERIAL must be Steel; trim drops the padding of the fixed-width
            // dbf field.
            int k = (int) Math.round(read.readObject(i).getVertex(0).getVertexX() - 1000.0);
            assertEquals(materials[k], dbf.readStringAttribute(i, 0).trim());
        }
        // Exactly two entities shows that no extra shape was written.
        assertEquals(2, read.getInfo().getEntityCount());
        read.close();
        dbf.closeDbf();
    }

    /**
     * GIS data: a point stored without a row for a field of its set (DIAMETER, stored only
     * for the first point) is exported with that field empty, not with the previous point's value.
     */
    @Test
    public void gisDataExportLeavesAFieldEmptyWhereThePointHasNoValue() {
        // The setup is the same as in the first test, but V0 is stored from a set with both fields
        // and V1 from one holding only MATERIAL, so no DIAMETER row exists for V1.
        GisJobSetup.newProject("GisDataExportGap");
        app.util.SupportUtils.ensureGisAttributesTable(MainController.getInstance().getDatabase());
        GISDataFeature material = new GISDataFeature();
        material.setName("MATERIAL");
        material.setType(ValueType.String, FieldType.Generic, 12, 0);
        GISDataFeature diameter = new GISDataFeature();
        diameter.setName("DIAMETER");
        diameter.setType(ValueType.String, FieldType.Generic, 12, 0);
        GISDataFeatureCollection full = new GISDataFeatureCollection();
        full.setName("Valves");
        full.addFeature(material, false);
        full.addFeature(diameter, false);
        GISDataFeatureCollection partial = new GISDataFeatureCollection();
        partial.setName("Valves");
        partial.addFeature(material, false);
        for (int i = 0; i < 2; i++) {
            SurveyPoint point = new SurveyPoint();
            point.setPointName("V" + i);
            point.setEasting(1000.0 + i);
            point.setCoordEastingValue(2000.0 + i);
            PointLayer.getInstance().addPoint(point, false, true);
            // For i = 0 the full set gets Iron at index 0 and DN100 at index 1; for i = 1 the
            // partial set has only index 0, set to Steel.
            GISDataFeatureValueSet values = (i == 0 ? full : partial).toValueSet();
            values.getValue(0, true).setValue(i == 0 ? "Iron" : "Steel");
            if (i == 0)
                values.getValue(1, true).setValue("DN100");
            EnterGISAttributesActivity.AttributesOptions stored = new EnterGISAttributesActivity.AttributesOptions();
            stored.entityType = ShapeType.Point;
            stored.entityId = PointQueries.findPointIdByName(MainController.getInstance().getDatabase(), "V" + i);
            stored.repoKey = "Water";
            stored.featSetName = "Valves";
            stored.valueSets.add(values);
            assertTrue(PointAttributeStore.storeAttributes(stored, true));
        }

        File out = new File(ProjectManager.getInstance().getExportPath(), "gis");
        assertTrue(out.mkdirs());
        Activity screen = ProgramStart.start(new Intent(ProgramStart.main, GISExportActivity.class)
                .putExtra("destfolder", out.getPath() + File.separator));
        TextView points = screen.findViewById(R.id.tv_point_count);
        assertTrue(ProgramStart.waitFor(() -> "2".equals(points.getText().toString()), 60_000));
        screen.findViewById(R.id.button_export).performClick();
        assertTrue(ProgramStart.waitFor(screen::isFinishing, 60_000));

        File[] shp = out.listFiles((dir, name) -> name.toLowerCase().endsWith(".shp"));
        assertEquals(1, shp.length);
        ShapefileHandle read = new ShapefileHandle(1);
        assertTrue(read.open(shp[0].getPath(), true));
        ShapefileHandle dbf = new ShapefileHandle(0);
        assertTrue(dbf.open(shp[0].getPath().replaceAll("\\.shp$", ".dbf"), true));
        // DIAMETER's column is found by name, so the test does not depend on field order; if no
        // field matches, field stops at getFieldCount and the assertion fails.
        int field = 0;
        while (field < dbf.getFieldCount() && !"DIAMETER".equals(dbf.getFieldDescriptor(field).getName()))
            field++;
        assertTrue(field < dbf.getFieldCount());
        for (int i = 0; i < 2; i++) {
            int k = (int) Math.round(read.readObject(i).getVertex(0).getVertexX() - 1000.0);
            String value = dbf.readStringAttribute(i, field);
            // V0 must read DN100 and V1 an empty value; a null read counts as empty, trim removes
            // the padding, and the message names the point that failed.
            assertEquals("V" + k, k == 0 ? "DN100" : "", value == null ? "" : value.trim());
        }
        read.close();
        dbf.closeDbf();
    }
}
