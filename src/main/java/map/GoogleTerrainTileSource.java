/*
 * Builds tile addresses for the Google terrain layer for osmdroid. The owner argument and the base
 * URLs given to the superclass are not used.
 */
package map;

import java.util.Random;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.MapTileIndex;

class GoogleTerrainTileSource extends XYTileSource {
    GoogleTerrainTileSource(OsmWmsLayer owner, String name, int minZoom, int maxZoom, int tileSizePixels, String imageFilenameEnding, String[] baseUrl) {
        super(name, minZoom, maxZoom, tileSizePixels, imageFilenameEnding, baseUrl);
    }
    
    @Override
    public String getTileURLString(long pMapTileIndex) {
        Random r = new Random();
        // Same as the satellite source except for lyrs=t. The host is chosen at random from mt0 to
        // mt2 for each tile.
        return "https://mt"+r.nextInt(3)+".google.com/vt/lyrs=t&scale=2&x="+MapTileIndex.getX(pMapTileIndex)+"&y="+MapTileIndex.getY(pMapTileIndex)+"&z="+MapTileIndex.getZoom(pMapTileIndex);
    }
}
