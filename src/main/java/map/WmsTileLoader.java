/*
 * Loads one osmdroid tile by asking the owning WmsTileProvider's WmsTileLayer for it. It returns
 * the result as a Drawable, or null when there is no image.
 */
package map;

import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.util.MapTileIndex;

import app.tiles.TileResult;

class WmsTileLoader extends MapTileModuleProviderBase.TileLoader {
	
	final WmsTileProvider provider;
	
	WmsTileLoader(WmsTileProvider provider) {
		// TileLoader is an inner class of MapTileModuleProviderBase, so it must be created on the
		// provider instance.
		provider.super();
		this.provider = provider;
	}
	
	@Override
	public Drawable loadTile(long tileIndex) {
		int x = MapTileIndex.getX(tileIndex);
		int y = MapTileIndex.getY(tileIndex);
		int zoom = MapTileIndex.getZoom(tileIndex);
		TileResult tile = provider.layer.fetchTile(x, y, zoom, 3, -1L);
		// Failed and empty results both become null, which osmdroid treats as no tile for that
		// index.
		if (tile == TileResult.FAILED || tile == TileResult.EMPTY) tile = null;
		
		if (tile != null) {
			// Only kind 3 carries a Drawable. Any other kind raises an exception instead of
			// returning an image.
			if (tile.kind == 3) {
				Drawable image = (Drawable) tile.payload;
				// Uses the server's timeout as a fading percentage. For example, 25 gives 255 -
				// 6375/100 = 255 - 63 = 192.
				image.setAlpha(255 - (provider.server.timeout * 255)/100);
				return image;
			}
			throw new RuntimeException("WmsTile data format error! [Drawable expected]");
		}
		return null;
	}
	
}
