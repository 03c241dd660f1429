/*
 * Hosts a survey screen that stacks a draw panel over an optional OpenGL surface and a background
 * map view, and routes lifecycle events, toolbar buttons, map-change notifications and compass
 * headings into them. onCreate gets the projection store, inflates and binds the layout, and calls
 * the subclass hooks setupViews and attachSensorHub. It then applies map visibility, button
 * listeners and the map provider, and finally calls onPostSetup. The map-change listener and the
 * compass listener are registered in onResume and removed in onPause. The background map follows
 * each start, stop, pause, save, destroy and low-memory callback. A map mode stored under one
 * preference key decides the panel background, which map events are dispatched and which button
 * icon is shown.
 */
package com.bratania.survey;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.microsoft.maps.MapView;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseSensorsActivity;
import com.bratania.calibration.imu.IMUMagneticInitializationActivity;
import com.bratania.calibration.imu.IMUTiltInitializationActivity;
import com.bratania.cube.CubeApplication;
import com.bratania.cube.config.MapProvider;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.custom.maps.BackgroundMapView;
import com.bratania.custom.maps.MapMode;
import com.bratania.setting.MapProviderConfigActivity;
import com.bratania.survey.compass.CompassListener;
import com.bratania.survey.compass.CompassSensor;
import com.bratania.survey.compass.SimpleCompass;
import com.bratania.survey.fragment.AcqBarManager;

import app.activity.AppHelper;
import app.activity.License;
import app.activity.PreferenceStore;
import app.map.overlay.MapChangeListener;
import app.map.overlay.MapChangeType;
import app.map.overlay.ScreenMapConverter;
import app.map.overlay.ScreenProjection;
import app.survey.buttons.LocationModeClickListener;
import app.survey.buttons.MapTypeToggleListener;
import app.survey.buttons.PanelProvider;
import app.survey.buttons.PanelZoomListener;
import app.survey.buttons.SidePanelToggle;
import app.survey.buttons.WeakActivityHolder;
import app.survey2.ServiceSettings;
import maps.delegate.StreetViewPanorama;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * Subclasses supply setupViews, which must assign drawPanel, plus attachSensorHub, onPostSetup and
 * applyHeadingDegrees. The implemented interfaces let the acquisition bar, draw panel and
 * side-panel toggles call back into this activity.
 */
public abstract class BaseSurveyActivity extends GeoBaseSensorsActivity implements AcqBarManager.ValueSource, PanelStatusCallback, DrawPanelViewBase.ViewCallback, WeakActivityHolder.ToolbarCallback, PanelProvider {

    public static final int DEFAULT_MODE = 0;

    /**
     * Passed to setContentView in onCreate, so a subclass must assign it in a field initializer or
     * before calling super.onCreate.
     */
    protected int layoutId = 1;
    /**
     * Taken from the active project data source's store in onCreate and in
     * initActiveProjectDataSource; it is used as a ScreenMapConverter for registering the
     * map-change listener.
     */
    protected ScreenProjection sensorHub;
    protected DrawPanelViewBase drawPanel;
    protected BackgroundMapView backgroundMapView;
    protected GLSurfaceView glSurfaceView;
    protected SurfaceHolder surfaceHolder;
    protected GLRenderer renderer;
    protected String defaultName = "NoName";
    /**
     * Becomes the project name when none is set, before the data source is opened.
     */
    protected String defaultPrefix = "srvsmc";
    /**
     * Starts true, is cleared at the end of onResume and is set again in onPause.
     */
    protected boolean paused = true;
    /**
     * Created in bindButtons, where one instance serves both side-bar buttons; its state is saved
     * in onDestroy.
     */
    protected SidePanelToggle barController = null;
    //------- Compass
    protected CompassSensor compassSensor;

