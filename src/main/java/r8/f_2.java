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
 * The street-view delegate behind maps.delegate.StreetViewPanorama: each minified call goes to the
 * served Play services panorama's public member of the same meaning.
 */
public class f_2 {
    private final StreetViewPanorama panorama;

    public f_2(StreetViewPanorama panorama) {
        this.panorama = panorama;
    }

    /** animateTo. */
    public void k2(StreetViewPanoramaCamera camera, long duration) throws RemoteException {
        panorama.animateTo(camera, duration);
    }

    /** getLocation. */
    public StreetViewPanoramaLocation e1() throws RemoteException {
        return panorama.getLocation();
    }

    /** getPanoramaCamera. */
    public StreetViewPanoramaCamera g3() throws RemoteException {
        return panorama.getPanoramaCamera();
    }

    /** orientationToPoint, the point wrapped. */
    public IObjectWrapper t3(StreetViewPanoramaOrientation orientation) throws RemoteException {
        android.graphics.Point p = panorama.orientationToPoint(orientation);
        return p == null ? null : ObjectWrapper.wrap(p);
    }

    /** setOnStreetViewPanoramaCameraChangeListener. */
    public void A0(m_2 listener) throws RemoteException {
        panorama.setOnStreetViewPanoramaCameraChangeListener(listener);
    }

    /** setOnStreetViewPanoramaChangeListener. */
    public void y2(o listener) throws RemoteException {
        panorama.setOnStreetViewPanoramaChangeListener(listener);
    }

    /** setPosition. */
    public void I0(LatLng position) throws RemoteException {
        panorama.setPosition(position);
    }

    /** setPosition with a search radius. */
    public void J2(LatLng position, int radius) throws RemoteException {
        panorama.setPosition(position, radius);
    }
}
