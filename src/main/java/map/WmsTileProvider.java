/*
 * An osmdroid tile module that serves one WMS layer through a WmsTileLoader, on its own pool of
 * loader threads. It holds the layer and server record it was built with, so clearing the owning
 * entry later does not change what it loads.
 */
package map;

import com.bratania.wmslib.WmsServerRec;

import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;

import app.tiles.WmsTileLayer;

class WmsTileProvider extends MapTileModuleProviderBase {
	
	final MapTileModuleProviderBase.TileLoader loader;
	protected final WmsTileLayer layer;
	final WmsServerRec server;
	
	WmsTileProvider(OsmWmsLayer owner, int pThreadPoolSize, int pPendingQueueSize, OsmWmsLayer.OsmLayerEntry l, WmsServerRec server) {
		super(pThreadPoolSize, pPendingQueueSize);
		this.server = server;
		// Keeps the rootLayer as it is now. Later nulling of the entry's field does not reach this
		// reference.
		layer = l.rootLayer;
		loader = new WmsTileLoader(this);
	}
	
	@Override
	public MapTileModuleProviderBase.TileLoader getTileLoader() {
		return loader;
	}
	
	/**
	 * Tile sources passed by osmdroid are ignored. Tiles always come from the layer above.
	 */
	@Override public void setTileSource(ITileSource pTileSource) {}
	@Override protected String getName() { return "WMS"; }
	@Override protected String getThreadGroupName() { return "WMS"; }
	/**
	 * Reporting a data connection lets osmdroid treat this module as needing the network.
	 */
	@Override public boolean getUsesDataConnection() { return true; }
	@Override public int getMinimumZoomLevel() { return 0; }
	/**
	 * Tiles are offered for zoom 0 to 19, the same range as the WmsTileSource built in
	 * OsmWmsLayer.
	 */
	@Override public int getMaximumZoomLevel() { return 19; }
}
