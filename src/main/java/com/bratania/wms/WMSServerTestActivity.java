/*
 * Finds a WMS server record by the runtime id in the intent and shows a background map view;
 * without a positive id the screen closes at once. onCreate resets the map view, dispatches the
 * current map provider to it with the saved state, hides street view, and starts a
 * self-rescheduling task on the main looper that shows tile counts. The record is handed out
 * through buildWmsServerRec, and onBackgroundMapReady dispatches the provider again. finish stops
 * the primary map, and onDestroy cancels the task and destroys the map.
 */
package com.bratania.wms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.MapProvider;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.custom.SearchableSpinner;
import com.bratania.custom.maps.BackgroundMapView;
import com.bratania.wmslib.WmsServerRec;

import geom.ScreenRect;

import text.StringFormat;

import app.tiles.LayerConfigHost;

/**
 * This activity tests content from a wms server by displaying it in a
 * background map view.
 */
public class WMSServerTestActivity extends GeoBaseActivity implements LayerConfigHost {

    @BindView(R.id.layerlist)
    SearchableSpinner spnLayers;

    @BindView(R.id.pending_tiles)
    TextView tvPendingTilesInfo;

    @BindView(R.id.serverinfo)
    TextView tvServerInfo;

    protected BackgroundMapView mapView;

    /**
     * Looked up once in onCreate and returned by buildWmsServerRec.
     */
    private WmsServerRec serverRec;

    // ==========================================================================
    // Tile info updater
    // ==========================================================================
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tileInfoUpdater = new Runnable() {
        @Override
        public void run() {
            // Times how long building the map state takes, with a floor of 100 ms, to pace the
            // next update.
            long t0 = System.currentTimeMillis();
            BackgroundMapView mapView = WMSServerTestActivity.this.mapView;
            ScreenRect r = mapView != null ? mapView.createMapState() : null;
            long t1 = System.currentTimeMillis() - t0;
            t1 = Math.max(100, t1);

            String message = "";
            if (r != null) {
                // With loaded tiles, the message shows both loaded and cached counts; otherwise it
                // shows only the cached count. Without a map state, the text is cleared.
                if (r.loadedTiles > 0)
                    message = StringFormat.format(getString(R.string.wms_tileinfo1),
                            r.loadedTiles, r.cachedTiles);
                else
                    message = StringFormat.format(getString(R.string.wms_tileinfo2), r.cachedTiles);
            }
            // Safe to touch the view here because the handler runs on the main looper.
            tvPendingTilesInfo.setText(message);

            //repeat
            t1 = Math.min(t1 * 5, 3000);
            handler.postDelayed(this, t1);
        }
    };

    // ==========================================================================
    // LayerConfigHost implementation
    // ==========================================================================
    @Override
    public void setConfig(LayerConfig config) {
        config.title.equalsIgnoreCase(config.url);
    }

    // ==========================================================================
    // Event handlers
    // ==========================================================================
    @OnClick
    @Optional
    void OnBtnBack() {
        finish();
    }

    @OnClick
    @Optional
    void OnBtnClose() {
        finish();
    }

    @Override
    public void onLayoutReady() {
        if (mapView != null)
            mapView.scheduleMapRefresh();
    }

    @Override
    public void onBackgroundMapReady(BackgroundMapView mapView) {
        // Checks and uses the field set in onCreate rather than the mapView parameter.
        if (this.mapView != null) {
            MapProvider mapProvider = SystemConfig.getInstance().getMapsProvider();
            this.mapView.dispatchMapEvent(mapProvider, 2, null);
        }
    }

    @Override
    public void finish() {
        // The null check matters because onCreate calls finish before mapView is assigned when the
        // id is invalid.
        if (mapView != null)
            mapView.stopPrimaryMap();
        super.finish();
    }

    // ==========================================================================
    // Activity life cycle
    // ==========================================================================
    @Override
    public WmsServerRec buildWmsServerRec() {
        return this.serverRec;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wmsserver_test);

        ButterKnife.bind(this,getWindow().getDecorView());

        int runtimeId = getIntent().getIntExtra("int_runtimeid", 0);
        // A missing extra defaults to 0; returning here also means the tile updater is never
        // posted.
        if (runtimeId < 1) {
            finish();
            return;
        }

        serverRec = WmsServerStore.getInstance().findByRuntimeId(runtimeId);

        //init background map view and apply the correct map-provider
        mapView = (BackgroundMapView) findViewById(R.id.bkgnd_map_view);
        MapProvider mapProvider = SystemConfig.getInstance().getMapsProvider();
        if (mapView != null)
            mapView.resetMapState();

        if (mapView != null) {
            mapView.dispatchMapEvent(mapProvider, 1, savedInstanceState);
            mapView.hideStreetView();
        }

        // The first update runs after 10 ms and then reschedules itself.
        handler.postDelayed(tileInfoUpdater, 10);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
        try {
            BackgroundMapView mapView = this.mapView;
            if (mapView != null)
                mapView.lowMemoryMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the runnable would keep reposting itself and keep a reference to the
        // destroyed activity.
        handler.removeCallbacks(tileInfoUpdater);
        BackgroundMapView mapView = this.mapView;
        if (mapView != null)
            mapView.destroyMap();
    }
}
