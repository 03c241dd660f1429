package r8;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

/**
 * Location-change callback of the street-view delegate: the panorama's listener calls M3.
 */
public abstract class o implements StreetViewPanorama.OnStreetViewPanoramaChangeListener {
    public abstract void M3(StreetViewPanoramaLocation location);

    @Override
    public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {
        M3(location);
    }
}
