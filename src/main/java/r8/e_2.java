package r8;

import android.graphics.Point;
import android.os.RemoteException;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

/** The projection delegate behind maps.delegate.Projection2 (the served map's projection). */
public class e_2 {
    private final Projection projection;

    public e_2(Projection projection) {
        this.projection = projection;
    }

    /** fromScreenLocation, the point wrapped. */
    public LatLng D2(z7.b_2 point) throws RemoteException {
        return projection.fromScreenLocation((Point) z7.d_2.W0(point));
    }

    /** toScreenLocation, the point wrapped. */
    public z7.b_2 c1(LatLng location) throws RemoteException {
        return z7.d_2.X0(projection.toScreenLocation(location));
    }
}
