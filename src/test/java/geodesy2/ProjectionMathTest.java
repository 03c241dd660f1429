/*
 * Checks the geodesy code against proj4j and against itself. Forward UTM from ProjectionMath is
 * compared with proj4j at one northern and one southern point. The inverse is checked by feeding
 * forward output back in, and UtmCoordinateSystem by turning proj4j grid coordinates back into
 * latitude and longitude. Three grid readers get small temporary files whose cell values encode
 * their own position, and EllipsoidModel.computeDestination is tried on nearly antipodal
 * equatorial pairs. Reflection proxies that answer null, or hand back one fixed object, satisfy
 * the interfaces these classes take.
 */
package geodesy2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * The Java UTM projection of the "hrs" systems (geodesy2.ProjectionMath, as UtmCoordinateSystem
 * runs it) gives the grid coordinates proj4j gives, north and south of the equator.
 */
public class ProjectionMathTest {

    /**
     * proj4j supplies the reference values by transforming WGS84 longitude and latitude into the
     * projection described by def. ProjCoordinate takes x before y, so the point is built as (lon,
     * lat), and the result's x and y are easting and northing in metres.
     */
    private static ProjCoordinate proj4j(String def, double lat, double lon) {
        CRSFactory f = new CRSFactory();
        ProjCoordinate out = new ProjCoordinate();
        new CoordinateTransformFactory().createTransform(
                f.createFromParameters("wgs84", "+proj=longlat +datum=WGS84 +no_defs"),
                f.createFromParameters("utm", def)).transform(new ProjCoordinate(lon, lat), out);
        return out;
    }

    /**
     * Fills a ForwardPoint for one UTM zone and projects it in place, so easting and northing are
     * read from the same object afterwards.
     */
    private static ProjectionMath.ForwardPoint utm(double lat, double lon, int zone, double falseNorthing) {
        EccentricityTerms wgs84 = new EccentricityTerms();
        // These are the WGS84 semi-major axis in metres and the inverse flattening.
        wgs84.configure(6378137.0, 298.257223563);
        ProjectionMath.ForwardPoint p = new ProjectionMath.ForwardPoint();
        p.ellipsoid = wgs84;
        p.originLatitude = 0.0;
        // This is the zone's central meridian: zone 33 gives 33*6-183 = 15 degrees, and zone 34
        // gives 21 degrees.
        p.originLongitude = Math.toRadians(zone * 6 - 183);
        // southern stays false in both tests, so the southern case is met only through the false
        // northing passed in.
        p.southern = false;
        p.falseEasting = 500000.0;
        p.falseNorthing = falseNorthing;
        p.scale = 0.9996;
        p.latitude = Math.toRadians(lat);
        p.longitude = Math.toRadians(lon);
        ProjectionMath.forward(p);
        return p;
    }

    @Test
    public void utmMatchesProj4j() {
        ProjectionMath.ForwardPoint north = utm(45.5, 15.3, 33, 0.0);
        ProjCoordinate expN = proj4j("+proj=utm +zone=33 +datum=WGS84 +units=m +no_defs", 45.5, 15.3);
        // The tolerance is 0.01 m, one centimetre, in each axis.
        assertEquals(expN.x, north.easting, 0.01);
        assertEquals(expN.y, north.northing, 0.01);

        // South of the equator, proj4j's +south adds a false northing of 10 000 000 m, which is
        // passed here explicitly.
        ProjectionMath.ForwardPoint south = utm(-33.9, 18.4, 34, 10000000.0);
        ProjCoordinate expS = proj4j("+proj=utm +zone=34 +south +datum=WGS84 +units=m +no_defs", -33.9, 18.4);
        assertEquals(expS.x, south.easting, 0.01);
        assertEquals(expS.y, south.northing, 0.01);
    }

    /**
     * getCellValue writes into a one-element array that serves as its out parameter.
     */
    private static double cell(GeoidGridModel model, int row, int col) {
        double[] value = new double[1];
        model.getCellValue(row, col, value);
        return value[0];
    }

    @Test
    public void isgGridOrderedNorthToSouthKeepsItsFirstRowOnTop() throws Exception {
        File isg = File.createTempFile("geoid", ".isg");
        // This is a 3 by 3 ISG grid, latitude 40 to 42 and longitude 10 to 12 in steps of 1. Its
        // rows are stored north to south, so the row of 3s is latitude 42 and the row of 1s is
        // latitude 40.
        Files.write(isg.toPath(), ("begin_of_head\nlat min = 40\nlat max = 42\nlon min = 10\nlon max = 12\n"
                + "delta lat = 1\ndelta lon = 1\nnrows = 3\nncols = 3\nISG format = 1.01\n"
                + "data ordering = N-to-S, W-to-E\nend_of_head\n3 3 3\n2 2 2\n1 1 1\n").getBytes());
        GeoidGridModel model = new GeoidGridModel();
        assertEquals(true, GridLoader.load(isg.getPath(), model));
        // Row 0 holding 3 and row 2 holding 1 shows that the first data row stays row 0.
        assertEquals(3.0, cell(model, 0, 0), 0.0);
        assertEquals(1.0, cell(model, 2, 0), 0.0);
    }

