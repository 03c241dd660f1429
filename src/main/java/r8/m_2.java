package r8;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

/**
 * Camera-change callback of the street-view delegate: the panorama's listener calls a3.
 */
public abstract class m_2 implements StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener {
    public abstract void a3(StreetViewPanoramaCamera camera);

    @Override
    public void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera camera) {
        a3(camera);
    }
}
