package geom;

/**
 * Tile counts of the active background map, filled by its layer helper (extendBounds) and shown
 * by the WMS test screen.
 */
public class ScreenRect {

    public int loadedTiles;
    public int cachedTiles;
    public int width;
    public int height;

    public void reset() {
        loadedTiles = 0;
        cachedTiles = 0;
        width = 0;
        height = 0;
    }
}
