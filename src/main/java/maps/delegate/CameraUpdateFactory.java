/*
 * Static entry point for building CameraUpdate objects. initialize must run first with a non-null
 * factory delegate. Each builder method asks that delegate for a wrapped update, wraps the result
 * in a CameraUpdate, and rethrows RemoteException as the unchecked RuntimeRemoteException.
 */
package maps.delegate;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class CameraUpdateFactory {
    /**
     * Null until initialize is called; a later initialize call replaces it.
     */
    private static r8.CameraUpdateFactoryDelegate sFactory;

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        try {
            // Read once into a local so the null check and the call use the same reference.
            r8.CameraUpdateFactoryDelegate factory = sFactory;
            // Fails with the "not initialized" message before any delegate call is made.
            Preconditions.checkNotNull(factory, "CameraUpdateFactory is not initialized");
            return new CameraUpdate(factory.newCameraPosition(cameraPosition));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds latLngBounds, int padding) {
        try {
            r8.CameraUpdateFactoryDelegate factory = sFactory;
            Preconditions.checkNotNull(factory, "CameraUpdateFactory is not initialized");
            // The bounds and padding are handed to the delegate unchanged.
            return new CameraUpdate(factory.newLatLngBounds(latLngBounds, padding));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * A null factory is rejected, so sFactory never goes from set back to null.
     */
    public static void initialize(r8.CameraUpdateFactoryDelegate factory) {
        if (factory == null) {
            throw new NullPointerException("null reference");
        }
        sFactory = factory;
    }
}
