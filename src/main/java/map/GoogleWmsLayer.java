/*
 * Shows WMS layers as tile overlays on a Google map that lives in a SupportMapFragment inside the
 * activity's map container. initMap creates the fragment and asks for the map asynchronously, and
 * onMapReady stores it. Until then, map is null, and onLayersUpdated, refreshTiles, updateMapType
 * and clearOverlays do nothing. onLayersUpdated rebuilds the entries list, adds one TileOverlay
 * for each entry, draws the red bounds outline and fits the camera to it. Map changes call
 * refreshTiles, which passes the whole-number zoom to each layer and flushes the caches when any
 * layer changes. The activity is held weakly, so many entry points first check that it still
 * exists.
 */
package map;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.MapProvider;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.custom.maps.MapMode;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.wmslib.WmsServerRec;

import geom.ScreenRect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class GoogleWmsLayer
        implements OnMapReadyCallback, TileListener, LayerConfigHost, MapChangeListener {
    
    /**
     * Null until onMapReady runs. Most methods treat null as "nothing to do yet".
     */
    protected GoogleMap map;
    /**
     * Filled by WmsLayerFactory in onLayersUpdated and emptied only by clearOverlays. Both of
     * those methods lock this object, and clearOverlays also locks the list itself.
     */
    private final ArrayList<GoogleWmsLayer.GoogleLayerEntry> entries;
    protected final WeakReference<GeoBaseActivity> activityRef;
    /**
     * Created on the first initMap call and then reused, so the fragment is added to the container
     * only once.
     */
    protected SupportMapFragment mapFragment;
    protected final LinearLayout mapContainer;
    protected WmsLayerBase overlayManager;
    /**
     * True between a getMapAsync request and onMapReady, so that repeated initMap calls do not
     * queue extra callbacks.
     */
    protected boolean awaitingMap = false;
    /**
     * Outline of the layer bounds from the last onLayersUpdated. clearOverlays removes it.
     */
    private Polyline polyline;
    
    public GoogleWmsLayer(GeoBaseActivity ctx) {
        activityRef = new WeakReference<>(ctx);
        mapContainer = ctx.findViewById(R.id.layout_google_map);
        mapFragment = null;
        overlayManager = new WmsLayerBase(ctx, this);
        entries = new ArrayList<>(8);
    }
    
    /**
     * Does nothing until the map is ready. MapMode ordinals 1 and 2 become MAP_TYPE_NORMAL and
     * MAP_TYPE_SATELLITE, which are the same numbers. Any other mode leaves the map type alone,
     * but tiles are still refreshed.
     */
    private void updateMapType() {
        if (activityRef.get() == null) return;
        if (map == null) return;
        
        try {
            PreferenceStore nav = null;
            GeoBaseActivity a = activityRef.get();
            if (a != null) nav = a.getNavigationHelper();
            
            if (nav != null) {
                int type;
                
                // Reads the stored map mode, falling back to mmOff when nothing is stored, and
                // switches on its ordinal.
                switch (nav.getEnum("{EA4B7092-6A74-40d1-B24F-3EDFCC0696E9}", MapMode.mmOff, MapMode.class).ordinal()) {
                case 1:
                    type = GoogleMap.MAP_TYPE_NORMAL;
                    break;
                
                case 2:
                    type = GoogleMap.MAP_TYPE_SATELLITE;
                    break;
                
                default:
                    type = -1;
                }
                
                if (type != -1) map.setMapType(type);
                // Runs whenever a navigation store exists, even when the map type was left
                // unchanged.
                refreshTiles();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onSourceChanged(WmsCapabilities caps) {
        // Only shows a connection toast and does not touch the overlays.
        if (activityRef.get() != null) activityRef.get().showToastResource(R.string.wms_connectedtoserver, 0, true);
    }
    
    @Override
    public void onRefresh() {
        // Overlays are removed before the toast, and this also happens when the activity is
        // already gone.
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
        if (map == null) return;
        
        // Empties entries first, so the factory appends only the new layers.
        clearOverlays();
        // The constructor reference lets the factory create GoogleLayerEntry objects, whose
        // rootLayer then supplies the tile provider below.
        WmsLayerFactory builder = new WmsLayerFactory<>(
                AppHelper.getAppContext(),
                sourceInfo,
                layers,
                GoogleLayerEntry::new);
        builder.createLayers(
                this,
                entries
        );
        for (GoogleLayerEntry e : entries) {
            TileOverlayOptions opt = new TileOverlayOptions();
            opt.tileProvider(e.rootLayer.getTileProvider());
            // Uses the server's timeout value as a percentage of transparency. For example, 30
            // gives 0.3.
            float t = ((float) sourceInfo.timeout) / 100.0f;
            opt.transparency(t);
            e.tileOverlay = map.addTileOverlay(opt);
        }
        
        LayerBounds bounds = builder.getBounds();
        if (bounds != null) {
            // The four corners are built with X values in the first (latitude) argument of LatLng
            // and Y values in the second.
            LatLng g4 = new LatLng(bounds.getMaxX(), bounds.getMaxY());
            LatLng g3 = new LatLng(bounds.getMinX(), bounds.getMaxY());
            LatLng g2 = new LatLng(bounds.getMinX(), bounds.getMinY());
            LatLng g1 = new LatLng(bounds.getMaxX(), bounds.getMinY());
            
            PolylineOptions outline = new PolylineOptions();
            // 0xFFFF0000 is opaque red.
            outline.color(0xFFFF0000);
            outline.width(1);
            outline.add(g4);
            outline.add(g3);
            outline.add(g2);
            outline.add(g1);
            // Repeating the first corner closes the rectangle.
            outline.add(g4);
            polyline = map.addPolyline(outline);
            
            LatLngBounds.Builder fitter = new LatLngBounds.Builder();
            fitter.include(g4);
            fitter.include(g3);
            fitter.include(g2);
            fitter.include(g1);
            
            // Fits all four corners into view with a 32 pixel margin on each side.
            CameraUpdate upd = CameraUpdateFactory.newLatLngBounds(fitter.build(), 32);
            map.moveCamera(upd);
        }
        // Sets each new layer's version to the current zoom right away.
        refreshTiles();
    }
    
    public void resume() {
        if (activityRef.get() == null) return;
        // Hands loading to the WmsLayerBase that was built with this object.
        overlayManager.startLoad();
    }
    
    public void setVisible(boolean visible) {
        if (mapContainer != null) {
            // Hiding the container calls onLoadFinished on the manager. Showing it resyncs the
            // tiles to the current zoom.
            mapContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) refreshTiles();
            else overlayManager.onLoadFinished();
        }
    }
    
    /**
     * Uses the floor of the camera zoom as the version, e.g. 14.7 gives 14. Overlays are refreshed only
     * if at least one layer reports a change, and then all of them are.
     */
    public void refreshTiles() {
        if (map != null) {
            boolean flag = false;
            try {
                // The inner null check repeats the outer one. Zoom 14.7 floors to version 14.
                int tile = (int) Math.floor(map != null ? map.getCameraPosition().zoom : 0);
                
                // The loop continues after the first change so that every layer receives the new
                // version.
                for (GoogleWmsLayer.GoogleLayerEntry e : entries)
                    if (e.rootLayer.setVersion(tile))
                        flag = true;
                
                if (flag) {
                    for (GoogleWmsLayer.GoogleLayerEntry e : entries) {
                        e.tileOverlay.clearTileCache();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public void extendBounds(ScreenRect b) {
        // Despite the name, this resets the rectangle and then sums the loaded and cached tile
        // counts over all entries. With no entries, it stays at its reset values.
        b.reset();
        for (MapSource ms : entries) {
            WmsTileLayer w = ms.rootLayer;
            b.loadedTiles += w.getLoadedTileCount();
            b.cachedTiles += w.getCachedTileCount();
        }
    }
    
    // Called once the map fragment has its map ready.
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            GeoBaseActivity a = activityRef.get();
            if (a == null) return;
            
            // Stored before anything else, so later failures in this method still leave the map
            // usable by the other methods.
            map = googleMap;
            awaitingMap = false;
            // Turns all gestures back on, although initMap created the fragment with every gesture
            // disabled.
            googleMap.getUiSettings().setAllGesturesEnabled(true);
            map.setBuildingsEnabled(false);
            SystemConfig cfg = SystemConfig.getInstance();
            
            // The draw panel is attached and the map type applied only when Google Maps is the
            // configured provider.
            if (cfg.getMapsProvider() == MapProvider.GoogleMaps) {
                DrawPanelViewBase overlay = a ==   null ? null : a.getDrawPanel();
                if (overlay != null) overlay.attachGoogleMap(map, mapFragment);
                updateMapType();
            }
            if ((a != null) && (mapContainer != null)) {
                if (License.isVersionAtLeast(5)) {
                    int alpha  = cfg.getMapsOpacity();
                    // Opacity is stored as a percentage. For example, 80 becomes alpha 0.8. It is
                    // applied only for license version 5 or higher.
                    mapContainer.setAlpha((float) alpha / 100f);
                }
            }
            // Tells the activity that layout is ready. A second initMap call on a ready map
            // repeats this through onMapReady.
            a.onLayoutReady();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The first call adds the fragment and requests the map asynchronously. Later calls reapply
     * setup through onMapReady if the map exists. Otherwise they request again, unless awaitingMap shows a
     * request is already pending.
     */
    public void initMap() {
        try {
            if (activityRef.get() == null) return;
            if (mapContainer == null) return;
            
            // Makes the container visible on every call, before the fragment exists.
            mapContainer.setVisibility(View.VISIBLE);
            if (mapFragment == null) {
                try {
                    GoogleMapOptions opt = new GoogleMapOptions();
                    opt.compassEnabled(false);
                    opt.rotateGesturesEnabled(false);
                    opt.scrollGesturesEnabled(false);
                    opt.tiltGesturesEnabled(false);
                    opt.zoomControlsEnabled(false);
                    opt.zoomGesturesEnabled(false);
                    
                    FragmentManager fmt = activityRef.get().getSupportFragmentManager();
                    mapFragment = SupportMapFragment.newInstance(opt);
                    FragmentTransaction tran = fmt.beginTransaction();
                    tran.add(R.id.layout_google_map, mapFragment);
                    tran.commit();
                    
                    // Set before getMapAsync so that a nested or repeated initMap does not request
                    // the map twice.
                    awaitingMap = true;
                    mapFragment.getMapAsync(this);
                } catch (Exception e) {
                    // Reset on failure so that a later initMap may retry through the else branch
                    // when the fragment was already created.
                    awaitingMap = false;
                    e.printStackTrace();
                }
            } else {
                GoogleMap old = map;
                if (old == null) {
                    if (!awaitingMap) {
                        awaitingMap = true;
                        mapFragment.getMapAsync(this);
                    }
                } else {
                    onMapReady(old);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Disposes each layer and its overlay, empties the list and removes the outline before calling
     * map.clear(). Without a map, nothing is cleared and entries are kept.
     */
    public synchronized void clearOverlays() {
        // Without a map, entries are kept as they are, and they are still there for the next call.
        if (map == null) return;
        
        try {
            // Locks the list in addition to the method's own lock on this object.
            synchronized (entries) {
                for (GoogleWmsLayer.GoogleLayerEntry e : entries) {
                    if (e.rootLayer != null) {
                        // Each layer is disposed and its field nulled so that the entry holds no
                        // layer afterwards.
                        e.rootLayer.dispose();
                        e.rootLayer = null;
                    }
                    if (e.tileOverlay != null) {
                        // Hides the overlay and empties its cache before removing it from the map.
                        e.tileOverlay.setVisible(false);
                        e.tileOverlay.clearTileCache();
                        e.tileOverlay.remove();
                        e.tileOverlay = null;
                    }
                }
                entries.clear();
                if (polyline != null) {
                    polyline.remove();
                    polyline = null;
                }
                // map.clear() also removes every other shape and overlay on the map, not only the
                // ones tracked here.
                map.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A MapSource that also remembers the TileOverlay created for its layer on the Google map.
     */
    public static final class GoogleLayerEntry extends MapSource {
        
        /**
         * Set to 0 in the static block and never changed.
         */
        public static final int typeId;
        
        static {
            typeId = 0;
        }
        
        /**
         * Set in onLayersUpdated and reset to null in clearOverlays.
         */
        public TileOverlay tileOverlay;
    }
}
