package maps.delegate;

import android.graphics.Point;
import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

/**
 * Converts between latitude/longitude space and screen pixel space.
 */
public final class Projection2 {
    private final r8.ProjectionDelegate delegate;

    /**
     * Converts a screen location to a latitude/longitude coordinate.
     * @param point The location in screen coordinates.
     * @return The equivalent latitude/longitude coordinates.
     */
    public LatLng fromScreenLocation(Point point) {
        try {
            // The point is wrapped with ObjectWrapper.wrap before it crosses to the delegate.
            return delegate.fromScreenLocation(ObjectWrapper.wrap(point));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Converts a latitude/longitude coordinate to a screen location.
     * @param latLng The location in latitude/longitude coordinates.
     * @return The equivalent screen location.
     */
    public Point toScreenLocation(LatLng latLng) {
        // Null is rejected before any remote call is made.
        if (latLng == null) {
            throw new NullPointerException("null reference");
        }
        try {
            // The delegate's wrapped result is unwrapped and cast. Anything other than a Point
            // throws ClassCastException.
            return (Point) ObjectWrapper.unwrap(delegate.toScreenLocation(latLng));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Package-private: instances come only from GoogleMap.getProjection().
     */
    Projection2(r8.ProjectionDelegate delegate) {
        this.delegate = delegate;
    }
}
