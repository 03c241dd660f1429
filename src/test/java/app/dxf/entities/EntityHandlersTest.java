/*
 * Parses a small DXF string with the factory's reader. It checks the 3DFACE corners and the INSERT
 * block name and position stored under their layer.
 */
package app.dxf.entities;

import static org.junit.Assert.assertEquals;

import app.dxf.shapes.EntityWrapper;
import app.dxf.tabledata.Drawing;
import app.dxf.tabledata.EntityMap;
import app.dxf.tabledata.Face3DEntity;
import app.dxf.tabledata.Insert;
import dxfreader.DxfReader;
import factory.ReaderFactory;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/** The reader the slope stake-out loads surfaces with: 3DFACE corners and INSERT blocks by layer. */
public class EntityHandlersTest {

    @Test
    public void readsFaceCornersAndInsertPositionUnderTheirLayer() {
        // Standard DXF group codes: 0 starts an entity, 8 is the layer, 62 the colour, 10/20/30
        // the first X/Y/Z, 11 to 13 with 21 to 32 the further corners, and 2 the INSERT's block
        // name.
        String dxf = "0\nSECTION\n2\nENTITIES\n"
                + "0\n3DFACE\n8\nSURF\n62\n3\n10\n1.5\n20\n2.5\n30\n3.5\n11\n4\n21\n5\n31\n6\n12\n7\n22\n8\n32\n9\n13\n0\n"
                + "0\nINSERT\n8\nSURF\n2\nBLK\n10\n5\n20\n6\n30\n7\n"
                + "0\nENDSEC\n0\nEOF\n";
        DxfReader reader = ReaderFactory.create();
        reader.parse(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.UTF_8)), "UTF-8", new EntityWrapper(null));
        Drawing drawing = reader.getDrawing();
        Iterator layers = drawing.layerIterator();
        // Both entities sit on SURF, so the first layer holds them both.
        EntityMap map = (EntityMap) layers.next();
        Face3DEntity face = (Face3DEntity) map.getEntitiesOfType("3DFACE").get(0);
        assertEquals(2.5, face.getPointA().getY(), 0);
        assertEquals(3.5, face.getPointA().getZ(), 0);
        // Point C comes from codes 12/22/32, so its Z is 9.
        assertEquals(9, face.getPointC().getZ(), 0);
        Insert insert = (Insert) map.getEntitiesOfType("INSERT").get(0);
        assertEquals("BLK", insert.getBlockName());
        assertEquals(5, insert.getPosition().getX(), 0);
        assertEquals(7, insert.getPosition().getZ(), 0);
    }
}