    /**
     * Notifies the draw panel first, then the background map when one exists; it receives changes
     * only between onResume and onPause.
     */
    private final MapChangeListener mapChangeListener = new MapChangeListener() {
        @Override
        public void onMapChanged(MapChangeType changeType) {
            drawPanel.onMapChanged(changeType);
            final int brand = AppHelper.variant;
            if (backgroundMapView != null) {
                backgroundMapView.onMapChanged(changeType);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched before setContentView so that setupViews and attachSensorHub already see the
        // store.
        sensorHub = getActiveProjectDataSource().getStore();
        setContentView(layoutId);
        final int bindState = 0;
        // Binding runs after setContentView and before setupViews, so annotated views resolve from
        // the inflated layout.
        ButterKnife.bind(this, this.getWindow().getDecorView());
        // Sustained performance mode exists only from API 26, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().setSustainedPerformanceMode(true);
        }

        setupViews();
        attachSensorHub(sensorHub);
        // Throws with the message if setupViews left drawPanel unset, because every following step
        // dereferences it.
        Objects.requireNonNull(drawPanel, "DPV is null");
        drawPanel.setProject(getActiveProjectDataSource());
        drawPanel.callback = new WeakReference<>(this);
        // callback.get() is this activity, which is still alive here; with the base
        // getNavigationHelper the value is null.
        drawPanel.hostConfig = drawPanel.callback.get().getNavigationHelper();
        // These lookups must come before applyMapVisibility, which needs glSurfaceView to build
        // the renderer and backgroundMapView to dispatch events.
        glSurfaceView = findViewById(R.id.glView);
        backgroundMapView = findViewById(R.id.bkgnd_map_view);
        // Event 1 builds the GL renderer once and hands the saved state on to the background map.
        // The stored mode is read here, before applyMapProvider rewrites it.
        applyMapVisibility(1, savedInstanceState);
        bindButtons();
        applyMapProvider();

        // Runs last, so the subclass sees views, buttons and map state already set.
        onPostSetup();

        //reset flags
        if (!((Object) this instanceof IMUMagneticInitializationActivity))
            IMUMagneticInitializationActivity.launchSucceeded = false;
        // Like the magnetic check, the tilt flag is left untouched only when this activity is
        // itself the tilt initialization screen.
        if (!((Object) this instanceof IMUTiltInitializationActivity))
            IMUTiltInitializationActivity.resultReceived = false;
    }

    // Called at the end of onCreate() and after the map provider configuration returns.
    public abstract void onPostSetup();

    /**
     * One SidePanelToggle is shared by both bar buttons, and refreshBars syncs them at once. A
     * single PanelZoomListener serves all four zoom buttons.
     */
    protected void bindButtons() {

        setOnClickById(R.id.btnLeftBar, barController = new SidePanelToggle(this, defaultName));
        setOnClickById(R.id.btnRightBar, barController);
        barController.refreshBars();

        MapTypeToggleListener mapTypeToggleListener = new MapTypeToggleListener(this);
        setOnClickById(R.id.btnMapMode, mapTypeToggleListener);
        // The long-click on the map-mode button is registered only when the license is at least
        // version 5 or is expired.
        if (License.isVersionAtLeast(5) || License.isExpired()) {
            setButtonLongClick(R.id.btnMapMode, mapTypeToggleListener);
        }
        // --- followme
        setOnClickById(R.id.btnFollowMeOnOff, new LocationModeClickListener(this));
        // --- Zoom
        PanelZoomListener zoom = new PanelZoomListener(this);
        setOnClickById(R.id.btnZoomIn, zoom);
        setOnClickById(R.id.btnZoomAll, zoom);
        setOnClickById(R.id.btnZoomOut, zoom);
        setOnClickById(R.id.btnZoomAuto, zoom);
    }

    /** The long-click counterpart of setOnClickById. */
    protected void setButtonLongClick(int viewId, View.OnLongClickListener listener) {
        // A layout without the given id is skipped silently, so screens that lack a button don't
        // fail.
        View view = findViewById(viewId);
        if (view != null)
            view.setOnLongClickListener(listener);
    }

    @Override
    public boolean canHandleButton(int id) {
        // Accepts every id; onButtonPressed does nothing here, so subclasses override both to
        // react.
        return true;
    }

    @Override
    public void onButtonPressed(int id) {
    }

    public void refreshDrawPanel() {
        if (drawPanel != null) drawPanel.invalidate();
        final int brand = AppHelper.variant;
    }

    public void openMapProviderConfig() {

        // Uses request code 1. On an OK result it repeats the onCreate map steps with event 1 and
        // no saved state. The renderer already exists by then, so only the map settings are
        // re-applied, and onPostSetup runs again and must tolerate repeated calls.
        Intent intent = new Intent(this, MapProviderConfigActivity.class);
        startTrackedActivity(intent, 1, new ActivityResultHandler() {
            @Override
            public void onOkResult(Intent data) {
                applyMapVisibility(1, null);
                applyMapProvider();
                onPostSetup();
            }
        });
    }

    @Override
    public void finish() {
        // Exceptions are only printed, so super.finish always runs after the compass listener is
        // detached and the primary map is stopped.
        try {
            if (compassSensor != null) {
                compassSensor.removeListener(compassListener);
            }
            if (backgroundMapView != null) {
                backgroundMapView.stopPrimaryMap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    protected abstract void attachSensorHub(ScreenProjection sensorHub);

    protected abstract void setupViews();

    /**
     * Empty hook for subclasses.
     */
    public void onViewsReady() {
    }

    //-------------------------------project hooks----------

    @Override
    protected void initActiveProjectDataSource() {
        // A null or empty name falls back to defaultPrefix before the superclass opens the data
        // source; sensorHub is then refreshed from the new source's store.
        if (this.projectName == null || this.projectName.isEmpty()) {
            this.projectName = defaultPrefix;
        }

        super.initActiveProjectDataSource();

        sensorHub = getActiveProjectDataSource().getStore();
    }

    public ScreenProjection getSensorHub() {
        // Falls back to the shared ScreenProjection instance when no project store was set.
        if (sensorHub == null) {
            sensorHub = ScreenProjection.getInstance();
        }
        return sensorHub;
    }

    @Override
    protected void onPause() {
        // The listener is removed before super.onPause, so no map changes reach the panels while
        // paused. The compass listener and the map are then paused as well.
        final ScreenMapConverter projection = sensorHub;
        if (projection != null) {
            projection.removeListener(mapChangeListener);
        }
        super.onPause();
        paused = true;
        if (compassSensor != null) {
            compassSensor.removeListener(compassListener);
        }

        if (backgroundMapView != null) {
            backgroundMapView.pauseMap();
        }
    }

    @Override
    protected void onResume() {
        // The reverse of onPause: re-register the listener, re-apply visibility with event 2
        // (reading the stored mode again), resume the map, then reattach the compass.
        super.onResume();
        final ScreenMapConverter projection = sensorHub;
        if (projection != null) {
            projection.setListener(mapChangeListener);
        }
        applyMapVisibility(2, null);
        if (backgroundMapView != null) {
            backgroundMapView.resumeMap();
        }
        paused = false;
        if (compassSensor != null) {
            compassSensor.addListener(compassListener, true);
        }
    }

    /**
     * Normalizes the stored map mode to what the provider ordinal allows, and acts only when a
     * store exists and the mode isn't mmOff. Ordinal 1 keeps any mode. Ordinals 2 and 6 turn
     * satellite and street view into mmNormal. Ordinals 3 and 4 turn only street view into
     * mmNormal. Any other ordinal forces mmOff. For example, a stored mmSatellite under ordinal 2
     * becomes mmNormal, and under ordinal 3 it stays mmSatellite.
     */
    private void applyMapProvider() {
        final MapMode mmSatellite = MapMode.mmSatellite;
        final MapMode mmStreetView = MapMode.mmStreetView;
        // The fallback written whenever the stored mode is rejected by the switch.
        MapMode newMapMode = MapMode.mmNormal;

        final SystemConfig config = SystemConfig.getInstance();
        final PreferenceStore storage = getNavigationHelper();
        if (storage != null) {
            final MapMode oldMapMode = storage.getEnum("{EA4B7092-6A74-40d1-B24F-3EDFCC0696E9}", MapMode.mmOff, MapMode.class);
            if (oldMapMode != MapMode.mmOff) {
                // keep the stored mode only where the current provider supports it
                switch (config.getMapsProvider().ordinal()) {
                    case 1:
                        newMapMode = oldMapMode;
                        break;
                    case 2:
                    case 6:
                        if (oldMapMode != mmSatellite && oldMapMode != mmStreetView) {
                            newMapMode = oldMapMode;
                        }
                        break;
                    case 3:
                    case 4:
                        if (oldMapMode != mmStreetView) {
                            newMapMode = oldMapMode;
                        }
                        break;
                    default:
                        newMapMode = MapMode.mmOff;
                        break;
                }
                // The result is written back even when unchanged.
                storage.putValue("{EA4B7092-6A74-40d1-B24F-3EDFCC0696E9}", newMapMode);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        if (backgroundMapView != null) {
            // Lets the background map add its own state to the bundle that onCreate later passes
            // on through applyMapVisibility.
            backgroundMapView.saveMapState(outBundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (backgroundMapView != null) {
            // The map's start and stop follow the activity's onStart and onStop.
            backgroundMapView.startMap();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (backgroundMapView != null) {
            backgroundMapView.stopMap();
        }
    }

    //------------------------------------------------Mapper

    public void updateFollowMeButton() {
        // The icon shows the stored follow-me flag, which defaults to false. Nothing changes when
        // the button or the store is missing.
        final ImageButton btnFollow = findViewById(R.id.btnFollowMeOnOff);
        if (btnFollow != null) {
            PreferenceStore storage = getNavigationHelper();
            if (storage != null) {
                boolean s = storage.getBoolean("{E7312C41-44BF-40ef-856B-2DE1B07E668B}", false);
                btnFollow.setImageResource(s ?
                        R.drawable.followme_on :
                        R.drawable.followme_off);
            }
        }
    }

    /** The draw panel's view mode (DEFAULT_MODE unless the screen has others). */
    public int getViewMode() {
        return DEFAULT_MODE;
    }

    public int getUnitType() {
        return 1;
    }

    @Override
    public Object lookup(String id) {
        return null;
    }

    @Override
    public void onTouchActionChanged(DrawPanelViewBase.TouchAction action) {
    }

    @Override
    public PreferenceStore getNavigationHelper() {
        // Returns null here, so every branch in this class that reads the stored map mode or flags
        // is skipped unless a subclass returns a store.
        return null;
    }


    // model
    @Override
    public DrawPanelViewBase getDrawPanel() {
        return drawPanel;
    }

    @Override
    public DrawPanelViewBase getDrawPanel2() {
        // Both getters return the same panel.
        return drawPanel;
    }

    @Override
    protected void onSetupWindow() {
    }

    //----------------------------------------------------------- MapVisibility
    public void applyMapVisibility(final int maps_evt, Bundle savedInstanceState) {
        // maps_evt is 1 from onCreate and after provider configuration, and 2 from onResume. The
        // renderer is built only for event 1.
        final MapMode mmStreetView = MapMode.mmStreetView;
        // Without a draw panel there is nothing to color or wire, so the method returns early.
        if (drawPanel == null) {
            return;
        }

        boolean removeGlSurface = false;
        // Event 1 hides the GL surface, and the renderer is created only once, on the first call
        // that finds it null.
        if (maps_evt == 1) {
            removeGlSurface = true;
            if (glSurfaceView != null) {
                final int brand = AppHelper.variant;
                if (removeGlSurface) {
                    glSurfaceView.setVisibility(View.GONE);
                }
                if (renderer == null) {
                    renderer = new GLRenderer();
                    surfaceHolder = glSurfaceView.getHolder();
                    // The surface is placed on top of the window, with 8 bits per color channel
                    // plus alpha, a 16-bit depth buffer, no stencil and an RGBA_8888 holder
                    // format. It redraws only when a render is requested.
                    glSurfaceView.setZOrderOnTop(true);
                    final int r = 8;
                    final int g = 8;
                    final int b = 8;
                    final int a = 8;
                    final int depth = 16;
                    final int stencil = 0;
                    glSurfaceView.setEGLConfigChooser(r, g, b, a, depth, stencil);
                    if (surfaceHolder != null) {
                        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
                    }
                    renderer.addStage(drawPanel, drawPanel);
                    glSurfaceView.setRenderer(renderer);
                    glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                }
            }
        }

        //------------- Applying Settings
        final StreetViewPanorama streetView;

        // Both flags start true. Provider None keeps them, which gives a white panel. With a
        // store: mmOff gives true/true (white); mmStreetView gives true/false (transparent, street
        // view shown); mmSatellite or mmNormal give false/true (transparent, map event dispatched,
        // street view hidden).
        boolean isOSM = true;
        boolean isStreetView = true;
        final MapProvider provider = SystemConfig.getInstance().getMapsProvider();
        if (provider == MapProvider.None) {
            isOSM = true;
        } else {
            final PreferenceStore storage = getNavigationHelper();
            if (storage != null) {
                final MapMode nativeMode = storage.getEnum("{EA4B7092-6A74-40d1-B24F-3EDFCC0696E9}", MapMode.mmOff, MapMode.class);
                final boolean storageIsOff = nativeMode == MapMode.mmOff;
                isOSM = storageIsOff || (nativeMode == mmStreetView);
                isStreetView = (nativeMode != mmStreetView);
            }
        }
        if (drawPanel != null) {
            if (isOSM && isStreetView) {
                drawPanel.setBackgroundColor(Color.WHITE);
            } else {
                drawPanel.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // The map state is reset before any event is dispatched, so each call starts from a clean
        // map.
        if (backgroundMapView != null) {
            backgroundMapView.resetMapState();
        }
        // The provider, event and saved state reach the background map only when isOSM is false.
        if (!isOSM) {
            if (backgroundMapView != null) {
                backgroundMapView.dispatchMapEvent(provider, maps_evt, savedInstanceState);
            }
        }

        if (isStreetView) {
            // The panorama is cleared, then refreshLocation runs. Whatever panorama it leaves is
            // wired to the panel's camera and panorama listeners, and a None change redraws the
            // panel.
            drawPanel.streetView = null;
            drawPanel.refreshLocation();
            streetView = drawPanel.streetView;
            if (streetView != null) {
                streetView.setOnStreetViewPanoramaCameraChangeListener(drawPanel);
                streetView.setOnStreetViewPanoramaChangeListener(drawPanel);
                drawPanel.onMapChanged(MapChangeType.None);

            }
            if (backgroundMapView != null) {
                backgroundMapView.hideStreetView();
            }
        } else {
            if (backgroundMapView != null) {
                backgroundMapView.showStreetView();
            }
        }
    }

    /**
     * Sets each existing button's icon from the stored mode and the provider ordinal. Under
     * ordinal 2, only mmNormal gives the on icon, so mmSatellite shows off. Under the default
     * branch, mmStreetView shows the satellite icon only when a second stored boolean is true.
     */
    protected void updateMapButtons(int[] ids){
        final MapMode mmOff = MapMode.mmOff;
        final MapMode mmOn = MapMode.mmSatellite;
        final MapMode mmNormal = MapMode.mmNormal;
        int iMapIcon;
        for(int id: ids){
            final ImageButton btnMapMode = findViewById(id);
            if (btnMapMode != null) {
                final PreferenceStore storage = getNavigationHelper();
                if (storage != null) {
                    final MapMode actualMode = storage.getEnum("{EA4B7092-6A74-40d1-B24F-3EDFCC0696E9}", mmOff, MapMode.class);
                    final MapProvider provider = SystemConfig.getInstance().getMapsProvider();
                    // provider 6 uses the Bing icons, provider 2 the OSM icons
                    switch (provider.ordinal()) {
                        case 6:
                            iMapIcon = R.drawable.bing_bkgndmap_off;
                            if (actualMode == mmNormal) {
                                iMapIcon = R.drawable.bing_bkgndmap_standard;
                            } else if (actualMode == mmOn) {
                                iMapIcon = R.drawable.bing_bkgndmap_satellite;
                            }
                            break;
                        case 2:
                            iMapIcon = R.drawable.x_osmmap_off;
                            if (actualMode == mmNormal) {
                                iMapIcon = R.drawable.x_osmmap_on;
                            }
                            break;
                        default:
                            iMapIcon = R.drawable.bkgndmap_off;
                            if (actualMode == mmNormal) {
                                iMapIcon = R.drawable.bkgndmap_standard;
                            } else if (actualMode == mmOn || (storage.getBoolean("{CC9DEC1F-C6DF-4bbe-9A2D-50613C327497}", false) && (actualMode == MapMode.mmStreetView))) {
                                iMapIcon = R.drawable.bkgndmap_satellite;
                            }
                            break;
                    }
                    btnMapMode.setImageResource(iMapIcon);
                }
            }
        }
    }

    @Override
    protected void onAlarmStateChanged(boolean isOn) {
        // Alarm off reports BackgroundMapBoundsChanged. Alarm on reports None, or invalidates the
        // draw panel directly when there is no projection. Exceptions are printed, not rethrown.
        try {
            final ScreenMapConverter projection = ((ScreenMapConverter) sensorHub);
            if (!isOn) {
                if (projection != null) {
                    projection.notifyListener(MapChangeType.BackgroundMapBoundsChanged);
                }
            } else {
                if (projection != null) {
                    projection.notifyListener(MapChangeType.None);
                } else {
                    if (drawPanel != null) {
                        drawPanel.invalidate();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLayoutReady() {
        if (backgroundMapView != null) {
            // Map refresh is only scheduled once the layout is ready.
            backgroundMapView.scheduleMapRefresh();
        }
    }

    @Override
    public void onBackgroundMapReady(BackgroundMapView view) {
        // Event 2 is dispatched only when the provider isn't None, a store exists, and the stored
        // mode is neither mmOff nor mmStreetView.
        boolean bgrMapOff = true;
        final MapProvider provider = SystemConfig.getInstance().getMapsProvider();
        if (provider != MapProvider.None) {
            PreferenceStore storage = getNavigationHelper();
            if (storage != null) {
                MapMode defaultMode = storage.getEnum("{EA4B7092-6A74-40d1-B24F-3EDFCC0696E9}", MapMode.mmOff, MapMode.class);
                bgrMapOff = (defaultMode == MapMode.mmOff) || (defaultMode == MapMode.mmStreetView);
            }
        }
        if (!bgrMapOff) {
            if (backgroundMapView != null) {
                backgroundMapView.dispatchMapEvent(provider, 2, null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first. The map is then destroyed and the side-bar state saved, with
        // any exception printed.
        super.onDestroy();
        try {
            if (backgroundMapView != null) {
                backgroundMapView.destroyMap();
            }
            if (barController != null) {
                barController.saveState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // System.gc is only a request. The inner try keeps a failure in one draw-panel map from
        // skipping the other after the background map has already been handled.
        System.gc();
        try {
            if (backgroundMapView != null) {
                backgroundMapView.lowMemoryMap();
            }
            if (drawPanel != null) {
                try {
                    final com.google.android.gms.maps.SupportMapFragment googleMapView = drawPanel.googleMapView;
                    if (googleMapView != null) {
                        googleMapView.onLowMemory();
                    }
                    final MapView bingMapView = drawPanel.bingMap;
                    if (bingMapView != null) {
                        bingMapView.onLowMemory();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////INIZIO COMPASS
    protected void initCompass() {
        final int brand = AppHelper.variant;
        final CubeApplication app = CubeApplication.getInstance();
        // The compass comes from the application's compass manager. This must run before onResume,
        // which skips attaching the listener while compassSensor is null.
        compassSensor = app.getCompassManager();
    }

    @Override
    protected abstract void applyHeadingDegrees(double degrees);

    /// CompassListener To visual rappresentation
    protected final CompassListener compassListener = new CompassListener() {
        @Override
        public void onHeadingChanged(CompassListener.Source source, double degrees) {
            {
                // When License.isExpired() is true, the source preference, defaulting to
                // csd_tablet, maps to a code. For example, csd_imu gives 5 and is dropped, and an
                // unknown string gives -1. When the license isn't expired, every heading is
                // applied.
                if (License.isExpired()) {
                    String cssStr = ServiceSettings.getInstance().getString("compasssrcdev", "csd_tablet");
                    int cssVal;
                    switch (cssStr) {
                        case "csd_gps":
                            cssVal = 1;
                            break;
                        case "csd_gps_ralvelix":
                            cssVal = 2;
                            break;
                        case "csd_gps_sensoryaw":
                            cssVal = 3;
                            break;
                        case "csd_gps_nmearmc":
                            cssVal = 4;
                            break;
                        case "csd_imu":
                            cssVal = 5;
                            break;
                        case "csd_tablet":
                            cssVal = 0;
                            break;
                        default:
                            cssVal = -1;
                            break;
                    }

                    // only the tablet's own compass drives the heading
                    if (cssVal == 0) {
                        applyHeadingDegrees(degrees);
                    }
                } else {
                    applyHeadingDegrees(degrees);
                }
            }
        }

        @Override
        public void onAccuracyChanged(int accuracy) {
            final SimpleCompass simpleCompass = findViewById(R.id.simplecompass);
        }
    };

////////////////////////////////////////////////////FINE COMPASS
}
