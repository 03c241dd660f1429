/*
 * Tests that CoordinateLibraryManager fills its control-point list from files. A JobXML job's
 * Reductions points become pairs of a known grid position (x, y, h) and a WGS84 source position
 * (B, L, H). A CSV import exported to a .loc file and read back with importXml gives the same
 * names, coordinates and use flags. Each test writes its input into a JUnit temporary folder, so
 * no file outlives a test, and Robolectric runs it with a plain Application.
 */
package com.bratania.setting.correct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bratania.cube.ControlPointParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The control-point files of the multi-point localisation: a JobXML job gives the point
 * pairs, and the calculator's own export reads back as the same points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalizationFilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 bytes into a new file in the temporary folder and returns that
     * file; TemporaryFolder.newFile throws if the name already exists in the folder.
     */
    private File write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    @Test
    public void jobXmlGivesOnePairPerReducedPointWithGridAndWgs84() throws Exception {
        // The job has one FieldBook record and three reduced points, and only CP1 has both a grid
        // and a non-zero WGS84 position. The single point expected below shows that GRIDONLY (no
        // WGS84), ZERO (all-zero WGS84) and the FieldBook record are all left out.
        File jxl = write("job.jxl", "<?xml version=\"1.0\"?>\n<JOBFile><FieldBook>"
                + "<PointRecord><Name>IGNORED</Name><Grid><North>1</North></Grid></PointRecord></FieldBook>"
                + "<Reductions>"
                + "<Point><Name>CP1</Name><Grid><North>5000123.25</North><East>500321.5</East><Elevation>101.75</Elevation></Grid>"
                + "<WGS84><Latitude>45.1234567</Latitude><Longitude>9.7654321</Longitude><Height>148.5</Height></WGS84></Point>"
                + "<Point><Name>GRIDONLY</Name><Grid><North>1</North><East>2</East><Elevation>3</Elevation></Grid></Point>"
                + "<Point><Name>ZERO</Name><Grid><North>1</North><East>2</East><Elevation>3</Elevation></Grid>"
                + "<WGS84><Latitude>0</Latitude><Longitude>0</Longitude><Height>0</Height></WGS84></Point>"
                + "</Reductions></JOBFile>");
        CoordinateLibraryManager lib = new CoordinateLibraryManager();
        assertTrue(lib.importJxlFile(null, jxl.getPath()));
        assertEquals(1, lib.getPointCount());
        ControlPointParams p = new ControlPointParams();
        lib.getPoint(0, p);
        assertEquals("CP1", p.getStrKnownName());
        // Grid values are held to 1e-9 and angles to 1e-12, so the import must carry the decimal
        // text into doubles without rounding.
        assertEquals(5000123.25, p.getDKnownx(), 1e-9);
        assertEquals(500321.5, p.getDKnowny(), 1e-9);
        assertEquals(101.75, p.getDKnownh(), 1e-9);
        assertEquals(45.1234567, p.getDSourceB(), 1e-12);
        assertEquals(9.7654321, p.getDSourceL(), 1e-12);
        assertEquals(148.5, p.getDSourceH(), 1e-9);

        // A failed import on a missing file returns false and also empties the list, so CP1 from
        // the earlier import is not kept.
        assertFalse(lib.importJxlFile(null, new File(tmp.getRoot(), "missing.jxl").getPath()));
        assertEquals(0, lib.getPointCount());
    }

    @Test
    public void exportedPointsImportBackWithTheirFlags() throws Exception {
        // Each row holds a name, three grid values, three WGS84 values, two more numbers and two
        // Y/N columns, ending in CRLF. A and B have opposite flags, so a flag lost on the way
        // would show in the comparison below.
        File csv = write("in.csv", "A,5000000.1230,600000.4560,120.7890,45.3030,9.1515,170.25,0.012,0.034,Y,N\r\n"
                + "B,5000100.0000,600100.0000,121.0000,45.3130,9.1615,171.00,0,0,N,Y\r\n");
        CoordinateLibraryManager lib = new CoordinateLibraryManager();
        lib.importCsv(csv.getPath(), false);
        assertEquals(2, lib.getPointCount());

        // The sub folder does not exist yet, so the re-import of two points shows that
        // exportPoints created it.
        File out = new File(tmp.getRoot(), "sub/out.loc");
        lib.exportPoints(out.getPath());
        CoordinateLibraryManager back = new CoordinateLibraryManager();
        // Hit imports ".loc" files with importXml
        back.importXml(out.getPath(), false);
        assertEquals(2, back.getPointCount());
        for (int i = 0; i < 2; i++) {
            ControlPointParams a = new ControlPointParams();
            ControlPointParams b = new ControlPointParams();
            lib.getPoint(i, a);
            back.getPoint(i, b);
            assertEquals(a.getStrKnownName(), b.getStrKnownName());
            // The round trip is allowed 1e-4 in metres and 1e-9 in degrees.
            assertEquals(a.getDKnownx(), b.getDKnownx(), 1e-4);
            assertEquals(a.getDKnowny(), b.getDKnowny(), 1e-4);
            assertEquals(a.getDKnownh(), b.getDKnownh(), 1e-4);
            assertEquals(a.getDSourceB(), b.getDSourceB(), 1e-9);
            assertEquals(a.getDSourceL(), b.getDSourceL(), 1e-9);
            assertEquals(a.getDSourceH(), b.getDSourceH(), 1e-4);
            assertEquals(a.getBUsePlane(), b.getBUsePlane());
            assertEquals(a.getBUseHeight(), b.getBUseHeight());
        }
    }
}
