/*
 * Forwards street-view calls to one Play services StreetViewPanorama set at construction. Camera,
 * location and position values pass through unchanged, and listeners go straight to the panorama.
 * Only the screen point from orientationToPoint is wrapped in an IObjectWrapper handle.
 */
package r8;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

/**
 * The street-view delegate behind maps.delegate.StreetViewPanorama: each call goes to the
 * served Play services panorama's public member of the same meaning.
 */
public class StreetViewPanoramaDelegate {
    private final StreetViewPanorama panorama;

    public StreetViewPanoramaDelegate(StreetViewPanorama panorama) {
        this.panorama = panorama;
    }

    public void animateTo(StreetViewPanoramaCamera camera, long duration) throws RemoteException {
        // The duration is in milliseconds, as the panorama's animateTo takes it.
        panorama.animateTo(camera, duration);
    }

    /** getLocation. */
    public StreetViewPanoramaLocation getStreetViewPanoramaLocation() throws RemoteException {
        return panorama.getLocation();
    }

    public StreetViewPanoramaCamera getPanoramaCamera() throws RemoteException {
        return panorama.getPanoramaCamera();
    }

    /** orientationToPoint, the point wrapped. */
    public IObjectWrapper orientationToPoint(StreetViewPanoramaOrientation orientation) throws RemoteException {
        android.graphics.Point p = panorama.orientationToPoint(orientation);
        // A null point from the panorama is returned as null, not as a handle wrapping null.
        return p == null ? null : ObjectWrapper.wrap(p);
    }

    public void setOnStreetViewPanoramaCameraChangeListener(StreetViewCameraChangeListenerDelegate listener) throws RemoteException {
        panorama.setOnStreetViewPanoramaCameraChangeListener(listener);
    }

    public void setOnStreetViewPanoramaChangeListener(StreetViewChangeListenerDelegate listener) throws RemoteException {
        panorama.setOnStreetViewPanoramaChangeListener(listener);
    }

    public void setPosition(LatLng position) throws RemoteException {
        // Gives no radius; setPositionWithRadius limits the search instead.
        panorama.setPosition(position);
    }

    /** setPosition with a search radius. */
    public void setPositionWithRadius(LatLng position, int radius) throws RemoteException {
        // The radius is in meters around the given position.
        panorama.setPosition(position, radius);
    }
}
