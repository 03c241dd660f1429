/*
 * Turns camera positions and bounds into CameraUpdate objects from the Play services factory and
 * returns them inside IObjectWrapper handles, which GoogleMapDelegate.moveCamera unwraps again
 * before applying them.
 */
package r8;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The camera-update factory delegate behind maps.delegate.CameraUpdateFactory: the served
 * factory's updates, wrapped.
 */
public class CameraUpdateFactoryDelegate {
    public IObjectWrapper newCameraPosition(CameraPosition position) throws RemoteException {
        // The update is wrapped, not returned directly, so it travels as the handle type
        // moveCamera expects.
        return ObjectWrapper.wrap(CameraUpdateFactory.newCameraPosition(position));
    }

    /** newLatLngBounds with padding in pixels. */
    public IObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) throws RemoteException {
        return ObjectWrapper.wrap(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }
}
