/*
 * Parses hand-written GetCapabilities answers and checks how layers are flattened and what they
 * inherit. Reference systems and the geographic extent come from enclosing layers, styles and
 * bounding boxes from a layer's own elements, and the GetMap URL from the request section. Both
 * the 1.3.0 and 1.1.1 document forms are read, and an answer that is not capabilities, or is cut
 * off, is refused.
 */
package wms.capabilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The WMS server screens (test view, map layers) list a server's layers from its GetCapabilities
 * answer, and build GetMap requests from their names, styles, reference systems and extents.
 */
public class WmsCapabilitiesTest {

    /**
     * A 1.3.0 answer with a root layer that has no Name and holds two named layers; only parcels
     * declares its own CRS, bounding box and style.
     */
    private static final String CAPS_130 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<WMS_Capabilities version=\"1.3.0\" xmlns=\"http://www.opengis.net/wms\""
            + " xmlns:xlink=\"http://www.w3.org/1999/xlink\">\n"
            + "<Service><Name>WMS</Name><Title>Test server</Title>"
            + "<OnlineResource xlink:href=\"http://127.0.0.1:8080/wms\"/></Service>\n"
            + "<Capability><Request><GetMap><Format>image/png</Format>"
            + "<DCPType><HTTP><Get><OnlineResource xlink:href=\"http://127.0.0.1:8080/wms?\"/></Get></HTTP></DCPType>"
            + "</GetMap></Request>\n"
            + "<Exception><Format>XML</Format></Exception>\n"
            + "<Layer><Title>Cadastre</Title><CRS>EPSG:4326</CRS><CRS>EPSG:3857</CRS>\n"
            + "  <EX_GeographicBoundingBox><westBoundLongitude>6.6</westBoundLongitude>"
            + "<eastBoundLongitude>18.5</eastBoundLongitude><southBoundLatitude>35.5</southBoundLatitude>"
            + "<northBoundLatitude>47.1</northBoundLatitude></EX_GeographicBoundingBox>\n"
            + "  <Layer queryable=\"1\"><Name>parcels</Name><Title>Parcels</Title><CRS>EPSG:6706</CRS>\n"
            + "    <BoundingBox CRS=\"EPSG:6706\" minx=\"35.5\" miny=\"6.6\" maxx=\"47.1\" maxy=\"18.5\"/>\n"
            + "    <Style><Name>default</Name><Title>Default</Title></Style></Layer>\n"
            + "  <Layer><Name>buildings</Name><Title>Buildings</Title></Layer>\n"
            + "</Layer></Capability></WMS_Capabilities>\n";

    /**
     * Feeds the string to the parser as UTF-8 bytes, matching the encoding the XML declaration
     * names.
     */
    private static WmsCapabilities parse(String xml) throws IOException {
        return WmsCapabilities.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void layersOfAServerAreListedWithWhatGetMapNeeds() throws IOException {
        WmsCapabilities caps = parse(CAPS_130);
        assertEquals("1.3.0", caps.getVersion());

        // The tree keeps the nesting: one root whose two children are the named layers.
        List<JournalWriter> roots = caps.getLayerTree().getLayers();
        assertEquals(1, roots.size());
        JournalWriter root = roots.get(0);
        assertEquals("", root.getName());
        assertEquals(2, root.getChildren().size());

        // The flat list is depth-first with the parent first, so index 0 is the root, 1 is parcels
        // and 2 is buildings.
        List<JournalWriter> all = caps.getLayerList();
        assertEquals(3, all.size());
        JournalWriter parcels = all.get(1);
        assertEquals("parcels", parcels.getName());
        assertEquals("Parcels", parcels.getTitle());
        assertEquals("default", parcels.getLayerTitles().get(0).getStyle());
        // Own reference systems first, then those of the enclosing layer.
        assertEquals(Arrays.asList("EPSG:6706", "EPSG:4326", "EPSG:3857"), parcels.getSrsList());
        // The box keeps the values as written (maxx 47.1), with no axis swap for the 1.3.0
        // geographic CRS.
        BoundingBox box = parcels.getBoundingBoxes().get(0);
        assertEquals("EPSG:6706", box.getCrs());
        assertEquals(47.1, box.getMaxX(), 1e-12);

        // The geographic extent is inherited.
        JournalWriter buildings = all.get(2);
        // Buildings declares no extent, so the root's EX_GeographicBoundingBox is used: west 6.6
        // becomes minX and north 47.1 becomes maxY.
        GeographicBoundingBox extent = buildings.getBoundingBoxInfo();
        assertFalse(extent.isEmpty());
        assertEquals(6.6, extent.getMinX(), 1e-12);
        assertEquals(47.1, extent.getMaxY(), 1e-12);
        // getLayerTitles holds the styles, and buildings declares none; getStore is the enclosing
        // layer.
        assertTrue(buildings.getLayerTitles().isEmpty());
        assertEquals(root, buildings.getStore());

        // The GetMap address is the Get OnlineResource, trailing ? included, not the Service
        // element's address.
        assertEquals("http://127.0.0.1:8080/wms?", caps.getLayerTree().getRequest().getMap().getDcpType());
    }

    @Test
    public void version111SrsListsAndLatLonBoxesAreRead() throws IOException {
        // In the 1.1.1 form, several reference systems share one space-separated SRS element and
        // the extent is a LatLonBoundingBox; roads inherits both.
        String xml = "<WMT_MS_Capabilities version=\"1.1.1\"><Capability><Layer><Title>Root</Title>"
                + "<SRS>EPSG:4326 EPSG:32632</SRS>"
                + "<LatLonBoundingBox minx=\"7\" miny=\"44\" maxx=\"8\" maxy=\"45\"/>"
                + "<Layer><Name>roads</Name><Title>Roads</Title></Layer></Layer></Capability></WMT_MS_Capabilities>";
        WmsCapabilities caps = parse(xml);
        JournalWriter roads = caps.getLayerList().get(1);
        assertEquals(Arrays.asList("EPSG:4326", "EPSG:32632"), roads.getSrsList());
        assertEquals(44.0, roads.getBoundingBoxInfo().getMinY(), 1e-12);
    }

    @Test
    public void answersThatAreNotCapabilitiesAreRefused() throws IOException {
        // An exception report parses without error but yields null instead of capabilities.
        assertNull(parse("<ServiceExceptionReport><ServiceException>bad</ServiceException></ServiceExceptionReport>"));
        try {
            // Unclosed elements must raise IOException; reaching the next line fails the test.
            parse("<WMS_Capabilities><Capability>");
            org.junit.Assert.fail("truncated document accepted");
        } catch (IOException expected) {
            // A cut-off answer is an error, not an empty server.
        }
    }
}
