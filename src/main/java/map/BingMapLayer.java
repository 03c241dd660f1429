/*
 * Shows a raster MapView inside the activity's map LinearLayout, building it on first use and
 * styling it from a stored map-mode preference. handleMapEvent creates and configures the view,
 * then calls refreshMap. refreshMap hands the view to the draw panel, applies style and alpha, and
 * tells the activity the layout is ready. The activity is held weakly and each entry point catches
 * and prints its own exceptions. The tile-listener and layer-config callbacks do nothing, and the
 * source list the other methods iterate starts empty.
 */
package map;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.microsoft.maps.MapProjection;
import com.microsoft.maps.MapRenderMode;
import com.microsoft.maps.MapStyleSheet;
import com.microsoft.maps.MapStyleSheets;
import com.microsoft.maps.MapUserInterfaceOptions;
import com.microsoft.maps.MapView;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.MapProvider;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.wmslib.WmsServerRec;

import app.activity.License;
import app.activity.PreferenceStore;
import app.map.overlay.MapChangeListener;
import app.map.overlay.MapChangeType;
import app.tiles.LayerConfigHost;
import app.tiles.LayerItem;
import app.tiles.MapSource;
import app.tiles.TileListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import geom.ScreenRect;

import unnamed.AntennaCodes;

import wms.capabilities.WmsCapabilities;

public class BingMapLayer implements TileListener, LayerConfigHost, MapChangeListener {
    public static final class BingMapSource extends MapSource {

    }

    private final WeakReference<GeoBaseActivity> activityRef;
    private final LinearLayout container;
    /**
     * onMapChanged and extendBounds consult these sources; nothing here adds to the list.
     */
    private final ArrayList<BingMapSource> listeners;
    /**
     * handleMapEvent creates the view lazily, and it is null until then; users check for that or
     * rely on their catch.
     */
    public MapView mapView = null;

    public BingMapLayer(GeoBaseActivity activity) {
        activityRef = new WeakReference<>(activity);
        container = activity.findViewById(R.id.layout_bing_map);
        new WeakReference<>(activity);
        new WeakReference<BingMapLayer>(this);
        listeners = new ArrayList<BingMapSource>(8);
    }

