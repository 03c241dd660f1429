/*
 * Feeds JobFileReader small JobXML texts written to a temporary folder and checks what lands in
 * JobFileModel. That covers the job name, the coordinate system's ellipsoid, datum, projection and
 * adjustments, the calibration point pairs and the reduced points. The result of load separates a
 * good read (1), a path that cannot be read as a file (2) and broken XML (4). Type names in the
 * XML become numeric kinds on the model objects.
 */
package jobfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import model.Environment2;
import model.JobFileModel;
import model.ReductionPoint;

/**
 * A JobXML job file read through the app.jobfile handlers, as the coordinate-system import
 * (FileImportResultHandler, project CoordinateSystemManager.importParameters) reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JobFileReaderTest {

    /**
     * JUnit gives each test a new empty folder and deletes it afterwards, so file names never
     * collide across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 into a new file in that folder and returns its path for load.
     * newFile fails if the name already exists there.
     */
    private String write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
            w.write(text);
        }
        return f.getPath();
    }

    /**
     * The second reduced point carries only a grid East value, which shows how the reader treats
     * missing fields.
     */
    private static final String JOB =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<JOBFile jobName=\"Cantiere 7\" product=\"x\">\n"
            + " <Environment>\n"
            + "  <CoordinateSystem>\n"
            + "   <Ellipsoid><EarthRadius>6377397.155</EarthRadius><Flattening>0.00334277318</Flattening></Ellipsoid>\n"
            + "   <Datum><Type>SevenParameter</Type><TranslationX>-582.0</TranslationX><TranslationY>-105.0</TranslationY>"
            + "<TranslationZ>-414.0</TranslationZ><RotationZ>3.08</RotationZ><Scale>1.0000083</Scale></Datum>\n"
            + "   <Projection><Type>TransverseMercator</Type><CentralLongitude>9.0</CentralLongitude>"
            + "<FalseEasting>1500000</FalseEasting><Scale>0.9996</Scale><SouthAzimuth>false</SouthAzimuth></Projection>\n"
            + "   <HorizontalAdjustment><Type>PlaneAdjustment</Type><OriginEast>1000.5</OriginEast><OriginNorth>2000.25</OriginNorth>"
            + "<TranslationNorth>-0.75</TranslationNorth><ScaleFactor>1.00002</ScaleFactor></HorizontalAdjustment>\n"
            + "   <VerticalAdjustment><Type>InclinedPlane</Type><SlopeNorthPerUnit>0.0001</SlopeNorthPerUnit>"
            + "<ConstantAdjustment>0.42</ConstantAdjustment></VerticalAdjustment>\n"
            + "   <CalibrationPointPairs>\n"
            + "    <CalibrationPointPair><WGS84PointName>G1</WGS84PointName><GridPointName>C1</GridPointName></CalibrationPointPair>\n"
            + "    <CalibrationPointPair><WGS84PointName>G2</WGS84PointName><GridPointName>C2</GridPointName></CalibrationPointPair>\n"
            + "   </CalibrationPointPairs>\n"
            + "  </CoordinateSystem>\n"
            + " </Environment>\n"
            + " <Reductions>\n"
            + "  <Point><Name>P1</Name><Code>FENCE</Code><WGS84><Latitude>45.5</Latitude><Longitude>9.25</Longitude>"
            + "<Height>120.5</Height></WGS84><Grid><East>1519000.1</East><North>5040000.2</North><Elevation>75.3</Elevation></Grid></Point>\n"
            + "  <Point><Name>P2</Name><Grid><East>1519010.0</East></Grid></Point>\n"
            + " </Reductions>\n"
            + "</JOBFile>\n";

    @Test
    public void coordinateSystemPairsAndReducedPointsAreRead() throws Exception {
        JobFileModel model = new JobFileModel();
        // A result of 1 marks a successful read.
        assertEquals(1, new JobFileReader(model).load(write("site.jxl", JOB)));

        assertEquals("Cantiere 7", model.getName());
        Environment2 env = model.getEnvironment();
        assertEquals(6377397.155, env.getEllipsoid().earthRadius, 1e-9);
        // SevenParameter becomes datum type 3, while ThreeParameter in the last test gives 2.
        assertEquals(3, env.getDatum().type);
        assertEquals(-105.0, env.getDatum().translation.yCoord, 0);
        assertEquals(-414.0, env.getDatum().translation.zCoord, 0);
        assertEquals(3.08, env.getDatum().rotation.zCoord, 0);
        assertEquals(1.0000083, env.getDatum().scale, 0);
        // TransverseMercator becomes projection type 2, while Lambert in the last test gives 1.
        assertEquals(2, env.getProjection().type);
        assertEquals(9.0, env.getProjection().centralLongitude, 0);
        assertEquals(1500000, env.getProjection().falseEasting, 0);
        assertEquals(0.9996, env.getProjection().scale, 0);
        // PlaneAdjustment here and InclinedPlane below both read as type 2 for their own
        // adjustment.
        assertEquals(2, env.getHorizontalAdjustment().type);
        // East maps to xCoord and North to yCoord, in the origin, translation and slope as well as
        // in the grid coordinates of the points. TranslationX is in the file but is not checked.
        assertEquals(1000.5, env.getHorizontalAdjustment().origin.xCoord, 0);
        assertEquals(2000.25, env.getHorizontalAdjustment().origin.yCoord, 0);
        assertEquals(-0.75, env.getHorizontalAdjustment().translation.yCoord, 0);
        assertEquals(2, env.getVerticalAdjustment().type);
        assertEquals(0.0001, env.getVerticalAdjustment().slope.yCoord, 0);
        assertEquals(0.42, env.getVerticalAdjustment().constantAdjustment, 0);

        // The calibration pairs are kept in file order in the environment's coordinate-system
        // list, so index 1 is the second pair, G2 with C2.
        assertEquals(2, env.getCoordinateSystems().size());
        assertEquals("G2", env.getCoordinateSystems().get(1).wgs84PointName);
        assertEquals("C2", env.getCoordinateSystems().get(1).gridPointName);

        assertEquals(2, model.getReductions().size());
        ReductionPoint p1 = model.getReductions().get(0);
        assertEquals("P1", p1.name);
        assertEquals("FENCE", p1.code);
        // WGS84 latitude goes to xCoord and longitude to yCoord, the reverse of the east-to-x
        // order used for grid values.
        assertEquals(45.5, p1.wgs84.xCoord, 0);
        assertEquals(9.25, p1.wgs84.yCoord, 0);
        assertEquals(5040000.2, p1.grid.yCoord, 0);
        assertEquals(75.3, p1.grid.zCoord, 0);
        // Values the second point lacks stay NaN rather than taking the first point's.
        ReductionPoint p2 = model.getReductions().get(1);
        assertEquals(1519010.0, p2.grid.xCoord, 0);
        assertTrue(Double.isNaN(p2.grid.yCoord));
        // P2 has no WGS84 element at all, so its WGS84 coordinates are NaN as well.
        assertTrue(Double.isNaN(p2.wgs84.xCoord));
    }

    @Test
    public void missingFileAndBrokenXmlAreReported() throws Exception {
        // A path that does not exist gives 2.
        assertEquals(2, new JobFileReader(new JobFileModel()).load(new File(tmp.getRoot(), "none.jxl").getPath()));
        // The temporary folder itself, a directory rather than a file, also gives 2.
        assertEquals(2, new JobFileReader(new JobFileModel()).load(tmp.getRoot().getPath()));
        // Environment is never closed, so the XML is malformed and load returns 4.
        assertEquals(4, new JobFileReader(new JobFileModel()).load(write("bad.jxl", "<JOBFile><Environment></JOBFile>")));
    }

    @Test
    public void unknownDatumAndProjectionTypesFallBackToTheFirstKind() throws Exception {
        JobFileModel model = new JobFileModel();
        // This file has no XML declaration and no Reductions, yet it still loads with result 1.
        String xml = "<JOBFile><Environment><CoordinateSystem>"
                + "<Datum><Type>ThreeParameter</Type></Datum><Projection><Type>Lambert</Type></Projection>"
                + "<HorizontalAdjustment><Type>None</Type></HorizontalAdjustment>"
                + "</CoordinateSystem></Environment></JOBFile>";
        assertEquals(1, new JobFileReader(model).load(write("b.jxl", xml)));
        // ThreeParameter gives datum type 2, while Lambert and None give 1 for the projection and
        // the horizontal adjustment.
        assertEquals(2, model.getEnvironment().getDatum().type);
        assertEquals(1, model.getEnvironment().getProjection().type);
        assertEquals(1, model.getEnvironment().getHorizontalAdjustment().type);
    }
}
