/*
 * Converts between screen pixels and latitude/longitude through the projection given at
 * construction. Screen points cross the delegate only as IObjectWrapper handles, while positions
 * stay plain LatLng values.
 */
package r8;

import android.graphics.Point;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

/** The projection delegate behind maps.delegate.Projection2 (the served map's projection). */
public class ProjectionDelegate {
    private final Projection projection;

    public ProjectionDelegate(Projection projection) {
        this.projection = projection;
    }

    /** fromScreenLocation, the point wrapped. */
    public LatLng fromScreenLocation(IObjectWrapper point) throws RemoteException {
        // The handle must wrap an android.graphics.Point, or the cast throws.
        return projection.fromScreenLocation((Point) ObjectWrapper.unwrap(point));
    }

    /** toScreenLocation, the point wrapped. */
    public IObjectWrapper toScreenLocation(LatLng location) throws RemoteException {
        return ObjectWrapper.wrap(projection.toScreenLocation(location));
    }
}
