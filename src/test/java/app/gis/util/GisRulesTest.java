/*
 * Exercises the GIS feature-set repositories under Robolectric in three ways. A DBF written into
 * the project's GIS folder is turned into a repository by GisFeatureSets.loadFeatureSets. A
 * hand-built repository is written and read back through its XML file.
 * EnterGISAttributesActivity.resolveRepository is checked against the active repository name and
 * the geometry type.
 */
package app.gis.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratania.cubedata.gis.datastruct.FeatureSetRepository;
import com.bratania.cubedata.gis.datastruct.GISDataFeature;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureCollection;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.cubedata.gis.datastruct.ValueType;
import com.bratania.gis.ui.EnterGISAttributesActivity;
import com.bratania.project.ProjectManager;
import com.bratania.shpfileio.DbfFieldType;
import com.bratania.shpfileio.ShapefileHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** Rules of the GIS feature-set repositories: made from a DBF, and kept through their XML file. */
@RunWith(RobolectricTestRunner.class)
public class GisRulesTest {

    /** A DBF dropped in GISFeatureSets is listed once as a repository; N with decimals is Decimal, N Integer, C String. */
    @Test
    public void dbfBecomesOneRepositoryWithTypedFields() {
        File folder = new File(ProjectManager.getInstance().getGisPath());
        assertTrue(folder.isDirectory() || folder.mkdirs());
        ShapefileHandle dbf = new ShapefileHandle(0);
        assertTrue(dbf.createDbf(new File(folder, "pipes.dbf").getPath()));
        // DEPTH is numeric, 8 wide with 2 decimals; COUNT is 5 wide with none; NOTE is text, 20
        // wide.
        dbf.addField("DEPTH", DbfFieldType.Double.getCode(), 8, 2);
        dbf.addField("COUNT", DbfFieldType.Integer.getCode(), 5, 0);
        dbf.addField("NOTE", DbfFieldType.String.getCode(), 20, 0);
        dbf.writeStringAttribute(0, 2, "x");
        dbf.closeDbf();

        // The folder is scanned twice; pipes.gfs.xml is expected beside the DBF afterwards, and
        // each scan must list one repository with the same field types.
        for (int scan = 0; scan < 2; scan++) {
            List<FeatureSetRepository> repos = GisFeatureSets.loadFeatureSets(RuntimeEnvironment.getApplication(), true);
            assertEquals(1, repos.size());
            GISDataFeatureCollection set = repos.get(0).getEntry(0).featureSet;
            assertEquals(ValueType.Decimal, set.getFeature(0, false, false).getValueType());
            // The DBF's 2 decimals carry over to the Decimal field.
            assertEquals(2, set.getFeature(0, false, false).getDecimals());
            assertEquals(ValueType.Integer, set.getFeature(1, false, false).getValueType());
            assertEquals(ValueType.String, set.getFeature(2, false, false).getValueType());
        }
        assertTrue(new File(folder, "pipes.gfs.xml").isFile());
    }

    /** A lookup list whose values differ from its texts keeps both through saveToXml and loadFromXml. */
    @Test
    public void lookupValuesSurviveTheRepositoryFile() throws Exception {
        GISDataFeature material = new GISDataFeature();
        material.setName("MATERIAL");
        // Pairs the names Iron and Steel with the values FE and ST, both lists split at the comma.
        material.addEntries("Iron,Steel", "FE,ST", ",", false);
        GISDataFeatureCollection set = new GISDataFeatureCollection();
        set.setName("Valves");
        set.addFeature(material, false);
        FeatureSetRepository repo = new FeatureSetRepository();
        repo.setName("Water");
        repo.addEntry(set, ShapeType.Point);
        // The repository is read back from its file into a fresh object, so the checks see only
        // what the XML held.
        File file = File.createTempFile("water", ".gfs.xml");
        assertTrue(repo.saveToXml(file.getPath()));

        FeatureSetRepository read = new FeatureSetRepository();
        assertTrue(read.loadFromXml(file.getPath()));
        GISDataFeature back = read.getEntry(0).featureSet.getFeature(0, false, false);
        assertEquals("Iron,Steel", back.getEntries().joinNames());
        assertEquals("FE,ST", back.getEntries().joinValues(","));
        // The geometry type given to addEntry survives the file as well.
        assertEquals(ShapeType.Point, read.getEntry(0).geometryTypes.get(0));
    }

    /** Attribute entry finds the active repository (else 1) and a feature set for the geometry (else 2). */
    @Test
    public void attributeEntryNeedsTheActiveRepositoryAndASetForTheGeometry() {
        FeatureSetRepository repo = new FeatureSetRepository();
        repo.setName("Roads");
        GISDataFeatureCollection set = new GISDataFeatureCollection();
        set.setName("Axes");
        repo.addEntry(set, ShapeType.Polyline);
        File folder = new File(ProjectManager.getInstance().getGisPath());
        assertTrue(folder.isDirectory() || folder.mkdirs());
        assertTrue(repo.saveToXml(new File(folder, "Roads.gfs.xml").getPath()));
        // The activity is only created, with no lifecycle calls, and serves as the Context that
        // the loader and the resolver take.
        android.app.Activity owner = Robolectric.buildActivity(android.app.Activity.class).get();
        int[] index = new int[1];
        GisFeatureSets.loadFeatureSets(owner, true); // the list as the repository pick leaves it

        // A name that matches no listed repository gives 1.
        ProjectManager.getInstance().getFeatureSets(false).activeFeatureSetRepoFilename = "Other";
        assertEquals(1, EnterGISAttributesActivity.resolveRepository(owner, ShapeType.Polyline, index));
        // The file is Roads.gfs.xml, yet lowercase "roads" still finds it, as results 2 and 3
        // show.
        ProjectManager.getInstance().getFeatureSets(false).activeFeatureSetRepoFilename = "roads";
        // Roads has only a Polyline set, so Point gives 2.
        assertEquals(2, EnterGISAttributesActivity.resolveRepository(owner, ShapeType.Point, index));
        // 3 is the result when both are found; index[0] then holds the set's position, 0 for the
        // only one.
        assertEquals(3, EnterGISAttributesActivity.resolveRepository(owner, ShapeType.Polyline, index));
        assertEquals(0, index[0]);
    }
}
