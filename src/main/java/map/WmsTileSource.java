package map;

import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.Random;

import org.osmdroid.tileprovider.tilesource.ITileSource;

public class WmsTileSource implements ITileSource {
	private static int instanceCount;
    
	private final int minZoom, maxZoom, tileSize;
    private final int ordinal;
	protected String sourceName;

	public WmsTileSource(String name, int minZoomLevel, int maxZoomLevel,
			int tileSizePixels) {
		super();
        new Random();
        // Each instance takes the next value of a static counter, so the first gets ordinal 0 and
        // the next 1 within one process.
        ordinal = instanceCount++;
		sourceName = name;
		minZoom = minZoomLevel;
		maxZoom = maxZoomLevel;
		tileSize = tileSizePixels;
	}
    @Override
	public String name() {
		return sourceName;
	}
    @Override
	public int ordinal() {
		return ordinal;
	}
    @Override
	public String getCopyrightNotice() {
        return "";
	}
    @Override
	public Drawable getDrawable(String aFilePath) {
		return null;
	}
    @Override
    public Drawable getDrawable(InputStream in) {
    	return null;
    }
    @Override
	public String getTileRelativeFilenameString(long pTileIndex) {
		return null;
	}
    @Override
	public int getTileSizePixels() {
		return tileSize;
	}
    @Override
	public int getMinimumZoomLevel() {
		return minZoom;
	}
    @Override
	public int getMaximumZoomLevel() {
		return maxZoom;
	}
}
