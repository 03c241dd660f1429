/*
 * Forwards map calls to one Play services GoogleMap fixed at construction. The map's projection,
 * UI settings and tile overlays come back inside their own delegates, while camera updates and
 * bitmaps arrive as IObjectWrapper handles and are unwrapped before the map call. Building a
 * delegate also registers a CameraUpdateFactoryDelegate, so camera updates can be made once a map
 * exists.
 */
package r8;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

/**
 * The map delegate behind maps.delegate.GoogleMap: each call goes to the served Play
 * services map's public member of the same meaning.
 */
public class GoogleMapDelegate {
    private final GoogleMap map;

    public GoogleMapDelegate(GoogleMap map) {
        this.map = map;
        // A map exists only once the served SDK is initialised: its camera updates can be made.
        maps.delegate.CameraUpdateFactory.initialize(new CameraUpdateFactoryDelegate());
    }

    public Polyline addPolyline(PolylineOptions options) throws RemoteException {
        return map.addPolyline(options);
    }

    public n8.TileOverlayDelegate addTileOverlay(TileOverlayOptions options) throws RemoteException {
        TileOverlay overlay = map.addTileOverlay(options);
        // A null overlay from the map comes back as null instead of being wrapped, so callers must
        // check the result.
        return overlay == null ? null : new n8.TileOverlayDelegate(overlay);
    }

    public void clear() throws RemoteException {
        map.clear();
    }

    public CameraPosition getCameraPosition() throws RemoteException {
        return map.getCameraPosition();
    }

    public float getMaxZoomLevel() throws RemoteException {
        return map.getMaxZoomLevel();
    }

    public ProjectionDelegate getProjection() throws RemoteException {
        // Each call builds a new delegate around the map's current projection, so callers get a
        // fresh object every time; getUiSettings does the same.
        return new ProjectionDelegate(map.getProjection());
    }

    public UiSettingsDelegate getUiSettings() throws RemoteException {
        return new UiSettingsDelegate(map.getUiSettings());
    }

    /** moveCamera, the update wrapped. */
    public void moveCamera(IObjectWrapper update) throws RemoteException {
        // The handle must wrap a CameraUpdate, such as one built by CameraUpdateFactoryDelegate; a
        // handle around any other type fails the cast with a ClassCastException.
        map.moveCamera((com.google.android.gms.maps.CameraUpdate) ObjectWrapper.unwrap(update));
    }

    public void setTrafficEnabled(boolean enabled) throws RemoteException {
        map.setTrafficEnabled(enabled);
    }

    public void setMapType(int type) throws RemoteException {
        map.setMapType(type);
    }

    public void setOnMapLoadedCallback(MapLoadedCallbackDelegate callback) throws RemoteException {
        map.setOnMapLoadedCallback(callback);
    }

    public void setOnCameraMoveStartedListener(CameraMoveStartedListenerDelegate listener) throws RemoteException {
        map.setOnCameraMoveStartedListener(listener);
    }

    /** snapshot, into the given bitmap when it is not null. */
    public void snapshot(SnapshotReadyCallbackDelegate callback, IObjectWrapper bitmap) throws RemoteException {
        // A null handle and a handle wrapping null both lead to the one-argument snapshot, which
        // is given no bitmap to draw into.
        Bitmap b = bitmap == null ? null : (Bitmap) ObjectWrapper.unwrap(bitmap);
        if (b == null) {
            map.snapshot(callback);
        } else {
            map.snapshot(callback, b);
        }
    }
}
