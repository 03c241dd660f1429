/*
 * Hosts the background map layers and a Street View panorama inside a RelativeLayout. When
 * attached under a GeoBaseActivity, it creates three layer helpers and tells the activity it is
 * ready. Most methods pick a helper by the MapProvider ordinal: 1 uses primaryMapHelper, 2 to 4
 * use secondaryMapHelper, and 6 uses microsoftMapHelper. The lifecycle methods forward to the Bing
 * MapView and print any exception. The activity is held through a weak reference, and every helper
 * is null until attachment.
 */
package com.bratania.custom.maps;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.activity.AppHelper;
import app.activity.License;
import app.coord.PooledBlhCoord;
import app.map.overlay.MapChangeListener;
import app.map.overlay.MapChangeType;

import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.model.LatLng;
import com.microsoft.maps.MapView;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.MapProvider;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.DrawPanelViewBase;

import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;

import geom.ScreenRect;

import map.BingMapLayer;
import map.GoogleWmsLayer;
import map.OsmWmsLayer;

import maps.delegate.OnStreetViewPanoramaReadyCallback;
import maps.delegate.StreetViewPanorama;

import java.lang.ref.WeakReference;

public class BackgroundMapView extends RelativeLayout 
implements MapChangeListener, OnStreetViewPanoramaReadyCallback
{
    /**
     * Starts as an empty reference, so get() returns null rather than the field itself being null
     * before an activity is found.
     */
    protected WeakReference<GeoBaseActivity> activityRef = new WeakReference(null);
    /**
     * All three helpers are created only in onAttachedToWindow, which is why each use checks for
     * null.
     */
    protected GoogleWmsLayer primaryMapHelper;
    protected OsmWmsLayer secondaryMapHelper;
    protected BingMapLayer microsoftMapHelper;
    /**
     * Found on attach and cleared by hideStreetView. After a hide, showStreetView does nothing
     * until a later attach finds the container again.
     */
    protected View streetViewContainer;
    protected StreetViewPanorama streetViewPanorama;

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        
        // In the layout editor preview there is no real activity, so no helpers are built.
        if (isInEditMode())
            return;
        
        Activity activity = AppHelper.findActivity(this);
        if (activity instanceof GeoBaseActivity)
        {
            activityRef = new WeakReference((GeoBaseActivity)activity);
            streetViewContainer = findViewById(R.id.layout_streetview);
            // Each attach builds fresh helpers and replaces any earlier ones.
            primaryMapHelper = new GoogleWmsLayer((GeoBaseActivity)activity);
            secondaryMapHelper = new OsmWmsLayer((GeoBaseActivity)activity);
            microsoftMapHelper = new BingMapLayer((GeoBaseActivity)activity);
            ((GeoBaseActivity)activity).onBackgroundMapReady(this);
        }
    }
    
    public BackgroundMapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        // The constructors only record the activity, and helper setup waits for
        // onAttachedToWindow.
        Activity activity = AppHelper.findActivity(this);
        if (activity instanceof GeoBaseActivity)
            activityRef = new WeakReference((GeoBaseActivity)activity);
    }

    public BackgroundMapView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        Activity activity = AppHelper.findActivity(this);
        if (activity instanceof GeoBaseActivity)
            activityRef = new WeakReference((GeoBaseActivity)activity);
    }
    
    @Override
    public void onStreetViewPanoramaReady2(StreetViewPanorama sv)
    {
        // If the activity has gone, the panorama is dropped and not passed on to the draw panel.
        if (activityRef.get() == null)
        {
            streetViewPanorama = null;
            return;
        }
        
        streetViewPanorama = sv;
        
        GeoBaseActivity activity = activityRef.get();
        DrawPanelViewBase drawPanel = (activity != null) ? activity.getDrawPanelView() : null;
        
        if (drawPanel != null)
            drawPanel.setStreetView(streetViewPanorama);
        
        if (streetViewPanorama != null)
        {
            SessionHandle sessionHandle = SolutionManager.getSharedInstance();
            try
            {
                // The lock is taken with a trace tag, and the finally block unlocks with the same
                // string so the pair matches.
                SolutionManager solutionManager = ((SolutionManager) sessionHandle).lockWithTrace("onStreetViewPanoramaReady()");
                // Without a valid solution, the panorama goes to the fixed fallback coordinate in
                // the else branch.
                if (solutionManager.isSolutionValid())
                {
                    PooledBlhCoord position = solutionManager.copyPosition(null);
                    streetViewPanorama.setPosition(new LatLng(
                            position.getLatitude(), position.getLongitude()));
                }
                else
                    streetViewPanorama.setPosition(new LatLng(45.0, 9.0));
            }
            finally
            {
                ((SolutionManager) sessionHandle).profiler.unlock("onStreetViewPanoramaReady()");
            }
        }
    }
    
    public void scheduleMapRefresh()
    {
        // Does nothing when the license has expired or AppHelper.italianSpecific is false.
        if (License.isExpired() || !AppHelper.italianSpecific)
            return;
        
        // The 200 ms delay runs on the main looper. The helpers are read when the runnable fires,
        // not when it is scheduled.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                SystemConfig config = SystemConfig.getInstance();
                // Selezione per ordinale del MapProvider
                switch (config.getMapsProvider().ordinal())
                {
                // Only ordinals 1 to 4 are resumed here, and the Bing layer (ordinal 6) has no
                // resume step in this method.
                case 1:
                    if (primaryMapHelper != null)
                        primaryMapHelper.resume();
                    break;
                
                case 2:
                case 3:
                case 4:
                    if (secondaryMapHelper != null)
                        secondaryMapHelper.resume();
                    break;
                    
                default:
                    break;
                }
            }
        }, 200);
    }
    
    // Costruisce uno ScreenRect con l'estensione della mappa attiva
    public ScreenRect createMapState()
    {
        // An empty ScreenRect comes back when the active provider matches no helper or that helper
        // is still null.
        ScreenRect mapState = new ScreenRect();
        SystemConfig config = SystemConfig.getInstance();
        switch (config.getMapsProvider().ordinal())
        {
        case 1:
            if (primaryMapHelper != null)
                primaryMapHelper.extendBounds(mapState);
            break;
        
        case 2:
        case 3:
        case 4:
            if (secondaryMapHelper != null)
                secondaryMapHelper.extendBounds(mapState);
            break;
            
        case 6:
            if (microsoftMapHelper != null)
                microsoftMapHelper.extendBounds(mapState);
            break;
            
        default:
            break;
        }
        return mapState;
    }
    
    // Implementazione di MapChangeListener
    @Override
    public void onMapChanged(MapChangeType changeType)
    {
        // Every existing helper is notified, whichever provider is active. Only Bing receives the
        // change type.
        if (primaryMapHelper != null)
            primaryMapHelper.refreshTiles();
        if (secondaryMapHelper != null)
            secondaryMapHelper.refreshTiles();
        if (microsoftMapHelper != null)
            microsoftMapHelper.onMapChanged(changeType);
    }
    
    public void showStreetView()
    {
        if (streetViewContainer == null || activityRef.get() == null)
            return;
        
        // The container is made visible before the fragment is built, so it stays visible even if
        // the try block fails.
        streetViewContainer.setVisibility(VISIBLE);
        
        try 
        {
            StreetViewPanoramaOptions options = new StreetViewPanoramaOptions();
            // With gestures and navigation off, the panorama moves only through setPosition in
            // onStreetViewPanoramaReady2.
            options.panningGesturesEnabled(false);
            options.streetNamesEnabled(false);
            options.userNavigationEnabled(false);
            options.zoomGesturesEnabled(false);
            
            FragmentManager manager = activityRef.get().getSupportFragmentManager();
            com.google.android.gms.maps.SupportStreetViewPanoramaFragment streetViewPanoramaFragment = com.google.android.gms.maps.SupportStreetViewPanoramaFragment.newInstance(options);
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(R.id.layout_streetview, streetViewPanoramaFragment);
            // Allowing state loss lets this run after the activity has saved its state, at the
            // cost that the add may not survive a re-creation.
            ft.commitAllowingStateLoss();
            
            // The Google panorama is wrapped in the maps.delegate StreetViewPanorama type before
            // it reaches the shared ready handler.
            streetViewPanoramaFragment.getStreetViewPanoramaAsync(panorama -> onStreetViewPanoramaReady2(new StreetViewPanorama(panorama)));
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    public void dispatchMapEvent(MapProvider provider, int what, Bundle args)
    {
        // Uses the provider passed in rather than the configured one. The what and args values
        // reach only the Bing helper.
        switch (provider.ordinal())
        {
        case 1:
            if (primaryMapHelper != null)
                primaryMapHelper.initMap();
            break;
            
        case 2:
        case 3:
        case 4:
            if (secondaryMapHelper != null)
                secondaryMapHelper.applyTileSource();
            break;
        
        case 6:
            if (microsoftMapHelper != null)
                microsoftMapHelper.handleMapEvent(what, args);
            break;
            
        default:
            break;
        }
    }
    
    /**
     * Hides all three layers, then clears every map reference held by the draw panel.
     */
    public void resetMapState()
    {
        if (primaryMapHelper != null)
            primaryMapHelper.setVisible(false);
        if (microsoftMapHelper != null)
            microsoftMapHelper.setVisible(false);
        if (secondaryMapHelper != null)
            secondaryMapHelper.setVisible(false);
        
        // Azzera le mappe del pannello di disegno
        if (activityRef.get() != null)
        {
            GeoBaseActivity activity = activityRef.get();
            DrawPanelViewBase drawPanel = (activity != null) ? activity.getDrawPanelView() : null;
            
            if (drawPanel != null)
            {
                drawPanel.setGoogleMap(null, null);
                drawPanel.setBingMap(null);
                drawPanel.setOsmMap(null);
            }
        }
    }
    
    public void stopPrimaryMap()
    {
        if (primaryMapHelper != null)
            primaryMapHelper.clearOverlays();
    }
    
    /**
     * Clears the primary overlays and destroys the Bing MapView, and the OSM helper is left as it
     * is.
     */
    public void destroyMap()
    {
        if (primaryMapHelper != null)
            primaryMapHelper.clearOverlays();
        if (microsoftMapHelper != null)
        {
            try
            {
                MapView bingMapView = microsoftMapHelper.mapView;
                if (bingMapView != null)
                    bingMapView.onDestroy();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Forwards a low-memory signal only to the Bing MapView.
     */
    public void lowMemoryMap()
    {
        if (microsoftMapHelper != null)
        {
            try
            {
                MapView bingMapView = microsoftMapHelper.mapView;
                if (bingMapView != null)
                    bingMapView.onLowMemory();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Forwards pause only to the Bing MapView, and the other layers are not paused here.
     */
    public void pauseMap()
    {
        if (microsoftMapHelper != null)
        {
            try
            {
                MapView bingMapView = microsoftMapHelper.mapView;
                if (bingMapView != null)
                    bingMapView.onPause();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    public void resumeMap()
    {
        if (microsoftMapHelper != null)
        {
            try
            {
                MapView bingMapView = microsoftMapHelper.mapView;
                if (bingMapView != null)
                    bingMapView.onResume();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The Bing MapView writes its own state into the caller's bundle.
     */
    public void saveMapState(Bundle bundle)
    {
        if (microsoftMapHelper != null)
        {
            try
            {
                MapView bingMapView = microsoftMapHelper.mapView;
                if (bingMapView != null)
                    bingMapView.onSaveInstanceState(bundle);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    public void startMap()
    {
        if (microsoftMapHelper != null)
        {
            try
            {
                MapView bingMapView = microsoftMapHelper.mapView;
                if (bingMapView != null)
                {
                    // Start is followed by resume, so one call brings the Bing view fully active.
                    bingMapView.onStart();
                    microsoftMapHelper.mapView.onResume();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Stops only the Bing MapView, mirroring startMap.
     */
    public void stopMap()
    {
        if (microsoftMapHelper != null)
        {
            try
            {
                MapView bingMapView = microsoftMapHelper.mapView;
                if (bingMapView != null)
                    bingMapView.onStop();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    public void hideStreetView()
    {
        // Dropping the panorama and the container reference makes later showStreetView calls
        // return early.
        streetViewPanorama = null;
        if (streetViewContainer != null) 
        {
            streetViewContainer.setVisibility(INVISIBLE);
            streetViewContainer = null;
        }
    }
}
