package r8;

import com.google.android.gms.maps.StreetViewPanorama;

/**
 * Camera-change callback of the street-view delegate, handed to the served panorama as its
 * OnStreetViewPanoramaCameraChangeListener.
 */
public abstract class StreetViewCameraChangeListenerDelegate implements StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener {
}
