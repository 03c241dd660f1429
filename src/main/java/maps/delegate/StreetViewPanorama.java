package maps.delegate;

import android.graphics.Point;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

/**
 * A Street View Panorama component.
 */
public class StreetViewPanorama {
    /**
     * Every call forwards here, and a RemoteException is rethrown as the unchecked
     * RuntimeRemoteException.
     */
    private final r8.StreetViewPanoramaDelegate delegate;

    public StreetViewPanorama(r8.StreetViewPanoramaDelegate panorama) {
        Preconditions.checkNotNull(panorama, "delegate");
        this.delegate = panorama;
    }

    /** The served Play services panorama, as its ready callback hands it over. */
    public StreetViewPanorama(com.google.android.gms.maps.StreetViewPanorama panorama) {
        this(new r8.StreetViewPanoramaDelegate(panorama));
    }

    /**
     * Moves to the given StreetViewPanoramaCamera over the given duration.
     *
     * @param camera the camera position to animate the panorama to
     * @param duration the duration of the animation in milliseconds
     */
    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
        try {
            // duration is in milliseconds and is forwarded unchanged.
            delegate.animateTo(camera, duration);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Returns the current panorama location.
     */
    public StreetViewPanoramaLocation getLocation() {
        try {
            return delegate.getStreetViewPanoramaLocation();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /** Returns the current panorama camera. */
    public StreetViewPanoramaCamera getPanoramaCamera() {
        try {
            return delegate.getPanoramaCamera();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Converts the panorama's orientation to a point on the screen, or returns {@code null} if
     * no point is available.
     */
    public Point orientationToPoint(StreetViewPanoramaOrientation orientation) {
        try {
            IObjectWrapper wrappedPoint = delegate.orientationToPoint(orientation);
            // With no screen point for the orientation the delegate returns null, which is passed
            // on without unwrapping.
            if (wrappedPoint == null) {
                return null;
            }
            // The wrapped result is cast to Point. Any other type throws ClassCastException.
            return (Point) ObjectWrapper.unwrap(wrappedPoint);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Sets a callback for when the camera position changes.
     *
     * @param listener the callback to be triggered whenever the camera changes position
     */
    public final void setOnStreetViewPanoramaCameraChangeListener(final OnStreetViewPanoramaCameraChangeListener listener) {
        try {
            // The stub casts the listener to DrawPanelViewBase, so the listener must be one or the
            // first camera change fails.
            this.delegate.setOnStreetViewPanoramaCameraChangeListener(new StreetViewCameraStub(listener));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Sets a callback for when the location of the displayed panorama changes.
     *
     * @param listener the callback to be activated when the panorama changes
     */
    public final void setOnStreetViewPanoramaChangeListener(final StreetViewPanorama.OnStreetViewPanoramaChangeListener listener) {
        try {
            // The stub casts the listener to DrawPanelViewBase, so the listener must be one or the
            // first location change fails.
            this.delegate.setOnStreetViewPanoramaChangeListener(new StreetViewLocationStub(listener));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Sets the Street View Panorama to display the panorama at the location nearest to the given
     * position.
     *
     * @param position the location to set the panorama to the nearest location
     */
    public void setPosition(LatLng position) {
        try {
            delegate.setPosition(position);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Sets the Street View Panorama to display the panorama at the location nearest to the given
     * position, within the given radius.
     *
     * @param position the location to set the panorama to the nearest location
     * @param radius the radius in which to search for panoramas close to the given position
     */
    public void setPositionWithRadius(LatLng position, int radius) {
        try {
            // radius is forwarded unchanged to the delegate.
            delegate.setPositionWithRadius(position, radius);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Listener for camera changes of a {@link StreetViewPanorama}.
     */
    public interface OnStreetViewPanoramaCameraChangeListener {
    }

    /**
     * Listener for location changes of a {@link StreetViewPanorama}.
     */
    public interface OnStreetViewPanoramaChangeListener {
    }
}
