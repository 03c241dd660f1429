/*
 * Shows WMS layers as tiles drawn over an osmdroid MapView, on top of a base map that
 * applyTileSource chooses from the configured provider and map mode. Like the Google version,
 * onLayersUpdated rebuilds the list of layer entries. Each entry gets its own WmsTileProvider, a
 * MapTileProviderArray and a TilesOverlay. refreshTiles passes the whole-number zoom to the layers
 * and flushes the provider caches when any layer changes, and clearOverlays detaches everything
 * again. tileQuadKey supplies the key scheme used by the Bing tile sources.
 */
package map;

import app.activity.AppHelper;
import app.activity.License;
import app.activity.PreferenceStore;
import app.map.overlay.MapChangeListener;
import app.map.overlay.MapChangeType;
import app.tiles.LayerBounds;
import app.tiles.LayerConfigHost;
import app.tiles.LayerItem;
import app.tiles.MapSource;
import app.tiles.TileListener;
import app.tiles.WmsLayerFactory;
import app.tiles.WmsTileLayer;
import wms.capabilities.WmsCapabilities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.custom.maps.MapMode;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.wmslib.WmsServerRec;

import geom.ScreenRect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;

public class OsmWmsLayer
			implements TileListener, LayerConfigHost, MapChangeListener {
	
	private final MapView mapView;
	private final WeakReference<GeoBaseActivity> activityRef;
	/**
	 * A parameter named layers shadows this field inside onLayersUpdated, which is why that method
	 * writes this.layers.
	 */
	private final ArrayList<OsmWmsLayer.OsmLayerEntry> layers;
	protected WmsLayerBase overlayManager;
	
	public OsmWmsLayer(GeoBaseActivity ctx) {
		activityRef = new WeakReference<>(ctx);
		mapView = ctx.findViewById(R.id.osmmap);
		overlayManager = new WmsLayerBase(ctx, this);
		layers = new ArrayList<>(8);
	}
	
	// UTILITIES =================================================================================
	
	static String tileQuadKey(int x, int y, int levelOfDetail)
	{
		String quadKey = "";
		
		// Takes one digit per level, from the highest bit to the lowest. The x bit adds 1 and the
		// y bit adds 2. For example, x=3, y=5 at level 3 gives digits 2, 1, 3, which makes "213".
		// A level of 0 or less yields no digits.
		for (int i = levelOfDetail; i > 0; i--)
		{
			int digit = 0;
			int mask = 1 << (i - 1);
			if ((x & mask) != 0)
				digit++;
			if ((y & mask) != 0)
				digit += 2;
			quadKey += (char)('0' + digit);
		}
		return quadKey;
	}
	
	// WMS INTERFACE =============================================================================
	
	@Override
	public void onSourceChanged(WmsCapabilities caps) {
		if (activityRef.get() != null) activityRef.get().showToastResource(R.string.wms_connectedtoserver, 0, true);
	}
	
	@Override
	public void onRefresh() {
		// Clears the overlays before the toast, whether or not the activity still exists.
		clearOverlays();
		if (activityRef.get() != null) activityRef.get().showToastResource(R.string.wms_disconnectedfromserver, 0, true);
	}
	
	@Override
	public void setConfig(LayerConfigHost.LayerConfig config) {
	}
	
	@Override
	public void setBusy(boolean busy) {
		if (activityRef.get() == null) return;
		if (busy) {
			activityRef.get().showToastResource(R.string.string_download_cancelled, 0, false);
		} else {
			activityRef.get().showToastResource(R.string.wms_serverdidnotrespond, 0, false);
		}
	}
	
	@Override
	public void onMapChanged(MapChangeType type) {
		refreshTiles();
	}
	
	@Override
	public synchronized void onLayersUpdated(WmsServerRec sourceInfo, List<LayerItem> items, List<LayerItem> layers) {
		if (activityRef.get() == null) return;
		if (mapView == null) return;
		
		clearOverlays();
		WmsLayerFactory builder = new WmsLayerFactory<>(
				AppHelper.getAppContext(),
				sourceInfo,
				layers,
				OsmLayerEntry::new);
		builder.createLayers(
				this,
				this.layers
		);
		
		for (OsmLayerEntry e : this.layers) {
			// Tile source for zoom 0 to 19, with a tile size taken from the server record's
			// maxTextureSize.
			WmsTileSource source = new WmsTileSource("WMS", 0, 19, sourceInfo.maxTextureSize);
			// A receiver stub with no effect, so the provider array registers no broadcast
			// receivers.
			IRegisterReceiver dummyReceiver = new IRegisterReceiver() {
				@Override
				public void destroy() {
				}
				
				@Override
				public Intent registerReceiver(BroadcastReceiver r, IntentFilter filter) {
					return null;
				}
				
				@Override
				public void unregisterReceiver(BroadcastReceiver r) {
				}
			};
			// Each layer gets its own provider with 2 loader threads and a pending queue of 8. The
			// provider keeps the layer's rootLayer from this moment.
			WmsTileProvider provider = new WmsTileProvider(this, 2, 8, e, sourceInfo);
			MapTileProviderArray arrayProvider = new MapTileProviderArray(source, dummyReceiver, new MapTileModuleProviderBase[]{provider});
			TilesOverlay o = new TilesOverlay(arrayProvider, activityRef.get().getApplicationContext());
			// 0x2F888888 is a mostly transparent grey, shown while tiles load.
			o.setLoadingBackgroundColor(0x2F888888);
			mapView.getOverlays().add(o);
			// Both fields are stored so that refreshTiles and clearOverlays can reach the provider
			// and the overlay later.
			e.tileProvider = arrayProvider;
			e.overlay = o;
		}
		
		LayerBounds bounds = builder.getBounds();
		if (bounds != null) {
			LatLng g4 = new LatLng(bounds.getMaxX(), bounds.getMaxY());
			LatLng g3 = new LatLng(bounds.getMinX(), bounds.getMaxY());
			LatLng g2 = new LatLng(bounds.getMinX(), bounds.getMinY());
			LatLng g1 = new LatLng(bounds.getMaxX(), bounds.getMinY());
			
			PolylineOptions outline = new PolylineOptions();
			outline.color(255<<16);
			outline.width(1);
			outline.add(g4);
			outline.add(g3);
			outline.add(g2);
			outline.add(g1);
			outline.add(g4);
		}
		// Sets each new layer's version to the current zoom right away.
		refreshTiles();
	}
	
	// OTHERS ====================================================================================
	
	public void resume() {
		if (activityRef.get() == null) return;
		overlayManager.startLoad();		
	}
	
	public void setVisible(boolean visible) {
		if (mapView != null) {
			mapView.setVisibility(visible ? View.VISIBLE : View.GONE);
			// Hiding the view calls onLoadFinished on the manager. Showing it resyncs the tiles to
			// the current zoom.
			if (visible) refreshTiles();
			else overlayManager.onLoadFinished();
		}
	}
	
	public void refreshTiles() {
		if (mapView != null) {
			boolean flag = false;
			try {
				// Zoom 12.6 floors to version 12.
				int tile = (int) Math.floor(mapView != null ? mapView.getZoomLevelDouble() : 0);
				
				for (OsmWmsLayer.OsmLayerEntry e : layers)
					if (e.rootLayer.setVersion(tile))
						flag = true;
				
				if (flag) {
					for (OsmWmsLayer.OsmLayerEntry e : layers) {
						// Clearing the provider's cache makes osmdroid load the tiles again
						// through WmsTileLoader at the new version.
						e.tileProvider.clearTileCache();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Resets the rectangle, then adds up the loaded and cached tile counts over all entries.
	 */
	public void extendBounds(ScreenRect b) {
		b.reset();
		for (MapSource ms : layers) {
			WmsTileLayer w = ms.rootLayer;
			b.loadedTiles += w.getLoadedTileCount();
			b.cachedTiles += w.getCachedTileCount();
		}
	}
	
	public void applyTileSource() {
		if (mapView != null) {
			mapView.setVisibility(View.VISIBLE);
			mapView.setTilesScaledToDpi(true);
			// Hides the built-in zoom buttons. Pinch zoom and fling take over navigation.
			mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
			mapView.setMultiTouchControls(true);
			mapView.setFlingEnabled(true);
			if (activityRef.get() != null && mapView != null) {
				try {
					DrawPanelViewBase overlay = activityRef.get() == null ? null : activityRef.get().getDrawPanel();
					if (overlay != null) overlay.setOsmMap(mapView);
					PreferenceStore nav = activityRef.get() == null ? null : activityRef.get().getNavigationHelper();
					// Uses mmNormal when there is no navigation store, and mmOff when the store
					// holds no value.
					MapMode mode = nav == null ? MapMode.mmNormal : nav.getEnum("{EA4B7092-6A74-40d1-B24F-3EDFCC0696E9}", MapMode.mmOff, MapMode.class);
					SystemConfig cfg = SystemConfig.getInstance();
					
					// Provider ordinal 2 uses the standard osmdroid Mapnik tiles. Ordinals 3 and 4
					// choose between the Google and Bing sources by map mode. Any other provider
					// or mode leaves the current tile source in place.
					switch (cfg.getMapsProvider().ordinal()) {
						case 2:
							mapView.setTileSource(TileSourceFactory.MAPNIK);
							break;
						case 3:
							switch (mode.ordinal()) {
								case 1:
								{
									GoogleTerrainTileSource source = new GoogleTerrainTileSource(this, "Google", 1, 19, 256, ".png", new String[]{""});
									mapView.setTileSource(source);
								}
								break;
								
								case 2:
								{
									GoogleSatelliteTileSource source = new GoogleSatelliteTileSource(this, "Google", 1, 19, 256, ".png", new String[]{""});
									mapView.setTileSource(source);
								}
								break;
							}
						
							break;
						case 4:
							switch (mode.ordinal()) {
								case 1:
								{
									BingRoadTileSource source = new BingRoadTileSource(this, "Bing", 1, 19, 256, ".png", new String[]{""});
									mapView.setTileSource(source);
								}
								break;
								
								case 2:
								{
									BingAerialTileSource source = new BingAerialTileSource(this, "Bing", 1, 19, 256, ".png", new String[]{""});
									mapView.setTileSource(source);
								}
									break;
							}
							
							break;
					}
					if (mapView != null) {
						if (License.isVersionAtLeast(5)) {
							int alpha  = cfg.getMapsOpacity();
							// Opacity is stored as a percentage. For example, 80 becomes alpha
							// 0.8. It is applied only for license version 5 or higher.
							mapView.setAlpha((float) alpha / 100f);
						}
					}
					// Layout is reported ready only when the block above finished without an
					// exception.
					activityRef.get().onLayoutReady();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public synchronized void clearOverlays() {
		if (mapView == null) return;
		
		try {
			// Locks the list as well as this object, matching the lock on onLayersUpdated.
			synchronized (layers) {
				for (OsmWmsLayer.OsmLayerEntry e : layers) {
					MapView map = mapView;
					if (e.rootLayer != null) {
						e.rootLayer.dispose();
						e.rootLayer = null;
					}
					if (e.overlay != null) {
						// The overlay is disabled and removed from the map before its provider is
						// flushed and detached. Only the overlays this class added are removed.
						e.overlay.setEnabled(false);
						map.getOverlays().remove(e.overlay);
						e.overlay = null;
						e.tileProvider.clearTileCache();
						e.tileProvider.detach();
						e.tileProvider = null;
					}
				}
				// Empties the list even if an entry had already lost its overlay.
				layers.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// LAYER MANAGEMENT ==========================================================================
	
	public static final class OsmLayerEntry extends MapSource {
		
		public static final int typeId;
		
		static {
			typeId = 0;
		}
		
		/**
		 * Set in onLayersUpdated and reset to null in clearOverlays, together with the overlay.
		 */
		public MapTileProviderBase tileProvider;
		public Overlay overlay;
	}
	
}
