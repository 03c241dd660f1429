package r8;

import android.os.RemoteException;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The camera-update factory delegate behind maps.delegate.CameraUpdateFactory: the served
 * factory's updates, wrapped.
 */
public class a_2 {
    /** newCameraPosition. */
    public z7.b_2 F2(CameraPosition position) throws RemoteException {
        return z7.d_2.X0(CameraUpdateFactory.newCameraPosition(position));
    }

    /** newLatLngBounds with padding in pixels. */
    public z7.b_2 h0(LatLngBounds bounds, int padding) throws RemoteException {
        return z7.d_2.X0(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }
}