    /**
     * Maps the stored mode by ordinal: 0 empty, 1 road canvas light, 2 aerial, 3 road light,
     * anything else empty, with mmOff passed as the default. It expects mapView to exist;
     * otherwise the exception is caught and printed.
     */
    private void updateMapStyle() {
        if (activityRef.get() == null)
            return;

        try {
            PreferenceStore preferences = activityRef.get().getNavigationHelper();
            if (preferences != null) {
                com.bratania.custom.maps.MapMode mapMode = preferences.getEnum("{EA4B7092-6A74-40d1-B24F-3EDFCC0696E9}", com.bratania.custom.maps.MapMode.mmOff, com.bratania.custom.maps.MapMode.class);

                MapStyleSheet theme = null;
                switch (mapMode.ordinal()) {
                    case 0:
                        theme = MapStyleSheets.empty();
                        break;
                    case 1:
                        theme = MapStyleSheets.roadCanvasLight();
                        break;
                    case 2:
                        theme = MapStyleSheets.aerial();
                        break;
                    case 3:
                        theme = MapStyleSheets.roadLight();
                        break;
                    default:
                        theme = MapStyleSheets.empty();
                        break;
                }

                mapView.setMapStyleSheet(theme);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onMapChanged(MapChangeType changeType) {
        if (mapView == null)
            return;

        try {
            boolean repaint = false;

            // Zoom is floored, so 12.7 is checked against each source as level 12.
            int zoom = (int) Math.floor(mapView.getZoomLevel());

            for (BingMapSource sr : listeners) {
                if (sr.rootLayer.isVisibleAt(zoom))
                    repaint = true;
            }

            if (repaint) {
                Iterator<BingMapSource> iterator = this.listeners.iterator();
                if (iterator.hasNext()) {
                    // No source is ever added to the list, so this point is not reached
                    iterator.next().getClass();
                    throw new NullPointerException();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setConfig(LayerConfig config) {

    }

    @Override
    public void onSourceChanged(WmsCapabilities caps) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void setBusy(boolean busy) {

    }

    @Override
    public void onLayersUpdated(WmsServerRec newServer, List<LayerItem> layerList, List<LayerItem> selectedItems) {

    }

    /**
     * Hiding also blanks the map style. Showing does not restore it; the next refreshMap does,
     * when the provider is BingMapsNew.
     */
    public void setVisible(boolean visible) {
        try {
            if (container != null) {
                container.setVisibility(visible ? LinearLayout.VISIBLE : LinearLayout.GONE);
                if (mapView != null) {
                    if (!visible) {
                        mapView.setMapStyleSheet(MapStyleSheets.empty());
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Resets rc and adds the root layer width and height of every source; with no sources rc is
     * left as reset.
     */
    public void extendBounds(ScreenRect rc) {
        rc.reset();

        for (MapSource source : this.listeners) {
            rc.width += source.rootLayer.getWidth();
            rc.height += source.rootLayer.getHeight();
        }
    }

    /**
     * With a container, it makes the container visible, builds the MapView on the first call only
     * and refreshes it on every call. Without a container, a mode that AntennaCodes.decode maps to
     * 1 resumes an existing view instead.
     */
    public void handleMapEvent(int mode, Bundle savedInstanceState) {
        GeoBaseActivity activity = activityRef.get();
        if (activity == null)
            return;

        try {
            if (container != null)
            {
                container.setVisibility(LinearLayout.VISIBLE);

                if (mapView == null) {
                    mapView  = new MapView(activity, MapRenderMode.RASTER);
                    // The credentials key comes from a string resource and is set before the view
                    // is attached and created.
                    mapView.setCredentialsKey(activity.getResources().getString(R.string.bing_apikey));

                    LinearLayout mapLayout = activity.findViewById(R.id.layout_bing_map);
                    mapLayout.addView(mapView);

                    // onCreate receives the saved state before the remaining options are applied.
                    mapView.onCreate(savedInstanceState);

                    mapView.setBuildingsVisible(false);
                    mapView.setBusinessLandmarksVisible(false);

                    // These options hide the buttons and turn off pan, zoom, rotate and tilt
                    // gestures, so the map cannot be moved by touch.
                    MapUserInterfaceOptions options = mapView.getUserInterfaceOptions();
                    options.setCompassButtonVisible(false);
                    options.setZoomButtonsVisible(false);
                    options.setZoomGestureEnabled(false);
                    options.setPanGestureEnabled(false);
                    options.setPanGestureEnabled(false);
                    options.setRotateGestureEnabled(false);
                    options.setTiltButtonVisible(false);
                    options.setTiltGestureEnabled(false);

                    mapView.setMapProjection(MapProjection.WEB_MERCATOR);
                }

                refreshMap(mapView);
            }
            else if (AntennaCodes.decode(mode) == 1)
            {
                try {
                    MapView mapView = this.mapView;
                    if (mapView != null)
                    {
                        mapView.onResume();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the BingMapsNew provider gets the view passed to the draw panel and the stored style.
     * Alpha is applied when a view exists and the licence version is at least 5. If the activity
     * has been collected, the onLayoutReady call throws and is caught below.
     */
    public void refreshMap(MapView mapView) {
        try {
            MapProvider provider = SystemConfig.getInstance().getMapsProvider();

            if(provider == MapProvider.BingMapsNew) {
                DrawPanelViewBase panel = null;

                GeoBaseActivity activity = activityRef.get();
                if (activity != null)
                    panel = activity.getDrawPanel();

                if (panel != null)
                    panel.setBingMap(mapView);

                updateMapStyle();
            }

            if (this.mapView != null && License.isVersionAtLeast(5))
                this.mapView.setAlpha(SystemConfig.getInstance().getMapAlpha());

            activityRef.get().onLayoutReady();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
