/*
 * Saves a feature set repository holding one point feature set whose only field is DIAMETER,
 * writes the manhole shapefile and opens the import screen on it. After the preview counts both
 * items and the feature-set list has filled, Import must show the incompatible-fields toast, keep
 * the screen open and add no points.
 */
package com.bratania.project;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.cubedata.gis.datastruct.GISDataFeature;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureCollection;
import com.bratania.gis.imp.GISImportActivity;
import com.bratania.project.data.PointLayer;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Runs in its own JVM: the program keeps its state in singletons between tests. */
@RunWith(RobolectricTestRunner.class)
public class ShapefileImportRefusedTest {
    /** Import into an existing feature set whose fields differ from the DBF's is refused: nothing imported. */
    @Test
    public void importIntoAFeatureSetWithOtherFieldsIsRefused() {
        GisJobSetup.newProject("GisImportRefused");
        GISDataFeature diameter = new GISDataFeature();
        diameter.setName("DIAMETER");
        GISDataFeatureCollection set = new GISDataFeatureCollection();
        set.setName("Valves");
        set.addFeature(diameter, false);
        com.bratania.cubedata.gis.datastruct.FeatureSetRepository repo = new com.bratania.cubedata.gis.datastruct.FeatureSetRepository();
        repo.setName("Water");
        // The set is registered for the Point shape type, the same kind of shapefile that
        // writeManholes writes.
        repo.addEntry(set, ShapeType.Point);
        File gis = new File(ProjectManager.getInstance().getGisPath());
        assertTrue(gis.isDirectory() || gis.mkdirs());
        // The XML is written to the project's GIS folder before the screen opens, so the screen
        // finds it when it loads.
        assertTrue(repo.saveToXml(new File(gis, "Water.gfs.xml").getPath()));
        String base = GisJobSetup.writeManholes();

        Activity screen = ProgramStart.start(new Intent(ProgramStart.main, GISImportActivity.class).putExtra("FilePath", base + ".shp"));
        TextView count = screen.findViewById(R.id.tv_gis_itemcount);
        GeoDropDownSpinner sets = screen.findViewById(R.id.spn_featset_to_apply);
        // The wait also needs more than one entry in the feature-set spinner, so Import is pressed
        // only after that list is filled.
        assertTrue(ProgramStart.waitFor(() -> "2".equals(count.getText().toString()) && sets.getItemCount() > 1, 60_000));
        screen.findViewById(R.id.button_import).performClick();
        // Lets the click's work run before the toast and the point list are checked.
        ProgramStart.idle();
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.gis_err_datafields_notcompatible)));
        assertTrue(!screen.isFinishing() && PointLayer.getInstance().getPointList().size() == 0);
    }
}
