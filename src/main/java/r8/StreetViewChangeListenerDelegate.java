package r8;

import com.google.android.gms.maps.StreetViewPanorama;

/**
 * Location-change callback of the street-view delegate, handed to the served panorama as its
 * OnStreetViewPanoramaChangeListener.
 */
public abstract class StreetViewChangeListenerDelegate implements StreetViewPanorama.OnStreetViewPanoramaChangeListener {
}
