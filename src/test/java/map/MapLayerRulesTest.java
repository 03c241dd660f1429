/*
 * Checks Bing quadkeys built from tile x, y and zoom. Each level gives one digit, from the top bit
 * down, equal to the x bit plus twice the y bit.
 */
package map;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rule the background map's Bing tile addresses rest on. */
@RunWith(RobolectricTestRunner.class)
public class MapLayerRulesTest {

    @Test
    public void bingQuadKeyInterleavesTheTileBitsOfEachLevel() {
        assertEquals("213", OsmWmsLayer.tileQuadKey(3, 5, 3));
        assertEquals("0323", OsmWmsLayer.tileQuadKey(5, 7, 4));
        // Zoom 0 has no levels, so the key is empty.
        assertEquals("", OsmWmsLayer.tileQuadKey(1, 1, 0));
    }
}