    @Test
    public void plainGridFilePutsEachPointInItsOwnCell() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int lon = 10; lon <= 12; lon++)
            for (int lat = 40; lat <= 42; lat++)
                text.append(lon).append(' ').append(lat).append(' ').append(lon * 100 + lat).append('\n');
        File grid = File.createTempFile("geoid", ".txt");
        Files.write(grid.toPath(), text.toString().getBytes());
        GeoidGridModel model = new GeoidGridModel();
        assertEquals(true, GridFileReader.loadGridFile(grid.getPath(), model));
        assertEquals(1141.0, cell(model, 1, 1), 0.0);
        // Row 2, column 2 is two steps from both minima, lon 12 and lat 42, giving 1242.
        assertEquals(1242.0, cell(model, 2, 2), 0.0);
    }

    @Test
    public void mntGridWithMoreColumnsThanRowsKeepsEveryCell() throws Exception {
        // y spans 10..12 (three columns), x spans 40..41 (two rows); each line is x, y, height
        StringBuilder text = new StringBuilder("10 12 40 41 1 1 1 1 1 0 0 GRID\n");
        for (int x = 40; x <= 41; x++)
            for (int y = 10; y <= 12; y++)
                text.append(x).append(' ').append(y).append(' ').append(x * 100 + y).append('\n');
        File grid = File.createTempFile("geoid", ".mnt");
        Files.write(grid.toPath(), text.toString().getBytes());
        GeoidGridModel model = new GeoidGridModel();
        assertEquals(true, GridFileLoader.load(grid.getPath(), model));
        assertEquals(4010.0, cell(model, 0, 0), 0.0);
        // Row 1, column 2 is x 41, y 12, the last cell, so the row index follows x and the column
        // index follows y.
        assertEquals(4112.0, cell(model, 1, 2), 0.0);
    }

    @Test
    public void nearlyAntipodalPointsBesideTheEquatorAreNotReportedAsSolved() {
        ProjectionContext context = (ProjectionContext) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ProjectionContext.class}, (o, m, a) -> null);
        // The registry proxy also implements ProjectionHost2 and answers getContext with the
        // null-returning context. Every other call gets null.
        MappingRegistry registry = (MappingRegistry) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MappingRegistry.class, ProjectionHost2.class}, (o, m, a) -> m.getName().equals("getContext") ? context : null);
        EllipsoidModel wgs84 = new EllipsoidModel(registry);
        wgs84.getEllipsoid().configure(6378137.0, 298.257223563);
        app.files.Point3D result = new app.files.Point3D();
        // both on the equator: about 20000 km, leaving at about 20 degrees east of north
        org.junit.Assert.assertTrue(wgs84.computeDestination(0.0, 0.0, 0.0, 3.138, result));
        assertEquals(20000020.5, result.xCoord, 1.0);
        // xCoord is the distance in metres, and yCoord 0.3483 rad is about 19.96 degrees, the
        // departure direction given in the comment above.
        assertEquals(0.3483, result.yCoord, 1e-4);
        // a few km off the equator the pair has no solution here: no zero distance given as a result
        org.junit.Assert.assertFalse(wgs84.computeDestination(0.003, 0.0, -0.002, 3.138, result));
    }

    @Test
    public void inverseReturnsTheForwardPointWithAnOriginLatitude() {
        ProjectionMath.ForwardPoint fw = utm(45.5, 15.3, 33, 0.0);
        // Projecting again with a 42 degree origin latitude means the inverse must honour that
        // origin to return the start point.
        fw.originLatitude = Math.toRadians(42.0);
        ProjectionMath.forward(fw);
        ProjectionMath.InversePoint inv = new ProjectionMath.InversePoint();
        inv.ellipsoid = fw.ellipsoid;
        inv.originLatitude = fw.originLatitude;
        inv.originLongitude = fw.originLongitude;
        inv.falseEasting = fw.falseEasting;
        inv.falseNorthing = fw.falseNorthing;
        inv.scale = fw.scale;
        inv.easting = fw.easting;
        inv.northing = fw.northing;
        ProjectionMath.inverse(inv);
        // 1e-8 degrees is about a millimetre on the ground.
        assertEquals(45.5, Math.toDegrees(inv.latitude), 1e-8);
        assertEquals(15.3, Math.toDegrees(inv.longitude), 1e-8);
    }

    @Test
    public void utmGridCoordinatesGoBackToTheirPosition() {
        EccentricityTerms wgs84 = new EccentricityTerms();
        wgs84.configure(6378137.0, 298.257223563);
        // The model proxy answers only getEllipsoid, with WGS84, and null to everything else.
        ProjectionModel model = (ProjectionModel) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ProjectionModel.class}, (o, m, a) -> m.getName().equals("getEllipsoid") ? wgs84 : null);
        ProjectionContext context = (ProjectionContext) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ProjectionContext.class}, (o, m, a) -> null);
        UtmCoordinateSystem utm = new UtmCoordinateSystem(context);
        // The zone is set on the current system before setSystem installs the model.
        utm.getCurrentSystem().zoneNumber = 33;
        utm.setSystem(model);
        ProjCoordinate grid = proj4j("+proj=utm +zone=33 +datum=WGS84 +units=m +no_defs", 45.5, 15.3);
        app.files.LatLon back = new app.files.LatLon();
        // transformCoords returns true on success and writes the position into back in radians.
        org.junit.Assert.assertTrue(utm.transformCoords(new app.files.Point2D(grid.x, grid.y), back));
        assertEquals(45.5, Math.toDegrees(back.latitude), 1e-7);
        assertEquals(15.3, Math.toDegrees(back.longitude), 1e-7);
        // getModel must return the very instance given to setSystem.
        org.junit.Assert.assertSame(model, utm.getModel());
    }
}
