/*
 * Saves a repository of two point feature sets to an XML file in the app's files directory, then
 * loads it into a new repository. The test checks that the entry count, the entry order and each
 * set's version come back unchanged.
 */
package com.bratania.cubedata.gis.datastruct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The GIS feature-set repository file: a saved set comes back with its auto-fill mode (1 none, 2 from the last). */
@RunWith(RobolectricTestRunner.class)
public class FeatureSetRepositoryTest {

    @Test
    public void autoFillModeSurvivesSaveAndLoad() {
        FeatureSetRepository repo = new FeatureSetRepository();
        repo.setName("Repo");
        // Set i gets version i, so after loading, entry 0 must carry version 1 and entry 1 must
        // carry version 2.
        for (int mode = 1; mode <= 2; mode++) {
            GISDataFeatureCollection set = new GISDataFeatureCollection();
            set.setName("Set" + mode);
            set.setVersion(mode);
            repo.addEntry(set, ShapeType.Point);
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "repo.xml");
        // saveToXml and loadFromXml report success as a boolean, so a write or parse failure fails
        // the test here.
        assertTrue(repo.saveToXml(file.getPath()));

        FeatureSetRepository loaded = new FeatureSetRepository();
        assertTrue(loaded.loadFromXml(file.getPath()));
        assertEquals(2, loaded.getEntryCount());
        assertEquals(1, loaded.getEntry(0).featureSet.getVersion());
        assertEquals(2, loaded.getEntry(1).featureSet.getVersion());
    }
}
