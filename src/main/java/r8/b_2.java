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
 * The map delegate behind maps.delegate.GoogleMap: each minified call goes to the served Play
 * services map's public member of the same meaning.
 */
public class b_2 {
    private final GoogleMap map;

    public b_2(GoogleMap map) {
        this.map = map;
        // A map exists only once the served SDK is initialised: its camera updates can be made.
        maps.delegate.CameraUpdateFactory.initialize(new a_2());
    }

    /** addPolyline. */
    public Polyline o3(PolylineOptions options) throws RemoteException {
        return map.addPolyline(options);
    }

    /** addTileOverlay. */
    public n8.g_2 D3(TileOverlayOptions options) throws RemoteException {
        TileOverlay overlay = map.addTileOverlay(options);
        return overlay == null ? null : new n8.g_2(overlay);
    }

    /** clear. */
    public void clear() throws RemoteException {
        map.clear();
    }

    /** getCameraPosition. */
    public CameraPosition g1() throws RemoteException {
        return map.getCameraPosition();
    }

    /** getMaxZoomLevel. */
    public float getMaxZoomLevel() throws RemoteException {
        return map.getMaxZoomLevel();
    }

    /** getProjection. */
    public e_2 getProjection() throws RemoteException {
        return new e_2(map.getProjection());
    }

    /** getUiSettings. */
    public i_2 z2() throws RemoteException {
        return new i_2(map.getUiSettings());
    }

    /** moveCamera, the update wrapped. */
    public void B0(IObjectWrapper update) throws RemoteException {
        map.moveCamera((com.google.android.gms.maps.CameraUpdate) ObjectWrapper.unwrap(update));
    }

    /** setTrafficEnabled. */
    public void f0(boolean enabled) throws RemoteException {
        map.setTrafficEnabled(enabled);
    }

    /** setMapType. */
    public void d2(int type) throws RemoteException {
        map.setMapType(type);
    }

    /** setOnMapLoadedCallback. */
    public void P1(g0_2 callback) throws RemoteException {
        map.setOnMapLoadedCallback(callback);
    }

    /** setOnCameraMoveStartedListener. */
    public void q0(i0_2 listener) throws RemoteException {
        map.setOnCameraMoveStartedListener(listener);
    }

    /** snapshot, into the given bitmap when it is not null. */
    public void h1(t_2 callback, IObjectWrapper bitmap) throws RemoteException {
        Bitmap b = bitmap == null ? null : (Bitmap) ObjectWrapper.unwrap(bitmap);
        if (b == null) {
            map.snapshot(callback);
        } else {
            map.snapshot(callback, b);
        }
    }
}
