/*
 * Builds tile addresses for the Bing aerial imagery servers inside an osmdroid XYTileSource. The
 * owner argument is not stored, and getTileURLString ignores the base URLs that are passed to the
 * superclass.
 */
package map;

import java.util.Random;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.MapTileIndex;

class BingAerialTileSource extends XYTileSource {
    BingAerialTileSource(OsmWmsLayer owner, String name, int minZoom, int maxZoom, int tileSizePixels, String imageFilenameEnding, String[] baseUrl) {
        super(name, minZoom, maxZoom, tileSizePixels, imageFilenameEnding, baseUrl);
    }
    
    @Override
    public String getTileURLString(long pMapTileIndex) {
        // Picks one of four hosts, t0 to t3, at random for each tile, then encodes x, y and zoom
        // into a quad key. Only the "a" path prefix differs from the road source.
        return "http://ecn.t"
                + Integer.toString(
                new Random().nextInt(4)
        )
                + ".tiles.virtualearth.net/tiles/a" + OsmWmsLayer.tileQuadKey(
                MapTileIndex.getX(pMapTileIndex),
                MapTileIndex.getY(pMapTileIndex),
                MapTileIndex.getZoom(pMapTileIndex)
        ) + ".png?g=1173&n=z";
    }
}
