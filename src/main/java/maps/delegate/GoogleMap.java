/*
 * Forwards map operations to a required r8.GoogleMapDelegate. Each method catches RemoteException
 * and rethrows it as the unchecked RuntimeRemoteException. Delegate results are wrapped in
 * s8.MapPolyline, s8.MapTileOverlay, Projection2 or UiSettings. App callbacks are wrapped in stub
 * classes that the delegate calls back through.
 */
package maps.delegate;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.TileOverlayOptions;

/**
 * A Map component.
 */
public class GoogleMap {

    private final r8.GoogleMapDelegate delegate;

    /**
     * Filled lazily by getUiSettings and reused after that.
     */
    private UiSettings uiSettings;

    public GoogleMap(r8.GoogleMapDelegate iGoogleMapDelegate) {
        if (iGoogleMapDelegate == null) {
            throw new NullPointerException("null reference");
        }
        this.delegate = iGoogleMapDelegate;
    }

    public final s8.MapPolyline addPolyline(PolylineOptions options) {
        try {
            return new s8.MapPolyline(this.delegate.addPolyline(options));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final s8.MapTileOverlay addTileOverlay(TileOverlayOptions options) {
        try {
            n8.TileOverlayDelegate overlay = this.delegate.addTileOverlay(options);
            // A null overlay from the delegate is returned as null rather than wrapped.
            return overlay != null ? new s8.MapTileOverlay(overlay) : null;
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void clear() {
        try {
            this.delegate.clear();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final CameraPosition getCameraPosition() {
        try {
            return this.delegate.getCameraPosition();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final float getMaxZoomLevel() {

        try {
            return this.delegate.getMaxZoomLevel();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final Projection2 getProjection() {
        try {
            // Each call builds a new Projection2 around the delegate's current projection.
            return new Projection2(this.delegate.getProjection());
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final UiSettings getUiSettings() {
        try {
            // If the delegate throws here, the field stays null and the next call tries again.
            if (uiSettings == null) {
                uiSettings = new UiSettings(this.delegate.getUiSettings());
            }
            return uiSettings;
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void moveCamera(CameraUpdate update) {
        try {
            // The delegate receives the update's wrapped delegate. A null update fails here with a
            // NullPointerException.
            this.delegate.moveCamera(update.getDelegate());
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setTrafficEnabled(boolean enabled) {
        try {
            this.delegate.setTrafficEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }


    public final void setMapType(int mapType) {
        try {
            this.delegate.setMapType(mapType);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setOnMapLoadedCallback(final GoogleMap.OnMapLoadedCallback callback) {
        try {
            // MapLoadedStub calls callback.onMapLoaded when the delegate reports the map as
            // loaded.
            this.delegate.setOnMapLoadedCallback(new MapLoadedStub(callback));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setOnCameraMoveStartedListener(final OnCameraMoveStartedListener listener) {
        try {
            // CameraMoveStartedStub passes the delegate's reason code to the listener unchanged.
            this.delegate.setOnCameraMoveStartedListener(new CameraMoveStartedStub(listener));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void snapshot(final GoogleMap.SnapshotReadyCallback callback, final Bitmap bitmap) {
        try {
                // The result reaches the caller through SnapshotReadyStub, which forwards both the
                // plain and the wrapped bitmap forms to callback.onSnapshotReady.
                this.delegate.snapshot(new SnapshotReadyStub(callback), null);

        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraMoveStartedListener {

        public void onCameraMoveStarted(int reason);
    }

}
