/*
 * Round-trip tests of ShapefileHandle, one type used here for a DBF table (argument 0), a .shp
 * file (1) and a single shape (2). writePoints writes a POINTZ shapefile and a DBF with NAME and
 * HEIGHT fields, where record i of the table belongs to shape i. The tests reopen both files and
 * compare geometry, bounds, field descriptors and attributes. They also check that a polyline
 * keeps one part in vertex order, and that opening a missing .shp or .dbf returns false.
 */
package com.bratania.shpfileio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The GIS export writes each feature set as a shapefile with its DBF attribute table, and the GIS
 * import reads them back (gis.exp.FeatureExporter / ShapefileExporter, gis.imp.ShapefileImporter),
 * both through these handles.
 */
public class ShapefileRoundTripTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void writePoints(String base, double[][] xyz, String[] names) {
        ShapefileHandle dbf = new ShapefileHandle(0);
        assertTrue(dbf.createDbf(base + ".dbf"));
        // addField returns the new field's index: NAME is a string of width 20, HEIGHT a double of
        // width 12 with 3 decimals.
        assertEquals(0, dbf.addField("NAME", DbfFieldType.String.getCode(), 20, 0));
        assertEquals(1, dbf.addField("HEIGHT", DbfFieldType.Double.getCode(), 12, 3));
        ShapefileHandle shp = new ShapefileHandle(1);
        // create returns 0 for the new POINTZ file here.
        assertEquals(0, shp.create(base + ".shp", ShapeType.POINTZ));
        for (int i = 0; i < xyz.length; i++) {
            ShapefileHandle shape = new ShapefileHandle(2);
            // Each point shape gets one vertex, which takes x, y and z.
            assertTrue(shape.setShapeTypeAndAllocVertices(ShapeType.POINTZ, 1));
            shape.setVertexX(0, xyz[i][0]);
            shape.setVertexY(0, xyz[i][1]);
            shape.setVertexZ(0, xyz[i][2]);
            // writeObject with -1 appends and returns the record index, so shape i is record i,
            // and DBF row i gets its name and height.
            assertEquals(i, shp.writeObject(-1, shp.createSimpleObj(shape)));
            assertTrue(dbf.writeStringAttribute(i, 0, names[i]));
            assertTrue(dbf.writeDoubleAttribute(i, 1, xyz[i][2]));
        }
        // Both files are closed before reopening, and closeDbf reports success.
        shp.close();
        assertTrue(dbf.closeDbf());
    }

    @Test
    public void pointsAndAttributesWrittenAreReadBack() {
        String base = new File(tmp.getRoot(), "survey_point").getPath();
        double[][] xyz = {{500100.25, 4500200.5, 12.125}, {500110.75, 4500190.0, 13.5}};
        // The non-ASCII "Città" checks that the accented letter survives the DBF string field.
        writePoints(base, xyz, new String[]{"P1", "Città"});

        ShapefileHandle shp = new ShapefileHandle(1);
        assertTrue(shp.open(base + ".shp", false));
        ShapefileObject info = shp.getInfo();
        assertEquals(2, info.getEntityCount());
        assertEquals(ShapeType.POINTZ, info.getShapeType());
        // The bounds come from the header: min x is P1's 500100.25 and max y is P1's 4500200.5.
        assertEquals(500100.25, info.getMinX(), 1e-9);
        assertEquals(4500200.5, info.getMaxY(), 1e-9);
        for (int i = 0; i < 2; i++) {
            ShapefileObject obj = shp.readObject(i);
            assertEquals(ShapeType.POINTZ, obj.getObjectType());
            assertEquals(1, obj.getVertexCount());
            ShapefileHandle v = obj.getVertex(0);
            assertEquals(xyz[i][0], v.getVertexX(), 1e-9);
            assertEquals(xyz[i][1], v.getVertexY(), 1e-9);
            assertEquals(xyz[i][2], v.getVertexZ(), 1e-9);
        }
        // Past the last object there is none.
        assertNull(shp.readObject(2));

        ShapefileHandle dbf = new ShapefileHandle(0);
        assertTrue(dbf.open(base + ".dbf", false));
        assertEquals(2, dbf.getRecordCount());
        assertEquals(2, dbf.getFieldCount());
        DbfField name = dbf.getFieldDescriptor(0);
        assertEquals("NAME", name.getName());
        assertEquals(DbfFieldType.String, name.getType());
        assertEquals(DbfFieldType.Double, dbf.getFieldDescriptor(1).getType());
        assertEquals(3, dbf.getFieldDescriptor(1).getDecimals());
        // String attributes come back padded to the field width, hence the trim.
        assertEquals("P1", dbf.readStringAttribute(0, 0).trim());
        assertEquals("Città", dbf.readStringAttribute(1, 0).trim());
        assertEquals(13.5, dbf.readDoubleAttribute(1, 1), 1e-9);
        // There are only two fields, so index 2 gives null.
        assertNull(dbf.getFieldDescriptor(2));
    }

    @Test
    public void polylineKeepsItsPartsAndVertexOrder() {
        String base = new File(tmp.getRoot(), "road_pline").getPath();
        ShapefileHandle shp = new ShapefileHandle(1);
        assertEquals(0, shp.create(base + ".shp", ShapeType.POLYLINEZ));
        ShapefileHandle shape = new ShapefileHandle(2);
        assertTrue(shape.setShapeTypeAndAllocVertices(ShapeType.POLYLINEZ, 3));
        double[][] xyz = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}};
        for (int i = 0; i < 3; i++) {
            shape.setVertexX(i, xyz[i][0]);
            shape.setVertexY(i, xyz[i][1]);
            shape.setVertexZ(i, xyz[i][2]);
        }
        // A vertex beyond those allocated is refused.
        assertFalse(shape.setVertexX(3, 0.0));
        // writeObject's index is not checked here; the read below expects the line as object 0.
        shp.writeObject(-1, shp.createSimpleObj(shape));
        shp.close();

        ShapefileHandle in = new ShapefileHandle(1);
        assertTrue(in.open(base + ".shp", false));
        ShapefileObject obj = in.readObject(0);
        assertEquals(ShapeType.POLYLINEZ, obj.getObjectType());
        // The three vertices come back as one part starting at vertex 0, and the third vertex
        // keeps its y of 8.
        assertEquals(1, obj.getPartCount());
        ObjectPartInfo part = obj.getPartInfo(0);
        assertEquals(0, part.getStartVertex());
        assertEquals(3, part.getVertexCount());
        assertEquals(8.0, obj.getVertex(2).getVertexY(), 1e-9);
    }

    @Test
    public void missingFilesDoNotOpen() {
        String base = new File(tmp.getRoot(), "absent").getPath();
        // open reports a missing file as false rather than throwing.
        assertFalse(new ShapefileHandle(1).open(base + ".shp", false));
        assertFalse(new ShapefileHandle(0).open(base + ".dbf", false));
    }
}
